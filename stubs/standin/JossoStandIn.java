// Stand-in for the JOSSO sign-in service (login page + SOAP SSOIdentityProvider and SSOIdentityManager), on loopback only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET josso/signon/login.do?josso_back_to=URL shows a login form; posting it with a non-empty user and password
 * redirects to URL?josso_assertion_id=NEW. POST josso/services/SSOIdentityProvider resolves an issued assertion
 * once into a new SSO session (resolveAuthenticationAssertion) and ends a session (globalSignoff).
 * POST josso/services/SSOIdentityManager names the user of an active session (findUserInSession).
 */
public class JossoStandIn {
    private static final String LOGIN_PATH = "/josso/signon/login.do";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Issued assertion id -> user, removed when resolved. */
    private final Map<String, String> assertions = new ConcurrentHashMap<>();
    /** Active SSO session id -> user. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public JossoStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(LOGIN_PATH, this::login);
        server.createContext("/josso/services/SSOIdentityProvider", this::identityProvider);
        server.createContext("/josso/services/SSOIdentityManager", this::identityManager);
        server.start();
    }

    /** Base URL of the SOAP gateway, ending with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The login page URL that sends the browser back to backTo once signed in. */
    public String loginUrl(String backTo) {
        return baseUrl() + LOGIN_PATH.substring(1) + "?josso_back_to=" + URLEncoder.encode(backTo, StandardCharsets.UTF_8);
    }

    /** The user of an active SSO session, null when there is no such session. */
    public String userOfSession(String ssoSessionId) {
        return sessions.get(ssoSessionId);
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String backTo = form.getOrDefault("josso_back_to", "");
        String user = form.getOrDefault("josso_username", "");
        String password = form.getOrDefault("josso_password", "");
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 200, "text/html", loginForm(backTo, null));
        } else if (user.isEmpty() || password.isEmpty()) {
            reply(ex, 200, "text/html", loginForm(backTo, "Please enter your RA and password."));
        } else {
            String assertionId = newId();
            assertions.put(assertionId, user);
            ex.getResponseHeaders().set("Location", backTo + (backTo.contains("?") ? "&" : "?") + "josso_assertion_id=" + assertionId);
            reply(ex, 302, "text/html", "");
        }
    }

    private static String loginForm(String backTo, String error) {
        return "<html><body><h1>Sign in</h1>"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"" + LOGIN_PATH + "\">"
                + "<input type=\"hidden\" name=\"josso_back_to\" value=\"" + escape(backTo) + "\"/>"
                + "<label>RA <input type=\"text\" name=\"josso_username\"/></label>"
                + "<label>Password <input type=\"password\" name=\"josso_password\"/></label>"
                + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>";
    }

    private void identityProvider(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.contains("resolveAuthenticationAssertion")) {
            String user = assertions.remove(unescape(element(body, "assertionId")));
            if (user == null) {
                fault(ex, "AssertionNotValid", "No such authentication assertion");
                return;
            }
            String sessionId = newId();
            sessions.put(sessionId, user);
            reply(ex, 200, "text/xml", envelope("<prot:ResolveAuthenticationAssertionResponse "
                    + "xmlns:prot=\"http://josso.org/gateway/ws/1.1/protocol\">"
                    + "<ssoSessionId>" + sessionId + "</ssoSessionId>"
                    + "</prot:ResolveAuthenticationAssertionResponse>"));
        } else if (body.contains("globalSignoff")) {
            if (sessions.remove(unescape(element(body, "ssoSessionId"))) == null) {
                fault(ex, "NoSuchSession", "No such SSO session");
                return;
            }
            reply(ex, 200, "text/xml", envelope("<prot:GlobalSignoffResponse "
                    + "xmlns:prot=\"http://josso.org/gateway/ws/1.1/protocol\"/>"));
        } else {
            fault(ex, "Client", "Unsupported operation");
        }
    }

    private void identityManager(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.contains("findUserInSession")) {
            fault(ex, "Client", "Unsupported operation");
            return;
        }
        String user = sessions.get(unescape(element(body, "ssoSessionId")));
        if (user == null) {
            fault(ex, "NoSuchSession", "No such SSO session");
            return;
        }
        reply(ex, 200, "text/xml", envelope("<prot:FindUserInSessionResponse "
                + "xmlns:prot=\"http://josso.org/gateway/ws/1.1/protocol\">"
                + "<SSOUser><name>" + escape(user) + "</name></SSOUser>"
                + "</prot:FindUserInSessionResponse>"));
    }

    private void fault(HttpExchange ex, String code, String message) throws IOException {
        reply(ex, 500, "text/xml", envelope("<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode>"
                + "<faultstring>" + message + "</faultstring></soapenv:Fault>"));
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\">"
                + "<soapenv:Body>" + content + "</soapenv:Body></soapenv:Envelope>";
    }

    /** Text of the first element with this local name, "" when absent. */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(2).trim() : "";
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
