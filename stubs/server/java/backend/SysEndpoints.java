/*
 * Part of the backend stand-in: sys/* endpoints (API.md §1).
 */
package backend;

import com.google.gson.JsonObject;

final class SysEndpoints {

    private SysEndpoints() {
    }

    static void register() {
        BackendServer.on("sys/checkversion", req -> {
            JsonObject version = Store.object("version");
            if (!Json.str(version, "productId").equals(req.get("productId"))) {
                return Json.fail("未知产品");
            }
            JsonObject reply = Json.okWith(version);
            reply.remove("productId");
            reply.addProperty("updateInd", !Json.str(version, "versionNo").equals(req.get("currentVersionNo")));
            return reply;
        });
    }
}
