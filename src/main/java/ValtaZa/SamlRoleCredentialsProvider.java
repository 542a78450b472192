/*
 * Gets temporary credentials from STS AssumeRoleWithSAML, using the RoleARN, PrincipalARN and
 * SamlAssertion settings and the duration(props) value; the client from sts(props) is closed after
 * the one call, and toCredentials converts the result.
 */
package ValtaZa;

import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.services.sts.StsClient;

/**
 * The credentials of RoleARN for the SAML assertion SamlAssertion of PrincipalARN (STS AssumeRoleWithSAML)
 */
public class SamlRoleCredentialsProvider extends TemporaryCredentialsProvider {
  protected AwsSessionCredentials request(Context context, ProfileSettings props) {
    try (StsClient sts = sts(props)) {
      return toCredentials(sts.assumeRoleWithSAML(r -> r.roleArn(props.getValue("RoleARN"))
          .principalArn(props.getValue("PrincipalARN")).samlAssertion(props.getValue("SamlAssertion"))
          .durationSeconds(duration(props))).credentials());
    }
  }
}
