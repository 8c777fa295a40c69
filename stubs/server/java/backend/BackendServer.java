/*
 * Stand-in for the app's backend, which is not to be had (see README). It answers the endpoints
 * the app calls from records held in memory, seeded from stubs/server/data.json, on
 * 127.0.0.1:7000. stubs/hosts points the app's host names here.
 */
package backend;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int PORT = 7000;
    static final String PREFIX = "/app/v13/";

    /** Answers one path: a JsonElement becomes a JSON reply, a String an HTML page, byte[] an image. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
    /** Paths the app calls without a sign: hand-built URLs, the multipart upload and the update file. */
    private static final String[] UNSIGNED = {"news/show", "img/show", "set/uploadavatar", "download/crm.apk"};
    private static HttpServer sServer;

    static void on(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    /** Starts the server once per JVM; the records start from data.json. */
    public static synchronized void ensureStarted() throws IOException {
        if (sServer != null) {
            return;
        }
        Store.reset();
        SysEndpoints.register();
        UserEndpoints.register();
        MessageEndpoints.register();
        HomepageEndpoints.register();
        HospitalEndpoints.register();
        BookingEndpoints.register();
        NewsEndpoints.register();
        PackageEndpoints.register();
        QueryEndpoints.register();
        QueueEndpoints.register();
        QuizEndpoints.register();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            // another class loader of this JVM already serves the port
            return;
        }
        server.createContext("/", BackendServer::serve);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        sServer = server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object reply;
        try {
            Req req = new Req(exchange);
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            Endpoint endpoint = ENDPOINTS.get(name);
            if (endpoint == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (!isUnsigned(name) && !req.signValid()) {
                reply = Json.fail("签名错误");
            } else {
                synchronized (Store.class) {
                    reply = endpoint.handle(req);
                }
            }
        } catch (Req.Refused e) {
            reply = Json.fail(e.getMessage());
        } catch (Exception e) {
            reply = Json.fail("服务器错误: " + e);
        }
        byte[] body;
        String type;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = "image/png";
        } else if (reply instanceof String) {
            body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = Json.GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean isUnsigned(String name) {
        for (String path : UNSIGNED) {
            if (path.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("Backend stand-in on http://127.0.0.1:" + PORT + PREFIX);
    }
}
