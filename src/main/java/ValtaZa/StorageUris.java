/*
 * Derives root URLs and relative paths from storage URIs of many schemes, builds a connection's
 * combined URI list, and fills per-file profile settings from connection settings before handing
 * them to a storage connector. configureStorageWithFormat records the connection-level _URI once,
 * resolves the URI, stores it in the profile and runs configureStorageAt, which parses, copies
 * missing values, applies OAuth settings, picks the connector and validates StorageBaseURL, in
 * that order. buildUri can call configureStorageAt and getPathType per path to append a separator
 * to directories. The remaining methods are stateless path and string helpers.
 */
package ValtaZa;

import java.io.File;

public class StorageUris {
    public static String getRelativePath(String uri) {
        return uri.substring(Math.min(getRootUrl(uri).length(), uri.length()));
    }

    public static String getRootUrl(String uri) {
        String url = null;
        // Every scheme test and regex runs on the lower-cased URI, so each returned root is lower
        // case.
        String uri_l = uri.toLowerCase();
        if (uri_l.startsWith("sp://https://") || uri_l.startsWith("sp://http://")) {
            RegexPattern spMatcher = new RegexPattern("([a-zA-Z]+:\\/\\/[a-zA-Z]+:\\/\\/(?:[^\\/])+)(\\/.*){0,1}");
            if (spMatcher.matches(uri_l) && spMatcher.match(uri_l).group(1) != null) {
                url = spMatcher.match(uri_l).group(1) + "/";
            }
        } else if (uri_l.startsWith("ftp://") || uri_l.startsWith("ftps://") || uri_l.startsWith("sftp://") || uri_l.startsWith("webhdfs://") || uri_l.startsWith("webhdfss://")) {
            // A host with an explicit numeric port is tried first; without a port the second
            // pattern keeps just the host.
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
            // The full '@...dfs.core.windows.net' host form is preferred; otherwise only the first
            // name after the scheme is kept.
            RegexPattern m2 = new RegexPattern("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+@[a-z0-9]+\\.dfs\\.core\\.windows\\.net)(\\/.*){0,1}");
            RegexPattern m3 = new RegexPattern("(abfs[s]{0,1}:\\/\\/[a-z0-9-]+)(\\/.*){0,1}");
            if (m2.matches(uri_l)) {
                url = m2.match(uri_l).group(1) + "/";
            } else if (m3.matches(uri_l)) {
                url = m3.match(uri_l).group(1) + "/";
            }
        } else if (uri_l.startsWith("onelake")) {
            // Keeps the first two path parts that getPathPrefix returns.
            url = "onelake://" + getPathPrefix(uri_l, null, 2) + "/";
        } else {
            boolean matched = false;
            // For these schemes the root is the scheme plus the first segment from getFirstSegment
            // and a slash, or the bare scheme when that segment is empty.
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
        return ConfigUtil.ifEmpty(url, "");
    }

    public static String getFirstSegment(String path, Config config) {
        return getPathPrefix(path, config, 1);
    }

    public static String getPathPrefix(String uri, Config config, int partCount) {
        // Empty input, including null, is returned as given.
        if (ConfigUtil.isEmpty(uri)) {
            return uri;
        }
        String simplified = ConfigUtil.normalize(uri);
        String root = StorageDetector.detect(simplified, config).getUrlPrefix();
        int rootLen = root.length();
        // The prefix is detected and compared, case-insensitively, on the normalized form but cut
        // from the raw URI by its length.
        if (!ConfigUtil.isEmpty(root) && ConfigUtil.startsWith(simplified, root, true)) {
            uri = uri.substring(rootLen);
        }
        String[] parts = ConfigUtil.split(uri, true, '/');
        // Joins at most partCount parts, e.g. partCount 2 on 'a/b/c' gives 'a/b'; when there are
        // fewer parts, all are joined.
        return ConfigUtil.join("/", parts, 0, Math.min(partCount, parts.length));
    }

    public static void configureStorage(ConnectionConfig ast, ProfileSettings fileProps, Context context) throws HttpException {
        configureStorageWithFormat(StorageKinds.DEFAULT, ast, fileProps, context);
    }

    public static void configureStorageWithFormat(StorageConnector format, ConnectionConfig ast, ProfileSettings fileProps, Context context) throws HttpException {
        String path;
        // The profile's own separator wins over the connection's.
        String uriSeparator = ConfigUtil.ifEmpty(fileProps.getValue("URISeparator"), context.getValue("URISeparator"));
        // The connection-wide _URI is computed only once per context, from all configured paths
        // with directory probing enabled.
        if (ConfigUtil.isEmpty(context.getValue("_URI"))) {
            context.setValue("_URI", buildUri(context, PropertyBags.create(), resolveUri(context, null), uriSeparator, true));
        }
        String dsnUri = resolveUri(context, fileProps);
        // Without a profile URI the resolved URI is used as is; otherwise the profile URI is
        // rebuilt without per-path probing.
        if (ConfigUtil.isEmpty(fileProps.getValue("URI"))) {
            path = dsnUri;
        } else {
            path = buildUri(context, fileProps, dsnUri, uriSeparator, false);
        }
        fileProps.setValue("URI", path);
        configureStorageAt(path, format, fileProps, context, ast);
    }

    public static void configureStorageProps(StorageConnector format, ProfileSettings fileProps, Context context, ConnectionConfig ast) throws HttpException {
        // Passes no path, so a DEFAULT connector is detected with a null path.
        configureStorageAt(null, format, fileProps, context, ast);
    }

    private static void configureStorageAt(String path, StorageConnector registered, ProfileSettings fileProps, Context context, ConnectionConfig ast) throws HttpException {
        // Parsing runs first, so values it sets count as present and are not replaced by the
        // copies below.
        ConfigParser.parse(fileProps, context);
        copyIfMissing(context, fileProps, "user");
        copyIfMissing(context, fileProps, "password");
        copyIfMissing(context, fileProps, "StorageBaseURL");
        // StorageBaseURL falls back from the context's StorageBaseURL to url, then to CustomURL.
        if (ConfigUtil.isEmpty(fileProps.getValue("StorageBaseURL"))) {
            if (!ConfigUtil.isEmpty(context.getValue("url"))) {
                fileProps.setValue("StorageBaseURL", context.getValue("url"));
            } else if (!ConfigUtil.isEmpty(context.getValue("CustomURL"))) {
                fileProps.setValue("StorageBaseURL", context.getValue("CustomURL"));
            }
        }
        copyIfMissing(context, fileProps, "IncludeFiles");
        copyIfMissing(context, fileProps, "ExcludeFiles");
        if (ConfigUtil.isEmpty(fileProps.getValue("IncludeSubdirectories"))) {
            // The double-underscore setting takes precedence over the plain one.
            String incsub = ConfigUtil.ifEmpty(context.getValue("__IncludeSubdirectories"), context.getValue("IncludeSubdirectories"));
            if (!ConfigUtil.isEmpty(incsub)) {
                fileProps.setValue("IncludeSubdirectories", incsub);
            }
        }
        copyIfMissing(context, fileProps, "DirectoryRetrievalDepth");
        copyIfMissing(context, fileProps, "OverrideCharset");
        copyIfMissing(context, fileProps, "kerberostoken");
        copyIfMissing(context, fileProps, "QuoteCharacter");
        copyIfMissing(context, fileProps, "QuoteEscapeCharacter");
        if (ConfigUtil.isEmpty(fileProps.getValue("authscheme"))) {
            String authScheme = context.getValue("authscheme");
            if (!ConfigUtil.isEmpty(authScheme)) {
                // KERBEROSDELEGATION, in any case, is stored as PROPRIETARY; other schemes are
                // copied unchanged, and only when the profile has none.
                if (ConfigUtil.equalsIgnoreCase(authScheme, "KERBEROSDELEGATION")) {
                    authScheme = "PROPRIETARY";
                }
                fileProps.setValue("authscheme", authScheme);
            }
        }
        applyOAuthProperties(fileProps, context);
        // DEFAULT means no connector was chosen, so one is detected from the path.
        if (registered == StorageKinds.DEFAULT) {
            registered = StorageDetector.detect(path, context);
        }
        registered.configure(context, ast, fileProps);
        // Runs last so a base URL from any source above is checked; a non-HTTP value aborts
        // configuration.
        checkStorageBaseUrl(fileProps, (String) null);
    }

    public static void applyOAuthProperties(ProfileSettings fileProps, Config context) throws ConfigException {
        // A profile OAuthVersion always overrides version; the context's OAuthVersion is used only
        // when version is empty or 'disabled' and the context value is not 'disabled', compared
        // case-insensitively.
        if (!ConfigUtil.isEmpty(fileProps.getValue("OAuthVersion"))) {
            fileProps.setValue("version", fileProps.getValue("OAuthVersion"));
        } else if ((ConfigUtil.isEmpty(fileProps.getValue("version")) || fileProps.getValue("version").toLowerCase().equals("disabled")) && !ConfigUtil.isEmpty(context.getValue("OAuthVersion")) && !context.getValue("OAuthVersion").toLowerCase().equals("disabled")) {
            fileProps.setValue("version", context.getValue("OAuthVersion"));
        }
        // Unlike the fields below, a context access token overwrites any token the profile already
        // holds.
        if (!ConfigUtil.isEmpty(context.getValue("OAuthAccessToken"))) {
            fileProps.setValue("token", context.getValue("OAuthAccessToken"));
            fileProps.setValue("OAuthAccessToken", context.getValue("OAuthAccessToken"));
        }
        if (ConfigUtil.isEmpty(fileProps.getValue("token_secret")) && !ConfigUtil.isEmpty(context.getValue("OAuthAccessTokenSecret"))) {
            fileProps.setValue("token_secret", context.getValue("OAuthAccessTokenSecret"));
        }
        if (ConfigUtil.isEmpty(fileProps.getValue("client_id")) && !ConfigUtil.isEmpty(context.getValue("OAuthClientId"))) {
            fileProps.setValue("client_id", context.getValue("OAuthClientId"));
        }
        if (ConfigUtil.isEmpty(fileProps.getValue("client_secret")) && !ConfigUtil.isEmpty(context.getValue("OAuthClientSecret"))) {
            fileProps.setValue("client_secret", context.getValue("OAuthClientSecret"));
        }
        if (ConfigUtil.isEmpty(fileProps.getValue("launch_browser_cmd")) && !ConfigUtil.isEmpty(context.getValue("OAuthLaunchBrowserCmd"))) {
            fileProps.setValue("launch_browser_cmd", context.getValue("OAuthLaunchBrowserCmd"));
        }
    }

    public static void configureRegion(ProfileSettings fileProps, Config context, String defaultRegion) throws ConfigException {
        // Credentials are applied before Region is read.
        AwsCredentialsResolver.applyCredentials(fileProps, (Context) context);
        String region = context.getValue("Region");
        // Region is written unless both the context region and defaultRegion are missing; a
        // context region wins over defaultRegion.
        if (!(defaultRegion == null && ConfigUtil.isEmpty(region))) {
            fileProps.setValue("Region", ConfigUtil.ifEmpty(region, defaultRegion));
        }
        // Defaults to 'true' only when neither the profile nor the context sets it.
        if (ConfigUtil.isEmpty(fileProps.getValue("UseVirtualHosting"))) {
            fileProps.setValue("UseVirtualHosting", ConfigUtil.ifEmpty(context.getValue("UseVirtualHosting"), "true"));
        }
    }

    public static void configureAzureAccount(ProfileSettings fileProps, Config context) throws ConfigException {
        ConfigParser.parse(fileProps, context);
        // Precedence: the profile account, then AzureStorageAccount, AzureAccount and Account from
        // the context; the result is written even when all are empty.
        fileProps.setValue("account", ConfigUtil.ifEmpty(fileProps.getValue("account"), ConfigUtil.ifEmpty(context.getValue("AzureStorageAccount"), ConfigUtil.ifEmpty(context.getValue("AzureAccount"), context.getValue("Account")))));
        if (ConfigUtil.isEmpty(fileProps.getValue("accesskey"))) {
            if (!ConfigUtil.isEmpty(context.getValue("AzureAccessKey"))) {
                fileProps.setValue("accesskey", context.getValue("AzureAccessKey"));
            } else if (!ConfigUtil.isEmpty(context.getValue("accesskey"))) {
                fileProps.setValue("accesskey", context.getValue("accesskey"));
            }
        }
        if (ConfigUtil.isEmpty(fileProps.getValue("AzureSharedAccessSignature"))) {
            if (!ConfigUtil.isEmpty(context.getValue("AzureSharedAccessSignature"))) {
                fileProps.setValue("AzureSharedAccessSignature", context.getValue("AzureSharedAccessSignature"));
            } else if (!ConfigUtil.isEmpty(context.getValue("SharedAccessSignature"))) {
                fileProps.setValue("AzureSharedAccessSignature", context.getValue("SharedAccessSignature"));
            }
        }
        // Always overwritten with the context value or GLOBAL, whatever the profile had.
        fileProps.setValue("AzureEnvironment", ConfigUtil.ifEmpty(context.getValue("AzureEnvironment"), "GLOBAL"));
    }

    public static void checkStorageBaseUrl(ProfileSettings fileProps, String sample) throws ConfigException {
        String baseUrl = fileProps.getValue("StorageBaseURL");
        if (baseUrl != null) {
            String lcBaseUrl = baseUrl.toLowerCase();
            if (!lcBaseUrl.startsWith("http://") && !lcBaseUrl.startsWith("https://")) {
                String msg = "StorageBaseURL must start with 'http://' or 'https://'.";
                if (sample != null) {
                    msg = msg + " Examples: " + sample;
                }
                throw ErrorFactory.error(msg);
            }
        }
    }

    private static void copyIfMissing(Config context, ProfileSettings fileProps, String key) throws ConfigException {
        String value = context.getValue(key);
        // Never overwrites a non-empty profile value and never copies an empty one.
        if (ConfigUtil.isEmpty(fileProps.getValue(key)) && !ConfigUtil.isEmpty(value)) {
            fileProps.setValue(key, value);
        }
    }

    public static String buildUri(Context context, ProfileSettings props, String dsn, String separator, boolean hasProps) throws HttpException {
        // A fresh config carrying the context, used only for per-path configuration and probing.
        ConnectionConfig ast = new ConnectionConfigBuilder().build();
        ast.setObject("connection", context);
        String[] pathList;
        // With no separator the whole dsn is one path; otherwise it is split on the separator's
        // first character only.
        if (ConfigUtil.isEmpty(separator)) {
            pathList = new String[]{ConfigUtil.clean(dsn)};
        } else {
            pathList = ConfigUtil.split(dsn, true, separator.charAt(0));
        }
        StringBuilder uri = new StringBuilder();
        for (int i = 0; i < pathList.length; i++) {
            String path = pathList[i];
            if (!ConfigUtil.isEmpty(path)) {
                // Separators go only between non-empty paths, so empty entries leave no doubled
                // separators.
                if (uri.length() > 0) {
                    uri.append(separator);
                }
                StorageDetector.prepare(context, props, path);
                StorageConnector storageType = StorageDetector.detect(path, context);
                String fileSeparator = getPathSeparator(storageType);
                // Existence is checked only when the whole dsn detects as DEFAULT and the entry is
                // not a URL or expression, does not start with a brace and indexOf(42) finds
                // nothing; a failed check becomes an error naming the path.
                if (StorageDetector.detect(dsn, context) == StorageKinds.DEFAULT && path.indexOf(42) < 0 && !path.startsWith("{") && !ConfigUtil.isUrl(path) && !ConfigUtil.isExpression(path)) {
                    try {
                        ConfigUtil.checkExists(path, ConfigUtil.resolvePath(null, path));
                    } catch (Exception e) {
                        throw ErrorFactory.error("The specified data source '{0}' is not valid, please make sure the file or folder exists.", path);
                    }
                }
                String pathUri;
                // Web paths keep their root and get the rest encoded; other paths only swap the
                // platform separator for '/'.
                if (storageType == StorageKinds.WEB) {
                    pathUri = getRootUrl(path) + StoragePathUtil.encodePath(getRelativePath(path));
                } else {
                    pathUri = ConfigUtil.replace(path, File.separator, "/");
                    // A bare SharePoint scheme is replaced by a fixed default library path.
                    if (storageType == StorageKinds.SHAREPOINT && pathUri.endsWith("://")) {
                        pathUri = "sp://Documents/";
                    }
                }
                if (hasProps) {
                    if (!(storageType == StorageKinds.DEFAULT || pathUri.endsWith(fileSeparator) || pathUri.endsWith(fileSeparator + "*"))) {
                        ProfileSettings pathProps = PropertyBags.copy(props);
                        pathProps.setValue("URI", pathUri);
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
            uri = fileProps.getValue("URI");
        }
        // Precedence: the profile URI, then the context's _URI, URI, DataSource and ExcelFile;
        // empty when none is set.
        uri = ConfigUtil.ifEmpty(ConfigUtil.ifEmpty(ConfigUtil.ifEmpty(ConfigUtil.ifEmpty(ConfigUtil.ifEmpty(uri, context.getValue("_URI")), context.getValue("URI")), context.getValue("DataSource")), context.getValue("ExcelFile")), "");
        // fileProps may be null here.
        StorageDetector.prepare(context, fileProps, uri);
        return uri;
    }

    // Determines whether the URI points to a file or a directory, asking the storage when needed.
    public static StoragePath.Type getPathType(String uri, ConnectionConfig ast, ProfileSettings fileProps) throws HttpException {
        uri = ConfigUtil.clean(uri);
        StorageLocation uriLocation = new StorageLocation(ast, fileProps, uri);
        StorageConnector storageType = uriLocation.getStorageType();
        StoragePath file = new StoragePath(storageType, uriLocation.getPath());
        // File-only storages need no lookup.
        if (storageType.isFileOnly()) {
            return StoragePath.Type.FILE;
        }
        // For web storage the remote answer is tried first; an error or any other type falls
        // through to the separator test below.
        if (storageType == StorageKinds.WEB) {
            StorageClient client = uriLocation.open();
            try {
                FileInfo fileInfo = client.stat(file);
                if (fileInfo.type == FileInfo.Type.FILE) {
                    return StoragePath.Type.FILE;
                }
                if (fileInfo.type == FileInfo.Type.DIRECTORY) {
                    return StoragePath.Type.DIRECTORY;
                }
            } catch (Exception e) {
                uriLocation.getLogger().log(1, LogCategory.STAT_FAILED, e);
            } finally {
                client.close();
            }
        }
        String separator = getPathSeparator(storageType);
        // An empty URI or one ending in the storage's separator counts as a directory without
        // contacting storage.
        if (ConfigUtil.isEmpty(uri) || ConfigUtil.endsWith(uri, separator, false)) {
            return StoragePath.Type.DIRECTORY;
        }
        StorageClient client2 = uriLocation.open();
        StoragePath.Type fileType;
        try {
            FileInfo fileInfo2 = client2.stat(file);
            // A missing path and any other type both give UNKNOWN, as does a failed stat; the
            // client is closed in every case.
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
            uriLocation.getLogger().log(1, LogCategory.STAT_FAILED, e2);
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
        // Either '/' or the platform separator counts, so on Windows a trailing backslash also
        // marks a directory.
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
        // Removes at most one slash.
        if (ConfigUtil.isEmpty(value) || !ConfigUtil.startsWith(value, "/", false)) {
            return value;
        }
        return value.substring(1);
    }

    public static String removeTrailingSlash(String value) {
        // Only one trailing slash is removed, e.g. 'a//' becomes 'a/'.
        if (ConfigUtil.isEmpty(value) || !ConfigUtil.endsWith(value, "/", false)) {
            return value;
        }
        return value.substring(0, value.length() - 1);
    }

    public static String withTrailingSlash(String dirPath) {
        return ensureTrailingSlash(dirPath, "");
    }

    public static String ensureTrailingSlash(String path, String emptyDefault) {
        // Empty or null input gives emptyDefault; withTrailingSlash passes an empty string.
        if (ConfigUtil.isEmpty(path)) {
            return emptyDefault;
        }
        if (!isDirectoryPath(path)) {
            return path + "/";
        }
        return path;
    }

    public static String getPathSeparator(StorageConnector storageType) {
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
        // No separator is added when the base ends in one or the segment starts with one, e.g.
        // ('a/', 'b') gives 'a/b', and ('a', 'b') with '/' also gives 'a/b'.
        if (isDirectoryPath(basePath) || startsWithSeparator(pathSegment)) {
            return basePath + pathSegment;
        }
        return basePath + defaultSeparator + pathSegment;
    }

    public static boolean isRecursive(StorageLocation uriLocation) throws ConfigException {
        // Needs IncludeSubdirectories true and a depth other than 0; an unset depth defaults to
        // -1, so enabling subdirectories alone is enough.
        if (uriLocation.getBoolean("IncludeSubdirectories", false) && uriLocation.getInt("DirectoryRetrievalDepth", -1) != 0) {
            return true;
        }
        return false;
    }

    public static JsonTextParser createParser(String json) {
        JsonTextParser jsonParser = new JsonTextParser();
        // The parser is lenient and has already parsed the input when returned.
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
        // Other schemes are returned untouched, as is a relative path when there is no base or the
        // base has no parent part.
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
        // The parent keeps its trailing separator, so plain concatenation is enough.
        return base + pathOrUri;
    }

    public static boolean isAbsolutePath(String path) {
        if (ConfigUtil.isEmpty(path)) {
            return false;
        }
        if (path.charAt(0) == '/' || path.charAt(0) == '\\') {
            return true;
        }
        // Only the first two characters are checked, so 'C:' alone or 'C:data' count as absolute,
        // while '1:' does not.
        if (path.length() < 2 || !Character.isLetter(path.charAt(0)) || path.charAt(1) != ':') {
            return false;
        }
        return true;
    }

    public static String parentPath(String path) {
        if (ConfigUtil.isEmpty(path)) {
            return "";
        }
        // A path already ending in a separator is returned whole.
        if (path.endsWith("/") || path.endsWith("\\")) {
            return path;
        }
        int idx = Math.max(path.lastIndexOf(47), path.lastIndexOf(92));
        if (idx >= 0) {
            // Keeps the prefix up to and including the last matched character; with no match the
            // result is empty.
            return path.substring(0, idx + 1);
        }
        return "";
    }
}
