/*
 * Signs the user in by posting user and password as JSON to /api/v1/authn on the host of the login
 * URL. It pulls sessionToken out of the reply with a regular expression, then requests the login
 * URL with that token as onetimetoken and returns the SAML response read from that page.
 */
package ValtaZa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs user in to Okta (api/v1/authn on the host of SSOLoginURL), then opens the AWS app at SSOLoginURL with the session token
 */
public class OktaAuthenticator {
  private final ConnectionProperties connProps;

  public OktaAuthenticator(ConnectionProperties connProps) {
    this.connProps = connProps;
  }

  public String authenticate(Object unused) throws ConfigException {
    String appUrl = connProps.get("SSOLoginURL");
    String host = appUrl.substring(0, appUrl.indexOf('/', appUrl.indexOf("://") + 3));
    String body = "{\"username\":\"" + jsonText(connProps.get("user")) + "\",\"password\":\"" + jsonText(connProps.get("password")) + "\"}";
    Matcher token = Pattern.compile("\"sessionToken\"\\s*:\\s*\"([^\"]+)\"").matcher(SamlHelper.send(host + "/api/v1/authn", body, "application/json"));
    if (!token.find()) {
      throw ErrorFactory.error("Okta did not sign the user in.");
    }
    // The token is appended with "&" when the URL already has a query string, otherwise with "?".
    return SamlHelper.readSamlResponse(SamlHelper.send(appUrl + (appUrl.contains("?") ? "&" : "?") + SamlHelper.form("onetimetoken", token.group(1)), null, null));
  }

  private static String jsonText(String text) {
    // Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
    // again.
    return ConfigUtil.clean(text).replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
