/*
 * Implements request with an AssumeRoleWithWebIdentity call on the client from sts(props), taking
 * the role, session name, token and duration from the settings. It converts the returned
 * credentials, and try-with-resources closes the client after each call.
 */
package ValtaZa;

import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.services.sts.StsClient;

/**
 * The credentials of RoleARN for the web identity token AWSWebIdentityToken (STS AssumeRoleWithWebIdentity)
 */
public class WebIdentityCredentialsProvider extends TemporaryCredentialsProvider {
  protected AwsSessionCredentials request(Context context, ProfileSettings props) {
    try (StsClient sts = sts(props)) {
      return toCredentials(sts.assumeRoleWithWebIdentity(r -> r.roleArn(props.getValue("RoleARN"))
          .roleSessionName(sessionName(props)).webIdentityToken(props.getValue("AWSWebIdentityToken"))
          .durationSeconds(duration(props))).credentials());
    }
  }
}
