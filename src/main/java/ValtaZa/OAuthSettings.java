/*
 * Holds everything an OAuth exchange needs in one mutable object: endpoints, client credentials,
 * tokens, the signing method, JWT claims and certificate store, and proxy and firewall options.
 * fromConfig and fromConfigAndParams fill it from a ConnectionConfig by reading named properties
 * one after another through the setters. Most setters turn a null string into an empty one, and
 * some normalize algorithm names. The Hashtable setters keep the map they are given rather than a
 * copy, so applyCallbackRequest's write of a state entry into params also changes any map the
 * caller still holds.
 */
package ValtaZa;

import java.util.Hashtable;

/**
 * Holds the settings of an OAuth flow, read from a connection configuration.
 */
public class OAuthSettings {

  private String accessTokenUrl = "";
  private String requestTokenUrl = "";
  private String authorizeUrl = "";
  private String verifier = "";
  private String authCode = "";
  /**
   * Defaults to "1.0". setVersion also falls back to "1.0" on null instead of using an empty
   * string.
   */
  private String version = "1.0";
  private String user = "";
  private String password = "";
  private String scope = "";
  private String clientId = "";
  private String clientSecret = "";
  private String callbackUrl = "";
  private String token = "";
  private String tokenSecret = "";
  /**
   * Starts as null, unlike the other token strings. setAccessToken ignores null, so once set this
   * field never returns to null.
   */
  private String accessToken = null;
  private boolean useJwt = false;
  private boolean useJwtCertStore = false;
  private boolean allowRedirect = true;
  private boolean cdataApp = false;

  private String jwtIssuer = "";
  private String jwtSubject = "";
  private String jwtAudience = "";
  private String jwtScope = "";
  private int jwtCertType = 0;
  private String jwtCertStore = "";
  private String jwtCertStorePassword = "";
  private String jwtCertSubject = "";
  private String jwtSignatureKey = "";
  private String jwtSignatureAlgorithm = "";
  /**
   * Defaults to 3600. fromConfigAndParams passes the same number as its parse fallback, so an
   * absent jwt_validity_time property keeps this value.
   */
  private int jwtValidityTime = 3600;
  private long expiresAt = 0;
  /**
   * Numeric code for the signature method, set by setSignMethod: 0 is HMAC-SHA1 and the default, 1
   * is RSA-SHA1, 2 is PLAINTEXT and 3 is HMAC-SHA256.
   */
  private int signMethod = 0;
  private String authorizationCode = "";
  private int logLevel = 1;
  private boolean logEnabled = false;
  private String grantType = "";
  private String postData = "";
  /**
   * The state entry that applyCallbackRequest writes goes into this map, not into the separate
   * state field.
   */
  private Hashtable params = new Hashtable();
  private Hashtable headers = new Hashtable();
  private Hashtable postDataParams = new Hashtable();
  private Hashtable extraClaimParams = new Hashtable();
  private Hashtable extraHeaderParams = new Hashtable();
  private Hashtable urlParams = new Hashtable();
  private String state = "";
  private String successMessage = "OAuth Authorization Successful!";
  private String failureMessage = "OAuth Authorization Failed!";

  private String otherOptions = "";
  private String refreshToken = "";
  private String logFile = "";
  private String verbosity = "";
  private int listenPort = -1;
  private ConnectionConfig config;
  private byte[] rawResponse;
  private String responseBody;
  private String responseHeaders;
  private String responseCode;
  private String responseMessage;
  private String launchBrowserCmd = "";
  private boolean hideRequestFromLogFile = false;
  private String authorizationHeader = "";
  private String clientAuthMethod = "";
  private String jwtPayload = "";
  /**
   * Defaults to 120. fromConfigAndParams uses 120 as its parse fallback too.
   */
  private int webServerTimeout = 120;
  private boolean browserEnabled = true;
  private boolean external = false;
  private String sslCert = "";
  private String firewallServer = "";
  private String firewallType = "";
  private String firewallUser = "";
  private String firewallPassword = "";
  private String firewallPort = "";
  private String proxyAuto = "";
  private String proxyAuthScheme = "";
  private String proxySslType = "";
  private String proxyServer = "";
  private String proxyUser = "";
  private String proxyPassword = "";
  private String proxyPort = "";
  private String recordToFile = "";
  private boolean isAuthorized = false;
  private boolean handleCallback = true;
  private String assertionType  = "assertion";
  private Request oauthToken;
  private String authUrlSuffix = "";
  private String authUrlBase = "";
  private String tokenPrefix = "";

  public String getAccessTokenUrl() {
    return accessTokenUrl;
  }

  /**
   * Like most string setters in this class, a null argument is stored as an empty string, so the
   * getter never returns null for this field.
   */
  public void setAccessTokenUrl(String accessTokenUrl) {
    if (accessTokenUrl == null) {
      accessTokenUrl = "";
    }
    this.accessTokenUrl = accessTokenUrl;
  }

  public void setRequestTokenUrl(String requestTokenUrl) {
    if (requestTokenUrl == null) {
      requestTokenUrl = "";
    }
    this.requestTokenUrl = requestTokenUrl;
  }

  public void setAuthorizeUrl(String authorizeUrl) {
    if (authorizeUrl == null) {
      authorizeUrl = "";
    }
    this.authorizeUrl = authorizeUrl;
  }

  public String getVerifier() {
    return verifier;
  }

  public void setVerifier(String verifier) {
    if (verifier == null) {
      verifier = "";
    }
    this.verifier = verifier;
  }

  public String getVersion() {
    return version;
  }

  /**
   * A null version resets the field to "1.0" rather than clearing it.
   */
  public void setVersion(String version) {
    if (version == null) {
      version = "1.0";
    }
    this.version = version;
  }

  public void setUser(String user) {
    if (user == null) {
      user = "";
    }
    this.user = user;
  }

  public void setPassword(String password) {
    if (password == null) {
      password = "";
    }
    this.password = password;
  }

  public void setScope(String scope) {
    if (scope == null) {
      scope = "";
    }
    this.scope = scope;
  }

  public void setClientId(String clientId) {
    if (clientId == null) {
      clientId = "";
    }
    this.clientId = clientId;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientSecret(String clientSecret) {
    if (clientSecret == null) {
      clientSecret = "";
    }
    this.clientSecret = clientSecret;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setLaunchBrowserCmd(String launchBrowserCmd) {
    if (launchBrowserCmd == null) {
      launchBrowserCmd = "";
    }
    this.launchBrowserCmd = launchBrowserCmd;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl) {
    if (callbackUrl == null) {
      callbackUrl = "";
    }
    this.callbackUrl = callbackUrl;
  }

  /**
   * Chooses the callback URL and the state parameter from the request. When CDataApp is "CloudHub"
   * and the supplied callback differs from the fixed URL, the supplied callback is moved into
   * params under "state" and the fixed URL becomes the callback. For example, a callback of "x"
   * gives state "x" plus the fixed URL. Otherwise the supplied callback is stored through the
   * setter, and any non-empty state value is copied into params.
   */
  public void applyCallbackRequest(ProfileSettings requestParameters) throws HttpException {
    String callbackUrl = ConfigUtil.ifEmpty(requestParameters.getValue("callback_url"), "");
    String state = ConfigUtil.ifEmpty(requestParameters.getValue("state"), "");
    // Both lookups go through ConfigUtil.ifEmpty with an empty fallback, so the checks below
    // compare strings instead of handling missing values.
    if (ConfigUtil.isEqual(requestParameters.getValue("CDataApp"), "CloudHub") && !ConfigUtil.isEqual(callbackUrl, "https://auth.example/oauth/")) {
      if (!ConfigUtil.isNullOrEmpty(callbackUrl)) {
        this.params.put("state", callbackUrl);
      }
      // Assigned directly rather than through setCallbackUrl. The value is a fixed non-null
      // literal.
      this.callbackUrl = "https://auth.example/oauth/";
    } else {
      this.setCallbackUrl(callbackUrl);
      if (!ConfigUtil.isNullOrEmpty(state)) {
        this.params.put("state", state);
      }
    }
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    if (token == null) {
      token = "";
    }
    this.token = token;
  }

  public String getTokenSecret() {
    return tokenSecret;
  }

  public void setTokenSecret(String tokenSecret) {
    if (tokenSecret == null) {
      tokenSecret = "";
    }
    this.tokenSecret = tokenSecret;
  }

  public String getAccessToken() {
    return accessToken;
  }

  /**
   * A null argument leaves the current token unchanged instead of clearing it.
   */
  public void setAccessToken(String accessToken) {
    if (accessToken != null) {
      this.accessToken = accessToken;
    }
  }

  public int getSignMethod() {
    return signMethod;
  }

  /**
   * The name is uppercased before matching, so "hmac-sha256" maps to 3. An empty, null or
   * unrecognized name leaves the previous code in place, which is 0 on a fresh object.
   */
  public void setSignMethod(String signMethod) {
    if (signMethod == null) {
      signMethod = "";
    }
    if (!ConfigUtil.isNullOrEmpty(signMethod)) {
      signMethod = signMethod.toUpperCase();
      if (signMethod.equals("HMAC-SHA1")) {
        this.signMethod = 0;
      } else if (signMethod.equals("HMAC-SHA256")) {
        this.signMethod = 3;
      } else if (signMethod.equals("RSA-SHA1")) {
        this.signMethod = 1;
      } else if (signMethod.equals("PLAINTEXT")) {
        this.signMethod = 2;
      }
    }
  }

  public boolean isLogEnabled() {
    return logEnabled;
  }

  public String getAuthorizationCode() {
    return authorizationCode;
  }

  public String getGrantType() {
    return grantType;
  }

  public void setGrantType(String grantType) {
    if (grantType == null) {
      grantType = "";
    }
    this.grantType = grantType;
  }

  public String getPostData() {
    return postData;
  }

  public void setPostData(String postData) {
    if (postData == null) {
      postData = "";
    }
    this.postData = postData;
  }

  public void setClientAuthMethod(String clientAuthMethod) {
    if (clientAuthMethod == null) {
      clientAuthMethod = "";
    }
    this.clientAuthMethod = clientAuthMethod;
  }

  public void setJwtPayload(String jwtPayload) {
    if (jwtPayload == null) {
      jwtPayload = "";
    }
    this.jwtPayload = jwtPayload;
  }

  public Hashtable getParams() {
    return params;
  }

  /**
   * Stores the caller's map itself. A null argument is replaced with a new empty Hashtable, so
   * getParams never returns null.
   */
  public void setParams(Hashtable params) {
    if (params == null) {
      params = new Hashtable();
    }
    this.params = params;
  }

  public Hashtable getHeaders() {
    return headers;
  }

  public Hashtable getPostDataParams() {
    return postDataParams;
  }

  public void setPostDataParams(Hashtable postDataParams) {
    if (postDataParams == null) {
      postDataParams = new Hashtable();
    }
    this.postDataParams = postDataParams;
  }

  public String getAssertionType() {
    return assertionType;
  }


  public boolean isAuthorized() {
    return isAuthorized;
  }

  public void setHandleCallback(boolean handleCallback) {
    this.handleCallback = handleCallback;
  }

  public boolean isHandleCallback() {
    return handleCallback;
  }

  /**
   * Same rule as the other map setters: null becomes an empty table, and anything else is kept by
   * reference.
   */
  public void setUrlParams(Hashtable urlParams) {
    if (urlParams == null) {
      urlParams = new Hashtable();
    }

    this.urlParams = urlParams;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    if (state == null) {
      state = "";
    }
    this.state = state;
  }

  public boolean getUseJwt() {
    return useJwt;
  }

  public void setUseJwt(boolean useJwt) {
    this.useJwt = useJwt;
  }

  public String getJwtIssuer() {
    return jwtIssuer;
  }

  public void setJwtIssuer(String jwtIssuer) {
    if (jwtIssuer == null) {
      jwtIssuer = "";
    }
    this.jwtIssuer = jwtIssuer;
  }

  public String getJwtSubject() {
    return jwtSubject;
  }

  public void setJwtSubject(String jwtSubject) {
    if (jwtSubject == null) {
      jwtSubject = "";
    }
    this.jwtSubject = jwtSubject;
  }

  public Hashtable getExtraClaimParams() {
    return extraClaimParams;
  }

  public void setExtraClaimParams(Hashtable extraClaimParams) {
    if (extraClaimParams == null) {
      extraClaimParams = new Hashtable();
    }
    this.extraClaimParams = extraClaimParams;
  }

  public Hashtable getExtraHeaderParams() {
    return extraHeaderParams;
  }

  public void setExtraHeaderParams(Hashtable extraHeaderParams) {
    if (extraHeaderParams == null) {
      extraHeaderParams = new Hashtable();
    }
    this.extraHeaderParams = extraHeaderParams;
  }

  public boolean isUseJwtCertStore() {
    return useJwtCertStore;
  }

  public void setUseJwtCertStore(boolean useJwtCertStore) {
    this.useJwtCertStore = useJwtCertStore;
  }

  public String getJwtAudience() {
    return jwtAudience;
  }

  public void setJwtAudience(String jwtAudience) {
    if (jwtAudience == null) {
      jwtAudience = "";
    }
    this.jwtAudience = jwtAudience;
  }

  public String getJwtScope() {
    return jwtScope;
  }

  public void setJwtScope(String jwtScope) {
    if (jwtScope == null) {
      jwtScope = "";
    }
    this.jwtScope = jwtScope;
  }

  public String getJwtSignatureAlgorithm() {
    return jwtSignatureAlgorithm;
  }

  /**
   * Stores the uppercased name, and the alias RSA-SHA256 is rewritten to RS256. For example,
   * "rsa-sha256" becomes "RS256", "hs512" becomes "HS512", and null becomes an empty string.
   */
  public void setJwtSignatureAlgorithm(String jwtSignatureAlgorithm) {
    if (jwtSignatureAlgorithm == null) {
      jwtSignatureAlgorithm = "";
    }
    String signatureAlgorithm = jwtSignatureAlgorithm.toUpperCase();
    if (signatureAlgorithm.equals("RSA-SHA256")) {
      this.jwtSignatureAlgorithm = "RS256";
    } else {
      this.jwtSignatureAlgorithm = signatureAlgorithm;
    }
  }

  public String getJwtSignatureKey() {
    return jwtSignatureKey;
  }

  public void setJwtSignatureKey(String jwtSignatureKey) {
    if (jwtSignatureKey == null) {
      jwtSignatureKey = "";
    }
    this.jwtSignatureKey = jwtSignatureKey;
  }

  public int getJwtValidityTime() {
    return jwtValidityTime;
  }

  public void setJwtValidityTime(int jwtValidityTime) {
    this.jwtValidityTime = jwtValidityTime;
  }

  public long getExpiresAt() {
    return expiresAt;
  }

  public String getJwtCertStore() {
    return jwtCertStore;
  }

  public void setJwtCertStore(String jwtCertStore) {
    if (jwtCertStore == null) {
      jwtCertStore = "";
    }
    this.jwtCertStore = jwtCertStore;
  }

  public int getJwtCertType() {
    return jwtCertType;
  }

  public void setJwtCertType(int jwtCertType) {
    this.jwtCertType = jwtCertType;
  }

  /**
   * Converts a certificate store type name into its numeric code through
   * ConfigUtil.parseCertStoreType. A null name leaves the current type unchanged. A parse result
   * of -1 throws an HttpException naming the rejected value. Any other result is stored.
   */
  public void setJwtCertTypeName(String jwtCertType) throws HttpException {
    int jwtCertTypeInt = ConfigUtil.parseCertStoreType(jwtCertType);
    if (jwtCertType == null) {
      return;
    }
    if (jwtCertTypeInt == -1) {
      throw ErrorFactory.error("The OAuthJWTCertType value '{0}' is invalid.", jwtCertType);
    }
    setJwtCertType(jwtCertTypeInt);
  }

  public String getJwtCertStorePassword() {
    return jwtCertStorePassword;
  }

  public void setJwtCertStorePassword(String jwtCertStorePassword) {
    if (jwtCertStorePassword == null) {
      jwtCertStorePassword = "";
    }
    this.jwtCertStorePassword = jwtCertStorePassword;
  }

  public String getJwtCertSubject() {
    return jwtCertSubject;
  }

  public void setJwtCertSubject(String jwtCertSubject) {
    if (jwtCertSubject == null) {
      jwtCertSubject = "";
    }
    this.jwtCertSubject = jwtCertSubject;
  }

  public String getOtherOptions() {
    return otherOptions;
  }

  /**
   * Unlike the setters above, this and the plain setters that follow store null as given, so their
   * getters can return null when a property is absent.
   */
  public void setOtherOptions(String otherOptions) {
    this.otherOptions = otherOptions;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public int getListenPort() {
    return listenPort;
  }

  public void setListenPort(int listenPort) {
    this.listenPort = listenPort;
  }

  public String getLogFile() {
    return logFile;
  }

  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }

  public String getVerbosity() {
    return verbosity;
  }

  public void setVerbosity(String verbosity) {
    this.verbosity = verbosity;
  }

  public Boolean getHideRequestFromLogFile() {
    return hideRequestFromLogFile;
  }

  public void setHideRequestFromLogFile(Boolean hideRequestFromLogFile) {
    this.hideRequestFromLogFile = hideRequestFromLogFile;
  }

  public int getWebServerTimeout() {
    return webServerTimeout;
  }

  public void setWebServerTimeout(int webServerTimeout) {
    this.webServerTimeout = webServerTimeout;
  }

  public String getSslCert() {
    return sslCert;
  }

  public void setSslCert(String sslCert) {
    this.sslCert = sslCert;
  }

  public String getFirewallServer() {
    return firewallServer;
  }

  public void setFirewallServer(String firewallServer) {
    this.firewallServer = firewallServer;
  }

  public String getFirewallType() {
    return firewallType;
  }

  public void setFirewallType(String firewallType) {
    this.firewallType = firewallType;
  }

  public String getFirewallUser() {
    return firewallUser;
  }

  public void setFirewallUser(String firewallUser) {
    this.firewallUser = firewallUser;
  }

  public String getFirewallPassword() {
    return firewallPassword;
  }

  public void setFirewallPassword(String firewallPassword) {
    this.firewallPassword = firewallPassword;
  }

  public String getFirewallPort() {
    return firewallPort;
  }

  public void setFirewallPort(String firewallPort) {
    this.firewallPort = firewallPort;
  }

  public String getProxyAuto() {
    return proxyAuto;
  }

  public void setProxyAuto(String proxyAuto) {
    this.proxyAuto = proxyAuto;
  }

  public String getProxyAuthScheme() {
    return proxyAuthScheme;
  }

  public void setProxyAuthScheme(String proxyAuthScheme) {
    this.proxyAuthScheme = proxyAuthScheme;
  }

  public String getProxySslType() {
    return proxySslType;
  }

  public void setProxySslType(String proxySslType) {
    this.proxySslType = proxySslType;
  }

  public String getProxyServer() {
    return proxyServer;
  }

  public void setProxyServer(String proxyServer) {
    this.proxyServer = proxyServer;
  }

  public String getProxyUser() {
    return proxyUser;
  }

  public void setProxyUser(String proxyUser) {
    this.proxyUser = proxyUser;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public String getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(String proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getRecordToFile() {
    return recordToFile;
  }

  public void setRecordToFile(String recordToFile) {
    this.recordToFile = recordToFile;
  }

  public Request getOauthToken() {
    return oauthToken;
  }

  public void setOauthToken(Request oauthToken) {
    this.oauthToken = oauthToken;
  }

  public boolean isBrowserEnabled() {
    return browserEnabled;
  }

  public void setBrowserEnabled(boolean browserEnabled) {
    this.browserEnabled = browserEnabled;
  }

  public byte[] getRawResponse() {
    return rawResponse;
  }

  public String getResponseBody() {
    return responseBody;
  }

  public String getResponseHeaders() {
    return responseHeaders;
  }

  public String getResponseCode() {
    return responseCode;
  }

  public String getResponseMessage() {
    return responseMessage;
  }

  public ConnectionConfig getConfig() {
    return config;
  }

  public void setConfig(ConnectionConfig config) {
    this.config = config;
  }


  public void setCdataApp(boolean cdataApp) {
    this.cdataApp = cdataApp;
  }


  public void setExternal(boolean external)  {
    this.external = external;
  }
  public boolean isExternal() {
    return external;
  }


  /**
   * Collects every config entry matching "param:*" and passes them as the params map.
   */
  public static OAuthSettings fromConfig(ConnectionConfig config) throws HttpException {
    Hashtable params = ConfigUtil.selectByPattern(config.getValues(), "param:*");
    return fromConfigAndParams(config, params);
  }

  /**
   * Builds a new settings object, filling fields in the listed order from the config's properties.
   * If setJwtCertTypeName throws partway through, the half-filled object is dropped and the
   * HttpException reaches the caller. The params map is kept by reference, not copied.
   */
  public static OAuthSettings fromConfigAndParams(ConnectionConfig config, Hashtable params) throws HttpException {
    OAuthSettings settings = new OAuthSettings();
    settings.setAccessTokenUrl(config.getProperty("access_token_url"));
    settings.setVerifier(config.getProperty("verifier"));
    settings.setVersion(config.getProperty("version"));
    settings.setUser(config.getProperty("user"));
    settings.setPassword(config.getProperty("password"));
    settings.setScope(config.getProperty("scope"));
    settings.setClientId(config.getProperty("client_id"));
    settings.setClientSecret(config.getProperty("client_secret"));
    settings.setLaunchBrowserCmd(config.getProperty("launch_browser_cmd"));
    // The include_callback_url property defaults to true when ConfigUtil.toBoolean cannot derive a
    // value.
    settings.setHandleCallback(ConfigUtil.toBoolean(config.getProperty("include_callback_url"), true));

    settings.setToken(config.getProperty("token"));
    settings.setTokenSecret(config.getProperty("token_secret"));
    settings.setSignMethod(config.getProperty("sign_method"));
    settings.setGrantType(config.getProperty("grant_type"));
    settings.setPostData(config.getProperty("post_data"));
    settings.setParams(params);
    // The "postdataparam:*" and "urlparam:*" entries are selected the same way as the "param:*"
    // entries in fromConfig.
    settings.setPostDataParams(ConfigUtil.selectByPattern(config.getValues(), "postdataparam:*"));
    settings.setUrlParams(ConfigUtil.selectByPattern(config.getValues(), "urlparam:*"));
    settings.setAuthorizeUrl(config.getProperty("authorize_url"));
    settings.setRequestTokenUrl(config.getProperty("request_token_url"));
    settings.setOtherOptions(config.getProperty("other_options"));
    settings.setRefreshToken(config.getProperty("refresh_token"));
    settings.setLogFile(config.getProperty("logfile"));
    settings.setVerbosity(config.getProperty("verbosity"));
    settings.setHideRequestFromLogFile(ConfigUtil.toBoolean(config.getProperty("hiderequestfromlogfile"), false));
    settings.setUseJwt(ConfigUtil.toBoolean(config.getProperty("oauth_use_jwt"), false));
    settings.setJwtIssuer(config.getProperty("jwt_issuer"));
    settings.setJwtSubject(config.getProperty("jwt_subject"));
    settings.setJwtAudience(config.getProperty("jwt_audience"));
    settings.setJwtScope(config.getProperty("jwt_scope"));
    settings.setJwtSignatureAlgorithm(config.getProperty("jwt_signature_algorithm"));
    settings.setJwtSignatureKey(config.getProperty("jwt_signature_key"));
    // This is the only step in the sequence that can throw for a bad value: an unknown store type
    // name aborts the whole build.
    settings.setJwtCertTypeName(config.getProperty("jwt_cert_store_type"));
    settings.setJwtCertStore(config.getProperty("jwt_cert_store"));
    settings.setUseJwtCertStore(ConfigUtil.toBoolean(config.getProperty("oauth_use_jwt_cert_store"), false));
    settings.setJwtCertStorePassword(config.getProperty("jwt_cert_store_password"));
    settings.setJwtCertSubject(config.getProperty("jwt_cert_subject"));
    // The two numeric properties go through ConfigUtil.parseInt with the same fallbacks as the
    // field defaults, 3600 and 120.
    settings.setJwtValidityTime(ConfigUtil.parseInt(config.getProperty("jwt_validity_time"), 3600));
    settings.setWebServerTimeout(ConfigUtil.parseInt(config.getProperty("webservertimeout"), 120));
    Hashtable extraHeaderParams = new Hashtable();
    // Names and values come from two parallel indexed lists, and the count is taken from the names
    // list. A name repeated at a later index overwrites the earlier entry. Hashtable accepts no
    // null key or value, so each index needs both a name and a value.
    for (int i = 0; i < config.getPropertyCount("jwt_extraHeaderParams"); i++) {
      extraHeaderParams.put(config.getIndexedProperty("jwt_extraHeaderParams", i), config.getIndexedProperty("jwt_extraHeaderParamsValue", i));
    }
    settings.setExtraHeaderParams(extraHeaderParams);

    Hashtable extraClaimParams = new Hashtable();
    // Builds the extra claims from their own pair of indexed lists, under the same rules as the
    // header loop above.
    for (int i = 0; i < config.getPropertyCount("jwt_extraClaimParams"); i++) {
      extraClaimParams.put(config.getIndexedProperty("jwt_extraClaimParams", i), config.getIndexedProperty("jwt_extraClaimParamsValue", i));
    }
    settings.setExtraClaimParams(extraClaimParams);

    settings.setExternal(ConfigUtil.toBoolean(config.getProperty("is_external"), false));
    settings.setSslCert(config.getProperty("SSLCert"));
    settings.setFirewallServer(config.getProperty("firewall_server"));
    settings.setFirewallType(config.getProperty("firewall_type"));
    settings.setFirewallUser(config.getProperty("firewall_user"));
    settings.setFirewallPassword(config.getProperty("firewall_password"));
    settings.setFirewallPort(config.getProperty("firewall_port"));
    settings.setProxyAuto(config.getProperty("proxy_auto"));
    settings.setProxyAuthScheme(config.getProperty("proxy_authscheme"));
    settings.setProxySslType(config.getProperty("proxy_ssltype"));
    settings.setProxyServer(config.getProperty("proxy_server"));
    settings.setProxyUser(config.getProperty("proxy_user"));
    settings.setProxyPassword(config.getProperty("proxy_password"));
    settings.setProxyPort(config.getProperty("proxy_port"));
    settings.setRecordToFile(config.getProperty("recordtofile"));
    settings.setCdataApp(ConfigUtil.toBoolean(config.getProperty("iscdataapp"), false));
    // Keeps the source config so getConfig can return it later.
    settings.setConfig(config);
    return settings;
  }
}
