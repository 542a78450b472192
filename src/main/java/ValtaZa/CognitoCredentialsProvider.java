/*
 * Signs a user into a Cognito user pool, either by sending the password or by answering the SRP
 * password challenge, exchanges the resulting ID token at a Cognito identity pool, and returns
 * that identity's temporary AWS session credentials. All settings come from the connection
 * properties. fetch hands the connection's context to the inherited fetch with no profile
 * settings, and request does all the network work. Both SDK clients use anonymous credentials and
 * the URL-connection HTTP client, and each is closed once its calls finish.
 */
package ValtaZa;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.cognitoidentity.CognitoIdentityClient;
import software.amazon.awssdk.services.cognitoidentity.CognitoIdentityClientBuilder;
import software.amazon.awssdk.services.cognitoidentity.model.Credentials;
import software.amazon.awssdk.services.cognitoidentityprovider.CognitoIdentityProviderClient;
import software.amazon.awssdk.services.cognitoidentityprovider.CognitoIdentityProviderClientBuilder;
import software.amazon.awssdk.services.cognitoidentityprovider.model.AuthFlowType;
import software.amazon.awssdk.services.cognitoidentityprovider.model.ChallengeNameType;
import software.amazon.awssdk.services.cognitoidentityprovider.model.InitiateAuthResponse;

/**
 * The credentials of a Cognito identity pool for a user of a user pool signed in with user and password
 * (AwsCognitoSrp proves the password with SRP-6a instead of sending it)
 * (CognitoEndpoint points both services elsewhere than the region's endpoints); the expiration is in UNIX seconds
 */
public class CognitoCredentialsProvider extends TemporaryCredentialsProvider {
  private final ConnectionProperties connProps;

  public CognitoCredentialsProvider(ConnectionProperties connProps) {
    this.connProps = connProps;
  }

  public void fetch() throws ConfigException {
    fetch(connProps.getContext(), null);
  }

  protected AwsSessionCredentials request(Context context, ProfileSettings props) throws ConfigException {
    // The region falls back to us-east-1 when AWSCognitoRegion is empty.
    Region region = Region.of(ConfigUtil.ifEmpty(connProps.get("AWSCognitoRegion"), "us-east-1"));
    String endpoint = connProps.get("CognitoEndpoint");
    String userPoolId = connProps.get("AWSUserPoolId");
    String clientId = connProps.get("AWSUserPoolClientAppId");
    String user = connProps.get("user");
    // SRP is chosen only when authscheme equals AwsCognitoSrp, ignoring case; any other value uses
    // the plain password flow.
    boolean srp = ConfigUtil.equalsIgnoreCase(connProps.get("authscheme"), "AwsCognitoSrp");
    // Created for both flows, but read only on the SRP path, first for its publicA value sent as
    // SRP_A and later for the password claim.
    CognitoSrp proof = new CognitoSrp();
    Map<String, String> parameters = new HashMap<>();
    parameters.put("USERNAME", user);
    parameters.put(srp ? "SRP_A" : "PASSWORD", srp ? proof.publicA.toString(16) : connProps.get("password"));
    // SECRET_HASH is added only when a client secret is configured; its message is the user name
    // followed directly by the client id.
    if (!ConfigUtil.isEmpty(connProps.get("AWSUserPoolClientAppSecret"))) {
      parameters.put("SECRET_HASH", secretHash(connProps.get("AWSUserPoolClientAppSecret"), user + clientId));
    }
    CognitoIdentityProviderClientBuilder idp = CognitoIdentityProviderClient.builder().region(region)
        .httpClient(UrlConnectionHttpClient.create()).credentialsProvider(AnonymousCredentialsProvider.create());
    CognitoIdentityClientBuilder identity = CognitoIdentityClient.builder().region(region)
        .httpClient(UrlConnectionHttpClient.create()).credentialsProvider(AnonymousCredentialsProvider.create());
    // One endpoint override applies to both clients.
    if (!ConfigUtil.isEmpty(endpoint)) {
      idp.endpointOverride(URI.create(endpoint));
      identity.endpointOverride(URI.create(endpoint));
    }
    String idToken;
    try (CognitoIdentityProviderClient client = idp.build()) {
      InitiateAuthResponse response = client.initiateAuth(r -> r.authFlow(srp ? AuthFlowType.USER_SRP_AUTH : AuthFlowType.USER_PASSWORD_AUTH)
          .clientId(clientId).authParameters(parameters));
      // The SRP flow answers a PASSWORD_VERIFIER challenge, which must carry the session of the
      // first response and use USER_ID_FOR_SRP from the challenge instead of the typed user name.
      if (srp) {
        Map<String, String> challenge = response.challengeParameters();
        String userId = challenge.get("USER_ID_FOR_SRP");
        // Formatted once in US English as day name, month name, unpadded day, 24-hour time, the
        // literal UTC and the year, because the same string is both sent and signed.
        String timestamp = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss 'UTC' yyyy", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC));
        Map<String, String> answers = new HashMap<>();
        answers.put("USERNAME", userId);
        answers.put("TIMESTAMP", timestamp);
        answers.put("PASSWORD_CLAIM_SECRET_BLOCK", challenge.get("SECRET_BLOCK"));
        answers.put("PASSWORD_CLAIM_SIGNATURE", proof.passwordClaim(userPoolId, userId, connProps.get("password"), challenge.get("SALT"),
            challenge.get("SRP_B"), challenge.get("SECRET_BLOCK"), timestamp));
        if (!ConfigUtil.isEmpty(connProps.get("AWSUserPoolClientAppSecret"))) {
          // This hash uses the challenge's user id, not the configured user name used in the first
          // call.
          answers.put("SECRET_HASH", secretHash(connProps.get("AWSUserPoolClientAppSecret"), userId + clientId));
        }
        idToken = client.respondToAuthChallenge(r -> r.challengeName(ChallengeNameType.PASSWORD_VERIFIER).clientId(clientId)
            .session(response.session()).challengeResponses(answers)).authenticationResult().idToken();
      } else {
        idToken = response.authenticationResult().idToken();
      }
    }
    // The logins key names the user pool from the region id and pool id; it is built this way even
    // when an endpoint override is set.
    Map<String, String> logins = Map.of("cognito-idp." + region.id() + ".amazonaws.com/" + userPoolId, idToken);
    try (CognitoIdentityClient client = identity.build()) {
      // getId resolves the identity, then getCredentialsForIdentity fetches its credentials, both
      // sent with the same logins map.
      String identityId = client.getId(r -> r.identityPoolId(connProps.get("AWSIdentityPoolId")).logins(logins)).identityId();
      Credentials credentials = client.getCredentialsForIdentity(r -> r.identityId(identityId).logins(logins)).credentials();
      return AwsSessionCredentials.builder().accessKeyId(credentials.accessKeyId()).secretAccessKey(credentials.secretKey())
          .sessionToken(credentials.sessionToken()).expirationTime(credentials.expiration()).build();
    }
  }

  /**
   * HMAC-SHA256 of the UTF-8 message keyed with the UTF-8 client secret, returned as Base64;
   * crypto errors are rethrown through ErrorFactory.wrap.
   */
  private static String secretHash(String secret, String message) throws ConfigException {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    } catch (java.security.GeneralSecurityException e) {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Whole seconds only; any fraction of the expiration time is dropped.
   */
  @Override
  public String getExpiration() {
    return String.valueOf(getExpirationTime().getEpochSecond());
  }
}
