/*
 * Only string constants are defined here; the class has no state or behavior. Code that reads or
 * writes request and authentication values uses these keys, so changing a value changes which
 * entry both sides find.
 */
package ValtaZa;

/**
 * Where a request carries its auth token, and the inputs and outputs of the authentication and authorization operations
 */
public class AuthParams {
  public static final String TOKEN_HEADER = "x-authtoken";
  public static final String TOKEN_HEADER_SECONDARY = "x-auth-token";
  /**
   * TOKEN_HEADER_FALLBACK and TOKEN hold the same value, so a lookup under either key reads the
   * same entry.
   */
  public static final String TOKEN_HEADER_FALLBACK = "authtoken";
  public static final String TOKEN = "authtoken";
  public static final String USER = "user";
  public static final String PASSWORD = "password";
  public static final String CREDENTIAL = "credential";
  public static final String AUTH_SCHEME = "authscheme";
  public static final String HTTP_METHOD = "httpmethod";
  public static final String REMOTE_ADDRESS = "remoteaddress";
  public static final String RESOURCE_PATH = "resourcepath";
  public static final String RULE_USER = "ruleuser";
  public static final String RULE_ROLE = "rulerole";
  public static final String PRE_CHECK = "precheck";
  public static final String SUCCESS = "success";
  /**
   * The two result keys differ only in their last digit, so a typo silently selects the other
   * entry.
   */
  public static final String RESULT_PRIMARY = "result1";
  public static final String RESULT_SECONDARY = "result2";
  public static final String TOKEN_IN_PATH = "tokeninpath";
}
