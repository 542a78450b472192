/*
 * Serves incoming HTTP messages on the JDK's built-in HttpServer, created by startListening and
 * dropped by stopListening. Every request path reaches receive, which turns away anything but
 * POST. For a POST it copies three owner-named headers into the owner and reads the whole body. It
 * then fires the owner's events in a fixed order: connected, start transfer, process content, file
 * received, end transfer. The remaining fields are plain settings held and returned by the
 * accessors.
 */
package ValtaZa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Receives the messages POSTed to localHost:localPort (port 0 takes a free one) and passes each to its owner's
 * events; the settings it is handed are kept (no TLS or S/MIME is done here)
 */
public class ConnectionEngine {
  private final BaseConnection owner;
  private HttpServer server;
  private String localHost = "";
  private int localPort;
  private int timeout = 60;
  private boolean maskSensitive;
  private boolean compress;
  private boolean sendResponses = true;
  private boolean secure;
  private int securityMode;
  private int certType;
  private String user;
  private String password;
  private ProxyConfig proxy;
  private Certificate certificate;
  private Certificate remoteCertificate;

  public ConnectionEngine(BaseConnection owner, Object marshaller) {
    this.owner = owner;
  }

  public void startListening() throws ConnectionException {
    try {
      server = HttpServer.create(new InetSocketAddress(ConfigUtil.ifEmpty(localHost, "0.0.0.0"), localPort), 0);
    } catch (IOException e) {
      // Failing to bind is reported as code 101, with the cause's message or, when there is none,
      // its class name.
      throw new ConnectionException(101, "Can't listen on " + localHost + ":" + localPort + ": " + ConnectionException.causeText(e));
    }
    // The "/" context matches every request path.
    server.createContext("/", this::receive);
    server.start();
  }

  private void receive(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
        // A length of -1 sends the status with no response body.
        exchange.sendResponseHeaders(405, -1);
        return;
      }
      // The header names come from the owner's fields. getFirst returns null when a header is
      // absent, so the owner may receive null.
      owner.setFrom(exchange.getRequestHeaders().getFirst(owner.fromHeaderName));
      owner.setTo(exchange.getRequestHeaders().getFirst(owner.toHeaderName));
      owner.setVersion(exchange.getRequestHeaders().getFirst(owner.versionHeaderName));
      byte[] body = exchange.getRequestBody().readAllBytes();
      String disposition = ConfigUtil.clean(exchange.getRequestHeaders().getFirst("Content-Disposition"));
      // Takes the text after "filename=" up to the next ';' and strips the quotes. For instance,
      // attachment; filename="a.xml"; size=5 yields a.xml. Without "filename=" the result is "".
      String fileName = disposition.contains("filename=") ? disposition.substring(disposition.indexOf("filename=") + 9).split(";")[0].replace("\"", "").trim() : "";
      // Passes the peer's host name, its numeric IP address, false, and the body's byte count.
      owner.fireConnected(exchange.getRemoteAddress().getHostString(), exchange.getRemoteAddress().getAddress().getHostAddress(), false, body.length, fileName);
      owner.fireStartTransfer(0);
      owner.fireProcessContent(body, fileName, exchange.getRequestHeaders().getFirst("Content-Type"), "", new boolean[1]);
      owner.fireFileReceived(fileName);
      owner.fireEndTransfer(0);
      // The 200 goes out only after every event returns. If an event throws, the finally block
      // closes the exchange without it.
      exchange.sendResponseHeaders(200, -1);
    } finally {
      exchange.close();
    }
  }

  public void stopListening() {
    if (server != null) {
      // A delay of 0 stops the server without waiting for open exchanges. Clearing the field makes
      // isListening false and lets startListening build a fresh server.
      server.stop(0);
      server = null;
    }
  }

  public boolean isListening() {
    return server != null;
  }

  /**
   * "" for a setting it does not know
   */
  public String handleConfig(ConnectionProperty property) {
    // Every property gets "", whether it sets or asks.
    return "";
  }

  public String getLocalHost() {
    return localHost;
  }

  public void setLocalHost(String localHost) {
    this.localHost = localHost;
  }

  public int getLocalPort() {
    // While listening, this reports the port actually bound, so a configured 0 shows the port the
    // system chose. Otherwise it reports the configured value.
    return server != null ? server.getAddress().getPort() : localPort;
  }

  public void setLocalPort(int localPort) {
    this.localPort = localPort;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public boolean isMaskSensitive() {
    return maskSensitive;
  }

  public void setMaskSensitive(boolean maskSensitive) {
    this.maskSensitive = maskSensitive;
  }

  public void setCompress(boolean compress) {
    this.compress = compress;
  }

  public void setSendResponses(boolean sendResponses) {
    this.sendResponses = sendResponses;
  }

  public void setSecure(boolean secure) {
    this.secure = secure;
  }

  public void setSecurityMode(int securityMode) {
    this.securityMode = securityMode;
  }

  public int getCertType() {
    return certType;
  }

  public void setCertType(int certType) {
    this.certType = certType;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public ProxyConfig getProxy() {
    return proxy;
  }

  public void setProxy(ProxyConfig proxy) {
    this.proxy = proxy;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public void setCertificate(Certificate certificate) {
    this.certificate = certificate;
  }

  public Certificate getRemoteCertificate() {
    return remoteCertificate;
  }

  public void setRemoteCertificate(Certificate remoteCertificate) {
    this.remoteCertificate = remoteCertificate;
  }
}
