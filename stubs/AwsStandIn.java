package ValtaZa;

// Stand-in for the AWS services the credentials providers and S3Storage call, for tests only: one JDK HttpServer on
// 127.0.0.1 serving S3 (path-style ListObjectsV2, HEAD and GET over a local folder, one subfolder a bucket),
// STS (AssumeRole, AssumeRoleWithWebIdentity, AssumeRoleWithSAML), the EC2 instance metadata service (IMDSv2),
// Cognito user pools and identity pools (InitiateAuth USER_PASSWORD_AUTH or USER_SRP_AUTH with its
// PASSWORD_VERIFIER challenge, GetId, GetCredentialsForIdentity)
// and Lake Formation (AssumeDecoratedRoleWithSAML). Every set of credentials it hands out is new; S3 and
// AssumeRole refuse an access key it neither issued nor was given with addKey.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class AwsStandIn implements AutoCloseable {
  public final AtomicInteger metadataRequests = new AtomicInteger();
  public volatile String lastS3Key;
  private final HttpServer server;
  private final Path root;
  private final Map<String, String> keys = new ConcurrentHashMap<>();
  private final Map<String, String> users = new ConcurrentHashMap<>();
  private final Map<String, String> idTokens = new ConcurrentHashMap<>();
  private final Map<String, SrpSession> srpSessions = new ConcurrentHashMap<>();
  /** the id of the user pool whose users sign in with SRP */
  public String userPoolId = "us-east-1_pool";
  private final AtomicInteger issued = new AtomicInteger();

  public AwsStandIn(Path root) throws IOException {
    this.root = root;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** an access key and secret that S3 and STS take */
  public void addKey(String accessKey, String secretKey) {
    keys.put(accessKey, secretKey);
  }

  /** a user of the Cognito user pool */
  public void addUser(String user, String password) {
    users.put(user, password);
  }

  /** a set of credentials it hands out, the expiration an ISO-8601 time in whole seconds */
  private record Credentials(String accessKey, String secretKey, String token, String expiration) {}

  /** a Cognito SRP sign-in waiting for its PASSWORD_VERIFIER answer */
  private record SrpSession(String user, BigInteger secret, BigInteger scramble, String block) {}

  private Credentials issue() {
    String n = String.valueOf(issued.incrementAndGet());
    Credentials credentials = new Credentials("ASIASTANDIN" + n, "secret" + n, "token" + n,
        Instant.now().plusSeconds(3600).toString().replaceAll("\\.\\d+Z", "Z"));
    keys.put(credentials.accessKey(), credentials.secretKey());
    return credentials;
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
      if (path.startsWith("/latest/")) {
        metadata(exchange, path);
      } else if (target != null) {
        cognito(exchange, target.substring(target.indexOf('.') + 1), body);
      } else if (path.equals("/AssumeDecoratedRoleWithSAML")) {
        Credentials c = issue();
        send(exchange, 200, "{\"AccessKeyId\":\"" + c.accessKey() + "\",\"SecretAccessKey\":\"" + c.secretKey() + "\",\"SessionToken\":\"" + c.token()
            + "\",\"Expiration\":" + Instant.parse(c.expiration()).getEpochSecond() + "}");
      } else if ("POST".equals(exchange.getRequestMethod()) && form(body).containsKey("Action")) {
        sts(exchange, form(body));
      } else {
        s3(exchange, path);
      }
    } finally {
      exchange.close();
    }
  }

  private void metadata(HttpExchange exchange, String path) throws IOException {
    metadataRequests.incrementAndGet();
    // The token is fixed and no TTL header is needed here, whereas IMDSv2 answers a PUT without
    // X-aws-ec2-metadata-token-ttl-seconds with 400 and hands out a new token each time.
    if (path.equals("/latest/api/token") && "PUT".equals(exchange.getRequestMethod())) {
      send(exchange, 200, "imds-token");
    } else if (!"imds-token".equals(exchange.getRequestHeaders().getFirst("X-aws-ec2-metadata-token"))) {
      send(exchange, 401, "");
    } else if (path.equals("/latest/meta-data/iam/security-credentials/")) {
      send(exchange, 200, "role1");
    } else if (path.equals("/latest/meta-data/iam/security-credentials/role1")) {
      Credentials c = issue();
      send(exchange, 200, "{\"Code\":\"Success\",\"Type\":\"AWS-HMAC\",\"AccessKeyId\":\"" + c.accessKey() + "\",\"SecretAccessKey\":\"" + c.secretKey()
          + "\",\"Token\":\"" + c.token() + "\",\"Expiration\":\"" + c.expiration() + "\"}");
    } else {
      send(exchange, 404, "");
    }
  }

  private void sts(HttpExchange exchange, Map<String, String> form) throws IOException {
    String action = form.get("Action");
    // Any non-empty web identity token or SAML assertion is taken here, unlike STS, which
    // validates them.
    if (action.equals("AssumeRole") && !keys.containsKey(accessKey(exchange))
        || action.equals("AssumeRoleWithWebIdentity") && form.getOrDefault("WebIdentityToken", "").isEmpty()
        || action.equals("AssumeRoleWithSAML") && form.getOrDefault("SAMLAssertion", "").isEmpty()) {
      send(exchange, 403, "<ErrorResponse><Error><Type>Sender</Type><Code>AccessDenied</Code><Message>Not authorized.</Message></Error></ErrorResponse>");
      return;
    }
    Credentials c = issue();
    send(exchange, 200, "<" + action + "Response xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><" + action + "Result><Credentials>"
        + "<AccessKeyId>" + c.accessKey() + "</AccessKeyId><SecretAccessKey>" + c.secretKey() + "</SecretAccessKey><SessionToken>" + c.token()
        + "</SessionToken><Expiration>" + c.expiration() + "</Expiration></Credentials></" + action + "Result></" + action + "Response>");
  }

  private void cognito(HttpExchange exchange, String operation, String body) throws IOException {
    if (operation.equals("InitiateAuth") && field(body, "SRP_A") != null) {
      String user = field(body, "USERNAME");
      BigInteger salt = CognitoSrp.random();
      BigInteger b = CognitoSrp.random();
      BigInteger verifier = CognitoSrp.G.modPow(CognitoSrp.passwordKey(userPoolId, user, users.getOrDefault(user, "\0"), salt), CognitoSrp.N);
      BigInteger publicB = CognitoSrp.K.multiply(verifier).add(CognitoSrp.G.modPow(b, CognitoSrp.N)).mod(CognitoSrp.N);
      BigInteger publicA = new BigInteger(field(body, "SRP_A"), 16);
      String block = java.util.Base64.getEncoder().encodeToString(("block" + issued.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
      BigInteger secret = publicA.multiply(verifier.modPow(CognitoSrp.scramble(publicA, publicB), CognitoSrp.N)).modPow(b, CognitoSrp.N);
      String session = "srp-" + issued.incrementAndGet();
      srpSessions.put(session, new SrpSession(user, secret, CognitoSrp.scramble(publicA, publicB), block));
      send(exchange, 200, "{\"ChallengeName\":\"PASSWORD_VERIFIER\",\"Session\":\"" + session + "\",\"ChallengeParameters\":{\"SALT\":\""
          + salt.toString(16) + "\",\"SRP_B\":\"" + publicB.toString(16) + "\",\"SECRET_BLOCK\":\"" + block + "\",\"USER_ID_FOR_SRP\":\"" + user
          + "\",\"USERNAME\":\"" + user + "\"}}");
    } else if (operation.equals("InitiateAuth") || operation.equals("RespondToAuthChallenge")) {
      String user = field(body, "USERNAME");
      SrpSession srp = srpSessions.remove(String.valueOf(field(body, "Session")));
      boolean signedIn = srp == null ? user != null && users.getOrDefault(user, "\0").equals(field(body, "PASSWORD"))
          : CognitoSrp.signature(srp.secret(), srp.scramble(), userPoolId, srp.user(), srp.block(), field(body, "TIMESTAMP"))
              .equals(field(body, "PASSWORD_CLAIM_SIGNATURE"));
      if (!signedIn) {
        send(exchange, 400, "{\"__type\":\"NotAuthorizedException\",\"message\":\"Incorrect username or password.\"}");
        return;
      }
      String idToken = "id-" + user + "-" + issued.incrementAndGet();
      idTokens.put(idToken, user);
      // No RefreshToken or TokenType is returned here, unlike Cognito, which sends both.
      send(exchange, 200, "{\"AuthenticationResult\":{\"IdToken\":\"" + idToken + "\",\"AccessToken\":\"a\",\"ExpiresIn\":3600}}");
    } else if (!idTokens.containsKey(String.valueOf(loginToken(body)))) {
      send(exchange, 400, "{\"__type\":\"NotAuthorizedException\",\"message\":\"Invalid login token.\"}");
    } else if (operation.equals("GetId")) {
      send(exchange, 200, "{\"IdentityId\":\"us-east-1:" + idTokens.get(loginToken(body)) + "\"}");
    } else {
      Credentials c = issue();
      send(exchange, 200, "{\"IdentityId\":\"" + field(body, "IdentityId") + "\",\"Credentials\":{\"AccessKeyId\":\"" + c.accessKey() + "\",\"SecretKey\":\""
          + c.secretKey() + "\",\"SessionToken\":\"" + c.token() + "\",\"Expiration\":" + Instant.parse(c.expiration()).getEpochSecond() + "}}");
    }
  }

  private void s3(HttpExchange exchange, String path) throws IOException {
    lastS3Key = accessKey(exchange);
    if (!keys.containsKey(String.valueOf(lastS3Key))) {
      send(exchange, 403, "<Error><Code>InvalidAccessKeyId</Code><Message>The AWS Access Key Id you provided does not exist in our records.</Message></Error>");
      return;
    }
    String[] parts = path.substring(1).split("/", 2);
    Path bucket = root.resolve(parts[0]);
    if (parts.length == 1 || parts[1].isEmpty()) {
      Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
      String prefix = query.getOrDefault("prefix", "");
      // KeyCount stays 0 and IsTruncated false whatever is listed, and max-keys, delimiter and
      // continuation tokens are ignored. Only one folder level is listed, with subfolders always
      // given as CommonPrefixes, whereas S3 without a delimiter lists every key under the prefix.
      StringBuilder xml = new StringBuilder("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + parts[0]
          + "</Name><Prefix>" + prefix + "</Prefix><KeyCount>0</KeyCount><IsTruncated>false</IsTruncated>");
      Path folder = bucket.resolve(prefix.contains("/") ? prefix.substring(0, prefix.lastIndexOf('/')) : "");
      if (Files.isDirectory(folder)) {
        try (Stream<Path> files = Files.list(folder).sorted()) {
          for (Path file : (Iterable<Path>) files::iterator) {
            String key = bucket.relativize(file).toString().replace('\\', '/');
            if (!key.startsWith(prefix)) {
              continue;
            }
            if (Files.isDirectory(file)) {
              xml.append("<CommonPrefixes><Prefix>").append(key).append("/</Prefix></CommonPrefixes>");
            } else {
              xml.append("<Contents><Key>").append(key).append("</Key><Size>").append(Files.size(file))
                  .append("</Size><LastModified>2024-01-01T00:00:00.000Z</LastModified></Contents>");
            }
          }
        }
      }
      send(exchange, 200, xml.append("</ListBucketResult>").toString());
      return;
    }
    Path file = bucket.resolve(parts[1]);
    if (!Files.isRegularFile(file)) {
      send(exchange, 404, "HEAD".equals(exchange.getRequestMethod()) ? "" : "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
      return;
    }
    byte[] data = Files.readAllBytes(file);
    if ("HEAD".equals(exchange.getRequestMethod())) {
      exchange.getResponseHeaders().add("Content-Length", String.valueOf(data.length));
      exchange.sendResponseHeaders(200, -1);
    } else {
      exchange.sendResponseHeaders(200, data.length);
      exchange.getResponseBody().write(data);
    }
  }

  /** the access key of the signature, if its session token is the one issued with it */
  private String accessKey(HttpExchange exchange) {
    // Only the key and whether its session token matches are checked, never the SigV4 signature
    // that S3 and STS verify.
    Matcher m = Pattern.compile("Credential=([^/]+)/").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
    if (!m.find()) {
      return null;
    }
    String key = m.group(1);
    String token = exchange.getRequestHeaders().getFirst("X-Amz-Security-Token");
    boolean issuedKey = key.startsWith("ASIASTANDIN");
    return issuedKey == (token != null) && (!issuedKey || token.equals("token" + key.substring(11))) ? key : null;
  }

  private static String loginToken(String body) {
    Matcher m = Pattern.compile("\"Logins\"\\s*:\\s*\\{\\s*\"[^\"]*\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
    return m.find() ? m.group(1) : null;
  }

  private static String field(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
    return m.find() ? m.group(1) : null;
  }

  static Map<String, String> form(String text) {
    Map<String, String> fields = new HashMap<>();
    for (String pair : text == null ? new String[0] : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return fields;
  }

  static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/x-amz-json-1.1" : body.startsWith("<html") ? "text/html" : "text/xml");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
