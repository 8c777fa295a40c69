/*
 * Part of the backend stand-in: packages, activities and my packages. The two pay
 * pages are a billing stand-in: they always show an unpaid order (see markPaid).
 * Purchases and registrations are itemOrders (paid false while an order waits on the pay page),
 * follows are itemFollows; both keyed by username, itemType and itemId. A record counts as
 * expired when its expiryInd is true.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PackageEndpoints {


    /** What differs between packages and activities. */
    private static final class Kind {
        final String type, records, idField, catList, catField, countField, noun;

        Kind(String type, String records, String idField, String catList, String catField, String countField,
                String noun) {
            this.type = type;
            this.records = records;
            this.idField = idField;
            this.catList = catList;
            this.catField = catField;
            this.countField = countField;
            this.noun = noun;
        }
    }

    // the app sends and compares the activity type as "activites"
    private static final Kind PACKAGE = new Kind("packages", "packages", "packageId", "packageCategories",
            "packageCatId", "saledQty", "套餐");
    private static final Kind ACTIVITY = new Kind("activites", "activities", "activityId", "activityCategories",
            "activityCatId", "registedQty", "活动");

    private PackageEndpoints() {
    }

    static void register() {
        for (Kind k : new Kind[] {PACKAGE, ACTIVITY}) {
            String area = k == PACKAGE ? "package/" : "activity/";
            BackendServer.on(area + "catlist", req -> Json.ok("itemList", categories(k)));
            BackendServer.on(area + "list", req -> list(req, k));
            BackendServer.on(area + "show", req -> {
                JsonObject item = item(k, req.get(k.idField));
                return item == null ? Json.fail(k.noun + "不存在") : detail(k, item, req.user());
            });
            BackendServer.on(area + "detail", req -> detailPage(k, item(k, req.get(k.idField))));
            BackendServer.on(area + "follow", req -> follow(req, k, true));
            BackendServer.on(area + "unfollow", req -> follow(req, k, false));
            BackendServer.on(area + "alipay/pay", req -> payPage(req, k));
        }
        BackendServer.on("package/buy", req -> buyFree(req, PACKAGE));
        BackendServer.on("activity/register", req -> buyFree(req, ACTIVITY));
        BackendServer.on("mypacandact/buypacinfo", req -> boughtInfo(req, PACKAGE, req.get("packageSoldId")));
        BackendServer.on("mypacandact/buyactinfo", req -> boughtInfo(req, ACTIVITY, req.get("activityRgstId")));
        BackendServer.on("mypacandact/cancelbuy", req -> cancel(req, PACKAGE, req.get("packageSoldId")));
        BackendServer.on("mypacandact/cancelregister", req -> cancel(req, ACTIVITY, req.get("activityRgstedId")));
        BackendServer.on("mypacandact/buylist", req -> myList(req, true));
        BackendServer.on("mypacandact/followlist", req -> myList(req, false));
    }

    /**
     * The billing stand-in: marks the waiting orders of the item paid, as the payment service would.
     * Only tests call it. Returns how many orders it marked.
     */
    public static int markPaid(String itemId) {
        synchronized (Store.class) {
            int n = 0;
            for (JsonElement e : Store.list("itemOrders")) {
                JsonObject order = e.getAsJsonObject();
                if (itemId.equals(Json.str(order, "itemId")) && !order.get("paid").getAsBoolean()) {
                    order.addProperty("paid", true);
                    Kind k = PACKAGE.type.equals(Json.str(order, "itemType")) ? PACKAGE : ACTIVITY;
                    addCount(k, item(k, itemId), 1);
                    n++;
                }
            }
            return n;
        }
    }

    private static JsonArray categories(Kind k) {
        JsonArray cats = new JsonArray();
        for (JsonElement e : Store.list(k.catList)) {
            JsonObject cat = new JsonObject();
            cat.addProperty("catId", Json.str(e.getAsJsonObject(), "catId"));
            cat.addProperty("catDesc", Json.str(e.getAsJsonObject(), "catDesc"));
            cats.add(cat);
        }
        return cats;
    }

    private static Object list(Req req, Kind k) {
        String catId = req.get(k.catField);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : Json.filter(Store.list(k.records),
                o -> req.orgId().equals(Json.str(o, "orgId")) && (catId.isEmpty() || catId.equals(Json.str(o, k.catField))))) {
            items.add(e.getAsJsonObject());
        }
        Comparator<JsonObject> order;
        switch (req.get("orderBy")) {
        case "seqNo":
            order = Comparator.comparingInt(o -> o.get("seqNo").getAsInt());
            break;
        case "hotest":
            order = Comparator.comparingInt((JsonObject o) -> count(k, o)).reversed();
            break;
        case "newest":
            order = Comparator.comparing((JsonObject o) -> Json.str(o, "activityDatetime")).reversed();
            break;
        case "priceAsc":
            order = Comparator.comparingDouble(PackageEndpoints::price);
            break;
        case "priceDesc":
            order = Comparator.comparingDouble(PackageEndpoints::price).reversed();
            break;
        default:
            return Json.fail("排序方式无效");
        }
        items.sort(order);
        JsonArray rows = new JsonArray();
        for (JsonObject o : items) {
            JsonObject row = new JsonObject();
            row.addProperty(k.idField, Json.str(o, k.idField));
            row.addProperty(k == PACKAGE ? "packageName" : "activityName", Json.str(o, "name"));
            String[] fields = k == PACKAGE
                    ? new String[] {"orgName", "imagePath", "originalPrice", "salePrice", "discount", "saledQty", "limitQty", "saleEndAt"}
                    : new String[] {"salePrice", "activityDatetime", "introSummary", "orgName", "imagePath", "registedQty", "limitQty"};
            for (String field : fields) {
                row.addProperty(field, Json.str(o, field));
            }
            row.addProperty("recommendInd", flag(o, "recommendInd"));
            rows.add(row);
        }
        JsonObject reply = Json.ok("itemList", Json.page(rows, req.pageNo()));
        if (k == ACTIVITY) {
            reply.addProperty("pageNo", req.pageNo());
        }
        return reply;
    }

    /** package/show or activity/show of the record, as the user sees it. */
    private static JsonObject detail(Kind k, JsonObject item, JsonObject user) {
        JsonObject reply = Json.okWith(item);
        reply.addProperty(k == PACKAGE ? "packageName" : "activityName", Json.str(item, "name"));
        String id = Json.str(item, k.idField);
        int times = 0;
        for (JsonObject order : orders(user, k)) {
            if (id.equals(Json.str(order, "itemId")) && order.get("paid").getAsBoolean()) {
                times++;
            }
        }
        reply.addProperty(k == PACKAGE ? "boughtTimes" : "registerTimes", String.valueOf(times));
        reply.addProperty("followInd", findFollow(user, k, id) != null);
        reply.addProperty("recommendInd", flag(item, "recommendInd"));
        reply.addProperty("expiryInd", flag(item, "expiryInd"));
        reply.addProperty("overInd", over(k, item));
        reply.addProperty("contactPerson", Json.str(item, "contactPerson"));
        reply.addProperty("billNo", "");
        reply.addProperty("showStatus", flag(item, "expiryInd") ? "已过期" : over(k, item) ? "已满" : "进行中");
        return reply;
    }

    private static String detailPage(Kind k, JsonObject item) {
        if (item == null) {
            return Json.html(k.noun + "详情", "<p>" + k.noun + "不存在</p>");
        }
        return Json.html(Json.str(item, "name"), "<h3>" + Json.escape(Json.str(item, "name")) + "</h3><p>"
                + Json.escape(Json.str(item, "introSummary")) + "</p><p>" + Json.escape(Json.str(item, "introMain")) + "</p>");
    }

    private static Object follow(Req req, Kind k, boolean on) {
        JsonObject user = req.loggedIn();
        String id = req.get(k.idField);
        if (item(k, id) == null) {
            return Json.fail(k.noun + "不存在");
        }
        JsonObject follow = findFollow(user, k, id);
        if (on && follow == null) {
            follow = record(user, k, id);
            follow.addProperty("followedAt", LocalDate.now().toString());
            Store.list("itemFollows").add(follow);
        } else if (!on) {
            if (follow == null) {
                return Json.fail("您未收藏此" + k.noun);
            }
            Store.list("itemFollows").remove(follow);
        }
        return Json.ok();
    }

    /** package/buy and activity/register: free items only. */
    private static Object buyFree(Req req, Kind k) {
        JsonObject user = req.loggedIn();
        JsonObject item = item(k, req.get(k.idField));
        if (item == null) {
            return Json.fail(k.noun + "不存在");
        }
        String refused = refusal(k, item);
        if (refused != null) {
            return Json.fail(refused);
        }
        if (!Json.str(item, "salePrice").isEmpty()) {
            return Json.fail("收费" + k.noun + "请在线支付");
        }
        newOrder(user, k, item, true);
        addCount(k, item, 1);
        JsonObject reply = Json.ok();
        reply.addProperty(k.countField, Json.str(item, k.countField));
        reply.addProperty("limitQty", Json.str(item, "limitQty"));
        return reply;
    }

    private static Object boughtInfo(Req req, Kind k, String soldId) {
        JsonObject user = req.loggedIn();
        JsonObject order = paidOrder(user, k, soldId);
        if (order == null) {
            return Json.fail("订单不存在");
        }
        JsonObject reply = detail(k, item(k, Json.str(order, "itemId")), user);
        reply.addProperty("billNo", Json.str(order, "billNo"));
        return reply;
    }

    /** mypacandact/cancelbuy and cancelregister: free, unexpired items only. */
    private static Object cancel(Req req, Kind k, String soldId) {
        JsonObject user = req.loggedIn();
        JsonObject order = paidOrder(user, k, soldId);
        if (order == null) {
            return Json.fail("订单不存在");
        }
        JsonObject item = item(k, Json.str(order, "itemId"));
        if (!Json.str(item, "salePrice").isEmpty()) {
            return Json.fail("收费" + k.noun + "不能取消");
        }
        if (flag(item, "expiryInd")) {
            return Json.fail(k.noun + "已过期，不能取消");
        }
        Store.list("itemOrders").remove(order);
        addCount(k, item, -1);
        return Json.ok();
    }

    /** The pay page: always the user's unpaid order of the item, made when there is none. */
    private static String payPage(Req req, Kind k) {
        String title = k == PACKAGE ? "套餐购买" : "活动报名";
        JsonObject user = req.user();
        if (user == null) {
            return Json.html(title, "<p>" + Req.LOGIN_FIRST + "</p>");
        }
        JsonObject item = item(k, req.get(k.idField));
        if (item == null) {
            return Json.html(title, "<p>" + k.noun + "不存在</p>");
        }
        JsonObject order = null;
        for (JsonObject o : orders(user, k)) {
            if (Json.str(item, k.idField).equals(Json.str(o, "itemId")) && !o.get("paid").getAsBoolean()) {
                order = o;
            }
        }
        if (order == null) {
            order = newOrder(user, k, item, false);
        }
        return Json.html(title, "<h3>" + Json.escape(Json.str(item, "name")) + "</h3><p id=\"billNo\">订单号：" + Json.escape(Json.str(order, "billNo"))
                + "</p><p id=\"amount\">应付金额：￥" + Json.escape(Json.str(item, "salePrice")) + "</p><p id=\"status\">待支付</p>"
                + "<button id=\"alipay\">支付宝支付</button>");
    }

    private static Object myList(Req req, boolean bought) {
        JsonObject user = req.loggedIn();
        String type = req.get("type");
        LocalDate yearAgo = LocalDate.now().minusYears(1);
        LocalDate since;
        switch (req.get("periodTime")) {
        case "":
        case "before":
            since = LocalDate.MIN;
            break;
        case "threemonths":
            since = LocalDate.now().minusMonths(3);
            break;
        case "oneyear":
            since = yearAgo;
            break;
        default:
            return Json.fail("时间范围无效");
        }
        boolean before = "before".equals(req.get("periodTime"));
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonElement e : Store.list(bought ? "itemOrders" : "itemFollows")) {
            JsonObject r = e.getAsJsonObject();
            LocalDate at = LocalDate.parse(Json.str(r, bought ? "createdAt" : "followedAt"));
            if (Json.str(user, "username").equals(Json.str(r, "username")) && (!bought || r.get("paid").getAsBoolean())
                    && (type.isEmpty() || type.equals(Json.str(r, "itemType")))
                    && !at.isBefore(since) && (!before || at.isBefore(yearAgo))) {
                records.add(r);
            }
        }
        records.sort(Comparator.comparing((JsonObject r) -> Json.str(r, bought ? "createdAt" : "followedAt")).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject r : records) {
            Kind k = PACKAGE.type.equals(Json.str(r, "itemType")) ? PACKAGE : ACTIVITY;
            JsonObject item = item(k, Json.str(r, "itemId"));
            JsonObject row = new JsonObject();
            row.addProperty("itemType", k.type);
            row.addProperty("itemId", Json.str(r, "itemId"));
            row.addProperty("itemDesc", Json.str(item, "name"));
            row.addProperty("summary", Json.str(item, k == PACKAGE ? "introSummary" : "summary"));
            for (String field : new String[] {"imagePath", "orgName", "salePrice", "activityDatetime", "limitQty", "discount", "saleEndAt"}) {
                row.addProperty(field, Json.str(item, field));
            }
            row.addProperty("saledQty", Json.str(item, k.countField));
            row.addProperty("recommendInd", flag(item, "recommendInd"));
            row.addProperty("billNo", Json.str(r, "billNo"));
            row.addProperty("itemSoldId", Json.str(r, "itemSoldId"));
            rows.add(row);
        }
        return Json.ok("itemList", Json.page(rows, req.pageNo()));
    }

    private static JsonObject item(Kind k, String id) {
        return Json.find(Store.list(k.records), k.idField, id);
    }

    private static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }

    private static int count(Kind k, JsonObject item) {
        String n = Json.str(item, k.countField);
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    private static void addCount(Kind k, JsonObject item, int n) {
        item.addProperty(k.countField, String.valueOf(count(k, item) + n));
    }

    private static boolean over(Kind k, JsonObject item) {
        String limit = Json.str(item, "limitQty");
        return !limit.isEmpty() && count(k, item) >= Integer.parseInt(limit);
    }

    private static double price(JsonObject item) {
        String price = Json.str(item, "salePrice");
        return price.isEmpty() ? 0 : Double.parseDouble(price);
    }

    /** Why the item can't be bought now, or null. */
    private static String refusal(Kind k, JsonObject item) {
        if (flag(item, "expiryInd")) {
            return k.noun + "已过期";
        }
        return over(k, item) ? k.noun + "已满" : null;
    }

    private static JsonObject record(JsonObject user, Kind k, String itemId) {
        JsonObject r = new JsonObject();
        r.addProperty("username", Json.str(user, "username"));
        r.addProperty("itemType", k.type);
        r.addProperty("itemId", itemId);
        return r;
    }

    private static JsonObject findFollow(JsonObject user, Kind k, String itemId) {
        if (user == null) {
            return null;
        }
        for (JsonElement e : Store.list("itemFollows")) {
            JsonObject f = e.getAsJsonObject();
            if (Json.str(user, "username").equals(Json.str(f, "username")) && k.type.equals(Json.str(f, "itemType"))
                    && itemId.equals(Json.str(f, "itemId"))) {
                return f;
            }
        }
        return null;
    }

    /** The user's orders of this kind, paid or waiting. */
    private static List<JsonObject> orders(JsonObject user, Kind k) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (user == null) {
            return out;
        }
        for (JsonElement e : Store.list("itemOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (Json.str(user, "username").equals(Json.str(o, "username")) && k.type.equals(Json.str(o, "itemType"))) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject paidOrder(JsonObject user, Kind k, String soldId) {
        for (JsonObject o : orders(user, k)) {
            if (soldId.equals(Json.str(o, "itemSoldId")) && o.get("paid").getAsBoolean()) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject newOrder(JsonObject user, Kind k, JsonObject item, boolean paid) {
        int last = 1000;
        for (JsonElement e : Store.list("itemOrders")) {
            last = Math.max(last, Integer.parseInt(Json.str(e.getAsJsonObject(), "itemSoldId").substring(2)));
        }
        JsonObject order = record(user, k, Json.str(item, k.idField));
        order.addProperty("itemSoldId", "SO" + (last + 1));
        order.addProperty("billNo", "BN" + LocalDate.now().toString().replace("-", "") + (last + 1));
        order.addProperty("paid", paid);
        order.addProperty("createdAt", LocalDate.now().toString());
        Store.list("itemOrders").add(order);
        return order;
    }

}
