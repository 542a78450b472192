package ValtaZa;

import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;

/**
 * The credentials of the role of this EC2 instance, from the instance metadata service
 * (EC2MetadataEndpoint points it elsewhere than the SDK's default)
 */
public class Ec2RoleCredentialsProvider extends TemporaryCredentialsProvider {
  protected AwsSessionCredentials request(Context context, ProfileSettings props) {
    InstanceProfileCredentialsProvider.Builder builder = InstanceProfileCredentialsProvider.builder().asyncCredentialUpdateEnabled(false);
    if (!ConfigUtil.isEmpty(context.getValue("EC2MetadataEndpoint"))) {
      builder.endpoint(context.getValue("EC2MetadataEndpoint"));
    }
    try (InstanceProfileCredentialsProvider provider = builder.build()) {
      return (AwsSessionCredentials) provider.resolveCredentials();
    }
  }
}
