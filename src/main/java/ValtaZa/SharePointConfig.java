/*
 * Holds the input descriptors, date patterns and field type names for SharePoint connections, and
 * turns a ConnectionConfig into session settings. configureConnection is the entry point: it
 * attaches the config to the session when none is set and copies the pool key. It then calls
 * configureSession, which reads the session's own config to set the site URL, timeout,
 * credentials, auth type and option strings, and finally adds options by session subtype.
 * requireInput and getInputOrDefault treat null and whitespace-only values alike as unset, and
 * logError writes a stack trace only when a log file is configured.
 */
package ValtaZa;

/**
 * Configuration inputs and helpers for SharePoint connections.
 */
public class SharePointConfig {
  public static String PROTOCOL_NAME = "sps";
  /**
   * Logging inputs, appended at the end of ALL_INPUTS.
   */
  public static String LOG_INPUTS = "<input name=logfile      desc='Specifies a file where the request and response XML is logged.'/>"
                   + "<input name=verbosity    desc='An integer describing the level of logging detail to use.'/>";
  public static String CONNECTION_INPUTS = "<input name=siteurl         desc='The URL to use for connecting to the SharePoint server.'"
                 + " required=true source='sharepoint_url' />"
          	   + "<input name=stsurl         desc='The STS URL to use for connecting to the SharePoint server.'"
                 + " source='sharepoint_stsurl' />"
            + "<input name=ssodomain      desc='Office 365 domain for OneLogin'/>"
                 + "<input name=user           desc='The user to use for authenticating to the SharePoint server.'"
                 + " required=false source='sharepoint_user' />"
                + "<input name=password       desc='The password to use for authenticating to the SharePoint server.'"
                 + " required=false source='sharepoint_password' />";
    /**
     * CONNECTION_INPUTS and LOG_INPUTS are declared above this field, so static initialization in
     * textual order has their values ready when this concatenation runs; declared below, they
     * would be spliced in as the text "null".
     */
    public static String ALL_INPUTS = CONNECTION_INPUTS
                      + "<input name=edition        desc='The edition of sharepoint being used. Enter either SharePoint Online or SharePoint OnPremise.'"
                      + " />"

                     + "<input name=cookies        desc='The cookies to use for authenticating to the online SharePoint server.'"
  									  + " />"
                    + "<input name=authscheme\t\t  desc='The scheme to use when authenticating to the SharePoint server.'"
                    + " values='BASIC,DIGEST,FORMS,NONE,NTLM,NEGOTIATE,PROPRIETARY'" 
                    + " default='NTLM'"
                    + " />" 
                      + "<input name=kerberosspn    desc='The Service Principal Name for the Kerberos Domain Controller.' />"
                    + "<input name=usesso         desc='Whether or not to use Single Sign-On to authenticate to SharePoint.' />"
                    + "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>"
                    + "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>"
                    + "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />"
                    + "<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />"
                    + "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />"
                    + "<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />"
                    + "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"
                    + "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />"
                    + "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
                    + "<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />"
                    + "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />"
                    + "<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />"
                    + "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' def='BASIC' />"
                    + "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
                    + "<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
                    + LOG_INPUTS;
	  public static String LIST_INPUTS = "<input name=library      desc='The name of the library on the SharePoint server.' required=true source='sharepoint_library' />";
    /**
     * LIST_NAME_INPUTS and LIST_ID_INPUTS both define the required input list bound to
     * sharepoint_list and differ only in description.
     */
    public static String LIST_NAME_INPUTS = "<input name=list             desc='The name of the list on the SharePoint server.' required=true source='sharepoint_list' />";
    public static String LIST_ID_INPUTS = "<input name=list      desc='The name or ID of the list on the SharePoint server.' required=true source='sharepoint_list' />";

  public static String SITE_PROTOCOL = "spsops";
  /**
   * Patterns in java.text.SimpleDateFormat notation; Z writes the zone offset as +hhmm, and aaa
   * writes the AM/PM marker for the 12-hour h in US_DATE_FORMAT.
   */
  public static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
  public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
  public static String US_DATE_FORMAT = "M/d/yyyy h:mm:ss aaa";

  public static String ITEM_TITLE_FIELD = "_item_title_";
  public static String ITEM_DESC_FIELD = "_item_desc_";
  public static String SUBSITE_SUFFIX = "_subsite";

  /**
   * Field type names, 32 in all.
   */
  public static final String[] FIELD_TYPE_NAMES = {
    "Integer",
    "Text",
    "Note",
    "DateTime",
    "Counter",
    "Choice",
    "Lookup",
    "Boolean",
    "Number",
    "Currency",
    "URL",
    "Computed",
    "Threading",
    "Guid",
    "MultiChoice",
    "GridChoice",
    "Calculated",
    "File",
    "Attachments",
    "User",
    "Recurrence",
    "CrossProjectLink",
    "ModStat",
    "Error",
    "ContentTypeId",
    "PageSeparator",
    "ThreadIndex",
    "WorkflowStatus",
    "AllDayEvent",
    "WorkflowEventType",
    "Geolocation",
    "OutcomeChoice"};

  /**
   * Configure the given session from the given config.
   */
  public static void configureConnection(ConnectionConfig config, SharePointSession session) 
                                            throws HttpException {
    // An existing session config is kept, so configureSession then reads that config, while the
    // pool key and subtype options below still come from the given one.
    if (session.getConfig() == null) {
      session.setConfig(config);
    }
    
    // Use the connection pool key from the config, if one is given
    if (!ConfigUtil.isNullOrWhitespace(config.getProperty("connectionpoolkey"))) {
      session.setConnectionPoolKey(config.getProperty("connectionpoolkey"));     
    }
    
    // Must follow the setConfig step: configureSession reads the config from the session, and with
    // none set its first property lookup would throw NullPointerException.
    configureSession(session);  
		
		// Subtype options are added after configureSession, so they follow any internalconfig
		// options it appended.
		if (session instanceof OnlineSession) {
			session.addOption("DateInUtc=TRUE");			
		} else if (session instanceof EventSyncSession) {
			session.addOption("SynchronizeEvents=false");
			// UseManagedSecurityAPI is always written explicitly: true only when the property
			// converts to true, and false otherwise, including when it is absent.
			if (ConfigUtil.toBoolean(config.getProperty("UseManagedSecurityAPI"), false)) {
				session.addOption("UseManagedSecurityAPI=true");
			} else {
				session.addOption("UseManagedSecurityAPI=false");
			}
		} 
  }

  public static void configureSession(SharePointSession session) throws HttpException {
    Request request = session.getRequest();
    
    // Set the connection pool key, if it wasn't already set
    if (ConfigUtil.isNullOrWhitespace(request.getConnectionPoolKey()) && !ConfigUtil.isNullOrWhitespace(session.getConnectionPoolKey())) {
      // A pool key already on the request wins; the session's key is copied only when the request
      // has none and the session has one.
      request.setConnectionPoolKey(session.getConnectionPoolKey());      
    }
    
    session.setRequest(request);
    ConnectionConfig config = session.getConfig();

    // Throws HttpException when siteurl is null or whitespace, before the URL, timeout or
    // credentials are set.
    requireInput("siteurl", config);
    if (session.isSiteUrlRelative()) {
      // Append the subsite to the site URL
      String url = config.getProperty("siteurl");

      String subSiteDir = config.getProperty(SUBSITE_SUFFIX);
      // Only a relative site URL gets the subsite appended, and the joined result replaces the
      // session's site URL.
      session.setSiteUrl(appendPath(url, subSiteDir));
    }

    // A blank timeout uses "60"; the parsed long is narrowed to int, so values above
    // Integer.MAX_VALUE wrap.
    long timeout = NumberUtil.parseLong(getInputOrDefault("timeout",
        config, "60"));
    session.setTimeout((int) timeout);


    // User and password are copied as given, null included, since both inputs are optional.
    session.setUser(config.getProperty("user"));
    session.setPassword(config.getProperty("password"));

    String ssoDomain = config.getProperty("ssodomain");
    if (!ConfigUtil.isNullOrWhitespace( ssoDomain )) {
      session.addOption("SSODomain=" + ssoDomain);
    }

    String authScheme;
    // The scheme is lowercased so any case matches, and an unset or blank scheme counts as none,
    // which gives auth type 3.
    if (!ConfigUtil.isNullOrWhitespace(config.getProperty("authscheme")))
      authScheme = config.getProperty("authscheme").toLowerCase();
    else
      authScheme = "none";

    // Scheme-to-type mapping: basic 0, digest 1, proprietary 2, none 3, ntlm 4, negotiate 5; forms
    // only adds an option, and an unrecognized scheme does neither, leaving the auth type as it
    // was.
    if (authScheme.equals("basic")) {
      session.setAuthType(0);
    } else if (authScheme.equals("digest")) {
      session.setAuthType(1);
    } else if (authScheme.equals("proprietary")) {
      session.setAuthType(2);
    } else if (authScheme.equals("none")) {
      session.setAuthType(3);
    } else if (authScheme.equals("ntlm")) {
      session.setAuthType(4);
      session.addOption("PreAuthenticate=True");
      session.addOption("RetryErrorCodes=415");
    } else if (authScheme.equals("negotiate")) {
      // Negotiate keeps NTLM as a fallback and adds the Kerberos realm and KDC options only when
      // those inputs are non-blank.
      session.setAuthType(5);
      session.addOption("AllowNTLMFallback=True");
      session.addOption("PreAuthenticate=True");
      session.addOption("RetryErrorCodes=415");
      session.addOption("AutoSetKerberosProps=true");
      String realm = config.getProperty("kerberosrealm");
      if (! ConfigUtil.isNullOrWhitespace(realm)) {
        session.addOption("KerberosRealm=" + realm);
      }
      String kdc = config.getProperty("kerberoskdc");
      if (! ConfigUtil.isNullOrWhitespace(kdc)) {
        session.addOption("KerberosKDC=" + kdc);
      }
    } else if (authScheme.equals("forms")) {
      session.addOption("FormBasedAuth=True");      
    }

    String edition = config.getProperty("edition");
    boolean useSso = ConfigUtil.toBoolean(config.getProperty("usesso"), false);
    // An online edition, matched case-insensitively as sharepointonline or online, overrides the
    // auth type with 7 after the scheme step, but the options the scheme added remain.
    if (!ConfigUtil.isNullOrWhitespace(edition) && (edition.equalsIgnoreCase("sharepointonline") || edition.equalsIgnoreCase("online"))) {
      // SSO options are added here only when the edition is online and usesso is true.
      if (useSso) {
        session.addOption("SPOnlineSSO=true");     
        session.addOption("FollowRedirects=1");
      }
      session.setAuthType(7);
    }

    // Set cookies
    String cookies = config.getProperty("cookies");
    if (!ConfigUtil.isNullOrWhitespace(cookies)) {
      // The "*" cookie is replaced by the value derived from the site URL (currently always empty).
      if (cookies.equals("*")) {
        String url = config.getProperty("siteurl");
        cookies = emptyIfBlank(url);
      }
      // Only the on-premise edition with usesso sends the cookies as httpcookies; every other
      // case, including an unset edition, sends them as SPOnlineSecurityCookies.
      if (ConfigUtil.equalsIgnoreCase(edition, "sharepointonpremise") && useSso) {
        session.addOption("httpcookies=" + cookies);
      }
      else {
        session.addOption("SPOnlineSecurityCookies=" + cookies);
      }
    }

    // Each indexed internalconfig value is passed through as a raw option string, in index order,
    // after all the options above.
    if (config.getPropertyCount("internalconfig") > 0) {
      int count = config.getPropertyCount("internalconfig");
      for (int i = 0; i < count; i ++) {
        session.addOption(config.getIndexedProperty("internalconfig", i));
      }
    }
  }
  
  /**
   * Log the full error information to the log file.
   */
  public static void logError(ConnectionConfig config, Exception ex) {
    try {
      // Logs only when a logfile input is set, at level 3 under the connection's category; any
      // exception while logging, including one from a missing connection object, is swallowed so
      // that reporting an error never throws.
      if (!ConfigUtil.isNullOrWhitespace(config.getProperty("logfile"))) {
        String connectionId = config.getProperty("ConnectionId");
        Context connection = (Context) config.getObject("connection");
        connection.getLog().log(3, 
          LogCategory.DEFAULT.forConnection(connectionId),
          "\r\nError returned:" + ConfigUtil.getStackTrace(ex));
      }
    } catch (Exception ex2) {
      // ignore
    }
  }
    
  private static String emptyIfBlank(String value) {
    return (ConfigUtil.isNullOrWhitespace(value))?"":"";
	}
  
  /**
   * Joins with exactly one slash: "site" and "sub" give "site/sub", and "site/" and "sub" also
   * give "site/sub"; a null or blank path returns url unchanged.
   */
  private static String appendPath(String url, String path) {
    if (!ConfigUtil.isNullOrWhitespace(path)) {
      if (!url.endsWith("/"))
        url += "/" + path;
      else
        url += path;
    }
    return url;
  }

  /**
   * Require the given input to be set.
   */
  public static void requireInput(String inputName, ConnectionConfig config) throws HttpException {
    String value = config.getProperty(inputName);
    // Null and whitespace-only values both count as missing.
    if (ConfigUtil.isNullOrWhitespace(value))
      throw ErrorFactory.error("The input '{0}' must be specified.", inputName);
  }
  
  /**
   * Get the given input from the config, using a default value if it is not set.
   */
  public static String getInputOrDefault(String inputName, ConnectionConfig config, String defaultValue) throws HttpException {
    String value = config.getProperty(inputName);
    // A whitespace-only value is replaced too, so " " yields defaultValue, not " ".
    if (ConfigUtil.isNullOrWhitespace(value))
     value = defaultValue; 
    return value;
  }  

}
