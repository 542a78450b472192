/*
 * Gets temporary AWS session credentials by exchanging a SAML assertion through Lake Formation's
 * AssumeDecoratedRoleWithSAML call. Role, principal and assertion come from the profile settings,
 * and region and duration from the base class helpers.
 */
package ValtaZa;

import java.net.URI;
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.services.lakeformation.LakeFormationClient;
import software.amazon.awssdk.services.lakeformation.LakeFormationClientBuilder;
import software.amazon.awssdk.services.lakeformation.model.AssumeDecoratedRoleWithSamlResponse;

/**
 * The credentials of RoleARN for the SAML assertion, decorated by Lake Formation
 * (LakeFormationEndpoint points it elsewhere than the region's endpoint)
 */
public class LakeFormationCredentialsProvider extends TemporaryCredentialsProvider {
  protected AwsSessionCredentials request(Context context, ProfileSettings props) {
    // The call carries no signing credentials, so the client uses anonymous credentials; the SAML
    // assertion in the request stands as the caller's proof.
    LakeFormationClientBuilder builder = LakeFormationClient.builder().region(region(props))
        .httpClient(UrlConnectionHttpClient.create()).credentialsProvider(AnonymousCredentialsProvider.create());
    // An empty or absent LakeFormationEndpoint leaves the region's default endpoint in place.
    if (!ConfigUtil.isEmpty(context.getValue("LakeFormationEndpoint"))) {
      builder.endpointOverride(URI.create(context.getValue("LakeFormationEndpoint")));
    }
    // try-with-resources closes the client after its single call, so each request builds and drops
    // its own client.
    try (LakeFormationClient lakeFormation = builder.build()) {
      AssumeDecoratedRoleWithSamlResponse response = lakeFormation.assumeDecoratedRoleWithSAML(r -> r.roleArn(props.getValue("RoleARN"))
          .principalArn(props.getValue("PrincipalARN")).samlAssertion(props.getValue("SamlAssertion")).durationSeconds(duration(props)));
      return AwsSessionCredentials.builder().accessKeyId(response.accessKeyId()).secretAccessKey(response.secretAccessKey())
          .sessionToken(response.sessionToken()).expirationTime(response.expiration()).build();
    }
  }
}
