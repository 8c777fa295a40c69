/*
 * Part of the backend stand-in: account, settings, personal centre and feedback.
 * Users keep their password, profile, settings and avatar; verification codes are issued per
 * user name and purpose and used up by the call they were issued for.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

final class UserEndpoints {

    /** The profile fields that login/logon gives back. */
    private static final String[] LOGIN_FIELDS = {"appUserId", "userId", "name", "age", "sexDesc", "idTypeDesc", "idNo",
            "nickname", "username", "mobilePhoneNo", "mioNo", "activeInd", "imagePath", "birthdate"};
    /** The profile fields that set/getpersonalinfo gives back, besides the choice lists. */
    private static final String[] PROFILE_FIELDS = {"name", "birthdate", "age", "sexCode", "idTypeId", "idNo",
            "mobilePhoneNo", "mioNo", "nickname", "imagePath"};
    private static final String[] SWITCHES = {"higherSecurity", "pushNews", "pushExamReport", "pushLisReport",
            "pushConsulting", "pushQuiz"};
    private static final String PHONE = "1\\d{10}";

    private static final Random RANDOM = new Random();

    private UserEndpoints() {
    }

    static void register() {
        BackendServer.on("login/logon", req -> {
            JsonObject user = findUser(req.get("username"));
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
        BackendServer.on("login/reg", req -> {
            String username = req.get("username");
            if (!username.matches(PHONE + ".{0,6}")) {
                return Json.fail("请输入正确的手机号");
            }
            if (findUser(username) != null) {
                return Json.fail("该用户名已注册");
            }
            if (!useCode(username, "VCT_REGISTER", "", req.get("verificationCode"))) {
                return Json.fail("验证码错误");
            }
            if (!validPassword(req.get("password"))) {
                return Json.fail("请输入6-16位密码");
            }
            Store.list("users").add(newUser(username, req.get("password")));
            return Json.ok();
        });
        BackendServer.on("login/findpassword", req -> {
            JsonObject user = findUser(req.get("username"));
            if (user == null) {
                return Json.fail("该用户不存在");
            }
            if (!useCode(req.get("username"), "VCT_RESET_PWD", "", req.get("verificationCode"))) {
                return Json.fail("验证码错误");
            }
            if (!validPassword(req.get("password"))) {
                return Json.fail("请输入6-16位新密码");
            }
            user.addProperty("password", req.get("password"));
            return Json.ok();
        });
        BackendServer.on("set/getpersonalinfo", req -> {
            JsonObject user = req.loggedIn();
            JsonObject reply = Json.ok();
            for (String field : PROFILE_FIELDS) {
                reply.add(field, user.get(field));
            }
            reply.add("sexList", Store.list("sexes").deepCopy());
            reply.add("idTypeList", Store.list("idTypes").deepCopy());
            return reply;
        });
        BackendServer.on("set/editpersonalinfo", req -> {
            JsonObject user = req.loggedIn();
            JsonObject sex = Json.find(Store.list("sexes"), "sexCode", req.get("sexCode"));
            JsonObject idType = Json.find(Store.list("idTypes"), "idTypeId", req.get("idTypeId"));
            String age = age(req.get("birthdate"));
            if (req.get("name").trim().isEmpty()) {
                return Json.fail("请输入姓名");
            } else if (sex == null) {
                return Json.fail("请选择性别");
            } else if (age == null) {
                return Json.fail("出生日期有误");
            } else if (idType == null) {
                return Json.fail("请选择证件类型");
            } else if (!req.get("idNo").matches(Json.str(idType, "validationExpression"))) {
                return Json.fail(Json.str(idType, "idTypeDesc") + "号码格式不正确");
            }
            for (String field : new String[] {"nickname", "name", "sexCode", "birthdate", "idTypeId", "idNo", "mioNo"}) {
                user.addProperty(field, req.get(field));
            }
            user.addProperty("sexDesc", Json.str(sex, "sexDesc"));
            user.addProperty("idTypeDesc", Json.str(idType, "idTypeDesc"));
            user.addProperty("age", age);
            user.addProperty("activeInd", true);
            return Json.ok();
        });
        // Multipart, unsigned: the session comes as a form part beside the picture.
        BackendServer.on("set/uploadavatar", req -> {
            Map<String, byte[]> parts = multipart(req);
            byte[] session = parts.get("loginSessionId");
            JsonObject user = session == null ? null : Store.userOfSession(new String(session, StandardCharsets.UTF_8));
            if (user == null) {
                return Json.fail(Req.LOGIN_FIRST);
            }
            byte[] pic = parts.get("pic");
            if (pic == null || pic.length == 0) {
                return Json.fail("请上传图片");
            }
            JsonArray avatars = Store.list("avatars");
            String imagePath = "avatar/" + Json.str(user, "userId") + "/" + (avatars.size() + 1) + ".jpg";
            JsonObject avatar = new JsonObject();
            avatar.addProperty("imagePath", imagePath);
            avatar.addProperty("username", Json.str(user, "username"));
            avatar.addProperty("size", pic.length);
            avatar.addProperty("data", Base64.getEncoder().encodeToString(pic));
            avatars.add(avatar);
            user.addProperty("imagePath", imagePath);
            return Json.ok();
        });
        BackendServer.on("set/info", req -> {
            return Json.okWith(req.loggedIn().getAsJsonObject("settings"));
        });
        BackendServer.on("set/setinfo", req -> {
            JsonObject user = req.loggedIn();
            String type = req.get("type");
            String value = req.get("value");
            JsonObject settings = user.getAsJsonObject("settings");
            if ("recieveNoticeTime".equals(type)) {
                if (!value.matches("([01]\\d|2[0-3]):[0-5]\\d-([01]\\d|2[0-3]):[0-5]\\d")) {
                    return Json.fail("时间格式不正确");
                }
                settings.addProperty(type, value);
            } else if (Arrays.asList(SWITCHES).contains(type)) {
                if (!value.equals("true") && !value.equals("false")) {
                    return Json.fail("设置值不正确");
                }
                settings.addProperty(type, Boolean.parseBoolean(value));
            } else {
                return Json.fail("未知设置项");
            }
            return Json.ok();
        });
        BackendServer.on("set/validatepassword", req -> {
            JsonObject user = req.loggedIn();
            return Json.str(user, "password").equals(req.get("password")) ? Json.ok() : Json.fail("密码错误");
        });
        BackendServer.on("set/resetpassword", req -> {
            JsonObject user = req.loggedIn();
            if (!Json.str(user, "password").equals(req.get("oldPassword"))) {
                return Json.fail("旧密码错误");
            }
            if (!validPassword(req.get("newPassword"))) {
                return Json.fail("请输入6-16位新密码");
            }
            user.addProperty("password", req.get("newPassword"));
            return Json.ok();
        });
        BackendServer.on("set/resetmobilephoneno", req -> {
            JsonObject user = req.loggedIn();
            String mobile = req.get("mobilePhoneNo");
            if (!mobile.matches(PHONE)) {
                return Json.fail("请输入正确的手机号");
            }
            if (!useCode(Json.str(user, "username"), "VCT_MODIFY_MPN", mobile, req.get("verificationCode"))) {
                return Json.fail("验证码错误");
            }
            user.addProperty("mobilePhoneNo", mobile);
            return Json.ok();
        });
    }

    /** Sends (stores) a code for the user name and purpose; the reply shows it unless codes go by SMS. */
    static JsonObject issueCode(String username, String type, String newMobilePhone) {
        JsonArray codes = Store.list("verificationCodes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject old = codes.get(i).getAsJsonObject();
            if (Json.str(old, "username").equals(username) && Json.str(old, "type").equals(type)) {
                codes.remove(i);
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject record = new JsonObject();
        record.addProperty("username", username);
        record.addProperty("type", type);
        record.addProperty("newMobilePhone", newMobilePhone);
        record.addProperty("code", code);
        codes.add(record);
        JsonObject reply = Json.ok();
        reply.addProperty("verificationCode", Store.db.get("smsVerification").getAsBoolean() ? "" : code);
        return reply;
    }

    /** True, and the code is used up, when it is the one issued for this name, purpose and number. */
    private static boolean useCode(String username, String type, String newMobilePhone, String code) {
        JsonArray codes = Store.list("verificationCodes");
        for (int i = 0; i < codes.size(); i++) {
            JsonObject record = codes.get(i).getAsJsonObject();
            if (Json.str(record, "username").equals(username) && Json.str(record, "type").equals(type)
                    && Json.str(record, "newMobilePhone").equals(newMobilePhone) && Json.str(record, "code").equals(code)) {
                codes.remove(i);
                return true;
            }
        }
        return false;
    }

    static JsonObject findUser(String username) {
        return username.isEmpty() ? null : Json.find(Store.list("users"), "username", username);
    }

    private static boolean validPassword(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }

    /** A new account: no profile yet (activeInd false) and the default settings. */
    private static JsonObject newUser(String username, String password) {
        int number = 1001 + Store.list("users").size();
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("password", password);
        user.addProperty("appUserId", "U" + number);
        user.addProperty("userId", String.valueOf(number));
        for (String field : new String[] {"nickname", "name", "age", "sexCode", "sexDesc", "birthdate", "idTypeId",
                "idTypeDesc", "idNo", "mioNo", "imagePath", "popupMessage"}) {
            user.addProperty(field, "");
        }
        user.addProperty("mobilePhoneNo", username.substring(0, 11));
        user.addProperty("activeInd", false);
        user.addProperty("blacklistInd", false);
        JsonObject settings = new JsonObject();
        for (String key : SWITCHES) {
            settings.addProperty(key, !key.equals("higherSecurity"));
        }
        settings.addProperty("recieveNoticeTime", "08:00-22:00");
        user.add("settings", settings);
        for (String list : new String[] {"followedOrgIds", "followedCareproviderIds", "followedNewsCatIds", "followedNewsIds"}) {
            user.add(list, new JsonArray());
        }
        return user;
    }

    /** Whole years from a yyyy-MM-dd birth date to today, or null for a date that is not one or lies ahead. */
    private static String age(String birthdate) {
        try {
            LocalDate born = LocalDate.parse(birthdate);
            return born.isAfter(LocalDate.now()) ? null : String.valueOf(Period.between(born, LocalDate.now()).getYears());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Req req) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int at = req.contentType.indexOf("boundary=");
        if (!req.contentType.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        String delimiter = "--" + req.contentType.substring(at + "boundary=".length()).trim();
        // ISO-8859-1 keeps one char per byte, so the picture's bytes come back unchanged
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static boolean isPhone(String value) {
        return value.matches(PHONE);
    }
}
