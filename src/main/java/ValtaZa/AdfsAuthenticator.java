/*
 * Builds the sign-on URL from the configured login base and relying party, posts the configured
 * user name and password as a URL-encoded form, and returns the SAML response read from the reply.
 * The properties and relying party are fixed at construction, and each authenticate call makes a
 * fresh request.
 */
package ValtaZa;

/**
 * Signs user in with the ADFS forms sign-on page of SSOLoginURL for the relying party
 */
public class AdfsAuthenticator {
  private final ConnectionProperties connProps;
  private final String relyingParty;

  public AdfsAuthenticator(ConnectionProperties connProps, String relyingParty) {
    this.connProps = connProps;
    this.relyingParty = relyingParty;
  }

  public String authenticate(Object unused) throws ConfigException {
    // The trailing slash is removed first, so a base ending in / still joins as base/adfs/ls/...
    // without a doubled slash; the method argument is not read.
    String url = StorageUris.removeTrailingSlash(connProps.get("SSOLoginURL")) + "/adfs/ls/IdpInitiatedSignOn.aspx?" + SamlHelper.form("loginToRp", relyingParty);
    String form = SamlHelper.form("UserName", connProps.get("user"), "Password", connProps.get("password"), "AuthMethod", "FormsAuthentication");
    return SamlHelper.readSamlResponse(SamlHelper.send(url, form, "application/x-www-form-urlencoded"));
  }
}
