/*
 * Part of the backend stand-in: booking, my bookings, followed doctors and hospitals.
 * Records: "schedules" (one bookable slot each; careproviderId "" for a department number) and
 * "bookings". Seed dates are given as dayOffset, days from today, so that they stay ahead of the
 * calendar; a booking made here keeps its regnDate.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class BookingEndpoints {

    static final String PENDING = "待看诊";
    static final String CANCELLED = "已取消";
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private BookingEndpoints() {
    }

    static void register() {
        BackendServer.on("booking/subspecialtylist", req -> {
            JsonArray subs = new JsonArray();
            for (JsonElement e : Json.where(Store.list("subspecialties"), "orgId", req.orgId())) {
                subs.add(sub(e.getAsJsonObject()));
            }
            return Json.ok("subspecialtyList", subs);
        });
        BackendServer.on("booking/subschemalist", BookingEndpoints::schemaList);
        BackendServer.on("booking/subschemacalendar", req -> calendar(req, s -> Json.str(s, "careproviderId").isEmpty()
                && Json.str(s, "subspecialtyId").equals(req.get("subspecialtyId"))
                && Json.str(s, "regnTypeId").equals(req.get("regnTypeId"))));
        BackendServer.on("booking/cpschemacalendar", req -> calendar(req, s -> Json.str(s, "careproviderId").equals(req.get("careproviderId"))
                && (req.get("subspecialtyId").isEmpty() || Json.str(s, "subspecialtyId").equals(req.get("subspecialtyId")))));
        BackendServer.on("booking/cpschemasublist", req -> {
            JsonArray subs = new JsonArray();
            List<String> seen = new ArrayList<String>();
            for (JsonElement e : schedules(req.orgId(), s -> Json.str(s, "careproviderId").equals(req.get("careproviderId")))) {
                String subId = Json.str(e.getAsJsonObject(), "subspecialtyId");
                if (!seen.contains(subId)) {
                    seen.add(subId);
                    subs.add(sub(Json.find(Store.list("subspecialties"), "subId", subId)));
                }
            }
            return Json.ok("subspecialtyList", subs);
        });
        BackendServer.on("booking/confirm", BookingEndpoints::confirm);
        BackendServer.on("booking/notice", BookingEndpoints::notice);
        BackendServer.on("mybooking/list", BookingEndpoints::myList);
        BackendServer.on("mybooking/info", req -> {
            JsonObject user = req.loggedIn();
            JsonObject booking = myBooking(user, req.get("regnBookingId"));
            return booking == null ? Json.fail("预约记录不存在") : info(user, booking);
        });
        BackendServer.on("mybooking/cancel", BookingEndpoints::cancel);
        BackendServer.on("mydoctor/followlist", BookingEndpoints::followedDoctors);
        BackendServer.on("mydoctor/unfollow", req -> unfollow(req, "followedCareproviderIds", req.get("careproviderId"), "未关注该医生"));
        // two callers parse this path: FollowHospitalActivity (pageNoInd=true, paged) and QueryManager.listOrgs
        BackendServer.on("myorg/followlist", req -> {
            JsonObject user = req.loggedIn();
            JsonArray orgs = new JsonArray();
            for (JsonElement id : followed(user, "followedOrgIds")) {
                JsonObject hospital = Json.find(Store.list("hospitals"), "orgId", id.getAsString());
                if (hospital == null) {
                    continue;
                }
                JsonObject org = new JsonObject();
                for (String field : new String[] {"orgId", "orgName", "logoPath", "orgLevelInd", "address"}) {
                    org.add(field, hospital.get(field));
                }
                org.addProperty("level", Json.str(hospital, "orgLevelInd").equals("true") ? "三甲" : "");
                org.addProperty("enableInd", true);
                orgs.add(org);
            }
            if ("true".equals(req.get("pageNoInd"))) {
                orgs = Json.page(orgs, req.pageNo());
            }
            JsonObject reply = Json.ok("orgList", orgs);
            reply.addProperty("pageNo", String.valueOf(req.pageNo()));
            return reply;
        });
        BackendServer.on("myorg/unfollow", req -> unfollow(req, "followedOrgIds", req.orgId(), "未关注该医院"));
    }

    /** The user's list of followed ids under field, created when absent. */
    static JsonArray followed(JsonObject user, String field) {
        if (!user.has(field)) {
            user.add(field, new JsonArray());
        }
        return user.getAsJsonArray(field);
    }

    private static JsonObject unfollow(Req req, String field, String id, String notFollowed) {
        JsonObject user = req.loggedIn();
        return followed(user, field).remove(new JsonPrimitive(id)) ? Json.ok() : Json.fail(notFollowed);
    }

    private static JsonObject sub(JsonObject subspecialty) {
        JsonObject sub = new JsonObject();
        for (String field : new String[] {"subId", "name", "iconCode"}) {
            sub.add(field, subspecialty.get(field));
        }
        return sub;
    }

    /** The record's date: regnDate when it has one, else today plus its dayOffset. */
    static String dateOf(JsonObject record) {
        if (record.has("regnDate")) {
            return Json.str(record, "regnDate");
        }
        return LocalDate.now().plusDays(record.get("dayOffset").getAsLong()).toString();
    }

    static boolean bookable(JsonObject schedule) {
        return schedule.get("bookedQty").getAsInt() < schedule.get("bookingLimitQty").getAsInt()
                && dateOf(schedule).compareTo(LocalDate.now().toString()) >= 0;
    }

    /** The slots of the hospital that pass keep. */
    private static JsonArray schedules(String orgId, Predicate<JsonObject> keep) {
        return Json.filter(Store.list("schedules"), s -> Json.str(s, "orgId").equals(orgId) && keep.test(s));
    }

    private static boolean bookedBy(JsonObject user, String regnSchemaId) {
        if (user == null) {
            return false;
        }
        for (JsonElement e : Store.list("bookings")) {
            JsonObject booking = e.getAsJsonObject();
            if (Json.str(booking, "username").equals(Json.str(user, "username")) && Json.str(booking, "regnSchemaId").equals(regnSchemaId)
                    && Json.str(booking, "regnStatus").equals(PENDING)) {
                return true;
            }
        }
        return false;
    }

    /** Department numbers (one per regnType) and the department's doctors, each bookable when a slot is. */
    private static JsonObject schemaList(Req req) {
        String subId = req.get("subspecialtyId");
        JsonObject subspecialty = Json.find(Store.list("subspecialties"), "subId", subId);
        if (subspecialty == null) {
            return Json.fail("科室不存在");
        }
        JsonArray slots = schedules(req.orgId(), s -> Json.str(s, "subspecialtyId").equals(subId));
        Map<String, JsonObject> subNos = new LinkedHashMap<String, JsonObject>();
        Map<String, JsonObject> cpNos = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : slots) {
            JsonObject slot = e.getAsJsonObject();
            String cpId = Json.str(slot, "careproviderId");
            JsonObject row;
            if (cpId.isEmpty()) {
                row = subNos.get(Json.str(slot, "regnTypeId"));
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("subspecialtyId", subId);
                    row.add("subspecialtyName", subspecialty.get("name"));
                    row.add("subIconCode", subspecialty.get("iconCode"));
                    row.add("subIntroduce", subspecialty.get("content"));
                    row.add("regnTypeId", slot.get("regnTypeId"));
                    row.add("regnTypeDesc", slot.get("regnTypeDesc"));
                    row.addProperty("bookableInd", false);
                    row.addProperty("type", "SUBSPECIALTY");
                    subNos.put(Json.str(slot, "regnTypeId"), row);
                }
            } else {
                row = cpNos.get(cpId);
                if (row == null) {
                    JsonObject cp = Json.find(Store.list("careproviders"), "careproviderId", cpId);
                    row = new JsonObject();
                    row.addProperty("careproviderId", cpId);
                    row.add("careproviderName", cp.get("name"));
                    row.addProperty("subspecialtyId", subId);
                    row.add("subspecialtyName", subspecialty.get("name"));
                    row.add("imagePath", cp.get("imagePath"));
                    row.add("positionalTitle", cp.get("positionalTitle"));
                    row.add("cpIntroduce", cp.get("introduce"));
                    row.addProperty("bookableInd", false);
                    row.addProperty("type", "CAREPROVIDER");
                    cpNos.put(cpId, row);
                }
            }
            if (bookable(slot)) {
                row.addProperty("bookableInd", true);
            }
        }
        JsonObject reply = Json.ok();
        reply.addProperty("subspecialtyNoGroupName", "科室号");
        reply.add("subspecialtyNoList", toArray(subNos.values()));
        reply.addProperty("careproviderNoGroupName", "专家号");
        reply.add("careproviderNoList", toArray(cpNos.values()));
        return reply;
    }

    private static JsonArray toArray(Iterable<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(item);
        }
        return out;
    }

    /** The slots that pass keep, by date, with the user's own bookings marked. */
    private static JsonObject calendar(Req req, Predicate<JsonObject> keep) {
        JsonObject user = req.user();
        List<JsonObject> slots = new ArrayList<JsonObject>();
        for (JsonElement e : schedules(req.orgId(), keep)) {
            slots.add(e.getAsJsonObject());
        }
        slots.sort(Comparator.comparing(BookingEndpoints::dateOf).thenComparing(s -> Json.str(s, "timeRangeScope")));
        Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
        for (JsonObject s : slots) {
            JsonObject slot = new JsonObject();
            for (String field : new String[] {"regnSchemaId", "regnTypeDesc", "timeRangeDesc", "timeRangeScope", "charge"}) {
                slot.add(field, s.get(field));
            }
            slot.addProperty("bookableInd", bookable(s));
            slot.addProperty("bookedQty", s.get("bookedQty").getAsString());
            slot.addProperty("bookingLimitQty", s.get("bookingLimitQty").getAsString());
            slot.addProperty("bookedInd", bookedBy(user, Json.str(s, "regnSchemaId")));
            days.computeIfAbsent(dateOf(s), d -> new JsonArray()).add(slot);
        }
        JsonArray dateList = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            JsonObject date = new JsonObject();
            date.addProperty("regnDate", day.getKey());
            date.add("regnSchemaList", day.getValue());
            dateList.add(date);
        }
        boolean blacklisted = user != null && user.has("blacklistInd") && user.get("blacklistInd").getAsBoolean();
        JsonObject reply = Json.ok("regnDateList", dateList);
        reply.addProperty("blacklistInd", blacklisted);
        reply.addProperty("popupMessage", blacklisted ? Json.str(user, "popupMessage") : "");
        return reply;
    }

    private static JsonObject confirm(Req req) {
        JsonObject user = req.loggedIn();
        JsonObject schedule = Json.find(Store.list("schedules"), "regnSchemaId", req.get("regnSchemaId"));
        if (schedule == null) {
            return Json.fail("号次不存在");
        }
        if (user.has("blacklistInd") && user.get("blacklistInd").getAsBoolean()) {
            return Json.fail(Json.str(user, "popupMessage"));
        }
        if (bookedBy(user, Json.str(schedule, "regnSchemaId"))) {
            return Json.fail("您已预约过该号次");
        }
        if (!bookable(schedule)) {
            return Json.fail("该号次已约满");
        }
        int seq = schedule.get("bookedQty").getAsInt() + 1;
        schedule.addProperty("bookedQty", seq);
        JsonArray bookings = Store.list("bookings");
        JsonObject booking = new JsonObject();
        booking.addProperty("regnBookingId", "B" + String.format("%03d", bookings.size() + 1));
        booking.addProperty("hisRegnBookingNo", "HIS" + (20001 + bookings.size()));
        booking.add("username", user.get("username"));
        for (String field : new String[] {"regnSchemaId", "orgId", "subspecialtyId", "careproviderId", "regnTypeId", "regnTypeDesc", "charge"}) {
            booking.add(field, schedule.get(field));
        }
        booking.addProperty("regnDate", dateOf(schedule));
        booking.add("timeRangeName", schedule.get("timeRangeDesc"));
        booking.addProperty("regnStatus", PENDING);
        booking.addProperty("waitingSequenceNo", String.valueOf(seq));
        booking.addProperty("creatDatetime", LocalDateTime.now().format(DATETIME));
        bookings.add(booking);
        JsonObject hospital = Json.find(Store.list("hospitals"), "orgId", Json.str(schedule, "orgId"));
        JsonObject reply = Json.ok();
        reply.addProperty("successMessage", String.format("预约成功！预约号 %s，请于 %s %s 前到%s签到取号。",
                Json.str(booking, "hisRegnBookingNo"), dateOf(schedule), checkInTime(schedule), Json.str(hospital, "orgName")));
        return reply;
    }

    private static String checkInTime(JsonObject record) {
        String scope = Json.str(record, "timeRangeScope");
        if (scope.isEmpty()) {
            scope = Json.str(record, "timeRangeName").replaceAll("^\\D*", "");
        }
        return scope.length() >= 5 ? scope.substring(0, 5) : scope;
    }

    private static String notice(Req req) {
        JsonObject hospital = Json.find(Store.list("hospitals"), "orgId", req.orgId());
        String orgName = hospital == null ? "本院" : Json.str(hospital, "orgName");
        return Json.html("预约须知", "<h3>" + orgName + "预约须知</h3><ol>"
                + "<li>预约需实名，请填写本人真实资料。</li>"
                + "<li>请于就诊当日所约时段开始前到医院签到取号，过时视为失约。</li>"
                + "<li>如不能按时就诊，请在就诊前一日取消预约。</li>"
                + "<li>累计失约三次将暂停预约服务。</li>"
                + "</ol>");
    }

    private static JsonObject myBooking(JsonObject user, String regnBookingId) {
        JsonObject booking = Json.find(Store.list("bookings"), "regnBookingId", regnBookingId);
        return booking != null && Json.str(booking, "username").equals(Json.str(user, "username")) ? booking : null;
    }

    private static String name(String list, String idField, String id) {
        JsonObject record = id.isEmpty() ? null : Json.find(Store.list(list), idField, id);
        return record == null ? "" : Json.str(record, list.equals("hospitals") ? "orgName" : "name");
    }

    private static JsonObject myList(Req req) {
        JsonObject user = req.loggedIn();
        String period = req.get("periodTime");
        LocalDate today = LocalDate.now();
        String from = period.equals("onemonth") ? today.minusMonths(1).toString()
                : period.equals("threemonths") ? today.minusMonths(3).toString() : "";
        String threeMonths = today.minusMonths(3).toString();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        boolean recent = false;
        for (JsonElement e : Store.list("bookings")) {
            JsonObject booking = e.getAsJsonObject();
            if (Json.str(booking, "username").equals(Json.str(user, "username"))) {
                recent |= dateOf(booking).compareTo(threeMonths) >= 0;
                if (dateOf(booking).compareTo(from) >= 0) {
                    mine.add(booking);
                }
            }
        }
        mine.sort(Comparator.comparing(BookingEndpoints::dateOf).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject booking : mine) {
            JsonObject row = new JsonObject();
            for (String field : new String[] {"regnBookingId", "hisRegnBookingNo", "timeRangeName", "regnStatus"}) {
                row.add(field, booking.get(field));
            }
            row.addProperty("careproviderName", name("careproviders", "careproviderId", Json.str(booking, "careproviderId")));
            row.addProperty("subspecialtyName", name("subspecialties", "subId", Json.str(booking, "subspecialtyId")));
            row.addProperty("orgName", name("hospitals", "orgId", Json.str(booking, "orgId")));
            row.addProperty("regnDate", dateOf(booking));
            rows.add(row);
        }
        JsonObject reply = Json.ok("bookingList", Json.page(rows, req.pageNo()));
        reply.addProperty("defaultTabOption", recent ? "threemonths" : "all");
        return reply;
    }

    private static JsonObject info(JsonObject user, JsonObject booking) {
        JsonObject reply = Json.ok();
        for (String field : new String[] {"regnBookingId", "hisRegnBookingNo", "orgId", "regnTypeId", "regnTypeDesc", "timeRangeName",
                "charge", "regnStatus", "careproviderId", "subspecialtyId", "waitingSequenceNo"}) {
            reply.add(field, booking.get(field));
        }
        reply.add("username", user.get("name"));
        for (String field : new String[] {"sexDesc", "idTypeDesc", "idNo", "mobilePhoneNo"}) {
            reply.add(field, user.get(field));
        }
        String date = dateOf(booking);
        String status = Json.str(booking, "regnStatus");
        reply.addProperty("bookingDate", date);
        reply.addProperty("recommendedCheckIn", date + " " + checkInTime(booking) + "前");
        reply.addProperty("careproviderName", name("careproviders", "careproviderId", Json.str(booking, "careproviderId")));
        reply.addProperty("subspecialtyName", name("subspecialties", "subId", Json.str(booking, "subspecialtyId")));
        reply.add("creatBy", user.get("name"));
        reply.addProperty("creatDatetime", booking.has("creatDatetime") ? Json.str(booking, "creatDatetime")
                : LocalDate.parse(date).minusDays(7) + " 09:30");
        if (status.equals(CANCELLED)) {
            reply.add("cancelReason", booking.get("cancelReason"));
            reply.add("cancelBy", booking.get("cancelBy"));
            reply.addProperty("cancelDatetime", booking.has("cancelDatetime") ? Json.str(booking, "cancelDatetime")
                    : LocalDate.parse(date).minusDays(2) + " 18:00");
        } else if (status.equals("失约")) {
            reply.addProperty("missDatetime", date + " 12:00");
        } else if (!status.equals(PENDING)) {
            reply.addProperty("visitDatetime", date + " " + checkInTime(booking));
        }
        reply.addProperty("bookingType", Json.str(booking, "careproviderId").isEmpty() ? "SUBSPECIALTY" : "CAREPROVIDER");
        reply.addProperty("bookingAgainInd", !status.equals(PENDING));
        return reply;
    }

    private static JsonObject cancel(Req req) {
        JsonObject user = req.loggedIn();
        JsonObject booking = myBooking(user, req.get("regnBookingId"));
        if (booking == null) {
            return Json.fail("预约记录不存在");
        }
        if (!Json.str(booking, "regnStatus").equals(PENDING)) {
            return Json.fail("该预约不能取消");
        }
        if (req.get("cancelReason").trim().isEmpty()) {
            return Json.fail("请输入取消原因");
        }
        booking.addProperty("regnStatus", CANCELLED);
        booking.addProperty("cancelReason", req.get("cancelReason"));
        booking.add("cancelBy", user.get("name"));
        booking.addProperty("cancelDatetime", LocalDateTime.now().format(DATETIME));
        JsonObject schedule = Json.find(Store.list("schedules"), "regnSchemaId", Json.str(booking, "regnSchemaId"));
        if (schedule != null) {
            schedule.addProperty("bookedQty", schedule.get("bookedQty").getAsInt() - 1);
        }
        return Json.ok();
    }

    /** Followed doctors in hospital order, paged, each page grouped by hospital. */
    private static JsonObject followedDoctors(Req req) {
        JsonObject user = req.loggedIn();
        List<JsonObject> doctors = new ArrayList<JsonObject>();
        for (JsonElement id : followed(user, "followedCareproviderIds")) {
            JsonObject cp = Json.find(Store.list("careproviders"), "careproviderId", id.getAsString());
            if (cp != null) {
                doctors.add(cp);
            }
        }
        doctors.sort(Comparator.comparing(cp -> Json.str(cp, "orgId")));
        JsonArray rows = new JsonArray();
        for (JsonObject cp : doctors) {
            JsonObject row = new JsonObject();
            for (String field : new String[] {"careproviderId", "positionalTitle", "orgId", "subspecialtyId", "imagePath", "introduce"}) {
                row.add(field, cp.get(field));
            }
            row.add("careproviderName", cp.get("name"));
            row.addProperty("orgName", name("hospitals", "orgId", Json.str(cp, "orgId")));
            row.addProperty("subspecialtyName", name("subspecialties", "subId", Json.str(cp, "subspecialtyId")));
            row.addProperty("bookingInd", schedules(Json.str(cp, "orgId"),
                    s -> Json.str(s, "careproviderId").equals(Json.str(cp, "careproviderId")) && bookable(s)).size() > 0);
            rows.add(row);
        }
        JsonArray orgs = new JsonArray();
        JsonObject org = null;
        for (JsonElement e : Json.page(rows, req.pageNo())) {
            JsonObject row = e.getAsJsonObject();
            if (org == null || !Json.str(org, "orgId").equals(Json.str(row, "orgId"))) {
                org = new JsonObject();
                org.add("orgId", row.get("orgId"));
                org.add("orgName", row.get("orgName"));
                org.add("careproviderList", new JsonArray());
                orgs.add(org);
            }
            org.getAsJsonArray("careproviderList").add(row);
        }
        return Json.ok("orgList", orgs);
    }
}
