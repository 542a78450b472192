/*
 * Turns a subclass's STS request into stored temporary credentials. fetch calls the abstract
 * request and copies the access key, secret key, session token and expiration into fields. An
 * SdkException is rethrown as the error ErrorFactory.wrap builds. The getters read those fields,
 * so fetch must run first; getExpiration dereferences the expiration. The static helpers read the
 * profile settings that subclasses pass to STS.
 */
package ValtaZa;

import java.net.URI;
import java.time.Instant;
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.sts.StsClient;
import software.amazon.awssdk.services.sts.StsClientBuilder;
import software.amazon.awssdk.services.sts.model.Credentials;

/**
 * Fetches temporary AWS credentials; the expiration is an ISO-8601 UTC time
 */
public abstract class TemporaryCredentialsProvider {
  private String accessKey;
  private String secretKey;
  private String sessionToken;
  private Instant expiration;

  public void fetch(Context context, ProfileSettings props) throws ConfigException {
    try {
      AwsSessionCredentials credentials = request(context, props);
      accessKey = credentials.accessKeyId();
      secretKey = credentials.secretAccessKey();
      sessionToken = credentials.sessionToken();
      // When the credentials carry no expiration, one hour after fetch runs is assumed.
      expiration = credentials.expirationTime().orElse(Instant.now().plusSeconds(3600));
    } catch (SdkException e) {
      throw ErrorFactory.wrap(e);
    }
  }

  protected abstract AwsSessionCredentials request(Context context, ProfileSettings props) throws ConfigException;

  protected static Region region(ProfileSettings props) {
    // An empty Region setting falls back to us-east-1.
    return Region.of(ConfigUtil.ifEmpty(props.getValue("Region"), "us-east-1"));
  }

  /**
   * STS at STSEndpointOverride, else the region's; the role calls it makes need no signature
   */
  protected static StsClient sts(ProfileSettings props) {
    // Anonymous credentials make the client send its requests unsigned.
    StsClientBuilder builder = StsClient.builder().region(region(props)).httpClient(UrlConnectionHttpClient.create())
        .credentialsProvider(AnonymousCredentialsProvider.create());
    // The endpoint is overridden only when STSEndpointOverride is non-empty; otherwise the SDK's
    // endpoint for the region applies.
    if (!ConfigUtil.isEmpty(props.getValue("STSEndpointOverride"))) {
      builder.endpointOverride(URI.create(props.getValue("STSEndpointOverride")));
    }
    return builder.build();
  }

  protected static AwsSessionCredentials toCredentials(Credentials credentials) {
    return AwsSessionCredentials.builder().accessKeyId(credentials.accessKeyId()).secretAccessKey(credentials.secretAccessKey())
        .sessionToken(credentials.sessionToken()).expirationTime(credentials.expiration()).build();
  }

  protected static Integer duration(ProfileSettings props) {
    // Duration takes precedence over TemporaryTokenDuration; when both are empty the result is
    // null, and the STS request then carries no duration.
    String duration = ConfigUtil.ifEmpty(props.getValue("Duration"), props.getValue("TemporaryTokenDuration"));
    return ConfigUtil.isEmpty(duration) ? null : ConfigUtil.parseInt(duration, 3600);
  }

  protected static String sessionName(ProfileSettings props) {
    // An empty _role_session_name gives the session name "session".
    return ConfigUtil.ifEmpty(props.getValue("_role_session_name"), "session");
  }

  public String getAccessKey() {
    return accessKey;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public String getSessionToken() {
    return sessionToken;
  }

  public String getExpiration() {
    // Fractions of a second are dropped, so the ISO text shows whole seconds followed by Z.
    return expiration.truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
  }

  protected Instant getExpirationTime() {
    return expiration;
  }
}
