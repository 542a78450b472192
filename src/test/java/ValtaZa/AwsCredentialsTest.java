package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AwsCredentialsTest {
    static Context context(String... namesAndValues) {
        Context context = new Context();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            context.setValue(namesAndValues[i], namesAndValues[i + 1]);
        }
        return context;
    }

    static ProfileSettings resolve(Context context) throws ConfigException {
        ProfileSettings props = new ProfileSettings();
        AwsCredentialsResolver.applyCredentials(props, context);
        return props;
    }

    @Test
    void keysAndCredentialsFile(@TempDir Path dir) throws Exception {
        ProfileSettings keys = resolve(context("AWSAccessKey", "AKID", "AWSSecretKey", "SK", "AWSRegion", "us-west-2", "AwsSessionToken", "TOK"));
        assertEquals("AKID", keys.getValue("AccessKey"));
        assertEquals("SK", keys.getValue("SecretKey"));
        assertEquals("us-west-2", keys.getValue("Region"));
        assertEquals("TOK", keys.getValue("SecurityToken"));
        assertEquals("true", keys.getValue("TemporaryCredentials"));
        assertEquals("An Access Key must be specified.", assertThrows(ConfigException.class, () -> resolve(context())).getMessage());

        Path file = dir.resolve("credentials");
        Files.writeString(file, "[default]\naws_access_key_id = AKD\n[dev]\naws_access_key_id=AKF\naws_secret_access_key=SKF\nregion=eu-central-1\n");
        ProfileSettings dev = resolve(context("AWSCredentialsFile", file.toString(), "AWSCredentialsFileProfile", "dev"));
        assertEquals("AKF", dev.getValue("AccessKey"));
        assertEquals("SKF", dev.getValue("SecretKey"));
        assertEquals("eu-central-1", dev.getValue("Region"));
        assertEquals("Couldn't find any configurations for profile [x].", assertThrows(ConfigException.class,
            () -> resolve(context("AWSCredentialsFile", file.toString(), "AWSCredentialsFileProfile", "x"))).getMessage());
    }

    @Test
    void shouldAssumeRole() {
        String role = "arn:aws:iam::1:role/r";
        assertTrue(AwsCredentialsResolver.shouldAssumeRole(new ContextProperties(context("AWSRoleARN", role))));
        assertFalse(AwsCredentialsResolver.shouldAssumeRole(new ContextProperties(context("AWSRoleARN", role, "authscheme", "AwsRootKeys"))));
        assertFalse(AwsCredentialsResolver.shouldAssumeRole(new ContextProperties(context("AWSRoleARN", role, "authscheme", "AwsOkta"))));
        assertTrue(AwsCredentialsResolver.shouldAssumeRole(new ContextProperties(context("MfaSerialNumber", "m", "MfaToken", "1"))));
    }

    @Test
    void temporaryCredentials(@TempDir Path dir) throws Exception {
        try (AwsStandIn aws = new AwsStandIn(dir); IdpStandIn idp = new IdpStandIn()) {
            Context ec2 = context("authscheme", "AwsEC2Roles", "EC2MetadataEndpoint", aws.url());
            ProfileSettings first = resolve(ec2);
            assertTrue(first.getValue("AccessKey").startsWith("ASIASTANDIN"));
            assertNotNull(first.getValue("SecurityToken"));
            assertEquals("true", first.getValue("Ec2Credentials"));
            int asked = aws.metadataRequests.get();
            assertEquals(first.getValue("AccessKey"), resolve(ec2).getValue("AccessKey"));
            assertEquals(asked, aws.metadataRequests.get());
            TemporaryCredentialsProvider lasting = new TemporaryCredentialsProvider() {
                protected software.amazon.awssdk.auth.credentials.AwsSessionCredentials request(Context context, ProfileSettings props) {
                    return software.amazon.awssdk.auth.credentials.AwsSessionCredentials.create("A", "S", "T");
                }
            };
            lasting.fetch(ec2, null);
            assertFalse(AwsCredentialsResolver.isCredentialsExpired(new ContextProperties(context("_expires", lasting.getExpiration()))));

            ProfileSettings web = resolve(context("authscheme", "AwsWebIdentity", "AWSWebIdentityToken", "jwt",
                "AWSRoleARN", "arn:aws:iam::1:role/web", "STSEndpointOverride", aws.url()));
            assertTrue(web.getValue("AccessKey").startsWith("ASIASTANDIN"));
            assertNotEquals(first.getValue("AccessKey"), web.getValue("AccessKey"));

            idp.addUser("ann", "pw", "arn:aws:iam::1:role/R,arn:aws:iam::1:saml-provider/P");
            idp.addUser("bob", "pw", "arn:aws:iam::1:role/R,arn:aws:iam::1:saml-provider/P", "arn:aws:iam::1:saml-provider/P,arn:aws:iam::1:role/S");
            ProfileSettings okta = resolve(context("authscheme", "AwsOkta", "SSOLoginURL", idp.url() + "/app/aws", "user", "ann", "password", "pw",
                "STSEndpointOverride", aws.url()));
            assertEquals("arn:aws:iam::1:role/R", okta.getValue("RoleARN"));
            assertEquals("arn:aws:iam::1:saml-provider/P", okta.getValue("PrincipalARN"));
            assertTrue(okta.getValue("SecurityToken").startsWith("token"));
            assertTrue(assertThrows(ConfigException.class, () -> resolve(context("authscheme", "AwsOkta", "SSOLoginURL", idp.url() + "/app/aws",
                "user", "bob", "password", "pw", "STSEndpointOverride", aws.url()))).getMessage().startsWith("Found more than one"));

            aws.addUser("carl", "secret");
            Context cognito = context("authscheme", "AwsCognitoBasic", "user", "carl", "password", "secret", "AWSUserPoolId", "us-east-1_pool",
                "AWSUserPoolClientAppId", "app", "AWSIdentityPoolId", "us-east-1:pool", "CognitoEndpoint", aws.url());
            assertTrue(resolve(cognito).getValue("AccessKey").startsWith("ASIASTANDIN"));
            cognito.setValue("_expires", null);
            cognito.setValue("password", "wrong");
            assertThrows(ConfigException.class, () -> resolve(cognito));
            cognito.setValue("authscheme", "AwsCognitoSrp");
            assertThrows(ConfigException.class, () -> resolve(cognito));
            cognito.setValue("password", "secret");
            assertTrue(resolve(cognito).getValue("AccessKey").startsWith("ASIASTANDIN"));
        }
    }
}
