/*
 * Prepares OAuth settings on a ProfileSettings object from a Config before authorization. It
 * parses the config into the properties and registers an embedded client pair, setting a callback
 * flag unless the caller supplied a client outside the built-in app. It then copies selected
 * config inputs only into properties that are still empty, fills in default authorize and token
 * endpoints, and maps the two JSON-based JWT certificate store types to a blob type with matching
 * flags.
 */
package ValtaZa;

public class BoxOAuthConfigurer {
  public static void configure(Config cfg, ProfileSettings props) throws ConfigException {
    ConfigParser.parse(props, cfg);
    String specifiedClientId = cfg.getValue("OAuthClientId");
    String specifiedClientSecret = cfg.getValue("OAuthClientSecret");
    // True unless both the id and the secret are empty, so a lone id counts as a specified client.
    boolean hasSpecifiedClient = !(ConfigUtil.isNullOrEmpty(specifiedClientId) && ConfigUtil.isNullOrEmpty(specifiedClientSecret));

    // Only a user-supplied client outside the built-in app skips the callback flag.
    boolean useOldCallback = !ConfigUtil.toBoolean(props.getValue("IsCDataApp"), false);
    // With the app flag absent and an id given, the callback flag is left alone; with the app flag
    // "true", the flag is set whatever client was given.
    useOldCallback = useOldCallback && hasSpecifiedClient;
    if (useOldCallback) {
      // Both branches register the same pair of values and differ only in the callback flag set in
      // the else branch.
      AuthHelper.addOAuthCredentials(cfg, props, "xdol1Vzso7q6jzuict4DxoAX6dc9nnDf2LYBuTPX879wRQdIsQ0B5rjxp3oIdlkE",
          "X2bkWikquTj/ABN3NUess1dixmyWVy9Wn6NtBtP43SmqMRfVsG9X5tunq0uPofjU");
    } else {
      props.setValue("UseCDataCallback", "true");
      AuthHelper.addOAuthCredentials(cfg, props, "xdol1Vzso7q6jzuict4DxoAX6dc9nnDf2LYBuTPX879wRQdIsQ0B5rjxp3oIdlkE",
          "X2bkWikquTj/ABN3NUess1dixmyWVy9Wn6NtBtP43SmqMRfVsG9X5tunq0uPofjU");
    }

    String[] oauthProps = new String[] {
        "OAuthAccessToken", "OAuthJWTSubjectType", "OAuthJWTPublicKeyId", "IncludeCustomFields", "ExposeCollectionViews", "ImpersonateUserMode"
    };
    for (String oauthProp : oauthProps) {
      // Add the access token and JWT inputs to properties if they are otherwise not in the properties.
      boolean propSet = !ConfigUtil.isNullOrEmpty(props.getValue(oauthProp));
      String inputProp = cfg.getValue(oauthProp);
      boolean inputSet = !ConfigUtil.isNullOrEmpty(inputProp);
      if (!propSet && inputSet)
        if (ConfigUtil.equalsIgnoreCase(oauthProp, "OAuthAccessToken")) {
          props.setValue("accesstoken", inputProp);
        } else {
          props.setValue(oauthProp, inputProp);
        }
    }

    // Set the OAuth URLs.
    props.setValue("authorize_url", ConfigUtil.ifEmpty(props.getValue("authorize_url"), "https://app.box.com/api/oauth2/authorize"));
    // Both endpoint properties keep any value already set; the defaults apply only when the
    // existing value is empty.
    props.setValue("access_token_url", ConfigUtil.ifEmpty(props.getValue("access_token_url"), "https://app.box.com/api/oauth2/token"));

    String jwtCertStoreType = props.getValue("jwt_cert_store_type");
    // The two JSON variants both become PEMKEY_BLOB with is_jwt_json set and differ only in
    // is_blob; any other store type is left unchanged.
    if (ConfigUtil.equalsIgnoreCase(jwtCertStoreType, "BOXJSON")) {
      props.setValue("jwt_cert_store_type", "PEMKEY_BLOB");
      props.setValue("is_jwt_json", "true");
      props.setValue("is_blob", "false");
    } else if (ConfigUtil.equalsIgnoreCase(jwtCertStoreType, "BOXJSONBLOB")) {
      props.setValue("jwt_cert_store_type", "PEMKEY_BLOB");
      props.setValue("is_jwt_json", "true");
      props.setValue("is_blob", "true");
    }
  }
}
