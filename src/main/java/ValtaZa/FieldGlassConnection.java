/*
 * Wraps a base connection around a ConnectionEngine held in httpEngine. Transport, credential,
 * proxy and certificate calls are forwarded straight to that engine, and the fire* callbacks are
 * passed on to an optional EventListener. The constructor and reset() each build a fresh engine
 * with security mode 2 and certificate type 3. handleConfig answers a few property names itself,
 * sends LogOptions and LogDebug to the base class, and passes every other name to the engine.
 */
package ValtaZa;

/**
 * Connection that hands transport work to a ConnectionEngine and passes events on to an EventListener.
 */
public class FieldGlassConnection extends BaseConnection implements Connectable, LogListener {

  /**
   * reset() replaces this engine with a new instance, so every method reads the field on each call
   * instead of keeping its own reference.
   */
  private ConnectionEngine httpEngine = null;
  /**
   * Stays null when the constructor argument does not implement EventListener. Every fire* method
   * then drops the event without notifying anyone.
   */
  private EventListener listener = null;
  private boolean ready = false;
  private boolean calculateProcessingPercentDone = false;
  private boolean logonAfterProcessing = false;

  /**
   * The listener arrives as Object and is kept only if it is an EventListener. The engine is
   * created before setTimeout runs, so the null guard in setTimeout passes and the timeout reaches
   * the engine.
   */
  public FieldGlassConnection(Object listener, Object marshaller) {
    super(new ConnectionSettings2(), marshaller);
    setVersion("1.0");
    httpEngine = new ConnectionEngine(this, marshaller);
    // Any exception from the security mode, certificate type or timeout setup is caught and
    // discarded, so construction carries on even if the engine rejects these values.
    try {
      httpEngine.setSecurityMode(2);
      httpEngine.setCertType(3);
      setTimeout(timeout);
    } catch (Exception ex) {
    }
    if (listener instanceof EventListener) {
      this.listener = (EventListener)listener;
    }
  }

  /**
   * Getter branches return the current value as text. Setter branches fall through to the final
   * empty-string return. The two boolean getters differ in case: CalculateProcessingPercentDone
   * gives "true" or "false" from string concatenation, while LogonAfterProcessing gives "True" or
   * "False".
   */
  @Override
  protected String handleConfig(ConnectionProperty prop) {
    if (prop.hasName("LogFilename")) {
      if (prop.isGet()) {
        return getLogFile();
      }
      setLogFile(prop.getString());
    } else if (prop.hasName("CalculateProcessingPercentDone")) {
      if (prop.isGet()) {
        return calculateProcessingPercentDone + "";
      }
      calculateProcessingPercentDone = prop.getBoolean();
    } else if (prop.hasName("LogonAfterProcessing")) {
      if (prop.isGet()) {
        return logonAfterProcessing ? "True" : "False";
      }
      logonAfterProcessing = prop.getBoolean();
    } else if (prop.hasName("Timeout")) {
      if (prop.isGet()) {
        return httpEngine.getTimeout() + "";
      }
      // Sets the engine's timeout directly, with no null check. httpEngine is assigned in the
      // constructor and in reset() before this can run.
      httpEngine.setTimeout(prop.getInt());
    } else if (prop.hasName("MaskSensitiveData") || prop.hasName("MaskSensitive")) {
      if (prop.isGet()) {
        return httpEngine.isMaskSensitive() + "";
      }
      httpEngine.setMaskSensitive(prop.getBoolean());
    } else if (prop.hasName("LogOptions")) {
      return super.handleConfig(prop);
    } else if (prop.hasName("LogDebug")) {
      return super.handleConfig(prop);
    } else {
      // Any name not matched above, known or not, is answered by the engine's own handleConfig.
      return httpEngine.handleConfig(prop);
    }
    return "";
  }

  @Override
  protected void initialize() {
    // The three header names are assigned before super.initialize() runs.
    fromHeaderName = "AS3-From";
    toHeaderName = "AS3-To";
    versionHeaderName = "AS3-Version";
    super.initialize();
  }

  /**
   * The three apply* methods are public entry points that forward to the base class setters.
   */
  public void applyVersion(String msg) {
    setVersion(msg);
  }

  public void applyFrom(String msg) {
    setFrom(msg);
  }

  public void applyTo(String msg) {
    setTo(msg);
  }

  @Override
  public void fireLog(String logEntry, int logLevel, String logType) {
    if (listener != null) {
      listener.onLog(logEntry, logLevel, logType);
    }
  }

  @Override
  public void fireError(int direction, String error) {
    if (listener != null) {
      listener.onError(direction, error);
    }
  }

  /**
   * Restores base state, then drops the current engine and builds a new one with the same security
   * mode and certificate type as the constructor. Values set on the old engine, such as user,
   * password, proxy or certificates, are not copied across. The timeout here is a fixed 60
   * seconds, whereas the constructor passes the timeout field. Setup errors are discarded, as in
   * the constructor.
   */
  @Override
  public void reset() {
    super.reset();
    setVersion("1.0");
    ready = false;
    httpEngine = new ConnectionEngine(this, marshaller);
    try {
      httpEngine.setSecurityMode(2);
      httpEngine.setCertType(3);
      setTimeout(60);
    } catch (Exception ex) {
    }
  }



  @Override
  public void startListening() throws ConnectionException {
    httpEngine.startListening();
  }

  @Override
  public void stopListening() throws ConnectionException {
    httpEngine.stopListening();
  }

  @Override
  public boolean isListening() {
    return httpEngine.isListening();
  }

  @Override
  public void setCompress(boolean compress) throws ConnectionException {
    httpEngine.setCompress(compress);
  }


  @Override
  public String getUser() {
    return httpEngine.getUser();
  }

  @Override
  public void setUser(String value) {
    httpEngine.setUser(value);
  }


  @Override
  public String getPassword() {
    return httpEngine.getPassword();
  }

  @Override
  public void setPassword(String value) {
    httpEngine.setPassword(value);
  }


  @Override
  public String getLocalHost() {
    return httpEngine.getLocalHost();
  }


  @Override
  public void setLocalHost(String value) throws ConnectionException {
    httpEngine.setLocalHost(value);
  }


  @Override
  public int getLocalPort() {
    return httpEngine.getLocalPort();
  }


  @Override
  public void setLocalPort(int port) throws ConnectionException {
    httpEngine.setLocalPort(port);
  }


  @Override
  public int getTimeout() {
    return httpEngine.getTimeout();
  }

  @Override
  public void setTimeout(int seconds) {
    if (httpEngine != null) {
      httpEngine.setTimeout(seconds);
    }
  }



  @Override
  public void setSendResponses(boolean sendResps) throws ConnectionException {
    super.setSendResponses(sendResps);
    if (httpEngine != null) httpEngine.setSendResponses(sendResps);
  }

  @Override
  public void fireConnected(String remoteHost, String remoteAddr, boolean encrypted, long contentLength, String fileName) {
    if (listener != null) {
      listener.onConnected(remoteHost, remoteAddr, encrypted, contentLength, fileName);
    }
  }

  @Override
  public void fireStartTransfer(int status) {
    if (listener != null) {
      listener.onStartTransfer(status);
    }
  }

  @Override
  public void fireStartRead(int numBytes, String fileName) {
    if (listener != null) {
      listener.onStartRead(numBytes, fileName);
    }
  }

  @Override
  public void fireEndTransfer(int status) {
    if (listener != null) {
      listener.onEndTransfer(status);
    }
  }

  @Override
  public void fireProgress(int userMsgId, long bytesReceived, int bytesSent, byte[] userByteData) {
    if (listener != null) {
      listener.onProgress(userMsgId, bytesReceived, bytesSent, userByteData);
    }
  }

  @Override
  public void fireFileReceived(String fileName) {
    if (listener != null) {
      listener.onFileReceived(fileName);
    }
  }

  @Override
  public void fireProcessContent(byte[] orgContent, String currentDocument, String format, String ssl, boolean[] handled) {
    if (listener != null) {
      listener.onProcessContent(orgContent, currentDocument, format, ssl, handled);
    }
  }

  @Override
  public void fireDataSent(String localName, byte[] bytesBeingSent) {
    if (listener != null) {
      listener.onDataSent(localName, bytesBeingSent);
    }
  }


  @Override
  public void setProxy(ProxyConfig proxyConfig) throws ConnectionException {
    if (httpEngine != null) {
      httpEngine.setProxy(proxyConfig);
    }
  }

  @Override
  public ProxyConfig getProxy() {
    if (httpEngine != null) {
      return httpEngine.getProxy();
    }
    return null;
  }


  /**
   * This method is not an override, so it is reachable only through this class.
   */
  public void setSecure(boolean secure) throws ConnectionException {
    if (httpEngine != null) {
      httpEngine.setSecure(secure);
    }
  }

  @Override
  public void setCertificate(Certificate certificate) throws ConnectionException {
    httpEngine.setCertificate(certificate);
  }

  @Override
  public Certificate getCertificate() {
    return httpEngine.getCertificate();
  }

  @Override
  public void setRemoteCertificate(Certificate certificate) throws ConnectionException {
    httpEngine.setRemoteCertificate(certificate);
  }


  @Override
  public Certificate getRemoteCertificate() {
    return httpEngine.getRemoteCertificate();
  }


  @Override
  public int getCertType() {
    return httpEngine.getCertType();
  }

  @Override
  public void setCertType(int certType) throws ConnectionException {
    httpEngine.setCertType(certType);
  }

}
