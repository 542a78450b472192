/*
 * Lists and inspects the objects of one S3 bucket through the AWS SDK S3 client. The constructor
 * takes the bucket from the URI setting, signs with the access key pair or with session
 * credentials when a SecurityToken is set, and may swap these for STS AssumeRole credentials
 * before building the client. stat tries the exact key first and falls back to a delimited listing
 * to tell a folder from a missing path, while list walks every page of such a listing. close
 * releases the client, so no call may follow it.
 */
package ValtaZa;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.S3Exception;

/**
 * The objects of an S3 bucket: Region, AccessKey, SecretKey and SecurityToken sign the calls;
 * StorageBaseURL is the endpoint, UseVirtualHosting=false asks for path-style addresses.
 * With RoleARN set and a role to assume, STS AssumeRole gives the credentials first.
 */
public class S3Storage implements StorageClient {
  private final S3Client s3;
  private final String bucket;

  public S3Storage(StorageLocation args, ConnectionConfig params) throws HttpException {
    // Every request of this instance addresses this one bucket.
    bucket = S3Connector.INSTANCE.parseUrl(args.getValue("URI")).get("BucketName");
    Region region = Region.of(ConfigUtil.ifEmpty(args.getValue("Region"), "us-east-1"));
    AwsBasicCredentials keys = AwsBasicCredentials.create(args.getValue("AccessKey"), args.getValue("SecretKey"));
    // With a SecurityToken the key pair becomes session credentials carrying the token; without
    // one the plain key pair signs the calls.
    StaticCredentialsProvider credentials = StaticCredentialsProvider.create(ConfigUtil.isEmpty(args.getValue("SecurityToken")) ? keys
        : AwsSessionCredentials.create(keys.accessKeyId(), keys.secretAccessKey(), args.getValue("SecurityToken")));
    Context connection = (Context) params.getObject("connection");
    // The role is assumed only when RoleARN is set, a connection was passed under "connection" and
    // shouldAssumeRole agrees; the credentials built above sign the AssumeRole call and are then
    // replaced by the role's.
    if (!ConfigUtil.isEmpty(args.getValue("RoleARN")) && connection != null && AwsCredentialsResolver.shouldAssumeRole(new ContextProperties(connection))) {
      credentials = StaticCredentialsProvider.create(assumeRole(args, credentials, region));
    }
    // forcePathStyle is the negation of UseVirtualHosting, which defaults to true, so path-style
    // addresses are used only when it is set to false.
    S3ClientBuilder builder = S3Client.builder().region(region).credentialsProvider(credentials)
        .httpClient(UrlConnectionHttpClient.create()).forcePathStyle(!args.getBoolean("UseVirtualHosting", true));
    if (!ConfigUtil.isEmpty(args.getValue("StorageBaseURL"))) {
      builder.endpointOverride(URI.create(args.getValue("StorageBaseURL")));
    }
    s3 = builder.build();
  }

  /**
   * The STS client is signed with the given credentials in the same region and closed by the try
   * block after the one call. The session name is fixed, MFA serial and token are sent only with
   * MfaSerial set, and Duration only when present, so STS applies its own default otherwise.
   */
  private static AwsSessionCredentials assumeRole(StorageLocation args, StaticCredentialsProvider credentials, Region region) throws ConfigException {
    software.amazon.awssdk.services.sts.StsClientBuilder builder = software.amazon.awssdk.services.sts.StsClient.builder()
        .region(region).credentialsProvider(credentials).httpClient(UrlConnectionHttpClient.create());
    if (!ConfigUtil.isEmpty(args.getValue("STSEndpointOverride"))) {
      builder.endpointOverride(URI.create(args.getValue("STSEndpointOverride")));
    }
    try (software.amazon.awssdk.services.sts.StsClient sts = builder.build()) {
      software.amazon.awssdk.services.sts.model.Credentials role = sts.assumeRole(r -> {
        r.roleArn(args.getValue("RoleARN")).roleSessionName("session").externalId(args.getValue("AwsExternalId"));
        if (!ConfigUtil.isEmpty(args.getValue("MfaSerial"))) {
          r.serialNumber(args.getValue("MfaSerial")).tokenCode(args.getValue("MfaToken"));
        }
        if (!ConfigUtil.isEmpty(args.getValue("Duration"))) {
          r.durationSeconds(args.getInt("Duration", 3600));
        }
      }).credentials();
      return AwsSessionCredentials.create(role.accessKeyId(), role.secretAccessKey(), role.sessionToken());
    } catch (SdkException e) {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * A successful HEAD means a file. A 404 means no object has that exact key, so the key plus a
   * trailing slash is listed: for "logs" with an object "logs/a.csv" the listing is not empty and
   * the result is DIRECTORY; an empty listing gives NOT_FOUND.
   */
  public FileInfo stat(StoragePath path) throws HttpException {
    try {
      s3.headObject(r -> r.bucket(bucket).key(path.path));
      return new FileInfo(FileInfo.Type.FILE);
    } catch (S3Exception e) {
      if (e.statusCode() == 404) {
        return new FileInfo(list(new FileEntry(StorageUris.withTrailingSlash(path.path), null)).isEmpty() ? FileInfo.Type.NOT_FOUND : FileInfo.Type.DIRECTORY);
      }
      // S3Exception is caught before SdkException because it is a subclass, and every status other
      // than 404 is wrapped.
      throw ErrorFactory.wrap(e);
    } catch (SdkException e) {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * The paginator requests further pages while results are truncated. With delimiter "/" only one
   * level is returned: for prefix "data/" and keys data/a.txt, data/sub/b.txt and data/, the
   * entries are data/a.txt and data/sub/. Keys ending in "/" are skipped, and the filter tests
   * file names but never the prefixes.
   */
  public List<FileEntry> list(FileEntry folder) throws HttpException {
    List<FileEntry> entries = new ArrayList<>();
    try {
      for (ListObjectsV2Response page : s3.listObjectsV2Paginator(r -> r.bucket(bucket).prefix(folder.getPath()).delimiter("/"))) {
        page.contents().stream().filter(o -> !o.key().endsWith("/")).filter(o -> folder.getFilter() == null
            || ConfigUtil.matchesPattern(new FileEntry(o.key(), null).getName(), folder.getFilter())).forEach(o -> entries.add(new FileEntry(o.key(), null)));
        page.commonPrefixes().forEach(p -> entries.add(new FileEntry(p.prefix(), null)));
      }
    } catch (SdkException e) {
      throw ErrorFactory.wrap(e);
    }
    return entries;
  }

  public void close() {
    s3.close();
  }
}
