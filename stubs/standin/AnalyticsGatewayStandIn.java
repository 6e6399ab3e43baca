// Stand-in for the analytics REST gateway (university list and student counts), on loopback only.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves GET /dev/v0/university/get/all and GET /dev/v0/analytics/{university}/{sd} from a data file of the form
 * {"universities":{"NAME":{"today":N,"counts":{"SD":M}}}}.
 */
public class AnalyticsGatewayStandIn {
    /** The data file beside this class, relative to the project root (the working dir of mvn). */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "standin", "analytics-gateway.json");

    private final JsonObject universities;
    private final HttpServer server;
    /** The status every answer carries; a test sets an error status such as 500. */
    public volatile int status = 200;

    public AnalyticsGatewayStandIn(Path dataFile) throws IOException {
        universities = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("universities");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dev/v0/university/get/all", this::universityList);
        server.createContext("/dev/v0/analytics/", this::studentCount);
        server.start();
    }

    /** Base URL without a trailing '/', as the app's paths start with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void universityList(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (String name : universities.keySet()) {
            JsonObject university = new JsonObject();
            university.addProperty("name", name);
            list.add(university);
        }
        JsonObject body = new JsonObject();
        body.add("universities", list);
        reply(ex, body);
    }

    private void studentCount(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/dev/v0/analytics/".length()).split("/");
        JsonObject student = new JsonObject();
        JsonObject university = parts.length == 2 ? universities.getAsJsonObject(parts[0]) : null;
        if (university != null) {
            student.add("today", university.get("today"));
            JsonObject perSd = new JsonObject();
            JsonElement count = university.getAsJsonObject("counts").get(parts[1]);
            if (count != null) perSd.add(parts[1], count);
            student.add(parts[0], perSd);
        }
        JsonObject body = new JsonObject();
        body.add("student", student);
        reply(ex, body);
    }

    private void reply(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
