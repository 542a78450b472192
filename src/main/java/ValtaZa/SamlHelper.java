/*
 * Maps the authscheme setting to a SAML identity provider and offers small HTTP helpers for the
 * provider's sign-in pages. send performs a GET or a UTF-8 POST and returns the body, form builds
 * a URL-encoded body, and readSamlResponse extracts the SAMLResponse value from the page a sign-in
 * ends on.
 */
package ValtaZa;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The identity provider an authscheme names, and the HTTP exchanges of their sign-in pages
 */
public class SamlHelper {
  /**
   * Expects the name attribute before the value attribute, separated by whitespace; group 1 is the
   * value up to the next double quote.
   */
  private static final Pattern SAML_RESPONSE = Pattern.compile("name=\"SAMLResponse\"\\s+value=\"([^\"]*)\"");

  public static SamlProvider getProvider(ConnectionProperties connProps) throws ConfigException {
    // The scheme is compared in lower case, so "AwsOkta" matches too; any scheme not listed gives
    // NONE.
    String authScheme = ConfigUtil.clean(connProps.get("authscheme")).toLowerCase();
    switch (authScheme) {
      case "awsokta": return SamlProvider.OKTA;
      case "awsadfs": return SamlProvider.ADFS;
      case "azuread": return SamlProvider.AZURE_AD;
      case "awspingfederate": return SamlProvider.PING_FEDERATE;
      default: return SamlProvider.NONE;
    }
  }

  /**
   * the sign-in reads the connection's settings itself: nothing to copy
   */
  public static void configure(ConnectionProperties connProps, ProfileSettings props) {
  }

  public static String getDisplayName(SamlProvider provider) {
    switch (provider) {
      case OKTA: return "Okta";
      case ADFS: return "ADFS";
      case AZURE_AD: return "Azure AD";
      case PING_FEDERATE: return "PingFederate";
      default: return "";
    }
  }

  /**
   * the response body of a GET (no body) or a POST
   */
  static String send(String url, String body, String contentType) throws ConfigException {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // A null body leaves output disabled, so the request stays a GET; enabling output and
      // writing the body makes HttpURLConnection send a POST.
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
      }
      // getResponseCode sends the request. Bodies of statuses below 400 come from the input
      // stream, others from the error stream, which may be null and then yields empty text; any
      // status of 400 or above becomes an error carrying the status and that text.
      int status = connection.getResponseCode();
      try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (status >= 400) {
          throw ErrorFactory.error("The identity provider refused the sign-in ({0}): {1}", status, text);
        }
        return text;
      }
    } catch (IOException e) {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Arguments alternate name, value. Each value passes through ConfigUtil.clean before encoding,
   * and pairs are joined by "&": form("user", "a b", "pw", "x&y") gives user=a+b&pw=x%26y.
   */
  static String form(String... namesAndValues) {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      form.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], StandardCharsets.UTF_8))
          .append('=').append(URLEncoder.encode(ConfigUtil.clean(namesAndValues[i + 1]), StandardCharsets.UTF_8));
    }
    return form.toString();
  }

  /**
   * the base64 SAMLResponse field of the page a sign-in ends on, null when it has none
   */
  static String readSamlResponse(String html) {
    Matcher matcher = SAML_RESPONSE.matcher(html);
    // HTML pages may write "+" and "=" as character references; these four forms are turned back
    // so the base64 text stays intact.
    return matcher.find() ? matcher.group(1).replace("&#x2b;", "+").replace("&#x3d;", "=").replace("&#43;", "+").replace("&#61;", "=") : null;
  }
}
