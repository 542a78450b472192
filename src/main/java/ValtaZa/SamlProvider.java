package ValtaZa;

/**
 * The identity providers that sign a user in to AWS with a SAML assertion
 */
public enum SamlProvider {
  NONE, OKTA, ADFS, AZURE_AD, PING_FEDERATE
}
