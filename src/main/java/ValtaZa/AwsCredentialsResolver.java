/*
 * Fills a ProfileSettings bag with AWS credentials and request settings taken from connection
 * properties and an optional credentials-file profile, then picks a credential source by auth
 * scheme: an EC2 role or web-identity fetch, a SAML assertion exchange, Cognito, or static keys.
 * Fetched temporary credentials are cached in connProps under _accesskey, _secretkey,
 * _sessiontoken and _expires, and a new fetch only happens once _expires is missing or close to
 * now. applyCredentials is the entry point and the private helpers serve it. shouldAssumeRole and
 * isCredentialsExpired are also public. Unless UseOriginalCredentials is set in props, the cached
 * keys overwrite any keys copied earlier.
 */
package ValtaZa;

import java.net.URISyntaxException;
import java.util.Vector;

public class AwsCredentialsResolver {
	
	/**
	 * Each of these is copied under its own name, with the credentials-file profile taking
	 * precedence over the connection property.
	 */
	private static final String[] SESSION_PROPERTY_NAMES = new String[] {"MfaSerialNumber", "MfaToken", "TemporaryTokenDuration", "AwsExternalId", "AWSWebIdentityToken", "PageSize", "Timeout", "Location", "hidingrequest", "hidingresponse"};
	/**
	 * Each of these is first read from the connection property with an "AWS" prefix, such as
	 * AWSAccessKey, which ignores the profile. Only when that leaves the value empty is the plain
	 * name tried, profile first.
	 */
	private static final String[] BASIC_PROPERTY_NAMES = new String[] {"AccessKey", "SecretKey", "Region", "RoleARN", "PrincipalARN", "UseVirtualHosting"};
  /** Guards the refresh of the cached temporary credentials. */
  private static final Object EC2_LOCK = new Object();

	/**
	 * Wraps the context in ContextProperties and delegates to the ConnectionProperties overload.
	 */
	public static void applyCredentials(ProfileSettings props, Context context) throws ConfigException {
		applyCredentials(props, new ContextProperties(context));
	}

  /**
   * Runs in a fixed order: copy settings, apply scheme overrides, fetch or validate credentials
   * for the chosen scheme, then overlay cached temporary keys. The later steps read values that
   * the earlier steps wrote into props.
   */
  public static void applyCredentials(ProfileSettings props, ConnectionProperties connProps) throws ConfigException {
    String authScheme = connProps.get("authscheme");
    // Null when no credentials file applies. It throws when a file is resolved but has no matching
    // profile, so a bad profile name fails before anything is copied.
    AwsCredentialsFile.Profile profile = getCredentialsProfile(connProps);
    
    for (String propName: BASIC_PROPERTY_NAMES) {
      copySetting(connProps, null, props, "AWS" + propName, propName);
      // Example: when AWSAccessKey is unset but the profile has AccessKey, the profile value is
      // used; otherwise the AccessKey connection property is used.
      if(StringUtil.isEmpty(props.getValue(propName))) {
        copySetting(connProps, profile, props, propName, propName);
      }
    }
    for (String propName: SESSION_PROPERTY_NAMES) {
      copySetting(connProps, profile, props, propName);
    }
    
    // An empty override becomes null, and STSEndpointOverride is then written to props even when
    // it is null.
    String stsEndpointOverride = StringUtil.ifEmpty(connProps.get("STSEndpointOverride"), null);
    if (stsEndpointOverride != null) {
      stsEndpointOverride = withScheme(stsEndpointOverride, "https://");
    }
    props.setValue("STSEndpointOverride", stsEndpointOverride);
    
    // This runs before useWebIdentityCredentials is computed, so Keycloak always enters the
    // EC2/web-identity branch below and the OAuth access token becomes the web identity token.
    if (StringUtil.equalsIgnoreCase(authScheme, "Keycloak")) {
      props.setValue("UseWebIdentityCredentials", "true");
      copySetting(connProps, null, props, "oauthaccesstoken", "AWSWebIdentityToken");
    }
    
    if (!StringUtil.isEmpty(connProps.get("_role_session_name"))) {
      props.setValue("_role_session_name", connProps.get("_role_session_name"));
    }
    
    // Error rule for expired tokens in JSON responses.
    StringUtil.addErrorRules(props, new String[] {}, new String[] {}, new String[]{"/json/__type"}, new String[]{"ExpiredTokenException"}, "CONTAINS");

    SamlProvider samlType = SamlHelper.getProvider(connProps);
    // Read from props, not connProps, and none of the copy lists include it, so only a value
    // already in props counts.
    boolean useOriginalCredentials = StringUtil.toBoolean(props.getValue("UseOriginalCredentials"), false);
    // A UseEC2Roles value in the profile overrides the connection property.
    boolean useEC2Credentials = StringUtil.equalsIgnoreCase(authScheme, "AwsEC2Roles") || getBooleanSetting(connProps, profile, "UseEC2Roles", false);
    boolean useWebIdentityCredentials = StringUtil.equalsIgnoreCase(authScheme, "AwsWebIdentity") || 
        StringUtil.toBoolean(props.getValue("UseWebIdentityCredentials"), false);
  
    if (useEC2Credentials || useWebIdentityCredentials) {
      // Here role assumption only counts when a session token is already cached. In that case the
      // cached token is kept and no fetch happens, unless original credentials are requested.
      boolean shouldAssumeRole = shouldAssumeRole(connProps) && !StringUtil.isEmpty(connProps.get("_sessiontoken"));
      if (useOriginalCredentials || !shouldAssumeRole) {
        props.setValue("Ec2Credentials", "true");
        // When both flags are set, the EC2 role provider wins over web identity.
        TemporaryCredentialsProvider ec2Creds = useEC2Credentials ? new Ec2RoleCredentialsProvider() : new WebIdentityCredentialsProvider();
        fetchEc2Credentials(connProps, props, ec2Creds);
      }
    } else if (samlType == SamlProvider.OKTA ||
              samlType == SamlProvider.ADFS ||
              samlType == SamlProvider.AZURE_AD ||
              samlType == SamlProvider.PING_FEDERATE) {
      if (!StringUtil.isEmpty(getSetting(connProps, profile, "TemporaryTokenDuration"))) {
        props.setValue("Duration", getSetting(connProps, profile, "TemporaryTokenDuration"));
      }
      props.setValue("TemporaryCredentials", "true");
      resolveSamlCredentials(connProps, props);
    } else if (StringUtil.equalsIgnoreCase(authScheme, "AwsCognitoBasic") || StringUtil.equalsIgnoreCase(authScheme, "AwsCognitoSrp")) {
      // Only refreshes the cached _accesskey, _secretkey and _sessiontoken. The final block of
      // this method copies them into props.
      resolveCognitoCredentials(connProps);
    } else if (StringUtil.equalsIgnoreCase(authScheme, "AwsDataZoneIDC") || StringUtil.equalsIgnoreCase(authScheme, "EKSPodIdentity")) {
      // Credentials for these schemes are not resolved here.
    } else {
      // IAM Roles Anywhere is the only scheme here that may go on without an access key and secret
      // key.
      boolean useIAMRolesAnywhereCreds = StringUtil.equalsIgnoreCase(authScheme, "AwsIAMRolesAnywhere");
      // Falls back to the generic user and password properties. For example, with no AccessKey
      // anywhere and user set to "k", AccessKey becomes "k".
      if (StringUtil.isEmpty(props.getValue("AccessKey")) && !StringUtil.isEmpty(connProps.get("user"))) {
        props.setValue("AccessKey", connProps.get("user"));
      } else if (StringUtil.isEmpty(props.getValue("AccessKey")) && !useIAMRolesAnywhereCreds) {
        throw ErrorFactory.error("An Access Key must be specified.");
      }
      
      if (StringUtil.isEmpty(props.getValue("SecretKey")) && !StringUtil.isEmpty(connProps.get("password"))) {
        props.setValue("SecretKey", connProps.get("password"));
      } else if (StringUtil.isEmpty(props.getValue("SecretKey")) && !useIAMRolesAnywhereCreds) {
        throw ErrorFactory.error("A Secret Key must be specified.");
      }
      
      // SecurityToken takes precedence over AwsSessionToken. Either one marks the credentials as
      // temporary.
      if (!StringUtil.isEmpty(getSetting(connProps, profile, "SecurityToken"))) {
        props.setValue("SecurityToken", getSetting(connProps, profile, "SecurityToken"));
        props.setValue("TemporaryCredentials", "true");
      } else if (!StringUtil.isEmpty(connProps.get("AwsSessionToken"))) {
        props.setValue("SecurityToken", getSetting(connProps, profile, "AwsSessionToken"));
        props.setValue("TemporaryCredentials", "true");
      }
      // The source name MfaSerialNumber is stored under the shorter key MfaSerial.
      if (!StringUtil.isEmpty(getSetting(connProps, profile, "MfaSerialNumber"))) {
        props.setValue("MfaSerial", getSetting(connProps, profile, "MfaSerialNumber"));
      }
      if (!StringUtil.isEmpty(getSetting(connProps, profile, "MfaToken"))) {
        props.setValue("MfaToken", getSetting(connProps, profile, "MfaToken"));
      }
      
      if (!StringUtil.isEmpty(getSetting(connProps, profile, "TemporaryTokenDuration"))) {
        props.setValue("Duration", getSetting(connProps, profile, "TemporaryTokenDuration"));
      }
    }

    if (!StringUtil.isEmpty(connProps.get("ServerSideEncryption"))) {
      props.setValue("ServerSideEncryption", connProps.get("ServerSideEncryption"));
    }
    
    // Cached temporary credentials replace whatever keys the branches above set, one field at a
    // time, and only for fields that are non-empty.
    if (!useOriginalCredentials) {
    	if(!StringUtil.isEmpty(connProps.get("_accesskey"))) {
		    props.setValue("AccessKey", connProps.get("_accesskey"));
    	}
	    if(!StringUtil.isEmpty(connProps.get("_secretkey"))) {
		    props.setValue("SecretKey", connProps.get("_secretkey"));
	    }
	    if (!StringUtil.isEmpty(connProps.get("_sessiontoken"))) {
	      props.setValue("SecurityToken", connProps.get("_sessiontoken"));
	    } 
  	}  
  }
  
  /**
   * Resolves the credentials file path and returns the selected profile, or null when no file
   * applies. The home-directory default is used only when the auth scheme is AWSCredentialsFile
   * and no explicit path was given.
   */
  public static AwsCredentialsFile.Profile getCredentialsProfile(ConnectionProperties connProps) throws ConfigException {
    String awsFile = connProps.get("AWSCredentialsFile");
    String authScheme = connProps.get("authscheme");
    if (StringUtil.isEmpty(awsFile) && StringUtil.equalsIgnoreCase(authScheme, "AWSCredentialsFile")) {
    	awsFile = StringUtil.getSystemProperty("user.home", null);
      if (!StringUtil.isEmpty(awsFile)) {
        // The separator is chosen by whether the home path contains "/". For example, "/home/x"
        // gives "/home/x/.aws/credentials" and "C:\Users\x" gives "C:\Users\x\.aws\credentials".
        if (awsFile.indexOf("/") > -1) {
        	awsFile += ((awsFile.endsWith("/") ? "" : "/") + ".aws/credentials");
        } else {
        	awsFile += ((awsFile.endsWith("\\") ? "" : "\\") + ".aws\\credentials");	
        }
      }
    }
    if (!StringUtil.isEmpty(awsFile)) {
      // With no profile name given, the "default" profile is read.
      String awsProfile = StringUtil.ifEmpty(connProps.get("AWSCredentialsFileProfile"), "default");
      AwsCredentialsFile awsCredsFile = new AwsCredentialsFile(awsFile);
      if (awsCredsFile.getProfiles().containsKey(awsProfile)) {
        return (AwsCredentialsFile.Profile) awsCredsFile.getProfiles().get(awsProfile); 
      }
      throw ErrorFactory.wrap(new RequestBuilder("Couldn't find any configurations for profile [" + awsProfile + "]."));
    }
    return null;
  }
  
  /**
   * A profile value wins whenever it is non-null, even if it is empty. copySetting instead skips
   * empty profile values.
   */
  private static String getSetting(ConnectionProperties connProps, AwsCredentialsFile.Profile profile, String propName) {
    if (profile != null && profile.get(propName) != null) {
      return profile.get(propName);
    } 
    return connProps.get(propName);
  }
  
  private static boolean getBooleanSetting(ConnectionProperties connProps, AwsCredentialsFile.Profile profile, String propName, boolean defaultValue) throws ConfigException {
    if (profile != null && profile.get(propName) != null) {
      return StringUtil.toBoolean(profile.get(propName), defaultValue);
    }
    return connProps.getBoolean(propName, defaultValue);
  }
  
  private static void copySetting(ConnectionProperties connProps, AwsCredentialsFile.Profile profile, ProfileSettings props, String propName) throws ConfigException {
    copySetting(connProps, profile, props, propName, propName);
  }

  /**
   * Writes targetPropName only when a non-empty source value exists, so an existing value in props
   * is left alone otherwise.
   */
  private static void copySetting(ConnectionProperties connProps, AwsCredentialsFile.Profile profile, ProfileSettings props, String sourcePropName, String targetPropName) throws ConfigException {
    if (profile != null && !StringUtil.isEmpty(profile.get(sourcePropName))) {
      props.setValue(targetPropName, profile.get(sourcePropName));
    } else if (!StringUtil.isEmpty(connProps.get(sourcePropName))) {
      props.setValue(targetPropName, connProps.get(sourcePropName));
    }
  }

	/**
	 * Refreshes the cached credentials under EC2_LOCK only when they are expired. It then always
	 * copies the cache into props, so callers get credentials whether or not a fetch happened.
	 */
	private static void fetchEc2Credentials(ConnectionProperties connProps,
			ProfileSettings props, TemporaryCredentialsProvider ec2Creds) throws ConfigException {
    // Checking before the lock lets callers with fresh credentials skip waiting on it.
    if (isCredentialsExpired(connProps)) {
      synchronized (EC2_LOCK) {
        //Must reexamine credentials expiration in synchronized block.
        //This is because while waiting for lock, another thread may already
        //update new credentials.
        if (isCredentialsExpired(connProps)) {
          // Keep-alive is turned off for the fetch. It is restored only if it had a non-empty
          // value before, so an unset value is left as "false".
          String oldHttpKeepAlive = props.getValue("usehttpkeepalive");
          props.setValue("usehttpkeepalive", "false");
          ec2Creds.fetch((Context) connProps.getContext(), props);
          if (!StringUtil.isEmpty(oldHttpKeepAlive)) {
            props.setValue("usehttpkeepalive", oldHttpKeepAlive);
          }
          // The session token alone decides success; the access and secret keys are not checked.
          if (StringUtil.isEmpty(ec2Creds.getSessionToken())) {
            throw ErrorFactory.error("Unable to get Amazon EC2 credentials. Please make sure a Role is configured.");
          }
          connProps.set("_accesskey", ec2Creds.getAccessKey());
          connProps.set("_secretkey", ec2Creds.getSecretKey());
          connProps.set("_sessiontoken", ec2Creds.getSessionToken());
          // Stored as the provider returns it. isCredentialsExpired later parses it with an
          // ISO-style pattern that includes a zone offset.
          connProps.set("_expires", ec2Creds.getExpiration());
        }
      }
			
		}
		props.setValue("AccessKey", connProps.get("_accesskey"));
		props.setValue("SecretKey", connProps.get("_secretkey"));
    props.setValue("SecurityToken", connProps.get("_sessiontoken"));
	}

	/**
	 * Rules are checked in order and the first match wins. Okta/ADFS schemes and any SAML provider
	 * return false. DataZone IDC and EKS pod identity return true. Root keys, or web identity with
	 * a token, return false even when a role ARN exists. MFA serial plus token returns true.
	 * Otherwise the result is whether a role ARN is set.
	 */
	public static boolean shouldAssumeRole(ConnectionProperties connProps) {
		// The scheme is lowercased and defaults to empty, so an unset scheme matches none of the
		// named cases.
		String authScheme = StringUtil.ifEmpty(connProps.get("authscheme"), "").toLowerCase();
		if(StringUtil.inArray(new String[]{"awsokta","awsadfs"}, authScheme, true)) {
			return false;
		}
		if(StringUtil.equalsIgnoreCase("AwsDataZoneIDC", authScheme)) {
			return true;
		}
		if(StringUtil.equalsIgnoreCase("EKSPodIdentity", authScheme)) {
			return true;
		}
		// A failure to resolve the SAML provider or the profile is ignored here. It is treated as
		// no provider or no profile, so this method never throws.
		try {
			if(SamlHelper.getProvider(connProps) != SamlProvider.NONE) {
				return false;
			}
		} catch (ConfigException e) {}
		AwsCredentialsFile.Profile profile = null;
		try {
			profile = getCredentialsProfile(connProps);
		} catch (ConfigException e) {}
		// AWSRoleARN is looked up profile first; if that is empty, the plain RoleARN connection
		// property is used.
		boolean hasRoleARN = !StringUtil.isEmpty(StringUtil.ifEmpty(getSetting(connProps, profile, "AWSRoleARN"), connProps.get("RoleARN")));
		if (hasRoleARN) {
			if(StringUtil.equalsIgnoreCase("awsrootkeys", authScheme)) {
				return false;
			}
			if(StringUtil.equalsIgnoreCase("AwsWebIdentity", authScheme) && !StringUtil.isEmpty(connProps.get("AWSWebIdentityToken"))) {
				return false;
			}
		} else if(StringUtil.equalsIgnoreCase("TemporaryCredentials", authScheme)) {
			return false;
		}
		// Example: no role ARN, with both MfaSerialNumber and MfaToken set, gives true; if either
		// one is empty, the result is false.
		if(!StringUtil.isEmpty(connProps.get("MfaSerialNumber")) && !StringUtil.isEmpty(connProps.get("MfaToken"))) {
			return true;
		}					
		return hasRoleARN;
	}

  /**
   * Leaves a URL that already has a scheme unchanged; otherwise it prepends the given scheme,
   * adding "://" if the scheme lacks it. A URI syntax error is rethrown wrapped as a
   * ConfigException.
   */
  private static String withScheme(String urlOverride, String stsEndpointScheme) throws ConfigException {
    try {
      if (!StringUtil.isEmpty(new UrlCodec(urlOverride).getScheme())) {
        return urlOverride; // explicit protocol set
      }
      if (!StringUtil.endsWith(stsEndpointScheme, "://", false)) {
        return new UrlCodec(stsEndpointScheme + "://" + urlOverride).toUrlString();
      }
      return new UrlCodec(stsEndpointScheme + urlOverride).toUrlString();
    } catch (URISyntaxException ex) {
      throw ErrorFactory.wrap((Throwable)ex);
    }
  }
  
  /**
   * Only when the cache has expired does this get a SAML assertion from the configured provider,
   * fill in role and principal ARNs from it if needed, and exchange it for temporary credentials.
   * It always copies the cached credentials into props at the end.
   */
  private static void resolveSamlCredentials(ConnectionProperties connProps, ProfileSettings props) throws ConfigException {
		boolean isCredentialsExpired = isCredentialsExpired(connProps);
    RequestTransport transport = connProps.getContext().getLog(); 
    if (isCredentialsExpired) {
			// Must run before the provider is read again and before any authenticator is built,
			// because it prepares props for the exchange.
			SamlHelper.configure(connProps, props);
			SamlProvider samlType = SamlHelper.getProvider(connProps);
			String samlResponse = null;
			if (samlType == SamlProvider.OKTA) {
				samlResponse = new OktaAuthenticator(connProps).authenticate(null);
			} else if (samlType == SamlProvider.ADFS) {
				samlResponse = new AdfsAuthenticator(connProps, "urn:amazon:webservices").authenticate(null);
			} else if (samlType == SamlProvider.AZURE_AD) {
				AuthHelper.addOAuthCredentials(connProps.getContext(), props, null, null);
				// For AZURE_AD the assertion comes from the OAuth step's Token value, falling back
				// to OAuthAccessToken.
				samlResponse = StringUtil.ifEmpty(props.getValue("Token"), props.getValue("OAuthAccessToken"));
      } else if (samlType == SamlProvider.PING_FEDERATE) {
        PingFederateAuthenticator pingProvider = new PingFederateAuthenticator(connProps, connProps.get("SSOExchangeUrl"));
        samlResponse = pingProvider.authenticate(null);
      }
      if (StringUtil.isEmpty(samlResponse)) {
        throw ErrorFactory.error("Unable to retrieve the SAML response from the {0} identity provider.", new Object[] { SamlHelper.getDisplayName(samlType) });
      }
      props.setValue("SamlAssertion", samlResponse);

      if (StringUtil.isEmpty(props.getValue("RoleARN")) || StringUtil.isEmpty(props.getValue("PrincipalARN"))) {
        if (transport != null) {
          transport.log(5, LogCategory.DEFAULT, "The AWSPrincipalARN or AWSRoleARN connection property is empty. Trying to extract them from the SAML response.");
        }
        // The assertion is base64 encoded, so it is decoded before XML parsing.
        Vector<String[]> arns = parseRoleArns(StringUtil.decodeBase64(samlResponse));

        // Exactly one usable pair is required. Zero pairs also reaches this throw.
        if (arns.size() != 1) {
          if (transport != null) {
            transport.log(5, LogCategory.DEFAULT, "Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.");
          }
          throw ErrorFactory.wrap(new RequestBuilder("Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually."));
        }
        // parseRoleArns always orders each pair as role first, provider second.
        props.setValue("RoleARN", (arns.get(0))[0]);
        props.setValue("PrincipalARN", (arns.get(0))[1]);
      }

      TemporaryCredentialsProvider assumeRoleProvider;
      if (connProps.getBoolean("UseLakeFormation", false)) {
        assumeRoleProvider = new LakeFormationCredentialsProvider();
      } else {
        assumeRoleProvider = new SamlRoleCredentialsProvider();
      }

			assumeRoleProvider.fetch((Context) connProps.getContext(), props);

			if (StringUtil.isEmpty(assumeRoleProvider.getSessionToken())) {
				throw ErrorFactory.error("Unable to retrieve temporary credentials with Role: [{0}].", new Object[] { props.getValue("RoleARN") });
			}

			connProps.set("_accesskey", assumeRoleProvider.getAccessKey());
			connProps.set("_secretkey", assumeRoleProvider.getSecretKey());
			connProps.set("_sessiontoken", assumeRoleProvider.getSessionToken());
			connProps.set("_expires", assumeRoleProvider.getExpiration());
		}
		props.setValue("AccessKey", connProps.get("_accesskey"));
		props.setValue("SecretKey", connProps.get("_secretkey"));
		props.setValue("SecurityToken", connProps.get("_sessiontoken"));
	}

	/**
	 * Expiry is parsed as an ISO-style timestamp with a zone offset. Cognito uses the "UNIX"
	 * pattern instead.
	 */
	public static boolean isCredentialsExpired(ConnectionProperties connProps) throws ConfigException {
		return isExpiredAt(connProps, "yyyy-MM-dd'T'HH:mm:ssX");
	}

	private static boolean isExpiredAt(ConnectionProperties connProps, String pattern) throws ConfigException {
		// A missing expiry counts as expired, so the first call in a connection always fetches.
		if(StringUtil.isEmpty(connProps.get("_expires"))) {
			return true;
		}
		DateValue expires = DateValue.parse(connProps.get("_expires"), pattern);
		DateValue utcNow = DateValue.now();
		// True when less than 120 DateValue time units remain, which includes expiry times already
		// in the past (a negative difference).
		return (expires.getTime() - utcNow.getTime()) < 120;
	}
	
  /**
   * Finds the first AttributeStatement child whose Name attribute equals the SAML Role attribute,
   * then returns each of its values that splits into a role ARN and a saml-provider ARN. Values
   * matching neither order are skipped; a value without exactly two comma parts throws.
   */
  private static Vector<String[]> parseRoleArns(String samlAssertion) throws ConfigException {
    Vector<String[]> arns = new Vector<String[]>();
    XmlNavigator reader = new XmlNavigator(null);
    reader.load(samlAssertion);

    String root = null;
    // Both the samlp and saml2p namespace prefixes are accepted; the first root path present is
    // used.
    for (String v: new String[] {"/samlp:Response", "/saml2p:Response"}) {
      if (reader.hasPath(v)) {
        root = v;
        break;
      }
    }
    if (StringUtil.isEmpty(root)) { 
      throw ErrorFactory.wrap(new RequestBuilder("Getting Arn is failed. The XPath is not found."));
    }
    reader.select(root + "/Assertion/AttributeStatement");

    int statementCount = reader.getChildCount(); 
    int AttrRoleIndex = 0;
    boolean isAttrFound = false;
    for (AttrRoleIndex = 0; AttrRoleIndex < statementCount; AttrRoleIndex++) {
      // Child selectors are 1-based, so loop index 0 selects "[1]".
      reader.select(root + "/Assertion/AttributeStatement/[" + (AttrRoleIndex + 1) + "]");
      int attrCount = reader.getAttributeCount();
      for (int i=0; i<attrCount; i++) {
        if (StringUtil.equalsIgnoreCase("Name", reader.getAttributeName(i))) {
          String nameValue = reader.getAttributeValue(i);
          if (StringUtil.equalsIgnoreCase("https://aws.amazon.com/SAML/Attributes/Role", nameValue)) { 
            isAttrFound = true;
            break;
          }
        }
      }
      if (isAttrFound) {
        break;
      }
    }

    if(!isAttrFound) {
      throw ErrorFactory.wrap(new RequestBuilder("Getting Arn failed. The Arn Attribute was not found."));
    }

    // AttrRoleIndex keeps the value it had at the break, so this selects the matching statement
    // again.
    reader.select(root + "/Assertion/AttributeStatement/[" + (AttrRoleIndex+1) + "]");
    int arnCount = reader.getChildCount(); 
    for (int i=0; i<arnCount; i++) {
      reader.select(root + "/Assertion/AttributeStatement/[" + (AttrRoleIndex+1) + "]/[" + (i+1) + "]");
      String arn = reader.getText(); 
      String arnValues[] = StringUtil.split(arn, false, ',');
      if (arnValues == null || arnValues.length != 2) {
        throw ErrorFactory.wrap(new RequestBuilder("Getting Arn failed. The Arn format is incorrect. " + "arns:" + arn));
      }

      String[] arnPair = null;
      // Example: "x:saml-provider/p,x:role/r" goes to the swapped branch and becomes {"x:role/r",
      // "x:saml-provider/p"}.
      if (arnValues[0].contains(":role") && arnValues[1].contains(":saml-provider")) {
        arnPair = arnValues;
      } else if (arnValues[1].contains(":role") && arnValues[0].contains(":saml-provider")) {
        arnPair = new String[] {arnValues[1], arnValues[0]};
      }

      if(arnPair != null) {
        arns.add(arnPair);
      }
    }

    return arns;
  }

  /**
   * Same double-checked refresh under EC2_LOCK as the EC2 path, but expiry is parsed with the
   * "UNIX" pattern. Props are not touched here.
   */
  private static void resolveCognitoCredentials(ConnectionProperties connProps) throws ConfigException {
    if (isExpiredAt(connProps, "UNIX")) {
      synchronized (EC2_LOCK) {
        //Must reexamine credentials expiration in synchronized block.
        //This is because while waiting for lock, another thread may already
        //update new credentials.
        if (isExpiredAt(connProps, "UNIX")) {
          CognitoCredentialsProvider cognitoCreds = new CognitoCredentialsProvider(connProps);
          cognitoCreds.fetch();

          if(StringUtil.isEmpty(cognitoCreds.getSessionToken())) {
            throw ErrorFactory.error("Unable to retrieve the temporary AWS credentials from AWS Cognito.");
          }

          connProps.set("_accesskey", cognitoCreds.getAccessKey());
          connProps.set("_secretkey", cognitoCreds.getSecretKey());
          connProps.set("_sessiontoken", cognitoCreds.getSessionToken());
          connProps.set("_expires", cognitoCreds.getExpiration());
        }
      }
    }
  }

}
