package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

class RequestProfileTest {
    /**
     * Arguments alternate name and value. A repeated name adds a further value.
     */
    static ProfileSettings settings(String... namesAndValues) {
        ProfileSettings settings = new ProfileSettings();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            settings.addValue(namesAndValues[i], namesAndValues[i + 1]);
        }
        return settings;
    }

    @Test
    void requestProfile() throws Exception {
        // A header:name and header:value pair makes one custom header. The accept and
        // authentication settings become standard headers, and a form Content-Type is added by
        // default.
        Request request = new Request(settings("url", "http://127.0.0.1:8089/x", "header:name", "X-Trace", "header:value", "42",
            "accept", "application/json", "authentication", "Bearer t", "retrystatuscodes", "429, 503", "followredirects", "False",
            "httpversion", "2", "internalconfig", "Foo=1", "errorretrypath", "/p", "errorretryvalue", "E",
            "cookiename", "a", "cookiename", "b", "cookievalue", "1"), null);
        assertEquals("42", request.getAllHeaders().get("X-Trace"));
        assertEquals("application/json", request.getAllHeaders().get("Accept"));
        assertEquals("Bearer t", request.getAllHeaders().get("Authorization"));
        assertEquals("application/x-www-form-urlencoded", request.getAllHeaders().get("Content-Type"));
        // The list of retry codes is parsed with the spaces around commas ignored.
        assertArrayEquals(new int[] {429, 503}, request.getRetryStatusCodes());
        // followredirects False maps to 0, and httpversion 2 reads as "2.0".
        assertEquals(0, request.getFollowRedirects());
        assertEquals("2.0", request.getHttpVersion());
        // Configured internal options come first, followed by two fixed ones.
        assertEquals(List.of("Foo=1", "SSLEnabledProtocols=16320", "AlwaysFireStartTransfer=true"), request.getInternalOptions());
        assertEquals(1, request.getErrorRetryRules().size());
        assertEquals("/p", request.getErrorRetryRules().get(0).getPath());
        // Two cookie names with one value keep only the first pair.
        assertEquals(Map.of("a", "1"), request.getCookies());
        // A Basic scheme marks Authorization as sensitive. Redirects and errors-as-warnings stay
        // off unless set.
        Request masked = new Request(settings("authscheme", "Basic", "verbosity", "3", "encodingsensitiveattributes", "true", "encodingsensitivepostdata", "true"), null);
        assertEquals(List.of("Authorization"), masked.getSensitiveUrlParams());
        assertTrue(masked.isEncodeSensitiveOutput() && masked.isEncodeSensitivePostData());
        assertFalse(masked.isRedirectsEnabled() || masked.isErrorsAsWarnings());

        // Each of these profiles must fail while the request is built.
        for (ProfileSettings bad : new ProfileSettings[] {settings("url", "ftp://x"), settings("httpversion", "3"), settings("proxy_server", "http://p")}) {
            assertThrows(ConfigException.class, () -> new Request(bad, null));
        }
    }

    @Test
    void testFileOptions(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("t.txt");
        // The file uses \n line breaks, and the options detect that separator.
        Files.writeString(file, "GET / HTTP/1.1\nHost: x\n");
        Request request = new Request(settings("__genhttptestfile", file.toString(), "__genhttptestfileparams", "StatusCode,StatusMessage,CaseInsensitive,TokenMask=xyz"), null);
        HttpTestOptions options = request.getGeneratedTestFile();
        assertTrue(options.statusCode && options.statusMessage && options.caseInsensitive);
        assertEquals("xyz", options.tokenMask);
        assertEquals("\n", options.lineSeparator);
        // toString output parses back to equal options.
        HttpTestOptions again = HttpTestOptions.parseOptions(file.toString(), null, options.toString());
        assertEquals(options.toString(), again.toString());

        // Empty parameters turn on both request and response lines.
        HttpTestOptions plain = HttpTestOptions.parseOptions(file.toString(), null, "");
        assertTrue(plain.requestLines && plain.responseLines);
    }

    @Test
    void oauthSettings() throws Exception {
        ConnectionConfig config = new ConnectionConfigBuilder().build();
        ProfileSettings item = config.getPrimaryItem();
        // hmac-sha256 maps to sign method 3 and rsa-sha256 to RS256. Extra claim names pair with
        // their values, and validity defaults to 3600 seconds.
        item.setValue("sign_method", "hmac-sha256");
        item.setValue("jwt_signature_algorithm", "rsa-sha256");
        item.setValue("jwt_extraClaimParams", "tid");
        item.setValue("jwt_extraClaimParamsValue", "t1");
        item.setValue("param:foo", "bar");
        OAuthSettings settings = OAuthSettings.fromConfig(config);
        assertEquals(3, settings.getSignMethod());
        assertEquals("RS256", settings.getJwtSignatureAlgorithm());
        assertEquals(Map.of("tid", "t1"), settings.getExtraClaimParams());
        assertEquals(3600, settings.getJwtValidityTime());
        // Only entries with the param: prefix become params, and they keep the prefix.
        assertEquals(Map.of("param:foo", "bar"), settings.getParams());
        // An unknown store type fails in fromConfig.
        item.setValue("jwt_cert_store_type", "XYZ");
        assertThrows(HttpException.class, () -> OAuthSettings.fromConfig(config));

        OAuthSettings callback = new OAuthSettings();
        // With this app setting, the callback URL becomes a fixed one, and the given callback_url
        // is carried as the state param.
        callback.applyCallbackRequest(settings("CDataApp", "CloudHub", "callback_url", "X"));
        assertEquals("https://auth.example/oauth/", callback.getCallbackUrl());
        assertEquals("X", callback.getParams().get("state"));
    }

    @Test
    void boxOAuth() throws Exception {
        // This store type is rewritten to PEMKEY_BLOB with JSON flags. With no client id on the
        // context, a built-in id and the callback flag are filled in.
        ProfileSettings props = settings("jwt_cert_store_type", "BOXJSON");
        BoxOAuthConfigurer.configure(new Context(), props);
        assertEquals("true", props.getValue("UseCDataCallback"));
        assertTrue(props.getValue("client_id").startsWith("xdoq7"));
        assertEquals("PEMKEY_BLOB", props.getValue("jwt_cert_store_type"));
        assertEquals("true", props.getValue("is_jwt_json"));
        assertEquals("false", props.getValue("is_blob"));

        Context own = new Context();
        // A client id on the context is used as is. No callback flag is set, and a given token URL
        // is kept.
        own.setValue("OAuthClientId", "myid");
        ProfileSettings ownProps = settings("access_token_url", "http://127.0.0.1:1/token");
        BoxOAuthConfigurer.configure(own, ownProps);
        assertEquals("myid", ownProps.getValue("client_id"));
        assertNull(ownProps.getValue("UseCDataCallback"));
        assertEquals("http://127.0.0.1:1/token", ownProps.getValue("access_token_url"));
    }

    @Test
    void sharePoint() throws Exception {
        ConnectionConfig config = new ConnectionConfigBuilder().build();
        config.getPrimaryItem().setValue("siteurl", "http://127.0.0.1:1/sites/dev");
        config.getPrimaryItem().setValue("authscheme", "NTLM");
        // NTLM gives auth type 4. Two fixed options precede the configured internal ones.
        config.getPrimaryItem().addValue("internalconfig", "X=1");
        SharePointSession ntlm = new SharePointSession();
        SharePointConfig.configureConnection(config, ntlm);
        assertEquals(4, ntlm.getAuthType());
        assertEquals(List.of("PreAuthenticate=True", "RetryErrorCodes=415", "X=1"), ntlm.getOptions());

        config.getPrimaryItem().setValue("authscheme", "Negotiate");
        SharePointSession negotiate = new SharePointSession();
        SharePointConfig.configureConnection(config, negotiate);
        assertEquals(5, negotiate.getAuthType());

        // The online edition with SSO gives type 7 and adds DateInUtc=TRUE.
        config.getPrimaryItem().setValue("edition", "SharePointOnline");
        config.getPrimaryItem().setValue("usesso", "true");
        OnlineSession online = new OnlineSession();
        SharePointConfig.configureConnection(config, online);
        assertEquals(7, online.getAuthType());
        assertTrue(online.getOptions().contains("DateInUtc=TRUE"));

        // A config without siteurl must fail with this exact message.
        assertEquals("The input 'siteurl' must be specified.",
            assertThrows(HttpException.class, () -> SharePointConfig.configureConnection(new ConnectionConfigBuilder().build(), new SharePointSession())).getMessage());
    }

    /**
     * Keeps tokens in a map and implements no interface. The proxy looks up its four methods by
     * name, and the lock methods do nothing.
     */
    public static class MemoryTokens {
        private final Map<String, String> tokens = new HashMap<>();

        public String readToken(String name) {
            return tokens.get(name);
        }

        public void writeToken(String name, String value) {
            tokens.put(name, value);
        }

        public void acquireLock(String name, int seconds) {
        }

        public void releaseLock(String name) {
        }
    }

    /**
     * Has no releaseLock, so wrapping it must throw NoSuchMethodException.
     */
    public static class NoRelease {
        public String readToken(String name) {
            return null;
        }

        public void writeToken(String name, String value) {
        }

        public void acquireLock(String name, int seconds) {
        }
    }

    @Test
    void tokenStore() throws Exception {
        TokenStore store = new TokenStoreProxy(new MemoryTokens());
        store.writeToken("oauth", "t");
        assertEquals("t", store.readToken("oauth"));
        assertThrows(IllegalArgumentException.class, () -> new TokenStoreProxy(null));
        assertThrows(NoSuchMethodException.class, () -> new TokenStoreProxy(new NoRelease()));
    }

    /**
     * Accepts when the password is x or the user is ann, then sets success and user and pushes the
     * row.
     */
    public static class BearerRule implements SchemaOperation {
        public String getResultName() {
            return "rule";
        }

        public void execute(ConnectionConfig config) throws HttpException {
            if ("x".equals(config.getProperty("password")) || "ann".equals(config.getProperty("user"))) {
                config.setInputValue("success", "true");
                config.setInputValue("user", "ann");
                config.push();
            }
        }
    }

    @Test
    void restAuthRule() throws Exception {
        // authtoken takes a comma list, and any match lets the body out. A mismatch yields empty
        // output, not an exception.
        ScriptParser restricted = ScriptEngineTest.compile("<rsb:restrict authtoken=\"s3cr3t,k2\">ok</rsb:restrict>");
        EvalContext allowed = new EvalContext();
        allowed.settings.authToken = "k2";
        restricted.execute(allowed);
        assertEquals("ok", allowed.output.toString());
        EvalContext denied = new EvalContext();
        denied.settings.authToken = "bad";
        restricted.execute(denied);
        assertEquals("", denied.output.toString());

        // A method restriction hides the body from a request with another method.
        EvalContext post = new EvalContext();
        post.settings.authToken = "k2";
        post.pushRow(DelimitedFilesTest.row("data:httpmethod", "POST"));
        ScriptEngineTest.compile("<rsb:restrict authtoken=\"k2\" method=\"GET\">ok</rsb:restrict>").execute(post);
        assertEquals("", post.output.toString());
        // An unknown attribute fails at compile time with code rsb:parse.
        assertEquals("rsb:parse", assertThrows(HttpException.class, () -> ScriptEngineTest.compile("<rsb:restrict color=\"red\">x</rsb:restrict>")).getCode());

        ScriptParser tokenScript = ScriptEngineTest.compile("<rsb:restrict authtoken=\"T-41\"/>secret-data");
        ScriptParser userScript = ScriptEngineTest.compile("<rsb:restrict user=\"ann\"/>secret-data");
        // The connector has no port set, so it binds a free loopback port, read after start.
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                EvalContext context = new EvalContext();
                // Only the Authorization header is copied into _httpheaders for the script.
                if (req.getHeader("Authorization") != null) {
                    context.items.put("_httpheaders", DelimitedFilesTest.row("Authorization", req.getHeader("Authorization")));
                }
                // The call context is cleared in finally even when the script throws.
                ContextHolder.bind(new HttpCallContext(req, resp));
                try {
                    (req.getRequestURI().startsWith("/secure/") ? userScript : tokenScript).execute(context);
                    // The script may already have sent its own response, such as a 401. Body text
                    // is written only if nothing was committed.
                    if (!resp.isCommitted()) {
                        resp.getWriter().write(context.output.toString());
                    }
                } catch (HttpException e) {
                    throw new java.io.IOException(e);
                } finally {
                    ContextHolder.bind(null);
                }
            }
        }, "/*");
        org.eclipse.jetty.security.UserStore users = new org.eclipse.jetty.security.UserStore();
        users.addUser("ann", org.eclipse.jetty.util.security.Credential.getCredential("pw"), new String[] {"staff"});
        users.addUser("bob", org.eclipse.jetty.util.security.Credential.getCredential("pw"), new String[] {"staff"});
        org.eclipse.jetty.security.HashLoginService login = new org.eclipse.jetty.security.HashLoginService("ValtaZa");
        login.setUserStore(users);
        org.eclipse.jetty.ee10.servlet.security.ConstraintSecurityHandler security = new org.eclipse.jetty.ee10.servlet.security.ConstraintSecurityHandler();
        security.setLoginService(login);
        security.setAuthenticator(new org.eclipse.jetty.security.authentication.BasicAuthenticator());
        org.eclipse.jetty.ee10.servlet.security.ConstraintMapping secure = new org.eclipse.jetty.ee10.servlet.security.ConstraintMapping();
        secure.setPathSpec("/secure/*");
        secure.setConstraint(org.eclipse.jetty.security.Constraint.ANY_USER);
        security.addConstraintMapping(secure);
        handler.setSecurityHandler(security);
        server.setHandler(handler);
        server.start();
        try {
            String base = "http://127.0.0.1:" + connector.getLocalPort();
            java.net.HttpURLConnection no = (java.net.HttpURLConnection) new java.net.URL(base + "/api.rsc/items").openConnection();
            // The 401 challenge comes from the script with its own realm, not from the login
            // service.
            assertEquals(401, no.getResponseCode());
            assertEquals("Basic realm=\"Sample Realm\"", no.getHeaderField("WWW-Authenticate"));
            // A token works either as an @token path segment or as an x-authtoken header.
            java.net.HttpURLConnection ok = (java.net.HttpURLConnection) new java.net.URL(base + "/api.rsc/@T-41/items").openConnection();
            assertEquals("secret-data", new String(ok.getInputStream().readAllBytes()));
            java.net.HttpURLConnection header = (java.net.HttpURLConnection) new java.net.URL(base + "/api.rsc/items").openConnection();
            header.setRequestProperty("x-authtoken", "T-41");
            assertEquals("secret-data", new String(header.getInputStream().readAllBytes()));
            java.net.HttpURLConnection ann = (java.net.HttpURLConnection) new java.net.URL(base + "/secure/items").openConnection();
            ann.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("ann:pw".getBytes()));
            assertEquals("secret-data", new String(ann.getInputStream().readAllBytes()));
            java.net.HttpURLConnection bob = (java.net.HttpURLConnection) new java.net.URL(base + "/secure/items").openConnection();
            bob.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("bob:pw".getBytes()));
            // bob passes the login, but the user="ann" restriction answers 403.
            assertEquals(403, bob.getResponseCode());
            // These settings and the registry are static. They are reset in finally so later tests
            // see no rule.
            RuleSettings.authenticationRule = RuleSettings.authorizationRule = "bearerRule";
            OperationRef.OPERATIONS.put("bearerRule", BearerRule.class);
            try {
                // With the rule registered, a Bearer header alone gets through the
                // token-restricted script.
                java.net.HttpURLConnection bearer = (java.net.HttpURLConnection) new java.net.URL(base + "/api.rsc/items").openConnection();
                bearer.setRequestProperty("Authorization", "Bearer x");
                assertEquals("secret-data", new String(bearer.getInputStream().readAllBytes()));
            } finally {
                RuleSettings.authenticationRule = RuleSettings.authorizationRule = null;
                OperationRef.OPERATIONS.remove("bearerRule");
            }
        } finally {
            server.stop();
        }
    }
}
