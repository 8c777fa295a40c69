/*
 * Part of the backend stand-in: one request's parameters (query and form body), its sign check
 * and the user of its session.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {

    final Map<String, String> params = new LinkedHashMap<String, String>();
    final byte[] body;
    final String contentType;

    Req(HttpExchange exchange) throws IOException {
        contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        body = readAll(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The sign as HttpHelper makes it: SHA-1 over the sorted keys, each followed by its value. */
    boolean signValid() {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        String[] keys = params.keySet().stream().filter(k -> !k.equals("sign")).toArray(String[]::new);
        if (keys.length == 0) {
            return sign.isEmpty();
        }
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(params.get(key));
        }
        return sign.equals(DigestUtils.sha1Hex(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The parameter, or "" when it is absent. */
    String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    int pageNo() {
        String value = get("pageNo");
        return value.isEmpty() ? 1 : Integer.parseInt(value);
    }

    String orgId() {
        return get("orgId");
    }

    /** The user record of this request's session, or null when it holds none. */
    JsonObject user() {
        return Store.userOfSession(get("loginSessionId"));
    }

    /** The user of this request's session; without one the request is refused. */
    JsonObject loggedIn() {
        JsonObject user = user();
        if (user == null) {
            throw new Refused(LOGIN_FIRST);
        }
        return user;
    }

    static final String LOGIN_FIRST = "请先登录";

    /** Ends a request with status false and the message. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }
}
