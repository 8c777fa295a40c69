/*
 * Part of the backend stand-in: sys/* endpoints (API.md §1).
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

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
        // Every stored image path: a small picture in a colour taken from the path.
        BackendServer.on("img/show", req -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int colour = req.get("id").hashCode() | 0x404040;
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
    }
}
