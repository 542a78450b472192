/*
 * Holds the credentials and token bytes for an NTLM client and exposes its options as named
 * configuration properties. Setters write into byte buffers, and appendToken accumulates incoming
 * token bytes. handleConfig answers gets with "True"/"False" or the workstation string, applies
 * sets, and hands unknown names to the base class. Switching the platform-API option while
 * busyCount is non-zero is refused.
 */
package ValtaZa;


public class NtlmAuthComponent extends ComponentBase {

  private NtlmClient ntlmClient;
  private ByteBuffer username = new ByteBuffer();
  private ByteBuffer password = new ByteBuffer();
  private ByteBuffer domain = new ByteBuffer();
  private ByteBuffer tokenBuffer = new ByteBuffer();
  private ByteBuffer hostName = new ByteBuffer();
  private ByteBuffer serverName = new ByteBuffer();
  private boolean encodeToken;
  private boolean decodeToken;
  private boolean usePlatformNtlm;
  private int busyCount;
  private Marker handler;

  public NtlmAuthComponent(Object handler, Object controller) {
    super(controller);
    if (handler instanceof Marker)
      this.handler = (Marker) handler;
    // The constructor clears every buffer and busyCount, then pushes the default of not using the
    // platform API to the client.
    this.ntlmClient = new NtlmClient(false);

    resetState();

    this.encodeToken = true;
    this.decodeToken = true;
    this.usePlatformNtlm = false;

    setUsePlatformNtlm(usePlatformNtlm);
  }

  public void setUsername(String userName) {
    username.setString(userName);
  }

  public void setPassword(String password) {
    this.password.setString(password);
  }

  /**
   * A setting of 1 stops the workstation from being sent; any other value sends it.
   */
  public void setWorkstationSetting(int setting) {
    if (setting == 1)
      ntlmClient.setSendWorkstation(false);
    else
      ntlmClient.setSendWorkstation(true);
  }

  public void appendToken(byte[] tokenPart) {
    tokenBuffer.append(tokenPart);

    // When DecodeToken is on, decode is called on the buffer after each append.
    if (decodeToken)
      tokenBuffer.decode();
  }

  public void setUsePlatformNtlm(boolean value) {
    // Setting the current value again is allowed even while busy; only an actual change throws.
    if (busyCount != 0 && this.usePlatformNtlm != value) {
      throw new ConnectionException(101, "Component is busy.");
    }

    this.usePlatformNtlm = value;
    this.ntlmClient.setUsePlatformApi(usePlatformNtlm);
  }

  @Override
  protected String handleConfig(ConnectionProperty p) throws ConnectionException {
    if (p.is("UsePlatformNTLMAPI")) {
      if (p.isGet()) {
        return (usePlatformNtlm ? "True" : "False");
      } else {
        this.setUsePlatformNtlm(p.getBoolean());
      }
    } else if (p.is("Workstation")) {
      if (p.isGet()) {
        return ntlmClient.getWorkstation();
      } else {
        ntlmClient.setWorkstation(p.getString());
      }
    } else if (p.is("EncodeToken")) {
      if (p.isGet()) {
        return this.encodeToken ? "True" : "False";
      } else {
        this.encodeToken = p.getBoolean();
      }
    } else if (p.is("DecodeToken")) {
      if (p.isGet()) {
        return this.decodeToken ? "True" : "False";
      } else {
        this.decodeToken = p.getBoolean();
      }
    } else if (p.is("")) {
      if (p.isGet()) {
        return ntlmClient.isOptionEnabled() ? "True" : "False";
      } else {
        ntlmClient.setOptionEnabled(p.getBoolean());
      }
    } else
      return super.handleConfig(p);

    // Every recognised set returns an empty string.
    return "";
  }

  private void resetState() {
    username.clear();
    password.clear();
    hostName.clear();
    tokenBuffer.clear();
    domain.clear();
    serverName.clear();

    busyCount = 0;
  }
}
