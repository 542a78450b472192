package ValtaZa;

public class AuthHelper {
  /**
   * client_id and client_secret from OAuthClientId and OAuthClientSecret, else the given pair
   */
  public static void addOAuthCredentials(Config config, ProfileSettings props, String clientId, String clientSecret) {
    props.setValue("client_id", ConfigUtil.ifEmpty(config.getValue("OAuthClientId"), clientId));
    props.setValue("client_secret", ConfigUtil.ifEmpty(config.getValue("OAuthClientSecret"), clientSecret));
  }
}
