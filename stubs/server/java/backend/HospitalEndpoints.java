/*
 * Part of the backend stand-in: hospital information, doctors and in-hospital navigation.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Predicate;

final class HospitalEndpoints {

    private HospitalEndpoints() {
    }

    static void register() {
        BackendServer.on("org/introduce", req -> {
            JsonObject org = hospital(req.orgId());
            if (org == null) {
                return Json.fail("医院不存在");
            }
            JsonObject reply = Json.ok();
            copy(org, reply, "orgId", "orgName", "imagePath", "content", "address", "latitude", "longitude");
            reply.addProperty("groupInd", !Json.str(org, "groupId").isEmpty());
            reply.add("otherInfoList", list(org, "otherInfoList"));
            reply.add("telephoneList", list(org, "telephoneList"));
            return reply;
        });
        BackendServer.on("org/group", req -> {
            JsonObject org = hospital(req.orgId());
            JsonObject group = org == null ? null : Json.find(Store.list("groups"), "groupId", Json.str(org, "groupId"));
            if (group == null) {
                return Json.fail("该医院不属于医疗集团");
            }
            JsonObject reply = Json.okWith(group);
            JsonArray orgs = new JsonArray();
            for (JsonElement e : Json.where(Store.list("hospitals"), "groupId", Json.str(group, "groupId"))) {
                JsonObject item = new JsonObject();
                copy(e.getAsJsonObject(), item, "orgId", "orgName", "imagePath", "orgLevelInd");
                orgs.add(item);
            }
            reply.add("orgList", orgs);
            return reply;
        });
        BackendServer.on("org/subspecialtylist", req -> {
            JsonArray subs = new JsonArray();
            for (JsonElement e : Json.where(Store.list("subspecialties"), "orgId", req.orgId())) {
                JsonObject item = new JsonObject();
                copy(e.getAsJsonObject(), item, "subId", "name", "iconCode");
                subs.add(item);
            }
            return Json.ok("subspecialtyList", subs);
        });
        BackendServer.on("org/subspecialtyInfo", req -> {
            JsonObject sub = Json.find(Store.list("subspecialties"), "subId", req.get("subspecialtyId"));
            if (sub == null) {
                return Json.fail("科室不存在");
            }
            JsonObject reply = Json.ok();
            copy(sub, reply, "imagePath", "name", "content");
            reply.addProperty("bookingInd", bookable(s -> Json.str(s, "subspecialtyId").equals(Json.str(sub, "subId"))
                    && Json.str(s, "careproviderId").isEmpty()));
            reply.add("otherInfoList", list(sub, "otherInfoList"));
            JsonArray cps = new JsonArray();
            for (JsonElement e : Json.where(Store.list("careproviders"), "subspecialtyId", Json.str(sub, "subId"))) {
                JsonObject cp = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                copy(cp, item, "careproviderId", "name", "positionalTitle", "introduce", "imagePath");
                item.addProperty("bookingInd", bookable(cp));
                cps.add(item);
            }
            reply.add("careproviderList", cps);
            return reply;
        });
        // shortCode matches a name part or the start of the pinyin initials, within the current hospital
        BackendServer.on("org/searchsubcp", req -> {
            String key = req.get("shortCode").trim().toLowerCase();
            if (key.isEmpty()) {
                return Json.fail("请输入关键字");
            }
            JsonObject org = hospital(req.orgId());
            String orgName = org == null ? "" : Json.str(org, "orgName");
            JsonArray results = new JsonArray();
            for (JsonElement e : Json.where(Store.list("subspecialties"), "orgId", req.orgId())) {
                JsonObject sub = e.getAsJsonObject();
                if (matches(sub, key)) {
                    results.add(result("sspm", Json.str(sub, "subId"), Json.str(sub, "name"), orgName, ""));
                }
            }
            for (JsonElement e : Json.where(Store.list("careproviders"), "orgId", req.orgId())) {
                JsonObject cp = e.getAsJsonObject();
                if (matches(cp, key)) {
                    JsonObject sub = Json.find(Store.list("subspecialties"), "subId", Json.str(cp, "subspecialtyId"));
                    results.add(result("cp", Json.str(cp, "careproviderId"), sub == null ? "" : Json.str(sub, "name"),
                            orgName, Json.str(cp, "name")));
                }
            }
            return Json.ok("resultList", results);
        });
        BackendServer.on("org/careproviderInfo", req -> {
            JsonObject cp = Json.find(Store.list("careproviders"), "careproviderId", req.get("careproviderId"));
            if (cp == null) {
                return Json.fail("医生不存在");
            }
            JsonObject org = hospital(Json.str(cp, "orgId"));
            JsonObject sub = Json.find(Store.list("subspecialties"), "subId", Json.str(cp, "subspecialtyId"));
            JsonObject reply = Json.ok();
            copy(cp, reply, "careproviderId", "imagePath", "name", "extPositionalTitle", "orgId", "subspecialtyId", "introduce");
            reply.add("mainPositionalTitle", cp.get("positionalTitle"));
            reply.addProperty("orgName", org == null ? "" : Json.str(org, "orgName"));
            reply.addProperty("subspecialtyName", sub == null ? "" : Json.str(sub, "name"));
            reply.addProperty("bookingInd", bookable(cp));
            reply.addProperty("starInd", false);
            JsonObject user = req.user();
            reply.addProperty("followInd", user != null
                    && followedDoctors(user).contains(cp.get("careproviderId")));
            reply.add("otherInfoList", list(cp, "otherInfoList"));
            return reply;
        });
        BackendServer.on("org/cpfollow", req -> {
            JsonObject user = req.loggedIn();
            String id = req.get("careproviderId");
            if (Json.find(Store.list("careproviders"), "careproviderId", id) == null) {
                return Json.fail("医生不存在");
            }
            JsonArray ids = followedDoctors(user);
            if (ids.contains(new JsonPrimitive(id))) {
                return Json.fail("已关注该医生");
            }
            ids.add(id);
            return Json.ok();
        });

        BackendServer.on("navigation/orgbuildinglist", req -> {
            JsonArray buildings = new JsonArray();
            for (JsonElement e : Json.where(Store.list("buildings"), "orgId", req.orgId())) {
                JsonObject item = new JsonObject();
                copy(e.getAsJsonObject(), item, "buildingId", "buildingCode", "buildingName", "coordinate", "remarks");
                buildings.add(item);
            }
            return Json.ok("buildingList", buildings);
        });
        BackendServer.on("navigation/floorlist", req -> {
            JsonArray floors = new JsonArray();
            for (JsonElement e : Json.where(Store.list("floors"), "buildingId", req.get("buildingId"))) {
                JsonObject floor = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                copy(floor, item, "floorId", "floorCode", "floorName", "remarks", "hasFloorImageInd", "imagePath");
                item.addProperty("hasLocationsInd",
                        String.valueOf(Json.where(Store.list("locations"), "floorId", Json.str(floor, "floorId")).size() > 0));
                floors.add(item);
            }
            return Json.ok("floorList", floors);
        });
        // by floorId, or else by keyWord among the current hospital's locations
        BackendServer.on("navigation/locationlist", req -> {
            String floorId = req.get("floorId");
            String key = req.get("keyWord").trim();
            if (floorId.isEmpty() && key.isEmpty()) {
                return Json.fail("请输入关键字");
            }
            JsonArray found = new JsonArray();
            for (JsonElement e : Store.list("locations")) {
                JsonObject location = e.getAsJsonObject();
                JsonObject floor = Json.find(Store.list("floors"), "floorId", Json.str(location, "floorId"));
                JsonObject building = floor == null ? null
                        : Json.find(Store.list("buildings"), "buildingId", Json.str(floor, "buildingId"));
                if (building == null) {
                    continue;
                }
                boolean match = floorId.isEmpty()
                        ? req.orgId().equals(Json.str(building, "orgId"))
                                && (Json.str(location, "locationName").contains(key)
                                        || Json.str(location, "locationCode").equalsIgnoreCase(key))
                        : floorId.equals(Json.str(floor, "floorId"));
                if (match) {
                    JsonObject item = new JsonObject();
                    copy(location, item, "locationId", "locationCode", "locationName", "remarks", "coordinate", "floorId");
                    copy(building, item, "buildingId", "buildingName");
                    copy(floor, item, "floorName");
                    item.addProperty("floorImagePath",
                            "true".equals(Json.str(floor, "hasFloorImageInd")) ? Json.str(floor, "imagePath") : "");
                    found.add(item);
                }
            }
            return Json.ok("locationList", found);
        });
        BackendServer.on("navigation/orgplan", req -> {
            JsonObject org = hospital(req.orgId());
            StringBuilder html = page(org == null ? "院内导航" : Json.str(org, "orgName") + "平面图");
            for (JsonElement e : Json.where(Store.list("buildings"), "orgId", req.orgId())) {
                JsonObject b = e.getAsJsonObject();
                html.append("<p><a href=\"javascript:void(0)\" id=\"").append(Json.str(b, "buildingId"))
                        .append("\" onclick=\"window.myjs.runOnAndroidJavaScript('").append(Json.str(b, "buildingId"))
                        .append("','").append(Json.str(b, "buildingName")).append("')\">")
                        .append(Json.str(b, "buildingName")).append("</a> ").append(Json.str(b, "remarks")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
        BackendServer.on("navigation/floorplan", req -> {
            JsonObject floor = Json.find(Store.list("floors"), "floorId", req.get("floorId"));
            if (floor == null) {
                return page("未找到楼层").append("</body></html>").toString();
            }
            StringBuilder html = page(Json.str(floor, "floorName") + "平面图");
            html.append("<img src=\"/app/v13/img/show?id=").append(Json.str(floor, "imagePath")).append("\"/>");
            for (JsonElement e : Json.where(Store.list("locations"), "floorId", Json.str(floor, "floorId"))) {
                JsonObject l = e.getAsJsonObject();
                boolean here = Json.str(l, "locationId").equals(req.get("locationId"));
                html.append("<p class=\"").append(here ? "here" : "").append("\" onclick=\"window.myjs.runOnAndroidJavaScript('")
                        .append(Json.str(l, "locationName")).append("','").append(Json.str(l, "locationId")).append("')\">")
                        .append(Json.str(l, "locationName")).append(here ? " (您要去的位置)" : "").append("</p>");
            }
            return html.append("</body></html>").toString();
        });
    }

    /** The user's followed doctors, the same field mydoctor/unfollow and mydoctor/followlist use. */
    private static JsonArray followedDoctors(JsonObject user) {
        if (!user.has("followedCareproviderIds")) {
            user.add("followedCareproviderIds", new JsonArray());
        }
        return user.getAsJsonArray("followedCareproviderIds");
    }

    static JsonObject hospital(String orgId) {
        return Json.find(Store.list("hospitals"), "orgId", orgId);
    }

    private static StringBuilder page(String title) {
        return new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            JsonElement e = from.get(field);
            to.add(field, e == null || e.isJsonNull() ? new JsonPrimitive("") : e.deepCopy());
        }
    }

    /** A copy of the record's list under field, or an empty list. */
    private static JsonArray list(JsonObject record, String field) {
        JsonElement e = record.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** Whether a slot that keep passes is still open for booking (as booking/* sees it). */
    private static boolean bookable(Predicate<JsonObject> keep) {
        return Json.filter(Store.list("schedules"), s -> keep.test(s) && BookingEndpoints.bookable(s)).size() > 0;
    }

    private static boolean bookable(JsonObject cp) {
        return bookable(s -> Json.str(s, "careproviderId").equals(Json.str(cp, "careproviderId")));
    }

    private static boolean matches(JsonObject record, String key) {
        return Json.str(record, "name").toLowerCase().contains(key) || Json.str(record, "shortCode").startsWith(key);
    }

    private static JsonObject result(String type, String itemId, String subspecialName, String orgName, String cpName) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("itemId", itemId);
        item.addProperty("subspecialName", subspecialName);
        item.addProperty("orgName", orgName);
        item.addProperty("careproviderName", cpName);
        item.addProperty("starInd", "false");
        return item;
    }
}
