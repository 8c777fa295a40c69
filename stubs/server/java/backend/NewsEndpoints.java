/*
 * Part of the backend stand-in: news, categories and my news.
 * A user's subscribed categories are users[].followedNewsCatIds, the starred news
 * users[].followedNewsIds (latest first).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class NewsEndpoints {


    private NewsEndpoints() {
    }

    static void register() {
        BackendServer.on("newscat/list", req -> {
            JsonObject user = req.user();
            JsonArray all = new JsonArray();
            JsonArray followed = new JsonArray();
            for (JsonElement e : Store.list("newsCategories")) {
                JsonObject cat = e.getAsJsonObject();
                // without a login every category is shown, none is marked as subscribed
                boolean in = user != null && contains(ids(user, "followedNewsCatIds"), Json.str(cat, "catId"));
                JsonObject item = category(cat);
                if (user != null) {
                    item.addProperty("followInd", in);
                }
                all.add(item);
                if (user == null || in) {
                    followed.add(category(cat));
                }
            }
            JsonObject reply = Json.ok("followedNewsCatList", followed);
            reply.add("allNewsCatList", all);
            return reply;
        });
        BackendServer.on("newscat/follow", req -> setCategory(req, true));
        BackendServer.on("newscat/unfollow", req -> setCategory(req, false));
        BackendServer.on("news/autolist", req -> {
            JsonObject user = req.user();
            JsonArray auto = new JsonArray();
            for (JsonObject news : newsOfOrg(req)) {
                if (news.has("autoInd") && news.get("autoInd").getAsBoolean()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("newsId", Json.str(news, "newsId"));
                    item.addProperty("section", Json.str(news, "section"));
                    item.addProperty("imagePath", Json.str(news, "imagePath"));
                    item.addProperty("followInd", isStarred(user, Json.str(news, "newsId")));
                    auto.add(item);
                }
            }
            JsonObject reply = Json.ok("allNewsList", new JsonArray());
            reply.add("autoNewsList", auto);
            return reply;
        });
        BackendServer.on("news/alllist", req -> {
            String catId = req.get("newsCatId");
            if (Json.find(Store.list("newsCategories"), "catId", catId) == null) {
                return Json.fail("资讯分类不存在");
            }
            JsonObject user = req.user();
            JsonArray list = new JsonArray();
            for (JsonObject news : newsOfOrg(req)) {
                if (catId.equals(Json.str(news, "catId"))) {
                    JsonObject item = row(news);
                    item.addProperty("followInd", isStarred(user, Json.str(news, "newsId")));
                    list.add(item);
                }
            }
            JsonObject reply = Json.ok("allNewsList", Json.page(list, req.pageNo()));
            reply.add("autoNewsList", new JsonArray());
            return reply;
        });
        BackendServer.on("news/follow", req -> {
            JsonObject user = req.loggedIn();
            String newsId = req.get("newsId");
            if (Json.find(Store.list("news"), "newsId", newsId) == null) {
                return Json.fail("资讯不存在");
            }
            JsonArray starred = ids(user, "followedNewsIds");
            if (!contains(starred, newsId)) {
                JsonArray updated = new JsonArray();
                updated.add(newsId);
                updated.addAll(starred);
                user.add("followedNewsIds", updated);
            }
            return Json.ok();
        });
        BackendServer.on("mynews/unfollow", req -> {
            JsonObject user = req.loggedIn();
            if (!ids(user, "followedNewsIds").remove(new JsonPrimitive(req.get("newsId")))) {
                return Json.fail("您未收藏此资讯");
            }
            return Json.ok();
        });
        BackendServer.on("mynews/followlist", req -> {
            JsonObject user = req.loggedIn();
            JsonArray list = new JsonArray();
            for (JsonElement id : ids(user, "followedNewsIds")) {
                JsonObject news = Json.find(Store.list("news"), "newsId", id.getAsString());
                if (news != null) {
                    list.add(row(news));
                }
            }
            return Json.ok("newsList", Json.page(list, req.pageNo()));
        });
        // The page NewsDetailActivity loads, unsigned; its hidden followInd is read through the JS bridge.
        BackendServer.on("news/show", req -> {
            JsonObject news = Json.find(Store.list("news"), "newsId", req.get("newsId"));
            boolean starred = isStarred(req.user(), req.get("newsId"));
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                    .append("<meta name=\"viewport\" content=\"width=device-width\"><title>资讯详情</title></head>")
                    .append("<body style=\"margin:12px;")
                    .append("true".equals(req.get("marginInd")) ? "padding-bottom:56px;" : "")
                    .append("\">");
            if (news == null) {
                html.append("<p>资讯不存在</p>");
            } else {
                html.append("<h2>").append(Json.escape(Json.str(news, "section"))).append("</h2>")
                        .append("<p class=\"date\">").append(Json.escape(Json.str(news, "publishedDateTime"))).append("</p>")
                        .append("<p>").append(Json.escape(Json.str(news, "content"))).append("</p>");
            }
            return html.append("<input type=\"hidden\" id=\"followInd\" value=\"").append(starred)
                    .append("\"></body></html>").toString();
        });
    }

    private static JsonObject setCategory(Req req, boolean follow) {
        JsonObject user = req.loggedIn();
        String catId = req.get("newsCatId");
        if (Json.find(Store.list("newsCategories"), "catId", catId) == null) {
            return Json.fail("资讯分类不存在");
        }
        JsonArray followed = ids(user, "followedNewsCatIds");
        followed.remove(new JsonPrimitive(catId));
        if (follow) {
            followed.add(catId);
        }
        return Json.ok();
    }

    /** News of the request's hospital (all when it gives none), top news first, then the latest. */
    private static List<JsonObject> newsOfOrg(Req req) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Store.list("news")) {
            JsonObject news = e.getAsJsonObject();
            if (req.orgId().isEmpty() || req.orgId().equals(Json.str(news, "orgId"))) {
                out.add(news);
            }
        }
        Collections.sort(out, (a, b) -> {
            boolean topA = a.has("topInd") && a.get("topInd").getAsBoolean();
            boolean topB = b.has("topInd") && b.get("topInd").getAsBoolean();
            if (topA != topB) {
                return topA ? -1 : 1;
            }
            return Json.str(b, "publishedDateTime").compareTo(Json.str(a, "publishedDateTime"));
        });
        return out;
    }

    private static JsonObject category(JsonObject cat) {
        JsonObject item = new JsonObject();
        item.addProperty("catId", Json.str(cat, "catId"));
        item.addProperty("catName", Json.str(cat, "catName"));
        return item;
    }

    /** A list row of news/alllist and mynews/followlist. */
    private static JsonObject row(JsonObject news) {
        JsonObject item = new JsonObject();
        for (String field : new String[] {"newsId", "section", "summary", "publishedDateTime", "thumbnailsPath",
                "autoInd", "topInd", "recommendInd", "expiryInd"}) {
            if (news.has(field)) {
                item.add(field, news.get(field));
            }
        }
        return item;
    }

    /** The user's list of ids under field, made when missing. */
    private static JsonArray ids(JsonObject user, String field) {
        if (!user.has(field) || !user.get(field).isJsonArray()) {
            user.add(field, new JsonArray());
        }
        return user.getAsJsonArray(field);
    }

    private static boolean contains(JsonArray list, String id) {
        return list.contains(new JsonPrimitive(id));
    }

    private static boolean isStarred(JsonObject user, String newsId) {
        return user != null && contains(ids(user, "followedNewsIds"), newsId);
    }

}
