/*
 * Part of the backend stand-in: satisfaction quizzes and consults.
 * A quiz is published to one user for one hospital (quizPublishes, on a template of quizTemplates);
 * saving it keeps the answers and moves it to the answered list. A consult (consults) belongs to
 * one user and hospital and holds its entries, the patient's questions and the doctors' replies.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class QuizEndpoints {

    /** The quiz list's page size: the app asks for the next page only after a full one. */
    private static final int QUIZ_PAGE_SIZE = 20;
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private QuizEndpoints() {
    }

    static void register() {
        registerQuiz();
        registerConsult();
    }

    private static void registerQuiz() {
        BackendServer.on("quiz/noanswerlist", req -> quizList(req, false));
        BackendServer.on("quiz/answerlist", req -> quizList(req, true));
        BackendServer.on("quiz/answer", req -> {
            JsonObject user = req.loggedIn();
            JsonObject publish = publishOf(user, req.get("quizPublishDetailId"));
            if (publish == null) {
                return Json.fail("该点评不存在");
            }
            if (answered(publish)) {
                return Json.fail("您已参与过该点评");
            }
            return detail(publish);
        });
        BackendServer.on("quiz/info", req -> {
            JsonObject user = req.loggedIn();
            JsonObject publish = publishOf(user, req.get("quizPublishDetailId"));
            if (publish == null) {
                return Json.fail("该点评不存在");
            }
            if (!answered(publish)) {
                return Json.fail("您尚未参与该点评");
            }
            return detail(publish);
        });
        BackendServer.on("quiz/save", req -> {
            JsonObject user = req.loggedIn();
            JsonObject publish = publishOf(user, req.get("quizPublishDetailId"));
            if (publish == null) {
                return Json.fail("该点评不存在");
            }
            if (answered(publish)) {
                return Json.fail("您已参与过该点评");
            }
            JsonArray answers;
            try {
                answers = JsonParser.parseString(req.get("answerJson")).getAsJsonObject().getAsJsonArray("answerJson");
            } catch (RuntimeException e) {
                answers = null;
            }
            if (answers == null) {
                return Json.fail("答案格式错误");
            }
            for (JsonElement e : template(publish).getAsJsonArray("questionList")) {
                JsonObject question = e.getAsJsonObject();
                String problem = check(question, Json.find(answers, "questionId", Json.str(question, "questionId")));
                if (problem != null) {
                    return Json.fail(problem);
                }
            }
            publish.add("answers", answers.deepCopy());
            publish.addProperty("quizId", "QZ" + Json.str(publish, "quizPublishDetailId").replaceAll("\\D", ""));
            publish.addProperty("answeredAt", LocalDateTime.now().format(DATETIME));
            return Json.ok();
        });
    }

    /** The user's quizzes of one tab, newest first (published, or answered), 20 a page. */
    private static JsonObject quizList(Req req, boolean answeredTab) {
        JsonObject user = req.loggedIn();
        List<JsonObject> publishes = new ArrayList<JsonObject>();
        for (JsonElement e : Json.where(Store.list("quizPublishes"), "username", Json.str(user, "username"))) {
            if (answered(e.getAsJsonObject()) == answeredTab) {
                publishes.add(e.getAsJsonObject());
            }
        }
        String order = answeredTab ? "answeredAt" : "publishedAt";
        publishes.sort(Comparator.comparing((JsonObject p) -> Json.str(p, order)).reversed());
        JsonArray items = new JsonArray();
        int pageNo = req.pageNo();
        for (int i = (pageNo - 1) * QUIZ_PAGE_SIZE; i >= 0 && i < publishes.size() && i < pageNo * QUIZ_PAGE_SIZE; i++) {
            JsonObject publish = publishes.get(i);
            JsonObject template = template(publish);
            JsonObject hospital = Json.find(Store.list("hospitals"), "orgId", Json.str(publish, "orgId"));
            JsonObject item = new JsonObject();
            item.addProperty("quizPublishDetailId", Json.str(publish, "quizPublishDetailId"));
            item.addProperty("quizId", Json.str(publish, "quizId"));
            item.addProperty("quizTemplateId", Json.str(publish, "quizTemplateId"));
            item.addProperty("orgId", Json.str(publish, "orgId"));
            item.addProperty("orgLogoPath", hospital == null ? "" : Json.str(hospital, "logoPath"));
            item.addProperty("quizTemplateName", Json.str(template, "quizTemplateName"));
            item.addProperty("summary", Json.str(template, "summary"));
            item.addProperty("publishedAt", Json.str(publish, "publishedAt"));
            items.add(item);
        }
        JsonObject reply = Json.ok();
        reply.addProperty("pageNo", pageNo);
        reply.add("noAnswerList", answeredTab ? new JsonArray() : items);
        reply.add("answerList", answeredTab ? items : new JsonArray());
        return reply;
    }

    private static JsonObject publishOf(JsonObject user, String id) {
        JsonObject publish = Json.find(Store.list("quizPublishes"), "quizPublishDetailId", id);
        return publish != null && Json.str(publish, "username").equals(Json.str(user, "username")) ? publish : null;
    }

    private static boolean answered(JsonObject publish) {
        return !Json.str(publish, "quizId").isEmpty();
    }

    private static JsonObject template(JsonObject publish) {
        return Json.find(Store.list("quizTemplates"), "quizTemplateId", Json.str(publish, "quizTemplateId"));
    }

    /** The quiz's questions, with the saved choices and texts marked when it has been answered. */
    private static JsonObject detail(JsonObject publish) {
        JsonObject template = template(publish);
        JsonArray answers = publish.getAsJsonArray("answers");
        JsonArray questions = template.getAsJsonArray("questionList").deepCopy();
        for (JsonElement e : questions) {
            JsonObject question = e.getAsJsonObject();
            JsonObject answer = Json.find(answers, "questionId", Json.str(question, "questionId"));
            JsonArray chosen = answer == null || !answer.has("optionList") ? new JsonArray() : answer.getAsJsonArray("optionList");
            for (JsonElement o : question.getAsJsonArray("questionOptionList")) {
                JsonObject option = o.getAsJsonObject();
                JsonObject choice = Json.find(chosen, "optionId", Json.str(option, "optionId"));
                option.addProperty("selectedInd", choice != null);
                if (choice != null && option.get("extendableInd").getAsBoolean()) {
                    option.addProperty("extendedContent", Json.str(choice, "extendedContent"));
                }
            }
            if (answer != null && "QAT_TEXT".equals(Json.str(question, "answerType"))) {
                question.addProperty("answerContent", Json.str(answer, "text"));
            }
        }
        JsonObject reply = Json.ok();
        reply.addProperty("quizPublishDetailId", Json.str(publish, "quizPublishDetailId"));
        reply.addProperty("summary", Json.str(template, "summary"));
        reply.addProperty("ending", Json.str(template, "ending"));
        reply.add("questionList", questions);
        return reply;
    }

    /** Why the answer to a question can't be kept, or null when it can. */
    private static String check(JsonObject question, JsonObject answer) {
        String name = "问题“" + Json.str(question, "questionName") + "”";
        JsonArray chosen = answer == null || !answer.has("optionList") || answer.get("optionList").isJsonNull()
                ? new JsonArray() : answer.getAsJsonArray("optionList");
        for (JsonElement o : chosen) {
            if (Json.find(question.getAsJsonArray("questionOptionList"), "optionId",
                    Json.str(o.getAsJsonObject(), "optionId")) == null) {
                return name + "的选项不存在";
            }
        }
        String type = Json.str(question, "answerType");
        if ("QAT_SINGLE".equals(type) && chosen.size() > 1) {
            return name + "只能选择一项";
        }
        if (question.get("requiredInd").getAsBoolean()) {
            boolean empty = "QAT_TEXT".equals(type) ? answer == null || Json.str(answer, "text").trim().isEmpty()
                    : chosen.size() == 0;
            if (empty) {
                return name + "为必答问题";
            }
        }
        return null;
    }

    private static void registerConsult() {
        // The hospital's consults that have a reply, and the user's own ones, newest first.
        BackendServer.on("consulting/list", req -> {
            JsonObject user = req.loggedIn();
            return consultList(Json.filter(Json.where(Store.list("consults"), "orgId", req.orgId()),
                    c -> isOwn(c, user) || lastReply(c) != null));
        });
        // The user's consults at every hospital.
        BackendServer.on("myconsulting/list", req -> {
            JsonObject user = req.loggedIn();
            return consultList(Json.where(Store.list("consults"), "username", Json.str(user, "username")));
        });
        BackendServer.on("consulting/info", req -> {
            JsonObject user = req.loggedIn();
            JsonObject consult = Json.find(Store.list("consults"), "consultingId", req.get("consultingId"));
            if (consult == null || !isOwn(consult, user) && lastReply(consult) == null) {
                return Json.fail("该咨询不存在");
            }
            JsonObject patient = Json.find(Store.list("users"), "username", Json.str(consult, "username"));
            JsonArray infoList = new JsonArray();
            for (JsonElement e : consult.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject info = new JsonObject();
                boolean reply = entry.get("answerInd").getAsBoolean();
                info.addProperty("answerInd", reply);
                info.addProperty("consultingContent", Json.str(entry, "consultingContent"));
                info.addProperty("consultingTime", Json.str(entry, "consultingTime"));
                info.addProperty("contentTitle", question(consult));
                if (reply) {
                    JsonObject doctor = Json.find(Store.list("careproviders"), "careproviderId", Json.str(entry, "answerCpId"));
                    info.addProperty("answerCpId", Json.str(entry, "answerCpId"));
                    info.addProperty("answerCpName", doctor == null ? "" : Json.str(doctor, "name"));
                    info.addProperty("answerCpImagePath", doctor == null ? "" : Json.str(doctor, "imagePath"));
                    info.addProperty("answerCpPostionalTitle", doctor == null ? "" : Json.str(doctor, "positionalTitle"));
                } else {
                    info.addProperty("patientName", patient == null ? "" : Json.str(patient, "name"));
                    info.addProperty("patientImagePath", patient == null ? "" : Json.str(patient, "imagePath"));
                }
                infoList.add(info);
            }
            return Json.ok("infoList", infoList);
        });
        BackendServer.on("consulting/ask", req -> {
            JsonObject user = req.loggedIn();
            if (Json.find(Store.list("hospitals"), "orgId", req.orgId()) == null) {
                return Json.fail("请先选择医院");
            }
            String question = req.get("question").trim();
            if (question.isEmpty()) {
                return Json.fail("请输入问题");
            }
            if (question.length() > 200) {
                return Json.fail("问题不能超过200字");
            }
            int last = 0;
            for (JsonElement e : Store.list("consults")) {
                last = Math.max(last, Integer.parseInt(Json.str(e.getAsJsonObject(), "consultingId").replaceAll("\\D", "")));
            }
            JsonObject consult = new JsonObject();
            consult.addProperty("consultingId", String.format("CS%03d", last + 1));
            consult.addProperty("orgId", req.orgId());
            consult.addProperty("username", Json.str(user, "username"));
            JsonArray entries = new JsonArray();
            entries.add(patientEntry(question));
            consult.add("entries", entries);
            Store.list("consults").add(consult);
            return Json.ok();
        });
        BackendServer.on("myconsulting/continueask", req -> {
            JsonObject user = req.loggedIn();
            JsonObject consult = Json.find(Store.list("consults"), "consultingId", req.get("consultingId"));
            if (consult == null || !isOwn(consult, user)) {
                return Json.fail("只能追问自己的提问");
            }
            String question = req.get("question").trim();
            if (question.isEmpty()) {
                return Json.fail("请输入咨询内容");
            }
            JsonObject entry = patientEntry(question);
            consult.getAsJsonArray("entries").add(entry);
            JsonObject reply = Json.ok();
            reply.addProperty("questionAt", Json.str(entry, "consultingTime"));
            return reply;
        });
        BackendServer.on("consulting/delete", req -> {
            JsonObject user = req.loggedIn();
            JsonObject consult = Json.find(Store.list("consults"), "consultingId", req.get("consultingId"));
            if (consult == null || !isOwn(consult, user)) {
                return Json.fail("只能删除自己的提问");
            }
            Store.list("consults").remove(consult);
            return Json.ok();
        });
    }

    private static JsonObject consultList(JsonArray consults) {
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement e : consults) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort(Comparator.comparing(QuizEndpoints::questionAt).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject consult : sorted) {
            JsonObject reply = lastReply(consult);
            JsonObject doctor = reply == null ? null
                    : Json.find(Store.list("careproviders"), "careproviderId", Json.str(reply, "answerCpId"));
            JsonObject hospital = Json.find(Store.list("hospitals"), "orgId", Json.str(consult, "orgId"));
            JsonObject item = new JsonObject();
            item.addProperty("consultingId", Json.str(consult, "consultingId"));
            item.addProperty("question", question(consult));
            item.addProperty("questionAt", questionAt(consult));
            item.addProperty("orgName", hospital == null ? "" : Json.str(hospital, "orgName"));
            item.addProperty("answerInd", reply != null);
            item.addProperty("answerContent", reply == null ? "" : Json.str(reply, "consultingContent"));
            item.addProperty("answerAt", reply == null ? "" : Json.str(reply, "consultingTime"));
            item.addProperty("answerCpImagePath", doctor == null ? "" : Json.str(doctor, "imagePath"));
            list.add(item);
        }
        return Json.ok("consultingList", list);
    }

    private static boolean isOwn(JsonObject consult, JsonObject user) {
        return Json.str(consult, "username").equals(Json.str(user, "username"));
    }

    private static JsonObject firstEntry(JsonObject consult) {
        return consult.getAsJsonArray("entries").get(0).getAsJsonObject();
    }

    private static String question(JsonObject consult) {
        return Json.str(firstEntry(consult), "consultingContent");
    }

    private static String questionAt(JsonObject consult) {
        return Json.str(firstEntry(consult), "consultingTime");
    }

    /** The newest doctor's reply, or null while there is none. */
    private static JsonObject lastReply(JsonObject consult) {
        JsonObject last = null;
        for (JsonElement e : consult.getAsJsonArray("entries")) {
            if (e.getAsJsonObject().get("answerInd").getAsBoolean()) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    private static JsonObject patientEntry(String text) {
        JsonObject entry = new JsonObject();
        entry.addProperty("answerInd", false);
        entry.addProperty("consultingContent", text);
        entry.addProperty("consultingTime", LocalDateTime.now().format(DATETIME));
        return entry;
    }
}
