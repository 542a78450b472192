/*
 * Each sign-in path checks only that the password matches the one given to addUser, and the SAML
 * assertion it returns carries no signature, unlike real identity providers, whose AWS sign-in
 * assertions are signed and checked by AWS.
 */
package ValtaZa;

// Stand-in for the sign-in services that give AWS a SAML assertion (Okta, ADFS, PingFederate), for tests only; they
// are not rebuilt. One JDK HttpServer on 127.0.0.1 signs in a user it was given with addUser and answers with a page
// holding the base64 SAMLResponse whose Role attribute lists that user's role and provider ARN pairs.
// Okta: POST /api/v1/authn, then GET /app/aws?onetimetoken=; ADFS: POST /adfs/ls/IdpInitiatedSignOn.aspx;
// PingFederate: POST /idp/startSSO.ping.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdpStandIn implements AutoCloseable {
  private final HttpServer server;
  private final Map<String, String> passwords = new HashMap<>();
  private final Map<String, String[]> roles = new HashMap<>();
  private final Map<String, String> sessions = new HashMap<>();

  public IdpStandIn() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** a user and the "role ARN,provider ARN" pairs of its assertion */
  public void addUser(String user, String password, String... rolePairs) {
    passwords.put(user, password);
    roles.put(user, rolePairs);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Map<String, String> form = AwsStandIn.form(body.startsWith("{") ? "" : body);
      if (path.equals("/api/v1/authn")) {
        String user = json(body, "username");
        if (!signedIn(user, json(body, "password"))) {
          AwsStandIn.send(exchange, 401, "{\"errorCode\":\"E0000004\",\"errorSummary\":\"Authentication failed\"}");
        } else {
          String token = "session-" + sessions.size();
          sessions.put(token, user);
          AwsStandIn.send(exchange, 200, "{\"status\":\"SUCCESS\",\"sessionToken\":\"" + token + "\"}");
        }
      } else if (path.equals("/app/aws")) {
        String user = sessions.remove(AwsStandIn.form(exchange.getRequestURI().getRawQuery()).get("onetimetoken"));
        AwsStandIn.send(exchange, user == null ? 403 : 200, user == null ? "" : page(user));
      } else if (path.equals("/adfs/ls/IdpInitiatedSignOn.aspx") && signedIn(form.get("UserName"), form.get("Password"))) {
        AwsStandIn.send(exchange, 200, page(form.get("UserName")));
      } else if (path.equals("/idp/startSSO.ping") && signedIn(form.get("pf.username"), form.get("pf.pass"))) {
        AwsStandIn.send(exchange, 200, page(form.get("pf.username")));
      } else {
        AwsStandIn.send(exchange, 401, "<html>Sign-in failed</html>");
      }
    } finally {
      exchange.close();
    }
  }

  private boolean signedIn(String user, String password) {
    return user != null && password != null && password.equals(passwords.get(user));
  }

  private String page(String user) {
    StringBuilder values = new StringBuilder();
    for (String pair : roles.get(user)) {
      values.append("<saml2:AttributeValue>").append(pair).append("</saml2:AttributeValue>");
    }
    String saml = "<saml2p:Response xmlns:saml2p=\"urn:oasis:names:tc:SAML:2.0:protocol\"><saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
        + "<saml2:Subject><saml2:NameID>" + user + "</saml2:NameID></saml2:Subject><saml2:AttributeStatement>"
        + "<saml2:Attribute Name=\"https://aws.amazon.com/SAML/Attributes/Role\">" + values + "</saml2:Attribute>"
        + "</saml2:AttributeStatement></saml2:Assertion></saml2p:Response>";
    String encoded = Base64.getEncoder().encodeToString(saml.getBytes(StandardCharsets.UTF_8));
    return "<html><body><form method=\"post\" action=\"https://signin.aws.amazon.com/saml\"><input type=\"hidden\" name=\"SAMLResponse\" value=\""
        + encoded.replace("+", "&#x2b;").replace("=", "&#x3d;") + "\"/></form></body></html>";
  }

  private static String json(String body, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
    return m.find() ? m.group(1) : null;
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
