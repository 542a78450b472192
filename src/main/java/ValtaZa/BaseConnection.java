/*
 * Keeps the from, to and version values alongside the header names they travel under, and bridges
 * LogListener callbacks onto the abstract fire* events. The constructor copies the timeout and
 * marshaller, then calls initialize. reset clears the three values and calls initialize again, so
 * header names already set survive a reset while empty ones get their defaults back. Transport,
 * listening, credentials, proxy and certificates are left to the subclass.
 */
package ValtaZa;

/**
 * A message endpoint: who a message is from and to and the protocol version, in the headers that initialize()
 * names; a subclass does the transport and passes the fire* events on. Its log messages go to fireLog, its
 * errors to fireError.
 */
public abstract class BaseConnection extends ComponentBase implements LogListener {
  /**
   * Copied from the settings at construction; getTimeout and setTimeout are abstract, so whether
   * they use this field depends on the subclass.
   */
  protected int timeout;
  protected Object marshaller;
  /**
   * Each header name is filled by initialize through ConfigUtil.ifEmpty, with From, To or Version
   * as the fallback.
   */
  protected String fromHeaderName;
  protected String toHeaderName;
  protected String versionHeaderName;
  private String from;
  private String to;
  private String version;
  private String logFile;
  private boolean sendResponses = true;

  protected BaseConnection(ConnectionSettings2 settings, Object marshaller) {
    super(null);
    this.timeout = settings.timeout;
    this.marshaller = marshaller;
    // Called from the constructor, so an override runs before the subclass's own field
    // initializers and must not rely on them.
    initialize();
  }

  /**
   * names the headers; a subclass sets its own names, then calls this
   */
  protected void initialize() {
    fromHeaderName = ConfigUtil.ifEmpty(fromHeaderName, "From");
    toHeaderName = ConfigUtil.ifEmpty(toHeaderName, "To");
    versionHeaderName = ConfigUtil.ifEmpty(versionHeaderName, "Version");
  }

  /**
   * Clears the message values but not the header names; initialize then restores the defaults.
   */
  public void reset() {
    from = null;
    to = null;
    version = null;
    initialize();
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public void setTo(String to) {
    this.to = to;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getLogFile() {
    return logFile;
  }

  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }

  public void setSendResponses(boolean sendResponses) throws ConnectionException {
    this.sendResponses = sendResponses;
  }

  public void onError(int errorCode, String message) {
    // The LogListener error code is passed as fireError's direction argument.
    fireError(errorCode, message);
  }

  public void onMessage(String message) {
    // onMessage logs each message at level 1 with type Info.
    fireLog(message, 1, "Info");
  }

  public boolean isLevelEnabled(int level) {
    // Answers true for every level, so no message is held back here by level.
    return true;
  }

  /**
   * The subclass starts and stops accepting messages and reports whether it is listening.
   */
  public abstract void startListening() throws ConnectionException;

  public abstract void stopListening() throws ConnectionException;

  public abstract boolean isListening();

  public abstract void setCompress(boolean compress) throws ConnectionException;

  public abstract String getUser();

  public abstract void setUser(String value);

  public abstract String getPassword();

  public abstract void setPassword(String value);

  public abstract String getLocalHost();

  public abstract void setLocalHost(String value) throws ConnectionException;

  public abstract int getLocalPort();

  public abstract void setLocalPort(int port) throws ConnectionException;

  public abstract int getTimeout();

  public abstract void setTimeout(int seconds);

  public abstract void setProxy(ProxyConfig proxyConfig) throws ConnectionException;

  public abstract ProxyConfig getProxy();

  public abstract void setCertificate(Certificate certificate) throws ConnectionException;

  public abstract Certificate getCertificate();

  public abstract void setRemoteCertificate(Certificate certificate) throws ConnectionException;

  public abstract Certificate getRemoteCertificate();

  public abstract int getCertType();

  public abstract void setCertType(int certType) throws ConnectionException;

  /**
   * Hooks the subclass raises; onError and onMessage above feed fireError and fireLog.
   */
  public abstract void fireLog(String logEntry, int logLevel, String logType);

  public abstract void fireError(int direction, String error);

  public abstract void fireConnected(String remoteHost, String remoteAddr, boolean encrypted, long contentLength, String fileName);

  public abstract void fireStartTransfer(int status);

  public abstract void fireStartRead(int numBytes, String fileName);

  public abstract void fireEndTransfer(int status);

  public abstract void fireProgress(int userMsgId, long bytesReceived, int bytesSent, byte[] userByteData);

  public abstract void fireFileReceived(String fileName);

  public abstract void fireProcessContent(byte[] orgContent, String currentDocument, String format, String ssl, boolean[] handled);

  public abstract void fireDataSent(String localName, byte[] bytesBeingSent);
}
