package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {
    /**
     * Lists the files behind the connection's storage settings. With uri null, the URI comes from
     * the connection.
     */
    static String[] listUris(Context connection, String uri) throws HttpException {
        ConnectionConfig config = new ConnectionConfigBuilder().build();
        config.setObject("connection", connection);
        config.getPrimaryItem().setValue("URI", uri);
        UriListSource source = new UriListSource();
        source.initialize(config, false);
        return source.resolveUris();
    }

    /**
     * Creates parent folders first so nested names like sub/d.csv can be written.
     */
    static void touch(Path file) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, "a,b\n");
    }

    @Test
    void s3Url() throws HttpException {
        // The bucket is the first segment and remotepath is the rest. remotepath is empty when
        // there is no path, and a missing bucket throws.
        assertEquals("mybucket", S3Connector.INSTANCE.parseUrl("s3://mybucket/folder/file.csv").get("BucketName"));
        assertEquals("folder/file.csv", S3Connector.INSTANCE.parseUrl("s3://mybucket/folder/file.csv").get("remotepath"));
        assertEquals("", S3Connector.INSTANCE.parseUrl("s3://mybucket").get("remotepath"));
        assertEquals("The bucket name is required for connecting to storage.",
            assertThrows(HttpException.class, () -> S3Connector.INSTANCE.parseUrl("s3://")).getMessage());
    }

    @Test
    void s3Listing(@TempDir Path dir) throws Exception {
        // Fixture: two .csv files, one .zip and one .csv in a subfolder.
        for (String name : new String[] {"a.csv", "b.csv", "c.zip", "sub/d.csv"}) {
            touch(dir.resolve("bucket/dir/" + name));
        }
        try (AwsStandIn aws = new AwsStandIn(dir)) {
            aws.addKey("AKID", "SK");
            String[] settings = {"AWSAccessKey", "AKID", "AWSSecretKey", "SK", "AmazonS3Region", "us-east-1",
                "StorageBaseURL", aws.url(), "UseVirtualHosting", "false"};
            Context connection = AwsCredentialsTest.context(settings);
            // Without recursion only top-level .csv files are listed, and requests are signed with
            // AKID.
            assertArrayEquals(new String[] {"s3://bucket/dir/a.csv", "s3://bucket/dir/b.csv"}, listUris(connection, "s3://bucket/dir/"));
            assertEquals("AKID", aws.lastS3Key);

            Context recursive = AwsCredentialsTest.context(settings);
            recursive.setValue("IncludeSubdirectories", "true");
            // IncludeSubdirectories adds sub/d.csv, and the .zip is still left out.
            assertEquals(List.of("s3://bucket/dir/a.csv", "s3://bucket/dir/b.csv", "s3://bucket/dir/sub/d.csv"), List.of(listUris(recursive, "s3://bucket/dir/")));

            Context folder = AwsCredentialsTest.context(settings);
            folder.setValue("URI", "s3://bucket/dir");
            // A folder URI gets a trailing slash and is stored as _URI.
            StorageUris.configureStorage(new ConnectionConfigBuilder().build(), new ProfileSettings(), folder);
            assertEquals("s3://bucket/dir/", folder.getValue("_URI"));
            ProfileSettings ownRegion = new ProfileSettings();
            ownRegion.setValue("Region", "eu-west-1");
            // A Region already in the target settings is kept rather than replaced by
            // AmazonS3Region.
            S3Connector.INSTANCE.configure(AwsCredentialsTest.context(settings), new ConnectionConfigBuilder().build(), ownRegion);
            assertEquals("eu-west-1", ownRegion.getValue("Region"));

            Context role = AwsCredentialsTest.context(settings);
            role.setValue("AWSRoleARN", "arn:aws:iam::1:role/reader");
            // With a role ARN, temporary credentials are fetched from the STS override, so S3
            // requests are signed with the temporary key instead of AKID.
            role.setValue("STSEndpointOverride", aws.url());
            assertEquals(2, listUris(role, "s3://bucket/dir/").length);
            assertTrue(aws.lastS3Key.startsWith("ASIASTANDIN"));

            Context noScheme = AwsCredentialsTest.context(settings);
            // An endpoint without a scheme is rejected with this exact message.
            noScheme.setValue("StorageBaseURL", "127.0.0.1:9000");
            assertEquals("StorageBaseURL must start with 'http://' or 'https://'. Examples: https://example.com, https://s3.dualstack.us-east-1.amazonaws.com",
                assertThrows(HttpException.class, () -> listUris(noScheme, "s3://bucket/dir/")).getMessage());
        }
    }

    @Test
    void storageUris(@TempDir Path dir) throws Exception {
        // The root keeps the scheme, any port and the host, and s3 bucket names are lowercased.
        // http yields only the scheme, and a plain relative path yields "".
        assertEquals("ftp://host:21/", StorageUris.getRootUrl("ftp://host:21/dir/f.csv"));
        assertEquals("sp://https://contoso.sharepoint.com/", StorageUris.getRootUrl("sp://https://contoso.sharepoint.com/sites/x"));
        assertEquals("abfss://c@acct.dfs.core.windows.net/", StorageUris.getRootUrl("abfss://c@acct.dfs.core.windows.net/d"));
        assertEquals("s3://b/", StorageUris.getRootUrl("s3://B/x"));
        assertEquals("gs://b/", StorageUris.getRootUrl("gs://b/x"));
        assertEquals("http://", StorageUris.getRootUrl("http://127.0.0.1:8080/a.csv"));
        assertEquals("", StorageUris.getRootUrl("data/x"));
        assertEquals("", StorageUris.getRelativePath("s3://b"));
        // An http URI is returned unchanged.
        assertEquals("http://127.0.0.1:8080/a.csv", StorageUris.buildUri(new Context(), new ProfileSettings(), "http://127.0.0.1:8080/a.csv", null, false));
        // The first path is resolved against the folder of the second.
        assertEquals("d/s/data.csv", StorageUris.resolveAgainst("data.csv", "d/s/schema.ini"));

        Files.createDirectories(dir.resolve("data"));
        // OAuthClientId is copied into the file properties as client_id.
        Context connection = AwsCredentialsTest.context("URI", dir.resolve("data") + "/", "OAuthClientId", "c1");
        ProfileSettings fileProps = new ProfileSettings();
        StorageUris.configureStorage(new ConnectionConfigBuilder().build(), fileProps, connection);
        assertEquals(dir.resolve("data") + "/", fileProps.getValue("URI"));
        assertEquals(dir.resolve("data") + "/", connection.getValue("_URI"));
        assertEquals("c1", fileProps.getValue("client_id"));

        // A local path that does not exist fails with the path in the message.
        String missing = dir.resolve("nope/x.csv").toString();
        assertEquals("The specified data source '" + missing + "' is not valid, please make sure the file or folder exists.",
            assertThrows(HttpException.class, () -> StorageUris.configureStorage(new ConnectionConfigBuilder().build(),
                new ProfileSettings(), AwsCredentialsTest.context("URI", missing))).getMessage());
    }

    @Test
    void localUriList(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"a.csv", "b.csv", "c.zip", "sub/d.csv"}) {
            touch(dir.resolve("d/" + name));
        }
        String folder = dir.resolve("d") + "/";
        assertArrayEquals(new String[] {folder + "a.csv", folder + "b.csv"}, listUris(AwsCredentialsTest.context("URI", folder), null));
        Files.createDirectories(dir.resolve("empty"));
        String empty = dir.resolve("empty") + "/";
        // An empty folder lists as the folder itself rather than as an empty array.
        assertArrayEquals(new String[] {empty}, listUris(AwsCredentialsTest.context("URI", empty), null));
        // Depth 1 includes sub/d.csv but not sub/deeper/e.csv.
        touch(dir.resolve("d/sub/deeper/e.csv"));
        assertArrayEquals(new String[] {folder + "a.csv", folder + "b.csv", folder + "sub/d.csv"},
            listUris(AwsCredentialsTest.context("URI", folder, "IncludeSubdirectories", "true", "DirectoryRetrievalDepth", "1"), null));
    }

    @Test
    void optionMerge(@TempDir Path dir) throws Exception {
        String folder = dir + "/";
        List<String> log = new ArrayList<>();
        // FMT and HDR come out under lower-case keys.
        Context connection = AwsCredentialsTest.context("URI", folder, "FMT", "TabDelimited", "HDR", "false", "UseTempFile", "false",
            "ExtendedProperties", "RowScanDepth=50;PageSize=10", "MetadataDiscoveryURI", "meta.json", "includeFiles", "csv,tsv");
        connection.setLog((level, category, message) -> log.add(category + ": " + message));
        ProfileSettings options = new ProfileSettings();
        OptionCopier.mergeOptions(new ConnectionConfigBuilder().build(), connection, options);
        assertEquals("TabDelimited", options.getValue("fmt"));
        assertEquals("false", options.getValue("hdr"));
        // UseTempFile false gives SingleFile; without it the default is FilePerBatch.
        assertEquals("SingleFile", options.getValue("InsertMode"));
        // ExtendedProperties is split on ";" into separate options.
        assertEquals("50", options.getValue("RowScanDepth"));
        assertEquals("10", options.getValue("PageSize"));
        assertEquals("false", options.getValue("IncludeResourceColumns"));
        // A relative MetadataDiscoveryURI is resolved against the folder URI.
        assertEquals(folder + "meta.json", options.getValue("MetadataDiscoveryURI"));
        // Plain extensions in includeFiles produce exactly one hint, logged under GlobPattern.
        assertEquals(1, log.size());
        assertTrue(log.get(0).startsWith("GlobPattern: The IncludeFile property supports glob patterns."));

        ProfileSettings defaults = new ProfileSettings();
        OptionCopier.mergeOptions(new ConnectionConfigBuilder().build(), AwsCredentialsTest.context("URI", folder), defaults);
        assertEquals("true", defaults.getValue("hdr"));
        assertEquals("FilePerBatch", defaults.getValue("InsertMode"));
    }
}
