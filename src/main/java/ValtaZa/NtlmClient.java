/*
 * Holds NTLM options in mutable fields. The workstation starts empty, sending the workstation
 * starts on, use of the platform API starts off, and the option flag comes from the constructor.
 * Getters are shown only for the workstation and the option flag.
 */
package ValtaZa;

/**
 * Settings of the NTLM message exchange
 */
public class NtlmClient {
  private String workstation = "";
  private boolean sendWorkstation = true;
  private boolean usePlatformApi;
  private boolean optionEnabled;

  public NtlmClient(boolean optionEnabled) {
    this.optionEnabled = optionEnabled;
  }

  public String getWorkstation() {
    return workstation;
  }

  public void setWorkstation(String workstation) {
    this.workstation = workstation;
  }

  public void setSendWorkstation(boolean sendWorkstation) {
    this.sendWorkstation = sendWorkstation;
  }

  public void setUsePlatformApi(boolean usePlatformApi) {
    this.usePlatformApi = usePlatformApi;
  }

  public boolean isOptionEnabled() {
    return optionEnabled;
  }

  public void setOptionEnabled(boolean optionEnabled) {
    this.optionEnabled = optionEnabled;
  }
}
