package ValtaZa;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a SharePoint session: its request profile, site, credentials, authentication type
 * (0 basic, 1 digest, 2 proprietary, 3 none, 4 NTLM, 5 negotiate, 7 SharePoint Online) and options
 */
public class SharePointSession {
  private ConnectionConfig config;
  private Request request = new Request();
  private String connectionPoolKey;
  private String siteUrl;
  private boolean siteUrlRelative = true;
  private int timeout;
  private String user;
  private String password;
  private int authType;
  private final List<String> options = new ArrayList<>();

  public ConnectionConfig getConfig() {
    return config;
  }

  public void setConfig(ConnectionConfig config) {
    this.config = config;
  }

  public Request getRequest() {
    return request;
  }

  public void setRequest(Request request) {
    this.request = request;
  }

  public String getConnectionPoolKey() {
    return connectionPoolKey;
  }

  public void setConnectionPoolKey(String connectionPoolKey) {
    this.connectionPoolKey = connectionPoolKey;
  }

  /**
   * whether the site URL is the siteurl input with the subsite appended
   */
  public boolean isSiteUrlRelative() {
    return siteUrlRelative;
  }

  public void setSiteUrl(String siteUrl) {
    this.siteUrl = siteUrl;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public int getAuthType() {
    return authType;
  }

  public void setAuthType(int authType) {
    this.authType = authType;
  }

  public List<String> getOptions() {
    return options;
  }

  public void addOption(String option) {
    options.add(option);
  }
}
