/*
 * Part of the backend stand-in: medical-record queries. The records (patients,
 * visits, charges, exams, labs) date themselves by daysAgo, counted back from today.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class QueryEndpoints {

    private static final String[] FUNCTIONS = {"VISIT_OP", "VISIT_OP_CHARGE", "VISIT_IP", "VISIT_IP_CHARGE",
            "VISIT_EXAM", "VISIT_LAB"};

    private QueryEndpoints() {
    }

    static void register() {
        BackendServer.on("patient/functionlist", req -> {
            JsonObject user = req.loggedIn();
            JsonArray orgs = new JsonArray();
            for (JsonElement e : Store.list("hospitals")) {
                JsonObject hospital = e.getAsJsonObject();
                String orgId = Json.str(hospital, "orgId");
                boolean patient = patientId(user, orgId) != null;
                JsonObject functions = hospital.getAsJsonObject("functions");
                JsonArray list = new JsonArray();
                for (String code : FUNCTIONS) {
                    JsonObject function = new JsonObject();
                    function.addProperty("functionCode", code);
                    function.addProperty("enableInd", patient && functions != null && functions.has(code)
                            && functions.get(code).getAsBoolean());
                    list.add(function);
                }
                JsonObject org = new JsonObject();
                org.addProperty("orgId", orgId);
                org.addProperty("orgName", Json.str(hospital, "orgName"));
                org.add("functionList", list);
                orgs.add(org);
            }
            return Json.ok("orgList", orgs);
        });
        BackendServer.on("patient/listopvisits", req -> visitList(req, true));
        BackendServer.on("patient/listipvisits", req -> visitList(req, false));
        BackendServer.on("patient/lastipvisit", req -> {
            JsonObject user = req.loggedIn();
            boolean allHospitals = "true".equals(req.get("allHospitalInd"));
            List<JsonObject> visits = userRecords("visits", user, v -> !v.get("opFlag").getAsBoolean()
                    && isNull(v, "dischargeDaysAgo") && (allHospitals || req.orgId().equals(Json.str(v, "orgId"))));
            // 不在院时只回 status，没有 hisPatientId
            return visits.isEmpty() ? Json.ok() : Json.okWith(visit(visits.get(0)));
        });
        BackendServer.on("patient/listexams", req -> reportList(req, "exams", "examList"));
        BackendServer.on("patient/listlabs", req -> reportList(req, "labs", "labList"));
        BackendServer.on("patient/listopchargegroups", req -> chargeGroups(req, "OP"));
        BackendServer.on("patient/listipchargegroups", req -> chargeGroups(req, "IP"));
        BackendServer.on("patient/listopchargesbyvisit", req -> chargesOfVisit(req, true));
        BackendServer.on("patient/listipchargesbyvisit", req -> chargesOfVisit(req, false));
        BackendServer.on("patient/listopcharges", req -> {
            JsonObject user = req.loggedIn();
            List<String> visitNos = new ArrayList<String>();
            for (JsonObject v : userRecords("visits", user, v -> v.get("opFlag").getAsBoolean()
                    && req.orgId().equals(Json.str(v, "orgId")))) {
                visitNos.add(Json.str(v, "visitNo"));
            }
            return charges(req, "OP", c -> req.orgId().equals(Json.str(c, "orgId"))
                    && visitNos.contains(Json.str(c, "visitNo")), false);
        });
        BackendServer.on("patient/showexamreport", req -> report(req, "exams", "examNo"));
        BackendServer.on("patient/showlabreport", req -> report(req, "labs", "labNo"));
    }

    /** The user's hisPatientId at the hospital, or null when the user is no patient there. */
    private static String patientId(JsonObject user, String orgId) {
        for (JsonElement e : Store.list("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.str(user, "username").equals(Json.str(p, "username")) && orgId.equals(Json.str(p, "orgId"))) {
                return Json.str(p, "hisPatientId");
            }
        }
        return null;
    }

    /** The user's records of a list that pass keep, newest first. */
    private static List<JsonObject> userRecords(String name, JsonObject user, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Store.list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (Json.str(user, "username").equals(Json.str(o, "username")) && keep.test(o)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingInt(o -> o.get("daysAgo").getAsInt()));
        return out;
    }

    private static boolean isNull(JsonObject o, String field) {
        return o.get(field) == null || o.get(field).isJsonNull();
    }

    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    /** Whether the day (yyyy-MM-dd) lies in timeType: "1m", "3m", anything else is all dates. */
    private static boolean inTime(String day, String timeType) {
        if ("1m".equals(timeType)) {
            return day.compareTo(LocalDate.now().minusMonths(1).toString()) >= 0;
        }
        if ("3m".equals(timeType)) {
            return day.compareTo(LocalDate.now().minusMonths(3).toString()) >= 0;
        }
        return true;
    }

    private static String orgName(String orgId) {
        JsonObject hospital = Json.find(Store.list("hospitals"), "orgId", orgId);
        return hospital == null ? "" : Json.str(hospital, "orgName");
    }

    private static JsonObject visit(JsonObject v) {
        String admission = day(v.get("daysAgo").getAsInt());
        String discharge = isNull(v, "dischargeDaysAgo") ? "" : day(v.get("dischargeDaysAgo").getAsInt());
        boolean op = v.get("opFlag").getAsBoolean();
        JsonObject out = new JsonObject();
        for (String field : new String[] {"visitNo", "hisPatientId", "orgId", "subspecialtyDesc", "regnTypeDesc",
                "diagnosisDesc", "careproviderName"}) {
            out.add(field, v.get(field));
        }
        out.addProperty("opFlag", op);
        out.addProperty("adminDatetime", admission + " " + Json.str(v, "time") + ":00");
        out.addProperty("dischargeDatetime", discharge.isEmpty() ? "" : discharge + " 09:00:00");
        out.addProperty("adminDatetimeDesc", op ? admission
                : admission + " 至 " + (discharge.isEmpty() ? "今" : discharge));
        out.addProperty("organizationDesc", orgName(Json.str(v, "orgId")));
        return out;
    }

    /** A list reply: page pageNo of items under key, left out when there is none (the app then shows "no data"). */
    private static JsonObject listReply(Req req, String key, List<JsonObject> items) {
        JsonArray all = new JsonArray();
        for (JsonObject item : items) {
            all.add(item);
        }
        JsonObject reply = Json.ok();
        reply.addProperty("pageNo", req.pageNo());
        reply.addProperty("pageQty", Math.max(1, (all.size() + Json.PAGE_SIZE - 1) / Json.PAGE_SIZE));
        String token = req.get("queryToken");
        reply.addProperty("queryToken", token.isEmpty() ? UUID.randomUUID().toString() : token);
        JsonArray page = Json.page(all, req.pageNo());
        if (page.size() > 0) {
            reply.add(key, page);
        }
        return reply;
    }

    private static Object visitList(Req req, boolean op) {
        JsonObject user = req.loggedIn();
        List<JsonObject> visits = new ArrayList<JsonObject>();
        for (JsonObject v : userRecords("visits", user, v -> v.get("opFlag").getAsBoolean() == op
                && req.orgId().equals(Json.str(v, "orgId"))
                && inTime(day(v.get("daysAgo").getAsInt()), req.get("timeType")))) {
            visits.add(visit(v));
        }
        return listReply(req, "visitList", visits);
    }

    private static Object reportList(Req req, String records, String key) {
        JsonObject user = req.loggedIn();
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject r : userRecords(records, user, r -> req.orgId().equals(Json.str(r, "orgId"))
                && inTime(day(r.get("daysAgo").getAsInt()), req.get("timeType")))) {
            JsonObject item = new JsonObject();
            for (String field : new String[] {"examNo", "examName", "labNo", "labDesc", "reportNo", "hisPatientId",
                    "visitNo", "orgId", "reportInd"}) {
                if (r.has(field)) {
                    item.add(field, r.get(field));
                }
            }
            item.addProperty("requestDatetime", day(r.get("daysAgo").getAsInt()) + " " + Json.str(r, "time"));
            item.addProperty("organizationDesc", orgName(Json.str(r, "orgId")));
            items.add(item);
        }
        return listReply(req, key, items);
    }

    private static Object chargeGroups(Req req, String type) {
        req.loggedIn();
        JsonArray groups = new JsonArray();
        for (JsonObject g : groupsOf(type)) {
            JsonObject group = new JsonObject();
            group.add("groupCode", g.get("groupCode"));
            group.add("groupDesc", g.get("groupDesc"));
            groups.add(group);
        }
        return Json.ok("groupList", groups);
    }

    private static List<JsonObject> groupsOf(String type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Json.where(Store.list("chargeGroups"), "type", type)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static Object chargesOfVisit(Req req, boolean op) {
        JsonObject user = req.loggedIn();
        List<JsonObject> visits = userRecords("visits", user, v -> v.get("opFlag").getAsBoolean() == op
                && req.orgId().equals(Json.str(v, "orgId")) && req.get("visitNo").equals(Json.str(v, "visitNo"))
                && req.get("hisPatientId").equals(Json.str(v, "hisPatientId")));
        if (visits.isEmpty()) {
            return Json.fail("没有找到该次就诊");
        }
        return charges(req, op ? "OP" : "IP", c -> req.orgId().equals(Json.str(c, "orgId"))
                && req.get("visitNo").equals(Json.str(c, "visitNo")), !op && "true".equals(req.get("sumSameChargeItem")));
    }

    /**
     * The charges that pass keep and the request's groupCode and dateFrom/dateTo, ordered by group;
     * with sum, one line per item of a group. Totals count every page.
     */
    private static JsonObject charges(Req req, String type, Predicate<JsonObject> keep, boolean sum) {
        String groupCode = req.get("groupCode");
        String from = req.get("dateFrom");
        String to = req.get("dateTo");
        List<JsonObject> groups = groupsOf(type);
        Map<String, JsonObject> lines = new LinkedHashMap<String, JsonObject>();
        Map<String, Double> groupAmounts = new LinkedHashMap<String, Double>();
        double total = 0;
        for (JsonObject group : groups) {
            String code = Json.str(group, "groupCode");
            if (code.isEmpty() || !(groupCode.isEmpty() || groupCode.equals(code))) {
                continue;
            }
            List<JsonObject> inGroup = new ArrayList<JsonObject>();
            for (JsonElement e : Store.list("charges")) {
                JsonObject c = e.getAsJsonObject();
                String paid = day(c.get("daysAgo").getAsInt());
                if (keep.test(c) && code.equals(Json.str(c, "groupCode"))
                        && (from.isEmpty() || paid.compareTo(from) >= 0) && (to.isEmpty() || paid.compareTo(to) <= 0)) {
                    inGroup.add(c);
                }
            }
            inGroup.sort(Comparator.comparingInt((JsonObject c) -> c.get("daysAgo").getAsInt()).reversed());
            for (JsonObject c : inGroup) {
                double amount = c.get("amount").getAsDouble();
                String key = sum ? code + "|" + Json.str(c, "chargeItemDesc") + "|" + Json.str(c, "unitPrice")
                        : String.valueOf(lines.size());
                JsonObject line = lines.get(key);
                if (line == null) {
                    line = new JsonObject();
                    for (String field : new String[] {"chargeItemDesc", "spec", "unitPrice", "uomDesc", "mioClassDesc",
                            "mioClassColor", "groupCode"}) {
                        line.add(field, c.get(field));
                    }
                    line.addProperty("groupDesc", Json.str(group, "groupDesc"));
                    line.addProperty("isGroup", false);
                    line.addProperty("qty", 0.0);
                    line.addProperty("amount", 0.0);
                    line.addProperty("paidDatetime", sum ? "" : day(c.get("daysAgo").getAsInt()));
                    lines.put(key, line);
                }
                line.addProperty("qty", line.get("qty").getAsDouble() + c.get("qty").getAsDouble());
                line.addProperty("amount", cents(line.get("amount").getAsDouble() + amount));
                groupAmounts.put(code, cents(groupAmounts.getOrDefault(code, 0.0) + amount));
                total = cents(total + amount);
            }
        }
        JsonArray groupList = new JsonArray();
        for (JsonObject group : groups) {
            String code = Json.str(group, "groupCode");
            if (groupAmounts.containsKey(code)) {
                JsonObject g = new JsonObject();
                g.addProperty("groupCode", code);
                g.addProperty("groupDesc", Json.str(group, "groupDesc"));
                g.addProperty("groupAmount", groupAmounts.get(code));
                groupList.add(g);
            }
        }
        for (JsonObject line : lines.values()) {
            line.addProperty("groupAmount", groupAmounts.get(Json.str(line, "groupCode")));
        }
        JsonObject reply = listReply(req, "chargeList", new ArrayList<JsonObject>(lines.values()));
        reply.add("groupList", groupList);
        reply.addProperty("totalAmount", total);
        return reply;
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** The report page of one exam or lab of the session's user. */
    private static Object report(Req req, String records, String noField) {
        JsonObject user = req.user();
        if (user == null) {
            return Json.html("报告", "<p>请先登录</p>");
        }
        List<JsonObject> found = userRecords(records, user, r -> req.orgId().equals(Json.str(r, "orgId"))
                && req.get(noField).equals(Json.str(r, noField)) && req.get("hisPatientId").equals(Json.str(r, "hisPatientId"))
                && req.get("visitNo").equals(Json.str(r, "visitNo")));
        if (found.isEmpty()) {
            return Json.html("报告", "<p>没有找到该报告</p>");
        }
        JsonObject r = found.get(0);
        if (!r.get("reportInd").getAsBoolean() || !req.get("reportNo").equals(Json.str(r, "reportNo"))) {
            return Json.html("报告", "<p>报告未出</p>");
        }
        boolean exam = "exams".equals(records);
        String title = exam ? Json.str(r, "examName") : Json.str(r, "labDesc");
        StringBuilder body = new StringBuilder();
        body.append("<h3 id=\"title\">").append(title).append("</h3>")
                .append("<p>").append(orgName(Json.str(r, "orgId"))).append(" · ").append(Json.str(user, "name"))
                .append(" · 病人号 ").append(Json.str(r, "hisPatientId")).append("</p>")
                .append("<p>报告号 ").append(Json.str(r, "reportNo")).append(" · 申请时间 ")
                .append(day(r.get("daysAgo").getAsInt())).append(" ").append(Json.str(r, "time")).append("</p>");
        if (exam) {
            body.append("<h4>检查所见</h4><p id=\"findings\">").append(Json.str(r, "findings")).append("</p>")
                    .append("<h4>检查结论</h4><p id=\"conclusion\">").append(Json.str(r, "conclusion")).append("</p>");
        } else {
            body.append("<table id=\"items\"><tr><th>项目</th><th>结果</th><th></th><th>单位</th><th>参考范围</th></tr>");
            for (JsonElement e : r.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                body.append("<tr><td>").append(Json.str(item, "itemName")).append("</td><td>")
                        .append(Json.str(item, "result")).append("</td><td>").append(Json.str(item, "flag"))
                        .append("</td><td>").append(Json.str(item, "unit")).append("</td><td>")
                        .append(Json.str(item, "range")).append("</td></tr>");
            }
            body.append("</table>");
        }
        return Json.html(title, body.toString());
    }

}
