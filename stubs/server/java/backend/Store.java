/*
 * Part of the backend stand-in: the records, held in memory and seeded from
 * stubs/server/data.json, and the login sessions.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {

    static final String DATA_FILE = System.getProperty("backend.data", "stubs/server/data.json");

    /** The records; a test may change them before it calls the app. */
    public static JsonObject db;
    private static final Map<String, String> SESSIONS = new HashMap<String, String>();

    private Store() {
    }

    /** Back to the records of data.json, with no session. */
    public static synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        SESSIONS.clear();
    }

    static JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    static JsonObject object(String name) {
        return db.getAsJsonObject(name);
    }

    static String newSession(String username) {
        String id = UUID.randomUUID().toString();
        SESSIONS.put(id, username);
        return id;
    }

    static JsonObject userOfSession(String sessionId) {
        String username = SESSIONS.get(sessionId);
        return username == null ? null : Json.find(list("users"), "username", username);
    }
}
