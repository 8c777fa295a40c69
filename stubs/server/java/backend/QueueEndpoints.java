/*
 * Part of the backend stand-in: the live queue and the price list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class QueueEndpoints {

    /** The query of each charge item token handed out: hospital, category, keyword. */
    private static final Map<String, String[]> CHARGE_ITEM_QUERIES = new HashMap<String, String[]>();

    private QueueEndpoints() {
    }

    static void register() {
        // The hospital's queues, grouped by category in the order of the records.
        BackendServer.on("queue/queuelist", req -> {
            JsonArray cats = new JsonArray();
            for (JsonElement e : Json.where(Store.list("queues"), "orgId", req.orgId())) {
                JsonObject queue = e.getAsJsonObject();
                JsonObject cat = Json.find(cats, "queueCatName", Json.str(queue, "queueCatName"));
                if (cat == null) {
                    cat = new JsonObject();
                    cat.addProperty("tag", Json.str(queue, "tag"));
                    cat.addProperty("queueCatName", Json.str(queue, "queueCatName"));
                    cat.add("queueList", new JsonArray());
                    cats.add(cat);
                }
                JsonObject item = new JsonObject();
                item.addProperty("queueName", Json.str(queue, "queueName"));
                item.addProperty("queueCode", Json.str(queue, "queueCode"));
                item.addProperty("queueCatName", Json.str(queue, "queueCatName"));
                cat.getAsJsonArray("queueList").add(item);
            }
            return Json.ok("queueCatList", cats);
        });
        // The rooms of one queue: the number called, who waits, and where the session's user stands.
        BackendServer.on("queue/subqueuelist", req -> {
            JsonObject queue = null;
            for (JsonElement e : Json.where(Store.list("queues"), "orgId", req.orgId())) {
                if (Json.str(e.getAsJsonObject(), "queueCode").equals(req.get("queueCode"))) {
                    queue = e.getAsJsonObject();
                }
            }
            if (queue == null) {
                return Json.fail("该队列已停止叫号");
            }
            JsonObject user = req.user();
            JsonObject patient = null;
            if (user != null) {
                for (JsonElement e : Json.where(Store.list("patients"), "username", Json.str(user, "username"))) {
                    if (Json.str(e.getAsJsonObject(), "orgId").equals(req.orgId())) {
                        patient = e.getAsJsonObject();
                    }
                }
            }
            JsonArray subqueues = new JsonArray();
            for (JsonElement e : queue.getAsJsonArray("subqueues")) {
                subqueues.add(subqueue(e.getAsJsonObject(), user, patient));
            }
            JsonObject reply = Json.ok("subqueueList", subqueues);
            reply.addProperty("queryToken", Json.str(queue, "queueCode") + "-" + System.currentTimeMillis());
            reply.addProperty("currentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            reply.addProperty("pageNo", 1);
            reply.addProperty("pageQty", 1);
            return reply;
        });
        BackendServer.on("org/chargeitemcatlist", req -> {
            JsonArray cats = new JsonArray();
            for (JsonElement e : Json.where(Store.list("chargeItemCats"), "orgId", req.orgId())) {
                JsonObject cat = e.getAsJsonObject();
                cat.remove("orgId");
                cats.add(cat);
            }
            return Json.ok("chargeItemCatList", cats);
        });
        // Items of the hospital, filtered by category and by a keyword in the name, a page of them.
        // A token handed out before brings back its query (hospital, category, keyword).
        BackendServer.on("org/chargeitemlist", req -> {
            String[] query = CHARGE_ITEM_QUERIES.get(req.get("queryToken"));
            if (query == null) {
                query = new String[] {req.orgId(), req.get("chargeItemCatCode"), req.get("keyWord").trim()};
            }
            String orgId = query[0];
            String catCode = query[1];
            String keyWord = query[2];
            String queryToken = Integer.toHexString((orgId + "|" + catCode + "|" + keyWord).hashCode());
            CHARGE_ITEM_QUERIES.put(queryToken, query);
            JsonArray found = Json.filter(Store.list("chargeItems"), item ->
                    Json.str(item, "orgId").equals(orgId)
                    && (catCode.isEmpty() || Json.str(item, "catCode").equals(catCode))
                    && Json.str(item, "chargeItemDesc").contains(keyWord));
            int pageNo = req.pageNo();
            JsonObject reply = Json.ok("chargeItemList", new JsonArray());
            for (JsonElement e : Json.page(found, pageNo)) {
                JsonObject item = e.getAsJsonObject();
                item.remove("orgId");
                item.remove("catCode");
                reply.getAsJsonArray("chargeItemList").add(item);
            }
            reply.addProperty("pageNo", String.valueOf(pageNo));
            reply.addProperty("pageQty", String.valueOf((found.size() + Json.PAGE_SIZE - 1) / Json.PAGE_SIZE));
            reply.addProperty("queryToken", queryToken);
            return reply;
        });
    }

    private static JsonObject subqueue(JsonObject record, JsonObject user, JsonObject patient) {
        JsonArray waiting = record.getAsJsonArray("waiting");
        JsonObject mine = patient == null ? null : Json.find(waiting, "hisPatientId", Json.str(patient, "hisPatientId"));
        JsonObject out = new JsonObject();
        out.addProperty("subqueueName", Json.str(record, "subqueueName"));
        out.addProperty("currentNo", Json.str(record, "currentNo"));
        out.addProperty("totalQty", String.valueOf(waiting.size()));
        out.addProperty("inInd", mine != null);
        if (mine != null) {
            int ahead = 0;
            int myNo = Integer.parseInt(Json.str(mine, "queueNo"));
            for (JsonElement e : waiting) {
                if (Integer.parseInt(Json.str(e.getAsJsonObject(), "queueNo")) < myNo) {
                    ahead++;
                }
            }
            out.addProperty("patientName", Json.str(user, "name"));
            out.addProperty("patientQueueNo", Json.str(mine, "queueNo"));
            out.addProperty("preQty", String.valueOf(ahead));
            out.addProperty("imagePath", Json.str(user, "imagePath"));
        }
        return out;
    }
}
