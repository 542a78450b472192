package ValtaZa;

import java.io.File;

public class StorageUris {
    public static String getRelativePath(String uri) {
        return uri.substring(getRootUrl(uri).length());
    }

    public static String getRootUrl(String uri) {
        String url = null;
        String uri_l = uri.toLowerCase();
        if (uri_l.startsWith("sp://https://") || uri_l.startsWith("sp://http://")) {
            RegexPattern spMatcher = new RegexPattern("([a-zA-Z]+:\\/\\/[a-zA-Z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
            if (spMatcher.matches(uri_l) && spMatcher.match(uri_l).group(1) != null) {
                url = spMatcher.match(uri_l).group(1) + "/";
            }
        } else if (uri_l.startsWith("ftp://") || uri_l.startsWith("ftps://") || uri_l.startsWith("sftp://") || uri_l.startsWith("webhdfs://") || uri_l.startsWith("webhdfss://")) {
            RegexPattern m = new RegexPattern("([a-z]+:\\/\\/(?:[^\\/])+:[0-9]+)(\\/.*){0,1}");
            if (m.matches(uri_l) && m.match(uri_l).group(1) != null) {
                url = m.match(uri_l).group(1) + "/";
            } else {
                m = new RegexPattern("([a-z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
                if (m.matches(uri_l) && m.match(uri_l).group(1) != null) {
                    url = m.match(uri_l).group(1) + "/";
                }
            }
        } else if (uri_l.startsWith("abfs")) {
            RegexPattern m2 = new RegexPattern("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+@[a-z0-9]+\\.dfs\\.core\\.windows\\.net)(\\/.*){0,1}");
            RegexPattern m3 = new RegexPattern("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+)(\\/.*){0,1}");
            if (m2.matches(uri_l)) {
                url = m2.match(uri_l).group(1) + "/";
            } else if (m3.matches(uri_l)) {
                url = m3.match(uri_l).group(1) + "/";
            }
        } else if (uri_l.startsWith("onelake")) {
            url = "onelake://" + getPathPrefix(uri_l, null, 2) + "/";
        } else {
            boolean matched = false;
            for (String protocol : new String[]{"s3://", "wasabi://", "os://", "gs://", "ibmobjectstorage://"}) {
                if (uri_l.startsWith(protocol)) {
                    String account = getFirstSegment(uri_l, null);
                    url = protocol + (ConfigUtil.isEmpty(account) ? "" : account + "/");
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                RegexPattern m4 = new RegexPattern("(^[a-z0-9]+:\\/\\/).*");
                if (m4.matches(uri_l)) {
                    url = m4.match(uri_l).group(1);
                }
            }
        }
        return ConfigUtil.coalesce(url, "");
    }

    public static String getFirstSegment(String path, Config config) {
        return getPathPrefix(path, config, 1);
    }

    public static String getPathPrefix(String uri, Config config, int partCount) {
        if (ConfigUtil.isEmpty(uri)) {
            return uri;
        }
        String simplified = ConfigUtil.normalize(uri);
        String root = StorageDetector.detect(simplified, config).getRootPrefix();
        int rootLen = root.length();
        if (!ConfigUtil.isEmpty(root) && ConfigUtil.startsWith(simplified, root, true)) {
            uri = uri.substring(rootLen);
        }
        String[] parts = ConfigUtil.split(uri, true, "/", true);
        return ConfigUtil.join("/", parts, 0, Math.min(partCount, parts.length));
    }

    public static void configureStorage(ConnectionConfig ast, ProfileSettings fileProps, Context context) throws ConfigException {
        configureStorageWithFormat(StorageKinds.DEFAULT, ast, fileProps, context);
    }

    public static void configureStorageWithFormat(StorageType format, ConnectionConfig ast, ProfileSettings fileProps, Context context) throws ConfigException {
        String path;
        String uriSeparator = ConfigUtil.coalesce(fileProps.get("URISeparator"), context.get("URISeparator"));
        if (ConfigUtil.isEmpty(context.get("_URI"))) {
            context.set("_URI", buildUri(context, PropertyBags.create(), resolveUri(context, null), uriSeparator, true));
        }
        String dsnUri = resolveUri(context, fileProps);
        if (ConfigUtil.isEmpty(fileProps.get("URI"))) {
            path = dsnUri;
        } else {
            path = buildUri(context, fileProps, dsnUri, uriSeparator, false);
        }
        fileProps.set("URI", path);
        configureStorageAt(path, format, fileProps, context, ast);
    }

    public static void configureStorageProps(StorageType format, ProfileSettings fileProps, Context context, ConnectionConfig ast) throws ConfigException {
        configureStorageAt(null, format, fileProps, context, ast);
    }

    private static void configureStorageAt(String path, StorageType registered, ProfileSettings fileProps, Context context, ConnectionConfig ast) throws ConfigException {
        ConfigParser.apply(fileProps, context);
        copyIfMissing(context, fileProps, "user");
        copyIfMissing(context, fileProps, "password");
        copyIfMissing(context, fileProps, "StorageBaseURL");
        if (ConfigUtil.isEmpty(fileProps.get("StorageBaseURL"))) {
            if (!ConfigUtil.isEmpty(context.get("url"))) {
                fileProps.set("StorageBaseURL", context.get("url"));
            } else if (!ConfigUtil.isEmpty(context.get("CustomURL"))) {
                fileProps.set("StorageBaseURL", context.get("CustomURL"));
            }
        }
        copyIfMissing(context, fileProps, "IncludeFiles");
        copyIfMissing(context, fileProps, "ExcludeFiles");
        if (ConfigUtil.isEmpty(fileProps.get("IncludeSubdirectories"))) {
            String incsub = ConfigUtil.coalesce(context.get("__IncludeSubdirectories"), context.get("IncludeSubdirectories"));
            if (!ConfigUtil.isEmpty(incsub)) {
                fileProps.set("IncludeSubdirectories", incsub);
            }
        }
        copyIfMissing(context, fileProps, "DirectoryRetrievalDepth");
        copyIfMissing(context, fileProps, "OverrideCharset");
        copyIfMissing(context, fileProps, "kerberostoken");
        copyIfMissing(context, fileProps, "QuoteCharacter");
        copyIfMissing(context, fileProps, "QuoteEscapeCharacter");
        if (ConfigUtil.isEmpty(fileProps.get("authscheme"))) {
            String authScheme = context.get("authscheme");
            if (!ConfigUtil.isEmpty(authScheme)) {
                if (ConfigUtil.equalsIgnoreCase(authScheme, "KERBEROSDELEGATION")) {
                    authScheme = "PROPRIETARY";
                }
                fileProps.set("authscheme", authScheme);
            }
        }
        applyOAuthProperties(fileProps, context);
        if (registered == StorageKinds.DEFAULT) {
            registered = StorageDetector.detect(path, context);
        }
        registered.configure(context, ast, fileProps);
        checkStorageBaseUrl(fileProps, (String) null);
    }

    public static void applyOAuthProperties(ProfileSettings fileProps, Config context) throws ConfigException {
        if (!ConfigUtil.isEmpty(fileProps.get("OAuthVersion"))) {
            fileProps.set("version", fileProps.get("OAuthVersion"));
        } else if ((ConfigUtil.isEmpty(fileProps.get("version")) || fileProps.get("version").toLowerCase().equals("disabled")) && !ConfigUtil.isEmpty(context.get("OAuthVersion")) && !context.get("OAuthVersion").toLowerCase().equals("disabled")) {
            fileProps.set("version", context.get("OAuthVersion"));
        }
        if (!ConfigUtil.isEmpty(context.get("OAuthAccessToken"))) {
            fileProps.set("token", context.get("OAuthAccessToken"));
            fileProps.set("OAuthAccessToken", context.get("OAuthAccessToken"));
        }
        if (ConfigUtil.isEmpty(fileProps.get("token_secret")) && !ConfigUtil.isEmpty(context.get("OAuthAccessTokenSecret"))) {
            fileProps.set("token_secret", context.get("OAuthAccessTokenSecret"));
        }
        if (ConfigUtil.isEmpty(fileProps.get("client_id")) && !ConfigUtil.isEmpty(context.get("OAuthClientId"))) {
            fileProps.set("client_id", context.get("OAuthClientId"));
        }
        if (ConfigUtil.isEmpty(fileProps.get("client_secret")) && !ConfigUtil.isEmpty(context.get("OAuthClientSecret"))) {
            fileProps.set("client_secret", context.get("OAuthClientSecret"));
        }
        if (ConfigUtil.isEmpty(fileProps.get("launch_browser_cmd")) && !ConfigUtil.isEmpty(context.get("OAuthLaunchBrowserCmd"))) {
            fileProps.set("launch_browser_cmd", context.get("OAuthLaunchBrowserCmd"));
        }
    }

    public static void configureRegion(ProfileSettings fileProps, Config context, String defaultRegion) throws ConfigException {
        AwsCredentialsResolver.applyCredentials(fileProps, (Context) context);
        String region = context.get("Region");
        if (!(defaultRegion == null && ConfigUtil.isEmpty(region))) {
            fileProps.set("Region", ConfigUtil.coalesce(region, defaultRegion));
        }
        if (ConfigUtil.isEmpty(fileProps.get("UseVirtualHosting"))) {
            fileProps.set("UseVirtualHosting", ConfigUtil.coalesce(context.get("UseVirtualHosting"), "true"));
        }
    }

    public static void configureAzureAccount(ProfileSettings fileProps, Config context) throws ConfigException {
        ConfigParser.apply(fileProps, context);
        fileProps.set("account", ConfigUtil.coalesce(fileProps.get("account"), ConfigUtil.coalesce(context.get("AzureStorageAccount"), ConfigUtil.coalesce(context.get("AzureAccount"), context.get("Account")))));
        if (ConfigUtil.isEmpty(fileProps.get("accesskey"))) {
            if (!ConfigUtil.isEmpty(context.get("AzureAccessKey"))) {
                fileProps.set("accesskey", context.get("AzureAccessKey"));
            } else if (!ConfigUtil.isEmpty(context.get("accesskey"))) {
                fileProps.set("accesskey", context.get("accesskey"));
            }
        }
        if (ConfigUtil.isEmpty(fileProps.get("AzureSharedAccessSignature"))) {
            if (!ConfigUtil.isEmpty(context.get("AzureSharedAccessSignature"))) {
                fileProps.set("AzureSharedAccessSignature", context.get("AzureSharedAccessSignature"));
            } else if (!ConfigUtil.isEmpty(context.get("SharedAccessSignature"))) {
                fileProps.set("AzureSharedAccessSignature", context.get("SharedAccessSignature"));
            }
        }
        fileProps.set("AzureEnvironment", ConfigUtil.coalesce(context.get("AzureEnvironment"), "GLOBAL"));
    }

    public static void checkStorageBaseUrl(ProfileSettings fileProps, String sample) throws ConfigException {
        String baseUrl = fileProps.get("StorageBaseURL");
        if (baseUrl != null) {
            String lcBaseUrl = baseUrl.toLowerCase();
            if (!lcBaseUrl.startsWith("http://") && !lcBaseUrl.startsWith("https://")) {
                String msg = "StorageBaseURL must start with 'http://' or 'https://'.";
                if (sample != null) {
                    msg = msg + " Examples: " + sample;
                }
                throw StorageErrors.error(msg);
            }
        }
    }

    private static void copyIfMissing(Config context, ProfileSettings fileProps, String key) throws ConfigException {
        String value = context.get(key);
        if (ConfigUtil.isEmpty(fileProps.get(key)) && !ConfigUtil.isEmpty(value)) {
            fileProps.set(key, value);
        }
    }

    public static String buildUri(Context context, ProfileSettings props, String dsn, String separator, boolean hasProps) throws ConfigException {
        ConnectionConfig ast = new ConnectionConfigBuilder().build();
        ast.set("connection", context);
        String[] pathList;
        if (ConfigUtil.isEmpty(separator)) {
            pathList = new String[]{ConfigUtil.clean(dsn)};
        } else {
            pathList = ConfigUtil.split(dsn, true, separator, true);
        }
        StringBuilder uri = new StringBuilder();
        for (int i = 0; i < pathList.length; i++) {
            String path = pathList[i];
            if (!ConfigUtil.isEmpty(path)) {
                if (uri.length() > 0) {
                    uri.append(separator);
                }
                StorageDetector.prepare(context, props, path);
                StorageType storageType = StorageDetector.detect(path, context);
                String fileSeparator = getPathSeparator(storageType);
                if (StorageDetector.detect(dsn, context) == StorageKinds.DEFAULT && path.indexOf(42) < 0 && !path.startsWith("{") && !ConfigUtil.isUrl(path) && !ConfigUtil.isExpression(path)) {
                    try {
                        ConfigUtil.checkExists(path, ConfigUtil.resolvePath(path));
                    } catch (Exception e) {
                        throw StorageErrors.error("The specified data source '{0}' is not valid, please make sure the file or folder exists.", path);
                    }
                }
                String pathUri;
                if (storageType == StorageKinds.WEB) {
                    pathUri = StoragePathUtil.encodePath(getRelativePath(path));
                } else {
                    pathUri = ConfigUtil.replace(path, File.separator, "/");
                    if (storageType == StorageKinds.SHAREPOINT && pathUri.endsWith("://")) {
                        pathUri = "sp://Documents/";
                    }
                }
                if (hasProps) {
                    if (!(storageType == StorageKinds.DEFAULT || pathUri.endsWith(fileSeparator) || pathUri.endsWith(fileSeparator + "*"))) {
                        ProfileSettings pathProps = PropertyBags.copy(props);
                        pathProps.set("URI", pathUri);
                        configureStorageAt(pathUri, storageType, pathProps, context, ast);
                        if (getPathType(pathUri, ast, pathProps) == StoragePath.Type.DIRECTORY) {
                            pathUri = pathUri + fileSeparator;
                        }
                    }
                }
                uri.append(pathUri);
            }
        }
        return uri.toString();
    }

    public static String resolveUri(Config context, ProfileSettings fileProps) throws ConfigException {
        String uri = "";
        if (fileProps != null) {
            uri = fileProps.get("URI");
        }
        uri = ConfigUtil.coalesce(ConfigUtil.coalesce(ConfigUtil.coalesce(ConfigUtil.coalesce(ConfigUtil.coalesce(uri, context.get("_URI")), context.get("URI")), context.get("DataSource")), context.get("ExcelFile")), "");
        StorageDetector.prepare(context, fileProps, uri);
        return uri;
    }

    // Determines whether the URI points to a file or a directory, asking the storage when needed.
    public static StoragePath.Type getPathType(String uri, ConnectionConfig ast, ProfileSettings fileProps) throws ConfigException {
        uri = ConfigUtil.clean(uri);
        UriLocation uriLocation = new UriLocation(ast, fileProps, uri);
        StorageType storageType = uriLocation.getStorageType();
        StoragePath file = new StoragePath(storageType, uriLocation.getPath());
        if (storageType.isFileOnly()) {
            return StoragePath.Type.FILE;
        }
        if (storageType == StorageKinds.WEB) {
            StorageClient client = uriLocation.openClient();
            try {
                FileInfo fileInfo = client.stat(file);
                if (fileInfo.type == FileInfo.Type.FILE) {
                    return StoragePath.Type.FILE;
                }
                if (fileInfo.type == FileInfo.Type.DIRECTORY) {
                    return StoragePath.Type.DIRECTORY;
                }
            } catch (Exception e) {
                uriLocation.getLogger().log(1, LogEvents.STAT_FAILED, e);
            } finally {
                client.close();
            }
        }
        String separator = getPathSeparator(storageType);
        if (ConfigUtil.isEmpty(uri) || ConfigUtil.endsWith(uri, separator, false)) {
            return StoragePath.Type.DIRECTORY;
        }
        StorageClient client2 = uriLocation.openClient();
        StoragePath.Type fileType;
        try {
            FileInfo fileInfo2 = client2.stat(file);
            switch (fileInfo2.type) {
                case FILE:
                    return StoragePath.Type.FILE;
                case DIRECTORY:
                    return StoragePath.Type.DIRECTORY;
                case NOT_FOUND:
                    return StoragePath.Type.UNKNOWN;
                default:
                    fileType = StoragePath.Type.UNKNOWN;
                    break;
            }
        } catch (Exception e2) {
            uriLocation.getLogger().log(1, LogEvents.STAT_FAILED, e2);
            return StoragePath.Type.UNKNOWN;
        } finally {
            client2.close();
        }
        return fileType;
    }

    public static boolean isDirectoryPath(String dirPath) {
        if (ConfigUtil.isEmpty(dirPath)) {
            return false;
        }
        if (ConfigUtil.endsWith(dirPath, "/", false) || ConfigUtil.endsWith(dirPath, File.separator, false)) {
            return true;
        }
        return false;
    }

    public static boolean startsWithSeparator(String path) {
        if (ConfigUtil.isEmpty(path)) {
            return false;
        }
        if (ConfigUtil.startsWith(path, "/", false) || ConfigUtil.startsWith(path, File.separator, false)) {
            return true;
        }
        return false;
    }

    public static String removeLeadingSlash(String value) {
        if (ConfigUtil.isEmpty(value) || !ConfigUtil.startsWith(value, "/", false)) {
            return value;
        }
        return value.substring(1);
    }

    public static String removeTrailingSlash(String value) {
        if (ConfigUtil.isEmpty(value) || !ConfigUtil.endsWith(value, "/", false)) {
            return value;
        }
        return value.substring(0, value.length() - 1);
    }

    public static String withTrailingSlash(String dirPath) {
        return ensureTrailingSlash(dirPath, "");
    }

    public static String ensureTrailingSlash(String path, String emptyDefault) {
        if (ConfigUtil.isEmpty(path)) {
            return emptyDefault;
        }
        if (!isDirectoryPath(path)) {
            return path + "/";
        }
        return path;
    }

    public static String getPathSeparator(StorageType storageType) {
        return StoragePathUtil.usesForwardSlash(storageType) ? "/" : File.separator;
    }

    public static String joinWithSlash(String completePath, String subPath) {
        return joinPaths(completePath, subPath, "/");
    }

    public static String joinPaths(String basePath, String pathSegment, String defaultSeparator) {
        if (ConfigUtil.isEmpty(basePath) && ConfigUtil.isEmpty(pathSegment)) {
            return "";
        }
        if (ConfigUtil.isEmpty(basePath)) {
            return pathSegment;
        }
        if (ConfigUtil.isEmpty(pathSegment)) {
            return basePath;
        }
        if (isDirectoryPath(basePath) || startsWithSeparator(pathSegment)) {
            return basePath + pathSegment;
        }
        return basePath + defaultSeparator + pathSegment;
    }

    public static boolean isRecursive(UriLocation uriLocation) throws ConfigException {
        if (uriLocation.getBoolean("IncludeSubdirectories", false) && uriLocation.getInt("DirectoryRetrievalDepth", -1) != 0) {
            return true;
        }
        return false;
    }

    public static JsonTextParser createParser(String json) {
        JsonTextParser jsonParser = new JsonTextParser();
        jsonParser.setLenient(true);
        jsonParser.setOptions("StringProcessingOptions=3");
        jsonParser.setInput(json);
        jsonParser.parse();
        return jsonParser;
    }

    public static String resolveAgainst(String pathOrUri, String baseFile) {
        if (ConfigUtil.isEmpty(pathOrUri)) {
            return pathOrUri;
        }
        if (ConfigUtil.startsWith(pathOrUri, "file://", true)) {
            return resolveAgainst(pathOrUri.substring("file://".length()), baseFile);
        }
        if (isAbsolutePath(pathOrUri)) {
            return pathOrUri;
        }
        if (pathOrUri.contains("://")) {
            return pathOrUri;
        }
        if (ConfigUtil.isEmpty(baseFile)) {
            return pathOrUri;
        }
        String base = parentPath(baseFile);
        if (ConfigUtil.isEmpty(base)) {
            return pathOrUri;
        }
        return base + pathOrUri;
    }

    public static boolean isAbsolutePath(String path) {
        if (ConfigUtil.isEmpty(path)) {
            return false;
        }
        if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
            return true;
        }
        if (path.length() < 2 || !Character.isLetter(path.charAt(0)) || path.charAt(1) != ':') {
            return false;
        }
        return true;
    }

    public static String parentPath(String path) {
        if (ConfigUtil.isEmpty(path)) {
            return "";
        }
        if (path.endsWith("/") || path.endsWith("\\")) {
            return path;
        }
        int idx = Math.max(path.lastIndexOf(47), path.lastIndexOf(92));
        if (idx >= 0) {
            return path.substring(0, idx + 1);
        }
        return "";
    }
}
