/*
 * Holds the complete configuration for one outgoing HTTP request: target URI, custom and standard
 * headers, cookies, authentication and Kerberos values, TLS material, proxy and firewall details,
 * retry rules and logging switches. A ProfileSettings object is read through applySettings, which
 * calls the private apply* helpers in a fixed order; each helper reads named keys and stores them
 * through the setters. Some keys fall back to the field defaults when empty, while others
 * overwrite the field with whatever the settings return. The transport, SSL socket factory and
 * logger are attached in the same pass. Afterwards callers read values through the getters:
 * getAllHeaders merges standard headers over the custom ones, isTextContentType classifies bodies
 * against the binary type table, and buildRequest starts a builder from the URI. Error paths,
 * retry rules and internal "key=value" options are appended on each pass, never cleared.
 */
package ValtaZa;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Mutable, with no synchronized methods; the Hashtable and Vector fields lock per call, but the
 * arrays, ArrayLists and plain fields have no locking of their own.
 */
public class Request
{
    /** Internal options, each a "key=value" string **/
    private List<String> internalOptions = new ArrayList<String>();
    /** Holds names of params that need to be obfuscated/masked in debug log from URLs and Authorization header **/
    private ArrayList<String> sensitiveUrlParams = new ArrayList<String>();
    /**
     * Replaced as a whole by setSensitiveResponseAttrs from a comma-separated value; it stays
     * empty when "sensitiveresponseattributes" is empty.
     */
    private ArrayList<String> sensitiveResponseAttrs = new ArrayList<String>();
    /**
     * This list and the two below are only handed out, as the live list, by their getters, so
     * callers fill or change them in place.
     */
    private ArrayList<String> retainedAttributes = new ArrayList<String>();
    private ArrayList<String> excludedAttributes = new ArrayList<String>();
    private ArrayList<String> encodedAttributes = new ArrayList<String>();
    /**
     * Assigned only through setInputStream, which ignores null and sets usesInputStream at the
     * same time.
     */
    private InputStream   inputStream       = null;
    private OutputStream  outputStream      = null;
    /**
     * Holds only the custom headers; getAllHeaders clones it before adding the standard ones, so
     * those never land here. Hashtable rejects null keys and values, so setHeader with either null
     * throws NullPointerException.
     */
    private Hashtable     headers           = new Hashtable();
    /**
     * A repeated name replaces the earlier value, and a null name or value throws
     * NullPointerException from Hashtable.put.
     */
    private Hashtable<String,String>     cookies           = new Hashtable<String,String>();
    /**
     * Content types in the form "type/subtype" (lower case), mapped to "binary" or "text".
     */
    private Hashtable<String, String> binaryContentTypes = new Hashtable<>();
    private RequestTransport	transport; 
    /**
     * After setSocketFactory runs this is never null, because a null argument is replaced by
     * DefaultFactories.DEFAULT; with the no-argument constructor it stays null until then.
     */
    private javax.net.ssl.SSLSocketFactory	socketFactory; 
    private String accept             = null;
    private String authorization      = null;
    private String authScheme         = null;
    /**
     * Replaced only when the "charset" setting is non-empty, so an empty value keeps "utf-8".
     */
    private String charset            = "utf-8";
    private String acceptEncoding     = null;
    private String connectionPoolKey  = null;
    private String connectionId       = null;
    private String userQueryId        = null;
    /**
     * Replaced only by a non-empty "contenttype" setting; since it starts non-empty, getAllHeaders
     * sends a Content-Type header unless a caller clears it.
     */
    private String contentType        = "application/x-www-form-urlencoded";
    /**
     * Null only until setHttpVersion runs; that setter always stores one of "1.0", "1.1" or "2.0"
     * or throws.
     */
    private String httpVersion        = null;
    private String ifModifiedSince    = null;
    private String kerberosSpn        = null;
    private String kerberosRealm      = null;
    private String kerberosKdc        = null;
    private String kerberosServiceRealm = null;
    private String kerberosServiceKdc = null;
    private String kerberosToken      = null;
    private String kerberosTicketCache =null;
    private String kerberosKeytabFile =null;
    private String kerberosEncryptionTypes =null;
    private boolean kerberosUseTcp    =true;
    private boolean kerberosCNameLookup    = false;
    private boolean encodeSensitiveOutput = false;
    private boolean encodeSensitivePostData = false;
    private String localHost          = null;
    private String localFile          = null;
    private String password           = null;
    private String referer        	  = null;
    private String sslCert            = null;
    private String sslClientCert      = null;
    private String sslClientCertPassword = null;
    private String sslClientCertSubject = null;
    private String sslClientCertType = null;
    private int certificateIndex = -1;
    /**
     * applySettings reads the "url" setting only while this is still null, so a URI set beforehand
     * through setUri or by a subclass is kept.
     */
    protected String uri                = null;
    private boolean usesInputStream   = false;
    /**
     * The default method; no setting in applySettings changes it, only setMethod.
     */
    private String method              = "POST";
    private String user                = null;
    private String userAgent           = null;
    /**
     * 1 for "True", 0 for "False", otherwise the parsed number; parseFollowRedirects keeps the
     * current value when the text does not parse.
     */
    private int followRedirects       = 1;
    private boolean useKeepAlive       = true;
    private boolean useCookies         = true;
    /**
     * Replaced by the "timeout" setting when it parses; otherwise the current value, 60 at first,
     * is passed back as the fallback.
     */
    private int timeout                = 60;
    private int maxRetry               = -1;
    /**
     * setTransferDataLimit(String) passes this current value as the fallback, so text that does
     * not parse leaves 102400 in place on the first pass.
     */
    private int transferDataLimit      = 102400;
    /**
     * Replaced by "HttpInBufferSize" when it parses; the current value is the fallback.
     */
    private int inBufferSize           = 262144;
    private boolean errorsAsWarnings   = false;
    private boolean redirectsEnabled   = false;
    private boolean hidingRequest    = false;
    private boolean hidingResponse   = false;
    private boolean encodeBinary       = false;
    private boolean allowGetWithPostData = false;
    private boolean enableHttpRequestMetrics;
    private String logFile = null;
    /**
     * Stays -1 whenever the "verbosity" setting is empty, because applyLoggingSettings calls
     * setVerbosity only for a non-empty value.
     */
    private int verbosity = -1;
    private String testFile             = null;
    private boolean testFileIsByteData = false;
    /**
     * Built only when "__genhttptestfile" is non-empty; otherwise it keeps its previous value.
     */
    private HttpTestOptions generatedTestFile = null;
    private String errorMessageEncoding = null;
    /**
     * This vector and the next two are only appended to by applyRetrySettings and the add methods,
     * so two passes with the same settings hold every entry twice.
     */
    private Vector<String> errorCodePaths = new Vector<String>();
    private Vector<String> errorMessagePaths = new Vector<String>();
    private Vector<RetryRule> errorRetryRules = new Vector<RetryRule>();
    /**
     * Starts as an empty array, so callers can loop over it without a null check until
     * setPlatformErrors is given null.
     */
    private String[] platformErrors		  = new String[0];
    private boolean retryOnCommonError = true;
    /**
     * Replaced, never merged, when "retrystatuscodes" is non-empty; otherwise an empty array.
     */
    private int[] retryStatusCodes		  = new int[0];
    /**
     * Same rule as retryStatusCodes, driven by "keynotfoundstatuscodes".
     */
    private int[] keyNotFoundStatusCodes = new int[0];
    private String proxyServer		  = null;
    /** Proxy auto setting: true, false **/
    private String proxyAuto				= "false";
    /**
     * Starts at -1, but applyProxySettings always assigns it, using 0 as the parse fallback, so
     * after a settings pass an unset port reads 0.
     */
    private int proxyPort				  = -1;
    private String proxyUser			  = null;
    private String proxyPassword		  = null;
    private String proxyAuthScheme 	  = null;
    private String proxyAuthToken 	  = null;
    /**
     * Kept as "auto" unless the "proxy_ssltype" setting returns a non-null value.
     */
    private String proxySslType          = "auto";
    private String proxyExceptions = null;
    private String firewallPassword	  	  = null;
    /**
     * Assigned by applyFirewallSettings with 0 as the parse fallback.
     */
    private int firewallPort			  = 0;
    private String firewallServer		  = null;
    private String firewallType			  = null;
    private String firewallUser			  = null;
    /**
     * May be null: the two-argument constructor and the two-argument applySettings both pass null
     * through setLogger.
     */
    private HttpLogger logger = null;
    private ConnectionPool connectionPool=null;
    
    /**
     * Configures the new request at once; anything that fails inside applySettings reaches the
     * caller after ErrorFactory.wrap.
     */
    public Request(ProfileSettings settings, RequestTransport transport, HttpLogger logger) throws ConfigException {
        // Call the existing method to apply supplied settings
         applySettings(settings, transport, logger);
    }
    
    /**
     * Same as the three-argument constructor with a null logger.
     */
    public Request(ProfileSettings settings, RequestTransport transport) throws ConfigException {
       applySettings(settings, transport, null);
    }
    
    /**
     * Leaves every field at its declared default; socketFactory and httpVersion stay null until
     * their setters run, and there is no logger.
     */
    public Request() {}
    
    /** 
     * Set values in this request from supplied settings.  Otherwise default
     * values are used.
     * @param settings configuration settings
     * @param transport Transport to use for request
     * @throws ConfigException
     */
    public void applySettings(ProfileSettings settings, RequestTransport transport) throws ConfigException {
    	// Passes a null logger, so a logger set by an earlier call is overwritten with null.
    	applySettings(settings, transport, null);
    }
    
    /**
    * Applies multiple settings from a ProfileSettings object to configure various request properties.
    *
    * @param settings The ProfileSettings object containing configuration values.
    * @param transport The RequestTransport to use for sending requests.
    * @param logger The HttpLogger for logging requests and responses.
    * @throws ConfigException If any configuration issues arise.
    */
    public void applySettings(ProfileSettings settings, RequestTransport transport, HttpLogger logger) throws ConfigException {
        // The order of the helper calls matters: applyAuthSettings must run before
        // applyLoggingSettings, which reads authScheme to mark the Authorization header as
        // sensitive, and a ConfigException thrown by any helper, such as an unknown HTTP version
        // or a proxy value with a scheme, leaves later helpers unrun and some fields already
        // changed.
        try {
            // Configure keep-alive and URL
            boolean usehttpkeepalive = StringUtil.toBoolean(settings.getValue("usehttpkeepalive"), true);
            // StringUtil.toBoolean gets true as its fallback, so keep-alive stays on unless the
            // setting turns it off.
            useKeepAlive = usehttpkeepalive;
            // Guarding on null keeps a URI that was set before this pass; a second applySettings
            // call never replaces the URI from settings.
            if (uri == null) {
                String url = readUrl(settings);
                // An absent URL leaves uri null; buildRequest then works with a null URI.
                if (url != null && url.length() > 0) {
                    setUri(url);
                }
            }

            // Configure connection pool key and user agent
            connectionPoolKey = settings.getValue("connectionpoolkey");
            String useragent = settings.getValue("useragent");
            // Assigned without a check, so an absent "useragent" leaves userAgent null and
            // getAllHeaders then omits User-Agent.
            setUserAgent(useragent);

            // Configure headers and cookies
            applyHeaders(settings);

            // Configure SSL settings
            applySslSettings(settings);

            // Configure authentication settings
            applyAuthSettings(settings);

            // Apply transport
            setTransport(transport);

            // Configure logging settings
            applyLoggingSettings(settings);

            // Configure additional request options
            applyRequestOptions(settings);

            // Configure timeout, proxy and firewall settings
            setTimeout(StringUtil.parseInt(settings.getValue("timeout"), timeout));
            // Proxy settings come after the timeout; setProxyServer inside them can throw and stop
            // the firewall and internal settings from being applied.
            applyProxySettings(settings);
            applyFirewallSettings(settings);

            // Configure internal options
            applyInternalConfig(settings);

            // Apply logger
            setLogger(logger);
        } catch (Exception e) {
            // Every exception, including a ConfigException from a helper, passes through
            // ErrorFactory.wrap before it is thrown.
            throw ErrorFactory.wrap((Throwable) e);
        }
    }
    
    /**
     * Copies indexed header and cookie pairs from settings into the two Hashtables, pairing the
     * entry at index i of the name list with index i of the value list.
     */
    private void applyHeaders(ProfileSettings settings) throws ConfigException {
        if (settings.getValueCount("header:name") > 0) {
            // Only complete pairs are copied: with 3 header names and 2 values, the loop runs
            // twice and the third name is dropped. A repeated name replaces the earlier value in
            // the Hashtable.
            int	 headerNameMax = Math.min(settings.getValueCount("header:name"), settings.getValueCount("header:value"));
            for (int i = 0; i < headerNameMax; i++) {
                String	name = settings.getIndexedValue("header:name", i);
                String	value = settings.getIndexedValue("header:value", i);
                setHeader(name, value);
            }
        }

        // Same pairing rule as for headers; with no cookie settings both counts are 0 and the loop
        // does not run.
        int	 cookieMax = Math.min(settings.getValueCount("cookiename"), settings.getValueCount("cookievalue"));
        for (int i = 0; i < cookieMax; i++) {
            String	name = settings.getIndexedValue("cookiename", i);
            String	value = settings.getIndexedValue("cookievalue", i);
            addCookie(name, value);
        }
    }

    /**
     * Besides TLS values this reads content type, HTTP version, transfer limit, redirects, accept,
     * referer, local file, encoding, buffer size and metrics, and it registers the default binary
     * content types.
     */
    private void applySslSettings(ProfileSettings settings) throws ConfigException {
        String sslcert = settings.getValue("sslcert");
        setSslCert(sslcert);

        String localHost = settings.getValue("localhost");
        setLocalHost(localHost);
        
        String sslClientCert = settings.getValue("SSLClientCert");
        setSslClientCert(sslClientCert);
        
        String sslClientCertPassword = settings.getValue("SSLClientCertPassword");
        setSslClientCertPassword(sslClientCertPassword);
        
        // An empty subject becomes "*", so the stored subject is never empty after this pass.
        String sslClientCertSubject = StringUtil.isEmpty(settings.getValue("SSLClientCertSubject")) ? "*" : settings.getValue("SSLClientCertSubject");
        setSslClientCertSubject(sslClientCertSubject);
        
        String sslClientCertType = settings.getValue("SSLClientCertType");
        setSslClientCertType(sslClientCertType);

        // A failure to load the trust store stops configuration with a message that carries the
        // cause's text; a null factory from the loader is replaced by the default in
        // setSocketFactory.
        try {
            javax.net.ssl.SSLSocketFactory tsf = TrustStoreLoader.load(settings);
            setSocketFactory(tsf);
        } catch (Exception e) {
            throw ErrorFactory.wrapWithMessage(e, ErrorFactory.format("Could not initialize platform trust store. Error: {0}",
                    new Object[] {StringUtil.getMessage(e)}));
        }

        // Checked for emptiness so that a missing value keeps the form-urlencoded default instead
        // of clearing it.
        if (!StringUtil.isEmpty(settings.getValue("contenttype")))
            setContentType(settings.getValue("contenttype"));
        String httpVersion = settings.getValue("httpversion");
        // setHttpVersion turns an empty value into "1.1" and throws for any text other than 1,
        // 1.0, 1.1, 2 or 2.0.
        setHttpVersion(httpVersion);

        String transferDataLimit = settings.getValue("TransferDataLimit");
        setTransferDataLimit(transferDataLimit);
        
        String ifModifiedSince = settings.getValue("ifmodifiedsince");
        setIfModifiedSince(ifModifiedSince);

        String followRedirects = settings.getValue("followredirects");
        // Accepts "True", "False" or a number; see parseFollowRedirects for the fallback.
        int iFollowRedirects = parseFollowRedirects(followRedirects);
        setFollowRedirects(iFollowRedirects);

        String accept = settings.getValue("accept");
        setAccept(accept);

        String referer = settings.getValue("referer");
        setReferer(referer);
        
        String localFile = settings.getValue("localfile");
        setLocalFile(localFile);

        String acceptEncoding = settings.getValue("contentencoding");
        setAcceptEncoding(acceptEncoding);

        int	 bufferSize = StringUtil.parseInt(settings.getValue("HttpInBufferSize"), inBufferSize);
        setInBufferSize(bufferSize);

        // The current field value is the fallback, so an absent setting keeps false on the first
        // pass.
        boolean enablePostDataWithGet = StringUtil.toBoolean(settings.getValue("AllowGETwithPostData"), allowGetWithPostData);
        setAllowGetWithPostData(enablePostDataWithGet);
        
        // Default binary content types
        String[] binaryContentTypes = { "application/x-protobuf",
                "application/grpc", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.document",
                "application/vnd.openxmlformats-officedocument.presentationml.document", "application/octet-stream",
                "application/x-thrift", "application/zip",
                "application/x-zip-compressed", "application/x-gzip",
                "application/x-tar" };

        // Enable HTTP Feature Metrics
        boolean enableHttpRequestMetrics = StringUtil.toBoolean(settings.getValue("EnableHttpRequestMetrics"), false);

        // Uses false as the fallback, so metrics stay off unless the setting turns them on.
        setEnableHttpRequestMetrics(enableHttpRequestMetrics);

        // Each default type is lower-cased and stored as "binary"; because Hashtable.put replaces
        // equal keys, running this on every pass never grows the table beyond one entry per type.
        for (String type : binaryContentTypes) {
            markBinaryContentType(type);
        }
    }

    /**
     * Reads the credentials, the scheme and the Authorization value, then the Kerberos values;
     * authScheme set here is later read by applyLoggingSettings.
     */
    private void applyAuthSettings(ProfileSettings settings) throws ConfigException {
        String user = settings.getValue("user");
        setUser(user);
        String password = settings.getValue("password");
        setPassword(password);

        String authScheme = settings.getValue("authscheme");
        // Stored as given, with no check against known schemes.
        setAuthScheme(authScheme);

        boolean useNtlmv1 = StringUtil.toBoolean(settings.getValue("usentlmv1"), false);
        // The "usentlmv1" setting, with false as its fallback, is what sets encodeBinary.
        setEncodeBinary(useNtlmv1);

        // Applying authorization settings
        if (!StringUtil.isEmpty(settings.getValue("__httptestfile"))) {
            // With a test file configured the Authorization value is always built from user and
            // password: for user "a" and password "b" it is "Basic " followed by the Base64 of
            // "a:b". String concatenation turns a null part into the text "null".
            String authorization = "Basic " + StringUtil.base64Encode(settings.getValue("user") + ":" + settings.getValue("password"));
            setAuthorization(authorization);
        } else {
            // Without a test file the raw "authentication" setting is used, which may be null;
            // getAllHeaders then omits Authorization.
            setAuthorization(settings.getValue("authentication"));
        }

        // Applying kerberos settings
        applyKerberosSettings(settings);
    }

    /**
     * Public, so it can be called on its own; every string key overwrites its field, with null if
     * absent, and the two booleans use true for TCP and false for the name lookup as fallbacks.
     */
    public void applyKerberosSettings(ProfileSettings settings) throws ConfigException {
        setKerberosSpn(settings.getValue("kerberosspn"));
        setKerberosRealm(settings.getValue("kerberosrealm"));
        setKerberosKdc(settings.getValue("kerberoskdc"));
        setKerberosServiceRealm(settings.getValue("kerberosservicerealm"));
        setKerberosServiceKdc(settings.getValue("kerberosservicekdc"));
        setKerberosToken(settings.getValue("kerberostoken"));
        setKerberosTicketCache(settings.getValue("kerberosTicketCache"));
        setKerberosKeytabFile(settings.getValue("kerberosKeytabFile"));
        setKerberosEncryptionTypes(settings.getValue("kerberosEncryptionTypes"));
        setKerberosUseTcp(StringUtil.toBoolean(settings.getValue("kerberosUseTCP"), true));
        setKerberosCNameLookup(StringUtil.toBoolean(settings.getValue("KerberosCNameLookup"), false));
    }

    /**
     * Every logging value here, including the sensitive-parameter lists, is read only when
     * "verbosity" is non-empty; otherwise those fields keep what they held before.
     */
    private void applyLoggingSettings(ProfileSettings settings) throws ConfigException {
        String logfile = null;
        String	verbosity = null;
        if (!StringUtil.isEmpty(settings.getValue("verbosity"))) {
            logfile = settings.getValue("logfile");
            setLogFile(logfile);

            verbosity = settings.getValue("verbosity");
            setVerbosity(verbosity);

            String hidingRequestProp = settings.getValue("hidingrequest");
            setHidingRequest(StringUtil.toBoolean(hidingRequestProp, false));

            String hidingResponseProp = settings.getValue("hidingresponse");
            setHidingResponse(StringUtil.toBoolean(hidingResponseProp, false));

            // Connection Id	
            String connectionId = settings.getValue("connectionid");
            setConnectionId(connectionId);

            String userQueryId = settings.getValue("userqueryid");
            setUserQueryId(userQueryId);
            
            // Sensitive URL params
            String sensitiveUrlParamsProp = settings.getValue("sensitiveurlparams");
            // setSensitiveUrlParams replaces the whole list, so it must run before the
            // Authorization entry is added below; in the other order that entry would be lost.
            // Each pass with basic auth and no "sensitiveurlparams" appends Authorization once
            // more.
            if (!StringUtil.isEmpty(sensitiveUrlParamsProp))
                setSensitiveUrlParams(sensitiveUrlParamsProp);
            // If basic auth, then Authorization header always needs to be treated as sensitive
            if (this.authScheme != null && StringUtil.equalsIgnoreCase(this.authScheme, "basic"))
                this.sensitiveUrlParams.add("Authorization");
            
            // Replaced only when the setting is non-empty; otherwise the previous list stays.
            String sensitiveResponseAttrsProp = settings.getValue("sensitiveresponseattributes");
            if (!StringUtil.isEmpty(sensitiveResponseAttrsProp))
                setSensitiveResponseAttrs(sensitiveResponseAttrsProp);
        }
    }
    
    /**
     * Reads the upload file, charset, platform errors, retry settings, encoding switches and
     * test-file values; any value that is empty leaves the matching field unchanged.
     */
    private void applyRequestOptions(ProfileSettings settings) throws HttpException {
        String inputFile = null;
        inputFile = settings.getValue("attachfile");	
        // The file is opened here, so a missing or unreadable attachment fails configuration right
        // away rather than at send time.
        if (!StringUtil.isEmpty(settings.getValue("attachfile"))) {
            setInputFile(inputFile);
        }
        String charset	= null;
        charset = settings.getValue("charset");	
        if (!StringUtil.isEmpty(settings.getValue("charset"))) {
            setCharset(charset);
        }
        // Set only for a non-empty value, so the default true survives an absent setting.
        if(!StringUtil.isEmpty(settings.getValue("retryoncommonerror"))){
            setRetryOnCommonError(StringUtil.toBoolean(settings.getValue("retryoncommonerror"), true));
        }

        String[] platformErrors = null;
        // The comma-separated value is split and copied one by one into a new array: "A,B" gives
        // two platform errors and replaces the earlier array entirely.
        if (!StringUtil.isEmpty(settings.getValue("platformerrors"))) {
            platformErrors = StringUtil.split(settings.getValue("platformerrors"), true, ',');
            this.platformErrors = new String[platformErrors.length];
            for (int i = 0; i < this.platformErrors.length; i++)
                this.platformErrors[i] = platformErrors[i];
        }
        
        // Retry settings are appended to the vectors, so repeated passes duplicate error paths and
        // retry rules.
        applyRetrySettings(settings);
        // Both encoding switches change only when their setting is non-empty, with false as the
        // fallback of the conversion.
        if(!StringUtil.isEmpty(settings.getValue("encodingsensitiveattributes"))) {
        	setEncodeSensitiveOutput(StringUtil.toBoolean(settings.getValue("encodingsensitiveattributes"), false));
        }
        if(!StringUtil.isEmpty(settings.getValue("encodingsensitivepostdata"))) {
        	setEncodeSensitivePostData(StringUtil.toBoolean(settings.getValue("encodingsensitivepostdata"), false));
        }
        // Test File
        testFile = settings.getValue("__httptestfile");
        // This will indicate how the test file is to be loaded.
        testFileIsByteData = StringUtil.toBoolean(settings.getValue("__httpTestFileIsByteData"), testFileIsByteData);
        // The stream directory and parameter values are read even when no generated file is named;
        // they matter only when genFile is non-empty.
        String genFile = settings.getValue("__genhttptestfile");
        String genParams = settings.getValue("__genhttptestfileparams");
        String genStreamDir = settings.getValue("__genhttptestfilestreamdir");
        // Parsed only when a generated test file is named; the directory and parameters may be
        // null at this point.
        if(!StringUtil.isEmpty(genFile)) {
        	generatedTestFile = HttpTestOptions.parseOptions(genFile, genStreamDir, genParams);
        }
    }
    
    /**
     * Copies the proxy values; only the server is validated and only the SSL type keeps its
     * default when absent, while the other values overwrite their fields directly.
     */
    private void applyProxySettings(ProfileSettings settings) throws ConfigException {
        setProxyServer(settings.getValue("proxy_server"));
        proxyAuto =  settings.getValue("proxy_auto");
        // Falls back to 0, not the field's starting -1, when the port is absent or does not parse.
        proxyPort =  (StringUtil.parseInt(settings.getValue("proxy_port"), 0));
        proxyUser = settings.getValue("proxy_user");
        proxyPassword = settings.getValue("proxy_password");
        // A null result keeps the "auto" default.
        if (settings.getValue("proxy_ssltype") != null) {
            proxySslType = settings.getValue("proxy_ssltype");
        }
        proxyAuthToken = settings.getValue("proxy_authtoken");
        proxyAuthScheme = settings.getValue("proxy_authscheme");
        proxyExceptions = settings.getValue("proxy_exceptions");
    }

    /**
     * Copies firewall values straight from settings; the port falls back to 0 and the type to an
     * empty string.
     */
    private void applyFirewallSettings(ProfileSettings settings) throws ConfigException {
        firewallServer = settings.getValue("firewall_server");
        firewallPort =  (StringUtil.parseInt(settings.getValue("firewall_port"), 0));
        firewallUser = settings.getValue("firewall_user");
        firewallPassword = settings.getValue("firewall_password");
        // StringUtil.ifEmpty turns an empty or absent type into "", so firewallType is not null
        // after this pass.
        firewallType = StringUtil.ifEmpty(settings.getValue("firewall_type"), "");
    }

    /**
     * Every call appends a full new set of entries to internalOptions, which is never cleared, so
     * a second pass leaves duplicates of SSLEnabledProtocols, AlwaysFireStartTransfer and the
     * rest.
     */
    private void applyInternalConfig(ProfileSettings settings) throws ConfigException {
        /*
         * Process internal config parameter values, each added as an internal option
         */
        if( settings.getValueCount("internalconfig") > 0 ) {
            // Each "internalconfig" value is appended as it is, with no check that it has the
            // key=value form.
            int intConfSize = settings.getValueCount("internalconfig" );
            for(int i = 0; i < intConfSize; i++) {
                this.addInternalOption( settings.getIndexedValue("internalconfig", i ) );
            }
        }
        
        String recordToFile = settings.getValue("recordtofile");
        if( !StringUtil.isEmpty(recordToFile) ) {
            // The path is wrapped in double quotes: for the value out.txt the option becomes
            // RecordToFile="out.txt".
            this.addInternalOption( "RecordToFile=" + "\"" + recordToFile + "\"" );
        }
        
        // At most one of the two security API options is added; when both settings are true only
        // the internal one is written, and hasInternalSecurityApi accepts either.
        if( StringUtil.toBoolean( settings.getValue("UseInternalSecurityAPI"), false ) ) {
            this.addInternalOption( "UseInternalSecurityAPI" + "=true" );
        } else if( StringUtil.toBoolean( settings.getValue("UseManagedSecurityAPI"), false ) ) {
            this.addInternalOption( "UseManagedSecurityAPI" + "=true" );
        }

        // The setting name and the option key differ: "UsePlatformHTTP" produces
        // "UsePlatformHTTPClient=true".
        if( StringUtil.toBoolean( settings.getValue("UsePlatformHTTP"), false ) ) {
            this.addInternalOption( "UsePlatformHTTPClient" + "=true" );
        }
        
        // Exactly one SSLEnabledProtocols entry is added per pass, either the configured value or
        // the fixed default text.
        if( !StringUtil.isEmpty(settings.getValue("SSLEnabledProtocols")) ) {
            this.addInternalOption( "SSLEnabledProtocols" + "=" + settings.getValue("SSLEnabledProtocols") );
        } else { // default protocols if SSLEnabledProtocols is not set
            this.addInternalOption( "SSLEnabledProtocols" + "=" + "16320" );
        }

        // Pre authenticate
        if( StringUtil.toBoolean( settings.getValue("PreAuthenticate"), false ) ) {
            // Added only when "PreAuthenticate" converts to true; nothing is written for false.
            this.addInternalOption( "PreAuthenticate" + "=true" );
        }

        // Post data after negotiate
        if (!StringUtil.isEmpty(settings.getValue("PostDataAfterNegotiate"))) {
            // The value is normalized through toBoolean, so the option text is always "=true" or
            // "=false", and true is used when the text does not convert.
            this.addInternalOption("PostDataAfterNegotiate" + "=" + StringUtil.toBoolean(settings.getValue("PostDataAfterNegotiate"),true));
        }

        // Always fire start transfer, defaults to true
        this.addInternalOption( "AlwaysFireStartTransfer" + "=" + StringUtil.toBoolean( settings.getValue("AlwaysFireStartTransfer"), true ) );
    }
    
    /**
     * Accepts null, which leaves the request without a logger.
     */
    private void setLogger(HttpLogger logger) {
        this.logger = logger;
    }

    public String getAccept()
    { return accept; }
    public void setAccept( String accept )
    { this.accept = accept; }

    public InputStream getInputStream()
    { return inputStream; }
    /**
     * Opens the file and hands the stream to setInputStream; a missing file, a null name or any
     * other failure from FileInputStream is rethrown through ErrorFactory.wrapWithMessage with a
     * fixed message.
     */
    public void setInputFile( String fileName ) throws ConfigException { 
    	try {
        	FileInputStream inFile = new FileInputStream(fileName);
            setInputStream(inFile);
    	} catch( Exception e ) {
            throw ErrorFactory.wrapWithMessage( e, ErrorFactory.format( "Unable to open the file." ) );
        }
    }
    /**
     * A null stream is ignored, so the previous stream and the usesInputStream flag stay as they
     * were.
     */
    public void setInputStream( InputStream inputStream) throws ConfigException { 	
    	if(inputStream != null) {
    		this.inputStream = inputStream; 
    		usesInputStream = true;
    	}
    }

    public String getAuthScheme()
    { return authScheme; }
    public void setAuthScheme( String authScheme )
    { this.authScheme = authScheme; }
    
    public String getAuthorization()
    { return authorization; }
    public void setAuthorization( String authorization )
    { this.authorization = authorization; }

    public String getCharset()
    { return charset; }
    public void setCharset( String charset )
    { this.charset = charset; }

    /**
     * Returns the live table, so changes made by the caller affect this request.
     */
    public Hashtable<String, String> getCookies() {
        return cookies;
    }
    /**
     * Hashtable.put replaces a cookie with the same name and throws NullPointerException for a
     * null name or value.
     */
    public void addCookie(String name, String value) {
        cookies.put(name, value);
    }
    
    /**
     * Marks the provided content type as binary in {@link #binaryContentTypes}.  The key is stored in lower case.
     *
     * @param source
     * 		content type to mark as binary
     */
    public void markBinaryContentType(final String source) {
        // A null source throws NullPointerException from toLowerCase; marking the same type twice
        // leaves one entry.
        this.binaryContentTypes.put(source.toLowerCase(), "binary");
    }

    /**
     * Returns true unless the media type is mapped to something other than "text". For
     * "Application/Zip; charset=x" the text is lower-cased and cut at ';' to "application/zip",
     * which the defaults map to "binary", so the result is false; "text/html" is not in the table
     * and yields true, as does an empty value.
     */
    public boolean isTextContentType(String contentType) {
        if (StringUtil.isEmpty(contentType)) {
            return true;
        }
        // cut off charset, if any
        String[] splitParts = StringUtil.split(contentType.toLowerCase(), true, ';');
        // Only the part before the first ';' is looked up, so parameters such as charset do not
        // affect the lookup.
        String type = splitParts[0];
        if (this.binaryContentTypes.containsKey(type)) {
            // Any value other than "text", including "binary", makes the type non-text.
            return this.binaryContentTypes.get(type).equals("text");
        }
        return true;
    }

    /**
     * Returns the list of internal key/value pair options.
     * 
     * @return list of key/value pairs
     */
    public List<String> getInternalOptions()  {
        // Returns the live list; callers that add to it change the options this request carries.
        return this.internalOptions;
    }

    /**
     * Appends a string to list of key/value pairs internal options.
     * 
     * @param inOption - string to append to list of internal options; must be key/value pair of form "key=value"
     */
    public void addInternalOption(String inOption) {
        // Neither the key=value form nor duplicates are checked; the entry is appended as given.
        this.internalOptions.add(inOption);
    }

    /**
     * Compares each whole entry against the full "key=true" text for either security API option,
     * so an entry holding only the key or a value other than true does not count.
     */
    public boolean hasInternalSecurityApi() {
        for (String opt : this.internalOptions) {
            if (StringUtil.equalsIgnoreCase(opt, "UseInternalSecurityAPI" + "=true")) {
                return true;
            } else if (StringUtil.equalsIgnoreCase(opt, "UseManagedSecurityAPI" + "=true")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The target is compared against whole entries, so it must include the value, as in
     * hasInternalOption("PreAuthenticate=true").
     */
    public boolean hasInternalOption(String target) {
        for (String opt : this.internalOptions) {
            if (StringUtil.equalsIgnoreCase(opt, target)) {
                return true;
            }
        }
        return false;
    }
    
    public String getConnectionId()
    { return connectionId; }
    public void setConnectionId( String value )
    { this.connectionId = value; }

    public String getUserQueryId()
    { return userQueryId; }
    public void setUserQueryId( String value )
    { this.userQueryId = value; }

    public String getConnectionPoolKey()
    { return connectionPoolKey; }
    public void setConnectionPoolKey( String value )
    { this.connectionPoolKey = value; }
    
    public String getAcceptEncoding()
    { return acceptEncoding; }
    public void setAcceptEncoding( String acceptEncoding )
    { this.acceptEncoding = acceptEncoding; }

    public String getContentType()
    { return contentType; }
    public void setContentType( String contentType )
    { this.contentType = contentType; }

    public String getMethod()
    { return method; }
    public void setMethod( String method )
    { this.method = method; }

    public boolean isErrorsAsWarnings(){
		return errorsAsWarnings;
	}

	public void setErrorsAsWarnings( boolean errorsAsWarnings ){
		this.errorsAsWarnings = errorsAsWarnings;
	}
	
	/**
	 * No setting in applySettings touches this flag; it is separate from followRedirects and
	 * changes only through this setter.
	 */
	public void setRedirectsEnabled( boolean redirectsEnabled ){
		this.redirectsEnabled = redirectsEnabled;
	}

	public boolean isRedirectsEnabled(){
		return redirectsEnabled;
	}
	
    /**
     * The two status-code arrays are replaced when their setting is non-empty, while error paths
     * and retry rules are appended to what is already held. For "500,503" retryStatusCodes becomes
     * the two-element array 500, 503.
     */
    public void applyRetrySettings(ProfileSettings settings) throws ConfigException {
        String[] retryCodes = null;
        if (!StringUtil.isEmpty(settings.getValue("retrystatuscodes"))) {
            retryCodes = StringUtil.split(settings.getValue("retrystatuscodes"), true, ',');
            retryStatusCodes = new int[retryCodes.length];
            for (int i = 0; i < retryCodes.length; i++)
                retryStatusCodes[i] = StringUtil.parseInt(retryCodes[i]);
        }
        String[] keyNotFoundCodes = null;
		if (!StringUtil.isEmpty(settings.getValue("keynotfoundstatuscodes"))) {
            keyNotFoundCodes = StringUtil.split(settings.getValue("keynotfoundstatuscodes"), true, ',');
            keyNotFoundStatusCodes = new int[keyNotFoundCodes.length];
            for (int i = 0; i < keyNotFoundCodes.length; i++)
                keyNotFoundStatusCodes[i] = StringUtil.parseInt(keyNotFoundCodes[i]);
        }
        // Set the error document XPath expressions if passed in from user config.
        if (!StringUtil.isEmpty(settings.getValue("errormessageencoding")))
            this.setErrorMessageEncoding(settings.getValue("errormessageencoding"));
        // Each configured code path is appended; a count of 0 leaves the vector unchanged.
        int	 errCodeLen = settings.getValueCount("errorcodepath");
        if (errCodeLen > 0) {
            for (int i = 0; i < errCodeLen; i++)
                errorCodePaths.add(settings.getIndexedValue("errorcodepath", i));
        }
        int	 errMsgLen = settings.getValueCount("errormessagepath");
        if (errMsgLen > 0) {
            for (int i = 0; i < errMsgLen; i++)
                errorMessagePaths.add(settings.getIndexedValue("errormessagepath", i));
        }
        // Add the retry rules
        int	 errorRetryLength = settings.getValueCount("errorretrypath");
        if (errorRetryLength > 0) {
            // A single "retrymatch" value is shared by every rule built below.
            String match = settings.getValue("retrymatch");

            for (int i = 0; i < errorRetryLength; i++) {
                RetryRule rule = new RetryRule();
                // The path at index i is paired with the "errorretryvalue" entry at the same index
                // i.
                rule.setPath(settings.getIndexedValue("errorretrypath", i));
                rule.setValue(settings.getIndexedValue("errorretryvalue", i));

                // Per-rule limits are optional: with 3 retry paths and 1 max-retry entry, only the
                // first rule gets setMaxRetries and the other two keep whatever RetryRule holds by
                // default.
                if (settings.getValueCount("errormaxreqretries") > i) {
                    // Defaults to -1 if not specified
                    rule.setMaxRetries(StringUtil.parseInt(settings.getIndexedValue("errormaxreqretries", i), -1));
                }
                if (settings.getValueCount("errorretrywaittime") > i) {
                    // Defaults to -1 if not specified
                    rule.setWaitTime(StringUtil.parseInt(settings.getIndexedValue("errorretrywaittime", i), -1));
                }

                rule.setMatch(match);
                errorRetryRules.add(rule);
            }
        }
    }
    
    /**
     * Same rules as the settings overload, but each key maps to an array of values; a missing key
     * leaves the matching field or vector unchanged.
     */
    public void applyRetrySettings(Hashtable<String, String[]> args) throws ConfigException {
        // Set the status codes to retry if passed in from user config.
        String[] retryCodes = args.get("retrystatuscodes");
        // A present key replaces retryStatusCodes wholesale, even with an empty array.
        if (retryCodes != null) {
            retryStatusCodes = new int[retryCodes.length];
            for (int i = 0; i < retryCodes.length; i++)
                retryStatusCodes[i] = StringUtil.parseInt(retryCodes[i]);
        }
        // Set the error document XPath expressions if passed in from user config.
        String[] errorMessageEncoding = args.get("errormessageencoding");
        // Only the first value is used when several encodings are given.
        if (errorMessageEncoding != null && errorMessageEncoding.length > 0)
            this.setErrorMessageEncoding(errorMessageEncoding[0]);

		String[] errCodePaths = args.get("errorcodepath");
		if (errCodePaths != null) {
			for (int i = 0; i < errCodePaths.length; i++)
				errorCodePaths.add(errCodePaths[i]);
		}
		String[] errMsgPaths = args.get("errormessagepath");
		if (errMsgPaths != null) {
			for (int i = 0; i < errMsgPaths.length; i++)
				errorMessagePaths.add(errMsgPaths[i]);
		}
		
		String[] errRetryPaths = args.get("errorretrypath");
		// Rules are built only when at least one retry path is given.
		if( errRetryPaths != null && errRetryPaths.length > 0 ) {
	        RetryRule rule = null;
	        String[] values = args.get("retrymatch");			
	        String match = null;
	        // Only the first "retrymatch" value is used, and it is shared by all the rules.
	        if(values != null && values.length > 0) 
	            match = values[0];
	        
	        String[] errRetryValues = args.get("errorretryvalue");
	        String[] maxRequestRerties = args.get("errormaxreqretries");
	        String[] retryWaitTime = args.get("errorretrywaittime");
	        
		    for (int i = 0; i < errRetryPaths.length; i++) {
		        rule = new RetryRule();
	            rule.setPath(errRetryPaths[i]);
	            // The value is null when there are fewer values than paths; with 2 paths and 1
	            // value, the second rule's value is null.
	            rule.setValue(errRetryValues != null && errRetryValues.length > i ? errRetryValues[i] : null);
	            
	            // Limits are set only for indexes that have an entry; otherwise the rule keeps its
	            // own default, and text that does not parse gives -1.
	            if(maxRequestRerties != null && maxRequestRerties.length > i)
	                rule.setMaxRetries(StringUtil.parseInt(maxRequestRerties[i], -1)); // Defaults to -1 if not specified
	            if(retryWaitTime != null && retryWaitTime.length > i)
	                rule.setWaitTime(StringUtil.parseInt(retryWaitTime[i], -1)); // Defaults to -1 if not specified
	            rule.setMatch(match);
		        errorRetryRules.add(rule);    
		    }
		}
    }
    
    /**
     * Appends without checking for duplicates; the same path added twice is kept twice.
     */
    public void addErrorCodePath(String codePath) {
        errorCodePaths.add(codePath);
    }
    public void addErrorMessagePath(String messagePath) {
        errorMessagePaths.add(messagePath);
    }
    /**
     * Returns the live vector, so callers see paths added later.
     */
    public Vector<String> getErrorCodePaths()
    { return errorCodePaths; }

	public String getErrorMessageEncoding()
	{ return errorMessageEncoding; }
	public void setErrorMessageEncoding(String encoding)
	{ errorMessageEncoding = encoding; }

    public Vector<String> getErrorMessagePaths()
	{ return errorMessagePaths; }
    
	public String getFirewallPassword()
	{ return firewallPassword; }
	public void setFirewallPassword( String firewallPassword )
	{ this.firewallPassword = firewallPassword; }
	
	public int getFirewallPort()
	{ return firewallPort; }
	public void setFirewallPort( int firewallPort )
	{ this.firewallPort = firewallPort; }
	
	public String getFirewallServer()
	{ return firewallServer; }
	public void setFirewallServer( String firewallServer )
	{ this.firewallServer = firewallServer; }
	
	public String getFirewallType()
	{ return firewallType; }
	public void setFirewallType( String firewallType )
	{ this.firewallType = firewallType; }
	
	public String getFirewallUser()
	{ return firewallUser; }
	public void setFirewallUser( String firewallUser )
	{ this.firewallUser = firewallUser; }
	
    /**
     * Returns the live table of custom headers only; use getAllHeaders for the set that includes
     * the standard headers.
     */
    public Hashtable getHeaders()
    { return headers; }
    
    /**
     * The clone is shallow and the standard values are put after it, so they replace custom
     * entries with the same exact key. Keys are case-sensitive: a custom "accept" entry and the
     * standard "Accept" both appear in the result. Each standard header is added only when its
     * value is non-empty.
     */
    public Hashtable getAllHeaders()
    {
        // Copy of the custom headers plus the standard request headers that are set
        Hashtable allHeaders = (Hashtable) headers.clone();

        if (!StringUtil.isEmpty(getAuthorization()))
            allHeaders.put( "Authorization", getAuthorization() );
        if (!StringUtil.isEmpty(getUserAgent()))
            allHeaders.put( "User-Agent", getUserAgent() );
        if (!StringUtil.isEmpty(getAccept()))
            allHeaders.put( "Accept", getAccept() );
        if (!StringUtil.isEmpty(getAcceptEncoding()))
            allHeaders.put( "Accept-Encoding", getAcceptEncoding());
        if (!StringUtil.isEmpty(getContentType()))
            allHeaders.put( "Content-Type", getContentType() );
        if (!StringUtil.isEmpty(getIfModifiedSince()))
            allHeaders.put( "If-Modified-Since", getIfModifiedSince() );
        if (!StringUtil.isEmpty(getReferer()))
            allHeaders.put( "Referer", getReferer() );
        return allHeaders;
    }
    
    /**
     * The lookup uses the exact case of the name and gives null when it is absent; a null name
     * throws NullPointerException from Hashtable.
     */
    public String getHeader(String name) {
        if (headers.containsKey(name))
            return (String)headers.get(name);
        else
            return null;
    }
    /**
     * A repeated key replaces the earlier value; a null key or value throws NullPointerException.
     */
    public void setHeader(String key, String value)
    { 
    	headers.put(key, value);
    }

    public int getFollowRedirects()
    { return followRedirects; }
    public void setFollowRedirects( int followRedirects ) throws ConfigException
    { this.followRedirects = followRedirects; }
    
    public boolean isHidingRequest() {
		return hidingRequest;
	}
	
	public void setHidingRequest(boolean hidingRequest) throws ConfigException {
		this.hidingRequest = hidingRequest;
	}
	
	public boolean isHidingResponse() {
		return hidingResponse;
	}
	
	public void setHidingResponse(boolean hidingResponse) throws ConfigException {
		this.hidingResponse = hidingResponse;
	}

	public String getTestFile()
    { return testFile;    }
    public void   setTestFile( String testFile )
    { this.testFile = testFile; }

    public boolean isTestFileIsByteData() {
        return testFileIsByteData;
    }

    public void setTestFileIsByteData(boolean testFileIsByteData) {
        this.testFileIsByteData = testFileIsByteData;
    }

    public String getHttpVersion()    
    { return httpVersion; }
    
    /**
     * Normalizes the accepted spellings: "1" becomes "1.0" and "2" becomes "2.0". The comparison
     * is exact, so "1.1 " with a trailing space or "HTTP/1.1" throws, while an empty value sets
     * "1.1".
     */
    public void setHttpVersion( String httpVersion ) throws ConfigException  {       
        if (!StringUtil.isEmpty(httpVersion)) {   
        	String	temp = httpVersion;

        	if (temp.equals("1.0") || temp.equals("1"))
            this.httpVersion = "1.0";
        	else if (temp.equals("1.1"))
			this.httpVersion = "1.1";
				else if (temp.equals("2.0") || temp.equals("2"))
			this.httpVersion = "2.0";
				else		
            throw ErrorFactory.error("Unknown HTTP Protocol version: {0}", temp);
		} else {
            this.httpVersion = "1.1";
        }
    }

    public String getIfModifiedSince()
    { return ifModifiedSince; }
    public void setIfModifiedSince( String ifModifiedSince )
    { this.ifModifiedSince = ifModifiedSince; }

    public boolean isEncodeBinary()
    { return encodeBinary; }
    public void setEncodeBinary( boolean encodeBinary )
    { this.encodeBinary = encodeBinary; }

    public boolean isAllowGetWithPostData()
    { return allowGetWithPostData; }
    public void setAllowGetWithPostData( boolean allowGetWithPostData )
    { this.allowGetWithPostData = allowGetWithPostData; }

    public String getKerberosSpn()
    { return kerberosSpn; }
    public void setKerberosSpn( String kerberosSpn )
    { this.kerberosSpn = kerberosSpn; }
    
    public String getKerberosRealm()
    { return kerberosRealm; }
    public void setKerberosRealm( String kerberosRealm )
    { this.kerberosRealm = kerberosRealm; }
    
    public String getKerberosKdc()
    { return kerberosKdc; }
    public void setKerberosKdc( String kerberosKdc )
    { this.kerberosKdc = kerberosKdc; }

    public String getKerberosServiceRealm()
    { return kerberosServiceRealm; }
    public void setKerberosServiceRealm( String kerberosServiceRealm )
    { this.kerberosServiceRealm = kerberosServiceRealm; }
    
    public String getKerberosServiceKdc()
    { return kerberosServiceKdc; }
    public void setKerberosServiceKdc( String kerberosServiceKdc )
    { this.kerberosServiceKdc = kerberosServiceKdc; }

    public String getKerberosToken()
    { return kerberosToken; }
    public void setKerberosToken( String kerberosToken )
    { this.kerberosToken = kerberosToken; }

    public String getKerberosTicketCache()
    { return kerberosTicketCache; }
    public void setKerberosTicketCache( String kerberosTicketCache )
    { this.kerberosTicketCache = kerberosTicketCache; }

    public String getKerberosKeytabFile()
    { return kerberosKeytabFile; }
    public void setKerberosKeytabFile( String kerberosKeytabFile )
    { this.kerberosKeytabFile = kerberosKeytabFile; }
    
    public String getKerberosEncryptionTypes()
    { return kerberosEncryptionTypes; }
    public void setKerberosEncryptionTypes( String kerberosEncryptionTypes )
    { this.kerberosEncryptionTypes = kerberosEncryptionTypes; }
    
    public boolean isKerberosUseTcp()
    { return kerberosUseTcp; }
    public void setKerberosUseTcp( boolean kerberosUseTcp )
    { this.kerberosUseTcp = kerberosUseTcp; }
    
    public boolean isEncodeSensitiveOutput() {
        return encodeSensitiveOutput;
    }
    public void setEncodeSensitiveOutput( boolean encodeSensitiveOutput )
    { this.encodeSensitiveOutput = encodeSensitiveOutput; }
    
    public boolean isEncodeSensitivePostData()
    { return encodeSensitivePostData; }
    public void setEncodeSensitivePostData( boolean encodeSensitivePostData )
    { this.encodeSensitivePostData = encodeSensitivePostData; }
    
    public boolean isKerberosCNameLookup()
    { return kerberosCNameLookup; }
    public void setKerberosCNameLookup( boolean kerberosCNameLookup )
    { this.kerberosCNameLookup = kerberosCNameLookup; }

    public int [] getKeyNotFoundStatusCodes()
		{ return keyNotFoundStatusCodes;}
	public void setKeyNotFoundStatusCodes(int [] keyNotFoundStatusCodes)
		{ this.keyNotFoundStatusCodes = keyNotFoundStatusCodes;}

    public String getLocalFile()
    { return localFile; }
    public void setLocalFile( String localFile )
    { this.localFile = localFile; }

    public OutputStream getOutputStream()
    { return this.outputStream; }
    public void setOutputStream(OutputStream outputStream )
    { this.outputStream = outputStream; }
        
    public String getLocalHost()
    { return localHost; }
    public void setLocalHost( String localHost )
    { this.localHost = localHost; }

    public RequestTransport getTransport() {
        return transport;
    }
    
    public void setTransport(RequestTransport transport) {
        this.transport = transport;
    }

	public javax.net.ssl.SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	/**
	 * A null argument is replaced by DefaultFactories.DEFAULT, so the stored factory is not null
	 * after this call.
	 */
	public void setSocketFactory(javax.net.ssl.SSLSocketFactory socketFactory) {
        if (socketFactory == null) {
        	socketFactory = DefaultFactories.DEFAULT;
        }

        this.socketFactory = socketFactory;
	}
	
	public void setLogFile( String logFile )
	{ this.logFile = logFile; }

	public HttpTestOptions getGeneratedTestFile() {
		return this.generatedTestFile;
	}

	public void setGeneratedTestFile(HttpTestOptions generatedTestFile) {
		this.generatedTestFile = generatedTestFile;
	}

	public String getPassword()
    { return password; }
    public void setPassword( String password )
    { this.password = password; }
    
    public String getProxyAuto()
    { return proxyAuto; }
    public void setProxyAuto( String proxyAuto )
    { this.proxyAuto = proxyAuto; }

	public String getProxyAuthScheme()
	{ return proxyAuthScheme; }
	public void setProxyAuthScheme(String proxyAuthScheme)
	{ this.proxyAuthScheme = proxyAuthScheme; }

    public String getProxyAuthToken()
    { return proxyAuthToken; }

	public String getProxyExceptions() {
		return proxyExceptions;
	}

	public void setProxyExceptions(String proxyExceptions) {
		this.proxyExceptions = proxyExceptions;
	}

	public String getProxyPassword()
    { return proxyPassword; }
    public void setProxyPassword( String proxyPassword )
    { this.proxyPassword = proxyPassword; }
    
    public int getProxyPort()
    { return proxyPort; }
    public void setProxyPort( int proxyPort )
    { this.proxyPort = proxyPort; }
    
	public String getProxyServer()    
	{ return proxyServer; }
    public void setProxyServer( String proxyServer ) throws ConfigException {
    	if (!StringUtil.isEmpty(proxyServer)) {
            if (StringUtil.startsWith(proxyServer, "http://", true)){
                throw ErrorFactory.error("The ProxyServer property is invalid. Please remove {0} from the value.", "http://");
            } else if (StringUtil.startsWith(proxyServer, "https://", true)){
                throw ErrorFactory.error("The ProxyServer property is invalid. Please remove {0} from the value.", "https://");
            } else if (StringUtil.contains(proxyServer, ":", true) && StringUtil.isNumeric(proxyServer.substring(proxyServer.lastIndexOf(":")+1))) {
                throw ErrorFactory.error("The ProxyServer property is invalid. Please remove the port from the value.");
            }
    	}

    	this.proxyServer = proxyServer;
    }
    
    public String getProxySslType() {
        return this.proxySslType;
    }
    public void setProxySslType(String proxySslType) {
        this.proxySslType = proxySslType;
    }

    public String getProxyUser()
	{ return proxyUser; }
	public void setProxyUser(String proxyUser)
    { this.proxyUser = proxyUser; }
    
    public String getReferer()
    { return this.referer; }
    public void setReferer(String referer)
    { this.referer = referer; }

    public boolean isRetryOnCommonError() {
        return retryOnCommonError;
    }

    public void setRetryOnCommonError(boolean retryOnCommonError) {
        this.retryOnCommonError = retryOnCommonError;
    }

    public Vector<RetryRule> getErrorRetryRules() {
        return this.errorRetryRules;
    }

    public String [] getPlatformErrors() {
        return this.platformErrors;
    }
    public void setPlatformErrors(String[] errors) {
        this.platformErrors = errors;
    }

    public int [] getRetryStatusCodes() {
        return this.retryStatusCodes;
    }
    public void setRetryStatusCodes(int [] retryStatusCodes) {
        this.retryStatusCodes = retryStatusCodes;
    }
    
    /**
     * Replaces the whole list, which drops any Authorization entry added earlier by
     * applyLoggingSettings.
     */
    public void setSensitiveUrlParams(String sensitiveUrlParams) {
        this.sensitiveUrlParams = StringUtil.toList(StringUtil.split(sensitiveUrlParams, true, ','));
    }

    public ArrayList<String> getSensitiveUrlParams() {
        return this.sensitiveUrlParams;
    }
    
    /**
     * Replaces the whole list with the comma-separated names.
     */
    public void setSensitiveResponseAttrs(String value) {
        this.sensitiveResponseAttrs = StringUtil.toList(StringUtil.split(value, true, ','));
    }

    public ArrayList<String> getSensitiveResponseAttrs() {
        return sensitiveResponseAttrs;
    }

    public ArrayList<String> getRetainedAttributes() {
        return retainedAttributes;
    }
    
    public ArrayList<String> getExcludedAttributes() {
        return excludedAttributes;
    }
    
    public ArrayList<String> getEncodedAttributes() {
        return this.encodedAttributes;
    }

    public String getSslCert()
    { return sslCert; }    
    public void setSslCert(String sslCert)
    { this.sslCert = sslCert; }

    public String getSslClientCert()
    { return sslClientCert; }
    public void setSslClientCert(String sslClientCert)
    { this.sslClientCert = sslClientCert; }
    
    public String getSslClientCertPassword()
    { return sslClientCertPassword; }
    public void setSslClientCertPassword(String sslClientCertPassword)
    { this.sslClientCertPassword = sslClientCertPassword; }

    public String getSslClientCertSubject()
    { return sslClientCertSubject; }
    public void setSslClientCertSubject(String sslClientCertSubject)
    { this.sslClientCertSubject = sslClientCertSubject; }

    public String getSslClientCertType()
    { return sslClientCertType; }
    public int getCertificateIndex() {
        return certificateIndex;
    }
    public void setSslClientCertType(String sslClientCertType)
    { this.sslClientCertType = sslClientCertType; }
    public void setCertificateIndex(int certificateIndex) {
        this.certificateIndex = certificateIndex;
    }

    public int getTransferDataLimit()
    { return transferDataLimit;    }
    /**
     * Text that does not parse keeps the current limit, because the current value is passed as the
     * fallback.
     */
    public void setTransferDataLimit(String value) throws ConfigException { 
        this.setTransferDataLimit(StringUtil.parseInt(value, transferDataLimit)); 
    }
    public void setTransferDataLimit(int value)
    { this.transferDataLimit = value; }

    public int getInBufferSize()
    { return inBufferSize; }
    public void setInBufferSize(int value)
    { this.inBufferSize = value; }

    public int getTimeout()
    { return timeout; }
    public void setTimeout(int timeout)
    { this.timeout = timeout; }

    public int getMaxRetry()
    { return maxRetry; }

    public String getUri()
    { return uri; }
    /**
     * No scheme check here, unlike readUrl; a URI set before applySettings stops the "url" setting
     * from being read.
     */
    public void setUri(String uri)
    { this.uri = uri; }

    public boolean isUsesInputStream()
    { return usesInputStream; }
    /**
     * Overrides the flag that setInputStream sets, without touching the stored stream.
     */
    public void setUsesInputStream( boolean usesInputStream )
    { this.usesInputStream = usesInputStream; }
    
    public String getUser()
    { return user; }
    public void setUser(String user)
    { this.user = user; }

    public String getUserAgent()
    { return userAgent; } 
    public void setUserAgent(String userAgent)
    { this.userAgent = userAgent; }

    public boolean isUseKeepAlive()
    { return useKeepAlive; }
    public void setUseKeepAlive(boolean useKeepAlive)
    { this.useKeepAlive = useKeepAlive; }

    public boolean isUseCookies() {
        return useCookies;
    }
    
    /**
     * Text that does not parse stores 1, not the -1 starting value.
     */
    public void setVerbosity( String verbosity ) throws ConfigException { 
    	this.verbosity = StringUtil.parseInt(verbosity, 1);
    }

    public HttpLogger getLogger() {
        return logger;
    }

    public boolean isEnableHttpRequestMetrics() {
        return enableHttpRequestMetrics;
    }

    public void setEnableHttpRequestMetrics(boolean enableHttpRequestMetrics) {
        this.enableHttpRequestMetrics = enableHttpRequestMetrics;
    }
    
    public ConnectionPool getConnectionPool() {
         return connectionPool;
    }

    /**
     * The builder gets only the HTTP protocol and the current URI, encoded by UrlCodec, under the
     * "http.url" attribute; callers add the rest.
     */
    public RequestBuilder.Builder buildRequest(String method) {
        RequestBuilder.Builder builder = new RequestBuilder.Builder()
            .protocol(Protocol.HTTP)
            .attribute("http.url", UrlCodec.encode(this.uri));
        return builder;
    }

    private String readUrl(ProfileSettings settings) throws ConfigException {
        String url = settings.getValue("url");
        if (url != null && !(url.toLowerCase()).startsWith("http://")
                && !(url.toLowerCase()).startsWith("https://")) {
            throw ErrorFactory.error("The url must begin with http:// or https://");
        }
        return url;
    }

    /**
     * Matching ignores case: "TRUE" gives 1, "false" gives 0 and "3" gives 3. Any other text falls
     * back to the current followRedirects value, which is 1 on the first pass.
     */
    private int parseFollowRedirects(String followRedirects) throws ConfigException {
        if (StringUtil.equalsIgnoreCase(followRedirects,"True"))
            return 1;
        else if (StringUtil.equalsIgnoreCase(followRedirects,"False"))
            return 0;
        else
            return StringUtil.parseInt(followRedirects, this.followRedirects);
    }
}
