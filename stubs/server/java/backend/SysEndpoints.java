/*
 * Part of the backend stand-in: sys/* endpoints, the protocol and introduction pages
 * (§7) and the update file that checkversion points at.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        // Free: nobody holds the name yet.
        BackendServer.on("sys/verifyusername", req -> {
            if (!mobileName(req.get("username"))) {
                return Json.fail("请输入正确的手机号");
            }
            return UserEndpoints.findUser(req.get("username")) == null ? Json.ok() : Json.fail("该手机号已注册");
        });
        // Exists: the account is registered.
        BackendServer.on("sys/validateusername", req ->
                UserEndpoints.findUser(req.get("username")) == null ? Json.fail("该账号尚未注册") : Json.ok());
        // Register wants a free name; resetting the password or the phone wants a registered one.
        BackendServer.on("sys/genverficationcode", req -> {
            String username = req.get("username");
            String type = req.get("type");
            JsonObject user = UserEndpoints.findUser(username);
            String newMobilePhone = "";
            if (!mobileName(username)) {
                return Json.fail("请输入正确的手机号");
            } else if ("VCT_REGISTER".equals(type)) {
                if (user != null) {
                    return Json.fail("该手机号已注册");
                }
            } else if ("VCT_RESET_PWD".equals(type) || "VCT_MODIFY_MPN".equals(type)) {
                if (user == null) {
                    return Json.fail("该账号尚未注册");
                }
            } else {
                return Json.fail("验证码类型错误");
            }
            if ("VCT_MODIFY_MPN".equals(type)) {
                newMobilePhone = req.get("newMobilePhone");
                if (!UserEndpoints.isPhone(newMobilePhone)) {
                    return Json.fail("请输入正确的手机号");
                } else if (newMobilePhone.equals(Json.str(user, "mobilePhoneNo"))) {
                    return Json.fail("新手机号与当前绑定的手机号相同");
                }
            }
            return UserEndpoints.issueCode(username, type, newMobilePhone);
        });
        // Kept for the record; nothing reads feedback back.
        BackendServer.on("sys/feedback", req -> {
            String content = req.get("content").trim();
            if (content.isEmpty()) {
                return Json.fail("请输入反馈意见");
            }
            if (content.length() > 200) {
                return Json.fail("反馈意见不能超过200字");
            }
            JsonObject user = req.user();
            JsonObject feedback = new JsonObject();
            feedback.addProperty("username", user == null ? "" : Json.str(user, "username"));
            feedback.addProperty("productId", req.get("productId"));
            feedback.addProperty("orgId", req.orgId());
            feedback.addProperty("content", content);
            feedback.addProperty("contackNo", req.get("contackNo"));
            Store.list("feedbacks").add(feedback);
            return Json.ok();
        });
        BackendServer.on("sys/protocol", req -> page(Store.object("sysPages").getAsJsonObject("protocol")));
        BackendServer.on("sys/functionintro", req -> page(Store.object("sysPages").getAsJsonObject("functionintro")));
        // The file that checkversion's url names (see UNSIGNED in BackendServer).
        BackendServer.on("download/crm.apk", req -> apk(Store.object("version")));
        // An uploaded avatar's path gives the bytes uploaded for it; every other stored image path,
        // a small picture in a colour taken from the path.
        BackendServer.on("img/show", req -> {
            JsonObject avatar = Json.find(Store.list("avatars"), "imagePath", req.get("id"));
            if (avatar != null) {
                return Base64.getDecoder().decode(Json.str(avatar, "data"));
            }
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

    /** A user name is a mobile number, maybe followed by a suffix of up to 6 characters. */
    private static boolean mobileName(String username) {
        return username.length() >= 11 && username.length() <= 17 && UserEndpoints.isPhone(username.substring(0, 11));
    }

    private static String page(JsonObject page) {
        StringBuilder body = new StringBuilder("<h1>").append(Json.escape(Json.str(page, "title"))).append("</h1>");
        for (JsonElement e : page.getAsJsonArray("sections")) {
            JsonObject section = e.getAsJsonObject();
            body.append("<h2>").append(Json.escape(Json.str(section, "heading"))).append("</h2><p>")
                    .append(Json.escape(Json.str(section, "text"))).append("</p>");
        }
        return Json.html(Json.str(page, "title"), body.toString());
    }

    /** A small package: a zip naming the product and version, with 64 KB of filler so the download takes steps. */
    private static byte[] apk(JsonObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write((Json.str(version, "productName") + " " + Json.str(version, "versionNo")).getBytes("UTF-8"));
        zip.closeEntry();
        byte[] filler = new byte[64 * 1024];
        new Random(Json.str(version, "versionNo").hashCode()).nextBytes(filler);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(filler);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
