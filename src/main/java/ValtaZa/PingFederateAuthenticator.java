/*
 * Signs in by posting the configured user and password as a URL-encoded sign-on form to the
 * exchange URL, then returns the SAML response read from the reply.
 */
package ValtaZa;

/**
 * Signs user in with the PingFederate sign-on form at the exchange URL
 */
public class PingFederateAuthenticator {
  private final ConnectionProperties connProps;
  private final String exchangeUrl;

  public PingFederateAuthenticator(ConnectionProperties connProps, String exchangeUrl) {
    this.connProps = connProps;
    this.exchangeUrl = exchangeUrl;
  }

  public String authenticate(Object unused) throws ConfigException {
    String form = SamlHelper.form("pf.username", connProps.get("user"), "pf.pass", connProps.get("password"), "pf.ok", "clicked");
    return SamlHelper.readSamlResponse(SamlHelper.send(exchangeUrl, form, "application/x-www-form-urlencoded"));
  }
}
