package ValtaZa;

/**
 * The operations a server runs to authenticate a request and to authorize it; none when empty
 */
public class RuleSettings {
  public static String authenticationRule;
  public static String authorizationRule;
}
