/*
 * Part of the backend stand-in: the home page and the hospital picker, and
 * navigation/isdisplaynavigationimage, which the home page calls.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Registers the home-page and hospital-picker handlers with BackendServer.on, each turning a
 * request into a JSON reply built from Store lists and failing with a message when the named
 * hospital is missing. Follow and unfollow change the user's followedOrgIds array in place;
 * followedOrgs creates that array the first time it is needed. Nearby hospitals are those within
 * NEARBY_KM of the request's coordinates. Distance uses a flat-earth estimate with a 6371 km
 * radius, and results are sorted nearest first. The province list takes its current province from
 * the stateId of the nearest such hospital.
 */
final class HomepageEndpoints {

    /** Hospitals this close to the fix (km) are "nearby". */
    static final double NEARBY_KM = 50;
    /** The picker shows this many followed hospitals, and a link for the rest. */
    static final int FOLLOWED_SHOWN = 3;

    private HomepageEndpoints() {
    }

    static void register() {
        BackendServer.on("homepage/maininfo", req -> {
            JsonObject org = hospital(req.orgId());
            if (org == null) {
                return Json.fail("医院不存在");
            }
            JsonObject user = req.user();
            JsonObject functions = org.getAsJsonObject("functions");
            JsonObject reply = Json.ok();
            for (String field : new String[] {"orgId", "orgName", "imagePath", "logoPath"}) {
                reply.add(field, org.get(field));
            }
            reply.addProperty("followInd", user != null && followedOrgs(user).contains(new JsonPrimitive(req.orgId())));
            reply.addProperty("bookEnableInd", enabled(functions, "BOOKING"));
            reply.addProperty("chargeEnableInd", enabled(functions, "CHARGEITEM"));
            reply.addProperty("infoEnableInd", enabled(functions, "VISIT_OP"));
            reply.addProperty("sequenceEnableInd", enabled(functions, "QUEUE"));
            reply.addProperty("bookingInd", String.valueOf(enabled(functions, "BOOKING")));
            // today's doctor: the first doctor of the hospital
            JsonArray doctors = Json.where(Store.list("careproviders"), "orgId", req.orgId());
            if (doctors.size() > 0) {
                JsonObject doctor = doctors.get(0).getAsJsonObject();
                reply.add("careproviderId", doctor.get("careproviderId"));
                reply.add("careproviderName", doctor.get("name"));
                reply.add("careproviderImagePath", doctor.get("imagePath"));
            }
            JsonArray functionList = new JsonArray();
            for (Map.Entry<String, JsonElement> function : functions.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("functionCode", function.getKey());
                item.addProperty("orgEnableInd", function.getValue().getAsBoolean());
                // a blacklisted user may not book
                boolean blocked = user != null && "BOOKING".equals(function.getKey()) && flag(user, "blacklistInd");
                item.addProperty("userEnableInd", function.getValue().getAsBoolean() && !blocked);
                functionList.add(item);
            }
            reply.add("functionList", functionList);
            return reply;
        });
        BackendServer.on("homepage/follow", req -> {
            JsonObject user = req.loggedIn();
            if (hospital(req.orgId()) == null) {
                return Json.fail("医院不存在");
            }
            JsonArray followed = followedOrgs(user);
            if (!followed.contains(new JsonPrimitive(req.orgId()))) {
                followed.add(req.orgId());
            }
            return Json.ok();
        });
        BackendServer.on("homepage/unfollow", req -> {
            JsonObject user = req.loggedIn();
            return followedOrgs(user).remove(new JsonPrimitive(req.orgId())) ? Json.ok() : Json.fail("未关注该医院");
        });
        // the gallery: the hospital's recommended news, activities and packages
        BackendServer.on("homepage/newslist", req -> {
            if (hospital(req.orgId()) == null) {
                return Json.fail("医院不存在");
            }
            JsonArray items = new JsonArray();
            addItems(items, "news", "newsId", "section", req.orgId());
            addItems(items, "activities", "activityId", "name", req.orgId());
            addItems(items, "packages", "packageId", "name", req.orgId());
            return Json.ok("itemList", items);
        });
        BackendServer.on("homepage/packagesandactivities", req -> {
            if (hospital(req.orgId()) == null) {
                return Json.fail("医院不存在");
            }
            JsonArray packages = new JsonArray();
            for (JsonObject record : bySeqNo(Json.where(Store.list("packages"), "orgId", req.orgId()))) {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"packageId", "name", "originalPrice", "orgName", "salePrice", "discount",
                        "limitQty", "saledQty", "saleEndAt", "imagePath"}) {
                    item.addProperty(field, Json.str(record, field));
                }
                item.addProperty("recommendInd", flag(record, "recommendInd"));
                packages.add(item);
            }
            JsonArray activities = new JsonArray();
            for (JsonObject record : bySeqNo(Json.where(Store.list("activities"), "orgId", req.orgId()))) {
                JsonObject item = new JsonObject();
                for (String field : new String[] {"activityId", "name", "summary", "orgName", "activityDatetime",
                        "limitQty", "imagePath"}) {
                    item.addProperty(field, Json.str(record, field));
                }
                item.addProperty("price", Json.str(record, "salePrice"));
                item.addProperty("saledQty", Json.str(record, "registedQty"));
                item.addProperty("recommendInd", flag(record, "recommendInd"));
                activities.add(item);
            }
            JsonObject reply = Json.ok("packageList", packages);
            reply.add("activityList", activities);
            reply.addProperty("packageQty", String.valueOf(packages.size()));
            reply.addProperty("activityQty", String.valueOf(activities.size()));
            return reply;
        });
        BackendServer.on("homepage/recommendhosplist", req -> {
            JsonObject reply = Json.ok();
            JsonArray browsed = new JsonArray();
            for (String orgId : req.get("orgIdList").split(",")) {
                JsonObject org = hospital(orgId);
                if (org != null) {
                    browsed.add(brief(org));
                }
            }
            reply.add("browsedList", browsed);
            JsonArray followed = new JsonArray();
            int total = 0;
            JsonObject user = req.user();
            if (user != null) {
                for (JsonElement id : followedOrgs(user)) {
                    JsonObject org = hospital(id.getAsString());
                    if (org != null && total++ < FOLLOWED_SHOWN) {
                        followed.add(brief(org));
                    }
                }
            }
            reply.add("followedList", followed);
            reply.addProperty("followedOrgTotalNum", String.valueOf(total));
            JsonArray nearby = new JsonArray();
            for (JsonObject org : nearby(req)) {
                nearby.add(brief(org));
            }
            reply.add("nearbyList", nearby);
            return reply;
        });
        BackendServer.on("homepage/provincelist", req -> {
            JsonArray provinces = Store.list("provinces");
            JsonArray current = new JsonArray();
            List<JsonObject> near = nearby(req);
            if (!near.isEmpty()) {
                JsonObject province = Json.find(provinces, "provinceId", Json.str(near.get(0), "stateId"));
                if (province != null) {
                    current.add(province.deepCopy());
                }
            }
            JsonObject reply = Json.ok("currentProvince", current);
            reply.add("hotProvinceList", Json.filter(provinces, p -> flag(p, "hotInd")));
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement e : provinces) {
                all.add(e.getAsJsonObject());
            }
            all.sort(Comparator.comparing(p -> Json.str(p, "letterCode")));
            JsonArray allList = new JsonArray();
            for (JsonObject p : all) {
                allList.add(p.deepCopy());
            }
            reply.add("allProvinceList", allList);
            return reply;
        });
        BackendServer.on("homepage/provinceorglist", req -> {
            JsonArray orgs = new JsonArray();
            for (JsonElement e : Json.where(Store.list("hospitals"), "stateId", req.get("stateId"))) {
                orgs.add(brief(e.getAsJsonObject()));
            }
            return Json.ok("orgList", orgs);
        });
        BackendServer.on("homepage/searchorg", req -> {
            String name = req.get("name").trim();
            if (name.isEmpty()) {
                return Json.fail("请输入搜索关键字");
            }
            JsonArray orgs = new JsonArray();
            for (JsonElement e : Store.list("hospitals")) {
                JsonObject org = e.getAsJsonObject();
                if (Json.str(org, "orgName").contains(name) || Json.str(org, "stateName").contains(name)) {
                    orgs.add(brief(org));
                }
            }
            return Json.ok("orgList", orgs);
        });
        BackendServer.on("navigation/isdisplaynavigationimage", req -> {
            if (!"org".equals(req.get("type"))) {
                return Json.fail("不支持的类型");
            }
            JsonObject org = hospital(req.get("relationId"));
            if (org == null) {
                return Json.fail("医院不存在");
            }
            return Json.ok("displayImageInd", new JsonPrimitive(String.valueOf(flag(org, "displayImageInd"))));
        });
    }

    private static JsonObject hospital(String orgId) {
        return Json.find(Store.list("hospitals"), "orgId", orgId);
    }

    private static JsonArray followedOrgs(JsonObject user) {
        if (!user.has("followedOrgIds")) {
            user.add("followedOrgIds", new JsonArray());
        }
        return user.getAsJsonArray("followedOrgIds");
    }

    /** A field that holds true or "true". */
    private static boolean flag(JsonObject record, String field) {
        return "true".equals(Json.str(record, field));
    }

    private static boolean enabled(JsonObject functions, String code) {
        return functions.has(code) && functions.get(code).getAsBoolean();
    }

    /** The hospital as the picker lists it. */
    private static JsonObject brief(JsonObject org) {
        JsonObject item = new JsonObject();
        for (String field : new String[] {"orgId", "orgName", "orgLevelInd", "stateName"}) {
            item.add(field, org.get(field));
        }
        return item;
    }

    /** The recommended records of the hospital as gallery items of itemType. */
    private static void addItems(JsonArray items, String itemType, String idField, String descField, String orgId) {
        for (JsonObject record : bySeqNo(Json.where(Store.list(itemType), "orgId", orgId))) {
            if (flag(record, "recommendInd")) {
                JsonObject item = new JsonObject();
                item.addProperty("itemId", Json.str(record, idField));
                item.addProperty("itemType", itemType);
                item.addProperty("imagePath", Json.str(record, "imagePath"));
                item.addProperty("desc", Json.str(record, descField));
                items.add(item);
            }
        }
    }

    private static List<JsonObject> bySeqNo(JsonArray records) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : records) {
            list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingInt(o -> o.has("seqNo") ? o.get("seqNo").getAsInt() : 0));
        return list;
    }

    /** Hospitals within NEARBY_KM of the request's longitude/latitude, nearest first; none without them. */
    private static List<JsonObject> nearby(Req req) {
        List<JsonObject> near = new ArrayList<JsonObject>();
        if (req.get("longitude").isEmpty() || req.get("latitude").isEmpty()) {
            return near;
        }
        double lng = Double.parseDouble(req.get("longitude"));
        double lat = Double.parseDouble(req.get("latitude"));
        for (JsonElement e : Store.list("hospitals")) {
            JsonObject org = e.getAsJsonObject();
            if (distanceKm(org, lat, lng) <= NEARBY_KM) {
                near.add(org);
            }
        }
        near.sort(Comparator.comparingDouble(org -> distanceKm(org, lat, lng)));
        return near;
    }

    private static double distanceKm(JsonObject org, double lat, double lng) {
        double lat2 = Double.parseDouble(Json.str(org, "latitude"));
        double lng2 = Double.parseDouble(Json.str(org, "longitude"));
        double x = Math.toRadians(lng2 - lng) * Math.cos(Math.toRadians((lat + lat2) / 2));
        double y = Math.toRadians(lat2 - lat);
        return Math.sqrt(x * x + y * y) * 6371;
    }
}
