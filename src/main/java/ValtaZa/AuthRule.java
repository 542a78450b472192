/*
 * Decides whether the current request may proceed, using user, role, fixed-token and HTTP-method
 * rules. Those rules come from a script element's attributes or from the second constructor.
 * authorize applies the method filter first and then the local user, role and token lists. Only if
 * those fail does it run the configured authentication and authorization scripts through an
 * RssOperations connection, keeping their two result values. When the element has children,
 * execute runs them after authorize succeeds and otherwise runs a ChildRule attached through
 * addChild. A child-less rule that fails with a live request sends a WWW-Authenticate header and a
 * 401 or 403 status.
 */
package ValtaZa;

import java.util.Enumeration;
import java.util.Vector;

public class AuthRule implements Restrictable, Validator {
  /**
   * Accepts the element under any of these four tag spellings. The resolved name is kept as
   * scriptName and reported as the source of every validation error raised here.
   */
  static final ElementName restrictAttribute = new ElementName("restrict", "rsb:restrict", "api:restrict", "arc:restrict");
  private String scriptName = null;

  public boolean visible = true;
  /**
   * Set to 1 when the element has child nodes, which makes execute run those children. A value of
   * 0 marks a rule that must sit directly in the script body.
   */
  public int scope = 0;
  private Node source;
  /**
   * ChildRule taken over by addChild. When authorize fails on a rule with children, execute runs
   * this instead of the children.
   */
  private Validator delegate;
  private ValueTemplate roleRule = null;
  private ValueTemplate userRule = null;
  private ValueTemplate authTokenRule = null;
  private ValueTemplate authSchemeRule = null;
  private ValueTemplate methodRule = null;
  /**
   * Overwritten by every authorization or authentication script run that returns at least one row,
   * so these hold the values from the last such run.
   */
  private String resultValue1 = "";
  private String resultValue2 = "";
  /**
   * Starts as the script document's path. After any API path prefix is removed, it is sent to the
   * authorization scripts as RESOURCE_PATH.
   */
  private String baseUrl = null;

  public AuthRule(Node scriptElement) throws ValidationException {
    source = scriptElement;
    scriptName = restrictAttribute.resolveName(scriptElement);
    baseUrl = source.document.path;
    delegate = null;

    Vector children = source.getChildren();
    if (children != null && children.size() > 0) {
      scope = 1;
    }

    // A child-less rule is only valid when its parent's content is an ElementBody, so nesting one
    // inside another element fails validation here.
    if (scope == 0) {
      Assert.assertValid(scriptElement.getParent());
      if (!(scriptElement.getParent().content instanceof ElementBody)) {
        throw new ValidationException(getScriptName(),
            getScriptName() + " can only appear at the top of the script.", scriptElement);
      }
    }

    int j = 0;
    Enumeration en = scriptElement.attributes.elements();
    while (en.hasMoreElements()) {
      Attribute a = (Attribute) en.nextElement();
      String attrName = a.getName();
      String attrValue = a.getValue();

      // Any attribute whose name begins with "user" sets the user rule, in any letter case. The
      // other names must match exactly, ignoring case, and any unrecognised name aborts
      // construction.
      if (attrName.toLowerCase().startsWith("user")) {
        userRule = new ValueTemplate(attrValue, source);
      } else if (attrName.equalsIgnoreCase("role")) {
        roleRule = new ValueTemplate(attrValue, source);
      } else if (attrName.equalsIgnoreCase("authtoken")) {
        authTokenRule = new ValueTemplate(attrValue, source);
      } else if (attrName.equalsIgnoreCase("visibility")) {
        // Only the value "local" hides the rule, in any case; every other value leaves it visible.
        visible = !attrValue.equalsIgnoreCase("local");
      } else if (attrName.equalsIgnoreCase("authscheme")) {
        authSchemeRule = new ValueTemplate(attrValue, source);
      } else if (attrName.equalsIgnoreCase("method")) {
        methodRule = new ValueTemplate(attrValue, source);
      } else {
        throw new ValidationException(getScriptName(), "Unknown attribute " + attrName + ".", scriptElement);
      }

      j++;
    }
  }

  /**
   * Builds a rule without a script element. A user or role argument that PathResolver.isEmpty
   * treats as empty leaves that rule null. Because source stays null and scope stays 0, execute
   * does nothing for such a rule.
   */
  public AuthRule(String user, String role, String absoluteUrlPath) throws ValidationException {
    if (!PathResolver.isEmpty(user)) {
      userRule = new ValueTemplate(user, null);
    }

    if (!PathResolver.isEmpty(role)) {
      roleRule = new ValueTemplate(role, null);
    }

    baseUrl = absoluteUrlPath;
  }

  @Override
  public void execute(EvalContext evalContext) throws HttpException {
    if (scope == 1) {
      if (authorize(evalContext)) {
        Enumeration en1 = source.getChildren().elements();
        while (en1.hasMoreElements()) {
          Node top = ((Node) en1.nextElement());
          // Each child's content is cast to Validator, so a child holding any other content type
          // throws ClassCastException; null content is skipped.
          Validator val = (Validator) top.content;
          if (val != null) {
            val.execute(evalContext);
          }
        }
      } else if (delegate != null) {
        delegate.execute(evalContext);
      }
    }
  }

  /**
   * Returns true when access is granted. A method mismatch returns false at once. After that, each
   * check runs only while isAuthenticated is still false: user list, role list, token list,
   * pre-check authorization script, authentication script, then the final authorization script. On
   * success it stores the user on the context, and on failure of a child-less rule it writes the
   * challenge and status.
   */
  public boolean authorize(EvalContext evalContext) throws HttpException {
    HttpCallContext rc = ContextHolder.current();

    // Without a servlet call context, the method is taken from the input's data:httpmethod value.
    String method = (rc == null ?
        evalContext.getInput().getValue("data:httpmethod") : rc.getRequest().getMethod());

    String methodrule = methodRule == null ? null : methodRule.evaluate(evalContext);
    // A missing method attribute, or one that evaluates to null, skips this filter entirely.
    if (methodrule != null) {
      boolean found = false;
      // Each entry is tested with matchesPattern against "*" and compared to the request method
      // ignoring case; the loop stops at the first hit. If no entry passes, or the split yields
      // nothing, the request is refused before any identity check.
      String methods[] = StringUtil.split(methodrule, true, new char[]{}, true, true);

      int i = 0;
      if (methods != null && methods.length > 0) {
        while (!found && i < methods.length) {
          found = (StringUtil.matchesPattern("*", methods[i])
              || StringUtil.equalsIgnoreCase(method, methods[i]));
          i++;
        }
      }

      if (!found) {
        return false;
      }
    }

    boolean isAuthenticated = false;

    String ruleUser = userRule == null ? null : userRule.evaluate(evalContext);
    String ruleRole = roleRule == null ? null : roleRule.evaluate(evalContext);
    // User and role rules go through splitRules, while token rules use a plain split.
    String ruleRoles[] = splitRules(ruleRole);
    String ruleTokens[] = authTokenRule == null ? null :
        StringUtil.split(authTokenRule.evaluate(evalContext), true, new char[]{}, true, true);

    String requestUser = null;
    String requestToken = null;
    boolean isTokenInPath = false;
    // The request token is looked for in three headers in turn, then in an "@"-prefixed query
    // parameter, then in an "@" path segment, and lastly in the settings' authToken. isTokenInPath
    // records whether it came from the URL and is passed to the authentication script.
    if (rc != null) {
      requestUser = rc.getUser();
      requestToken = rc.getRequest().getHeader(AuthParams.TOKEN_HEADER);
      if (requestToken == null) {
        requestToken = rc.getRequest().getHeader(AuthParams.TOKEN_HEADER_SECONDARY);
      }
      if (requestToken == null) {
        requestToken = rc.getRequest().getHeader(AuthParams.TOKEN_HEADER_FALLBACK);
      }
      if (requestToken == null) {
        requestToken = rc.getRequest().getParameter("@" + AuthParams.TOKEN);

        // Set from the raw URL text, separately from whether the parameter lookup returned a
        // value.
        isTokenInPath = rc.getRequest().getUrl().indexOf("@" + AuthParams.TOKEN) > 0;
      }
      if (requestToken == null) {
        requestToken = getTokenFromPath(rc);
        if (requestToken != null) {
          isTokenInPath = true;
        }
      }
    }
    if (requestToken == null) {
      requestToken = evalContext.settings.authToken;
    }

    // A request without a user never passes this check. Otherwise the user name is matched with
    // matchesAny against the split rule list.
    if (ruleUser != null && !PathResolver.isEmpty(requestUser)) {
      String allowedUsers[] = splitRules(ruleUser);
      isAuthenticated = StringUtil.matchesAny(requestUser, allowedUsers);
    }

    // requestUser can only be non-empty when it was read from rc, so rc is not null inside this
    // block.
    if (ruleRoles != null && !isAuthenticated && !PathResolver.isEmpty(requestUser)) {
      for (int i = 0; i < ruleRoles.length; i++) {
        if (rc.isInRole(ruleRoles[i])) {
          isAuthenticated = true;
          break;
        }
      }
    }

    if (ruleTokens != null && !isAuthenticated && !PathResolver.isEmpty(requestToken)) {
      for (int i = 0; i < ruleTokens.length; i++) {
        // Tokens must match exactly, including letter case.
        if (requestToken.equals(ruleTokens[i])) {
          isAuthenticated = true;
          break;
        }
      }
    }

    if (!isAuthenticated) {
      // Script calls run on a child of the root context. Its settings come from ContextCopier.copy
      // with the session set to null.
      EvalContext rootContext = evalContext.createChild(evalContext.getRoot(),
          evalContext.output, evalContext.options);
      rootContext.settings = ContextCopier.copy(evalContext.settings);
      rootContext.settings.session = null;
      ConnectionConfig connection = new RssOperations(rootContext);
      String urlPath = PathResolver.normalize(baseUrl);
      String previousAPIPath = PathResolver.normalize(evalContext.settings.apiPath);
      // When the normalized API path occurs in the normalized base URL and is shorter, that many
      // leading characters are dropped. For example, base "/api/v1/orders" with API path "/api/v1"
      // gives "/orders".
      if (urlPath.indexOf(previousAPIPath) != -1 && previousAPIPath.length() < urlPath.length()) {
        urlPath = urlPath.substring(previousAPIPath.length());
      }

      // authorization check for the user already known from the request
      if (!StringUtil.isNullOrEmpty(RuleSettings.authorizationRule) && !StringUtil.isNullOrEmpty(requestUser)) {
        // Pre-check run, flagged PRE_CHECK "true", with an empty credential. Only the first
        // returned row counts, and its SUCCESS value must equal "true", ignoring case.
        ProfileSettings profileSettingsE = connection.createItem();
        profileSettingsE.setValue(AuthParams.USER, requestUser);
        profileSettingsE.setValue(AuthParams.CREDENTIAL, "");
        if (rc != null) {
          profileSettingsE.setValue(AuthParams.HTTP_METHOD, method);
          profileSettingsE.setValue(AuthParams.REMOTE_ADDRESS, rc.getRequest().getRemoteAddress());
        } else {
          profileSettingsE.setValue(AuthParams.HTTP_METHOD, method);
        }
        profileSettingsE.setValue(AuthParams.RESOURCE_PATH, urlPath);
        profileSettingsE.setValue(AuthParams.TOKEN, requestToken);
        profileSettingsE.setValue(AuthParams.RULE_USER, ruleUser);
        profileSettingsE.setValue(AuthParams.RULE_ROLE, ruleRole);
        profileSettingsE.setValue(AuthParams.PRE_CHECK, "true");

        ProfileSettings settings[] = connection.executeWithAux(RuleSettings.authorizationRule,
            profileSettingsE, connection.getSecondaryItem());

        if (settings != null && settings.length > 0) {
          ProfileSettings s = settings[0];

          String succeeded = s.getValue(AuthParams.SUCCESS);
          resultValue1 = s.getValue(AuthParams.RESULT_PRIMARY);
          resultValue2 = s.getValue(AuthParams.RESULT_SECONDARY);

          if (succeeded != null && succeeded.equalsIgnoreCase("true")) {
            isAuthenticated = true;
          }
        }

        // A failed pre-check drops the request user, so the identity must then come from the
        // Authorization header or the authentication script.
        if (!isAuthenticated) {
          requestUser = null;
        }
      }

      String password = "";
      String username = requestUser;
      String schemeRequested = "";
      if (!isAuthenticated) {
        if (rc != null) {
          // Only Authorization headers with at least two space-separated parts are parsed. Basic
          // decodes the token and splits it at the first colon, so "name:pa:ss" gives user "name"
          // and password "pa:ss". Bearer keeps the token as the password with an empty user.
          Row headers = evalContext.getRecord(
              "_httpheaders");
          String authorization = headers.getValue("Authorization");
          if (authorization != null && authorization.length() > 0) {
            String components[] = authorization.split(" ");
            if (components.length > 1) {
              schemeRequested = components[0];
              String token = components[1];
              if (schemeRequested.toLowerCase().equals("basic")) {
                username = PathResolver.decodeBase64(token);

                int idx = username.indexOf(':');
                if (idx >= 0) {
                  password = username.substring(idx + 1);
                  username = username.substring(0, idx);
                }
              } else if (schemeRequested.toLowerCase().equals("bearer")) {
                username = "";
                password = token;
              }
            }
          }
        }

        if (!StringUtil.isNullOrEmpty(RuleSettings.authenticationRule)) {
          // Authentication runs only when some credential is present. Its success does not grant
          // access on its own; it only fixes requestUser for the authorization run below. The
          // script's USER value replaces the context user whenever the two differ or the context
          // has none.
          if (!PathResolver.isEmpty(username) || !PathResolver.isEmpty(password) || !PathResolver.isEmpty(requestToken)) {
            ProfileSettings profileSettingsD = connection.createItem();
            profileSettingsD.setValue(AuthParams.USER, username);
            profileSettingsD.setValue(AuthParams.PASSWORD, password);
            profileSettingsD.setValue(AuthParams.AUTH_SCHEME, schemeRequested);
            profileSettingsD.setValue(AuthParams.TOKEN, requestToken);
            profileSettingsD.setValue(AuthParams.TOKEN_IN_PATH, "" + isTokenInPath);

            ProfileSettings settings[] = connection.executeWithAux(RuleSettings.authenticationRule,
                profileSettingsD, connection.getSecondaryItem());

            if (settings != null && settings.length > 0) {
              ProfileSettings s = settings[0];

              String succeeded = s.getValue(AuthParams.SUCCESS);
              resultValue1 = s.getValue(AuthParams.RESULT_PRIMARY);
              resultValue2 = s.getValue(AuthParams.RESULT_SECONDARY);

              if (succeeded != null && succeeded.equalsIgnoreCase("true")) {
                if (rc != null) {
                  requestUser = rc.getUser();
                }

                if (PathResolver.isEmpty(requestUser)) {
                  requestUser = s.getValue(AuthParams.USER);
                } else if (!PathResolver.isSame(requestUser, s.getValue(AuthParams.USER))) {
                  requestUser = s.getValue(AuthParams.USER);
                }
              }
            }
          }
        }

        if (!StringUtil.isNullOrEmpty(RuleSettings.authorizationRule)) {
          // Final authorization, flagged PRE_CHECK "false", runs when there is a user or a token,
          // and its first row decides the outcome. Unlike the pre-check, it does not send TOKEN.
          if (!PathResolver.isEmpty(requestUser) || !PathResolver.isEmpty(requestToken)) {
            ProfileSettings profileSettingsE = connection.createItem();
            profileSettingsE.setValue(AuthParams.USER, requestUser);
            profileSettingsE.setValue(AuthParams.CREDENTIAL, "");
            if (rc != null) {
              profileSettingsE.setValue(AuthParams.HTTP_METHOD, method);
              profileSettingsE.setValue(AuthParams.REMOTE_ADDRESS, rc.getRequest().getRemoteAddress());
            } else {
              profileSettingsE.setValue(AuthParams.HTTP_METHOD, method);
            }
            profileSettingsE.setValue(AuthParams.RESOURCE_PATH, urlPath);
            profileSettingsE.setValue(AuthParams.RULE_USER, ruleUser);
            profileSettingsE.setValue(AuthParams.RULE_ROLE, ruleRole);
            profileSettingsE.setValue(AuthParams.PRE_CHECK, "false");

            ProfileSettings[] settings = connection.executeWithAux(RuleSettings.authorizationRule,
                profileSettingsE, connection.getSecondaryItem());

            if (settings != null && settings.length > 0) {
              ProfileSettings s = settings[0];

              String succeeded = s.getValue(AuthParams.SUCCESS);
              resultValue1 = s.getValue(AuthParams.RESULT_PRIMARY);
              resultValue2 = s.getValue(AuthParams.RESULT_SECONDARY);

              if (succeeded != null && succeeded.equalsIgnoreCase("true")) {
                isAuthenticated = true;
              }
            }
          }
        }
      }
    }

    if (isAuthenticated && !PathResolver.isEmpty(requestUser)) {
      // The granted user name is stored on the context item keyed by the empty string.
      evalContext.items.get("").user = requestUser;
    }

    // The challenge and status are written only for a child-less rule with a live request. A rule
    // with children fails quietly, so that execute can run the delegate.
    if (scope != 1 && !isAuthenticated && rc != null) {
      Row headers = evalContext.getRecord(
          "_httpheaders");
      // Without an authscheme attribute the challenge is Basic. An empty scheme writes an empty
      // header value, and any other unlisted scheme sets no WWW-Authenticate value here.
      String authMethod = (authSchemeRule == null
          ? "Basic" : authSchemeRule.evaluate(evalContext));

      if (StringUtil.equalsIgnoreCase(authMethod, "Basic")) {
        headers.setValue("WWW-Authenticate", "Basic realm=\"Sample Realm\"");
      }

      if (StringUtil.equalsIgnoreCase(authMethod, "")) {
        headers.setValue("WWW-Authenticate", "");
      }

      if (StringUtil.equalsIgnoreCase(authMethod, "Negotiate")) {
        headers.setValue("WWW-Authenticate", "Negotiate");
      }

      if (StringUtil.equalsIgnoreCase(authMethod, "Digest")) {
        headers.setValue("WWW-Authenticate", "Digest");
      }

      rc.getResponse().addHeaders(headers);
      Row response = evalContext.getRecord(
          "_response");
      // With no known user the status is 401. A known user who was not authorized gets 403. The
      // status is recorded in the _response record and also sent on the response.
      if (PathResolver.isEmpty(requestUser)) {
        response.setValue("statuscode", "401");
        response.setValue("statusdescription", "Unauthorized.");

        rc.getResponse().sendStatus(401, "Unauthorized.");
      } else {
        response.setValue("statuscode", "403");
        response.setValue("statusdescription", "Forbidden.");

        rc.getResponse().sendStatus(403, "Forbidden.");
      }
    }

    return isAuthenticated;
  }

  public String getResultValue1() {
    return resultValue1;
  }

  public String getResultValue2() {
    return resultValue2;
  }

  @Override
  public void addChild(Node scriptElement) throws ValidationException {
    if (scriptElement.content instanceof ChildRule) {
      source.removeChild(scriptElement);
      delegate = (ChildRule) scriptElement.content;
    }
  }

  public static String getTokenFromPath(HttpCallContext rc) {
    if (rc == null)
      return null;

    String urlPart = rc.getRequest().getRequestPath();
    String prefix = rc.getRequest().getContextPath();

    String path = urlPart.substring(prefix.length());

    if (path.length() <= 1) {
      return null;
    }

    // a path segment of the form "@token" carries the auth token
    String tokens[] = path.split("/");
    for (String token : tokens) {
      if (token.startsWith("@") && token.length() > 1) {
        return token.substring(1);
      }
    }

    return null;
  }

  /**
   * Returns null for null or empty input. Without a backslash it returns the split result
   * unchanged. With one, it also calls splitRaw and interleaves the two lists, so split [a, b] and
   * raw [c, d] give [a, c, b, d]. If the lists differ in length, slots past twice the shorter
   * length stay null.
   */
  private static String[] splitRules(final String s) {
    if (StringUtil.isNullOrEmpty(s))
      return null;

    String[] rules;
    {
      rules = StringUtil.split(s, true, new char[]{},
          true, true);

      if (s.indexOf('\\') < 0) {
        return rules;
      }

      String[] rules2 = StringUtil.splitRaw(s, true, new char[]{},
          true, true, true);

      String[] newRules = new String[rules.length + rules2.length];
      for (int i = 0; i < rules.length && i < rules2.length; i++) {
        newRules[i * 2] = rules[i];
        newRules[i * 2 + 1] = rules2[i];
      }
      return newRules;
    }
  }

  public String getScriptName() {
    return scriptName;
  }

  /**
   * Replaces the path that authorization scripts later receive as the resource path.
   */
  public void setBaseUrl(String url) {
    baseUrl = url;
  }
}
