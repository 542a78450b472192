package ValtaZa;

import java.util.HashMap;

class S3Connector extends StorageConnector {
	
	public final static S3Connector INSTANCE = new S3Connector();
	
	private S3Connector(){
		super("amazon s3", "s3://", false, false, true, false);
	}

	@Override
	public HashMap<String, String> parseUrl(String url) throws HttpException {
		return buildParams(url, getUrlPrefix());
	}
	
    /**
     * Region precedence: an explicit Region argument beats the AmazonS3Region config default.
     * After applyCredentials, a non-empty AWSResolvedRegion overrides both, and otherwise any
     * Region present is normalized through AwsRegions.
     */
    @Override
    public void configure(Config config, ConnectionConfig connectionConfig, ProfileSettings args) throws HttpException {
        if (ConfigUtil.isNullOrEmpty(args.getValue("Region")) && !ConfigUtil.isNullOrEmpty(config.getValue("AmazonS3Region"))) {
            args.setValue("Region", config.getValue("AmazonS3Region"));
        }
        
        AwsCredentialsResolver.applyCredentials(args, (Context)config);
        if (!ConfigUtil.isNullOrEmpty(args.getValue("AWSResolvedRegion"))) {
            args.setValue("Region", args.getValue("AWSResolvedRegion"));
        } else if (!ConfigUtil.isNullOrEmpty(args.getValue("Region"))) {
            args.setValue("Region", AwsRegions.normalize(args.getValue("Region")));
        }

        StorageUris.checkStorageBaseUrl(args, "https://example.com, https://s3.dualstack.us-east-1.amazonaws.com");
    }

    @Override
    protected StorageClient createStorage(StorageLocation args, ConnectionConfig params) throws HttpException {
        return createConnection(args, params);
    }
	
    /**
     * A recursive location gets the S3 storage wrapped in RecursiveStorage before configuration.
     */
    protected static StorageConnection createConnection(StorageLocation args, ConnectionConfig params) throws HttpException {
        boolean enableLimit = StorageUris.isRecursive(args);

        S3Storage connection = new S3Storage(args, params);
        return new StorageConnection(new ConfiguredStorage(enableLimit ? new RecursiveStorage(connection) : connection, args), args);
    }
	
    protected static HashMap<String, String> buildParams(String url, String connectionUrlPrefix) throws HttpException {
		String connectionUri = StorageUris.getRootUrl(url);
        String bucket = connectionUri.substring(connectionUrlPrefix.length());
        
        if (ConfigUtil.isNullOrEmpty(bucket)) {
            throw ErrorFactory.error("The bucket name is required for connecting to storage.");
        }
        if (bucket.endsWith("/")) {
            bucket = bucket.substring(0, bucket.length() - 1);
        }
        
        String remainingRawUrl = "";
        // The guard keeps substring from throwing when the root is longer than the URL; in that
        // case the path stays empty.
        if (connectionUri.length() <= url.length()) {
            remainingRawUrl = url.substring(connectionUri.length());
		}
		
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("BucketName", bucket);
		result.put("remotepath", remainingRawUrl);
		result.put("cdata_internal_absolute_path", remainingRawUrl);
		return result;
	}
}
