/*
 * Part of the backend stand-in: account, settings, personal centre and feedback (API.md §1).
 */
package backend;

import com.google.gson.JsonObject;

final class UserEndpoints {

    /** The profile fields that login/logon gives back. */
    private static final String[] LOGIN_FIELDS = {"appUserId", "userId", "name", "age", "sexDesc", "idTypeDesc", "idNo",
            "nickname", "username", "mobilePhoneNo", "mioNo", "activeInd", "imagePath", "birthdate"};

    private UserEndpoints() {
    }

    static void register() {
        BackendServer.on("login/logon", req -> {
            JsonObject user = Json.find(Store.list("users"), "username", req.get("username"));
            if (user == null || !Json.str(user, "password").equals(req.get("password"))) {
                return Json.fail("用户名或密码错误");
            }
            JsonObject reply = Json.ok();
            for (String field : LOGIN_FIELDS) {
                reply.add(field, user.get(field));
            }
            reply.addProperty("loginSessionId", Store.newSession(Json.str(user, "username")));
            return reply;
        });
        BackendServer.on("set/info", req -> {
            JsonObject user = req.user();
            return user == null ? Json.fail("请先登录") : Json.okWith(user.getAsJsonObject("settings"));
        });
    }
}
