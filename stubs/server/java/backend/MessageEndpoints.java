/*
 * Part of the backend stand-in: the message centre and push details. Messages belong
 * to a user and keep their read mark; a push points at one message of its user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register() {
        BackendServer.on("messagecenter/count", req -> {
            JsonObject user = req.loggedIn();
            JsonArray unread = Json.filter(messagesOf(user), m -> !m.get("readedInd").getAsBoolean());
            JsonArray unreadPushes = Json.filter(Store.list("pushes"),
                    p -> Json.str(p, "username").equals(Json.str(user, "username"))
                            && Json.find(unread, "messageId", Json.str(p, "messageId")) != null);
            JsonObject reply = Json.ok();
            reply.addProperty("unreadedMessageTotal", String.valueOf(unread.size()));
            reply.addProperty("unreadedPushTotal", String.valueOf(unreadPushes.size()));
            return reply;
        });
        // The user's messages, newest first, in sections by month of createdAt.
        BackendServer.on("messagecenter/messagelist", req -> {
            JsonObject user = req.loggedIn();
            List<JsonObject> messages = new ArrayList<JsonObject>();
            for (JsonElement e : messagesOf(user)) {
                messages.add(e.getAsJsonObject());
            }
            messages.sort(Comparator.comparing((JsonObject m) -> Json.str(m, "createdAt")).reversed());
            Map<String, JsonArray> months = new LinkedHashMap<String, JsonArray>();
            for (JsonObject message : messages) {
                String createdAt = Json.str(message, "createdAt");
                String month = createdAt.substring(0, 4) + "年" + Integer.parseInt(createdAt.substring(5, 7)) + "月";
                if (!months.containsKey(month)) {
                    months.put(month, new JsonArray());
                }
                months.get(month).add(row(message));
            }
            JsonArray monthList = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : months.entrySet()) {
                JsonObject month = new JsonObject();
                month.addProperty("monthDesc", entry.getKey());
                month.addProperty("messageQty", String.valueOf(entry.getValue().size()));
                month.add("messageList", entry.getValue());
                monthList.add(month);
            }
            return Json.ok("monthList", monthList);
        });
        BackendServer.on("messagecenter/updatereaded", req -> {
            JsonObject user = req.loggedIn();
            List<String> ids = Arrays.asList(req.get("messageIdList").split(","));
            JsonArray mine = Json.where(Store.list("messages"), "username", Json.str(user, "username"));
            for (String id : ids) {
                if (Json.find(mine, "messageId", id) == null) {
                    return Json.fail("消息不存在");
                }
            }
            for (JsonElement e : Store.list("messages")) {
                JsonObject message = e.getAsJsonObject();
                if (Json.str(message, "username").equals(Json.str(user, "username"))
                        && ids.contains(Json.str(message, "messageId"))) {
                    message.addProperty("readedInd", true);
                }
            }
            return Json.ok();
        });
        // Only the push's own user sees its detail; anyone else is told whom to log in as.
        BackendServer.on("messagecenter/pushmesssage", req -> {
            JsonObject push = Json.find(Store.list("pushes"), "pushId", req.get("pushId"));
            if (push == null) {
                return Json.fail("消息不存在");
            }
            JsonObject user = req.user();
            if (user == null || !Json.str(user, "username").equals(Json.str(push, "username"))) {
                JsonObject reply = Json.fail("请登录" + Json.str(push, "username") + "后查看该消息");
                reply.addProperty("pushUserName", Json.str(push, "username"));
                return reply;
            }
            JsonObject message = Json.find(Store.list("messages"), "messageId", Json.str(push, "messageId"));
            JsonObject reply = Json.ok();
            for (String field : new String[] {"detailInd", "messageType", "messageTitle", "messageContent", "extendParamJson"}) {
                reply.add(field, message.get(field));
            }
            return reply;
        });
    }

    /** The user's messages. */
    private static JsonArray messagesOf(JsonObject user) {
        return Json.where(Store.list("messages"), "username", Json.str(user, "username"));
    }

    /** A message as the list shows it, with its hospital's name and logo. */
    private static JsonObject row(JsonObject message) {
        JsonObject row = message.deepCopy();
        row.remove("username");
        JsonObject org = Json.find(Store.list("hospitals"), "orgId", Json.str(message, "orgId"));
        row.addProperty("orgName", org == null ? "" : Json.str(org, "orgName"));
        row.addProperty("orgLogo", org == null ? "" : Json.str(org, "logoPath"));
        return row;
    }
}
