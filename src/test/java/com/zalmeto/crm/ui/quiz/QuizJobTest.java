/*
 * Walks through the satisfaction quiz screens against the backend's store: the list screen with
 * its unanswered and answered tabs and paging, the start page, the question-by-question detail
 * screen and the saved answers. Tests log in through the login screen, then act on the views
 * directly and use waitFor to run the main looper until replies arrive. Results are read back both
 * from the screens and from Store.db, whose quizPublishes entries gain a non-empty quizId and an
 * answers array once a quiz is saved. addQuiz and publish read and edit that JSON between steps,
 * and Store.reset in the base class undoes those edits before the next test.
 */
package com.zalmeto.crm.ui.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.quiz.adapter.QuizListAdapter;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** The satisfaction quizzes, from "my quiz" to the saved answers. */
public class QuizJobTest extends AppTestCase {

    private static QuizListActivity openList() {
        // Launched through launch, so the first request is already under way when the wait begins.
        QuizListActivity list = launch(QuizListActivity.class);
        // Whichever tab the screen selects, the wait ends as soon as one of them is selected.
        waitFor(() -> list.findViewById(R.id.quiz_txt_notanswer).isSelected()
                || list.findViewById(R.id.quiz_txt_answered).isSelected());
        return list;
    }

    private static ListView listView(QuizListActivity list) {
        return (ListView) list.findViewById(R.id.listview);
    }

    private static QuizListAdapter.ViewHolder row(QuizListActivity list, int i) {
        // The list view wraps the quiz adapter, so rows are built from the wrapped adapter at data
        // position i, and the view holder stored in the row's tag exposes the row's fields.
        QuizListAdapter adapter = (QuizListAdapter) ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter();
        return (QuizListAdapter.ViewHolder) adapter.getView(i, null, listView(list)).getTag();
    }

    /** The names of the rows of the tab shown. */
    private static String names(QuizListActivity list) {
        StringBuilder out = new StringBuilder();
        int count = rows(list);
        for (int i = 0; i < count; i++) {
            // Names are joined with single spaces and none after the last, so an empty tab yields
            // the empty string.
            out.append(row(list, i).nameTextView.getText()).append(i + 1 < count ? " " : "");
        }
        return out.toString();
    }

    /** Taps row i of the tab shown, and returns the screen the reply opens. */
    private static Intent tap(QuizListActivity list, int i) {
        View view = ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter().getView(i, null, listView(list));
        // performItemClick takes the list position, which counts the header, so data row i is
        // position i + 1 with id i.
        listView(list).performItemClick(view, i + 1, i);
        // The screen that opens is only known once the tap's request has been answered, hence the
        // wait inside nextStarted.
        return nextStarted();
    }

    /** From the unanswered tab's row i through the start page to the questions. */
    private static QuizDetailActivity answer(QuizListActivity list, int i, String summary) {
        Intent start = tap(list, i);
        assertEquals(QuizStartActivity.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started activities and does not create them, so the recorded
        // intent is launched here.
        QuizStartActivity startScreen = launch(QuizStartActivity.class, start);
        assertEquals(summary, text(startScreen, R.id.quiz_start_txt_welcome));
        startScreen.findViewById(R.id.quiz_start_btn_start).performClick();
        // The start page finishes itself as it starts the questions.
        assertTrue(startScreen.isFinishing());
        Intent detail = nextStarted();
        // The questions open in answer mode here; an answered row opens them in view mode instead.
        assertEquals("EXTRA_QUIZMODE_ANSWER", detail.getStringExtra("EXTRA_QUIZMODE"));
        return launch(QuizDetailActivity.class, detail);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The radio button or check box of the question shown with that text. */
    private static CompoundButton option(QuizDetailActivity detail, String text) {
        CompoundButton found = find((ViewGroup) detail.findViewById(R.id.quiz_detail_layout_questionoption), text);
        if (found == null) {
            // A missing option fails with the text that was sought, so a wrong label shows up in
            // the failure message.
            throw new AssertionError(text);
        }
        return found;
    }

    private static CompoundButton find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A depth-first search over nested layouts that returns the first button whose text
            // matches exactly.
            if (child instanceof CompoundButton && text.equals(((CompoundButton) child).getText().toString())) {
                return (CompoundButton) child;
            } else if (child instanceof ViewGroup && find((ViewGroup) child, text) != null) {
                // The recursive search runs a second time to return its match; this repeats work
                // but changes no state.
                return find((ViewGroup) child, text);
            }
        }
        return null;
    }

    /** The text box of a text question shown. */
    private static EditText textAnswer(QuizDetailActivity detail) {
        // The text box is searched for inside the options container, so it belongs to the question
        // currently shown.
        return (EditText) detail.findViewById(R.id.quiz_detail_layout_questionoption).findViewById(R.id.edittext);
    }

    private static void next(QuizDetailActivity detail) {
        detail.findViewById(R.id.quiz_detail_btn_next).performClick();
    }

    private static void submit(QuizDetailActivity detail) {
        // The title bar's right button saves the whole quiz from any question; the tests press it
        // before the last question is reached.
        detail.findViewById(R.id.comm_titlebar_right_btn).performClick();
    }

    /** The newest showing dialog of the app's own kind, waiting for it. */
    private static MyAlertDialog alert() {
        final MyAlertDialog[] found = new MyAlertDialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the newest shown dialog backwards and stops at the first one of that type
            // that is still showing, which skips dismissed ones; the one-element array carries the
            // result out of the lambda.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i) instanceof MyAlertDialog && shown.get(i).isShowing()) {
                    found[0] = (MyAlertDialog) shown.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The content of the showing dialog, which is then closed. */
    private static String dialogContent() {
        Dialog dialog = alert();
        String content = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        // Dismissing it keeps alert from returning this same dialog at its next use.
        dialog.dismiss();
        return content;
    }

    private static void waitForToast(String message) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // The text is read from the toast's toast_tv view, and only the latest toast is
            // compared.
            return toast != null && message.equals(((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString());
        });
    }

    private static JsonObject publish(String id) {
        // Returns the live object held in Store.db, so reads see what the backend saved and edits
        // reach later replies.
        for (JsonElement e : Store.db.getAsJsonArray("quizPublishes")) {
            if (id.equals(e.getAsJsonObject().get("quizPublishDetailId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** Pulls the list of the tab shown up, as for its next page. */
    private static void pullUp(QuizListActivity list) {
        // The list offers no public trigger for its footer refresh, so the listener is read from
        // its private field and called as a pull-up would call it.
        ReflectionHelpers.<ExpandListView.OnRefreshListener>getField(listView(list), "onRefreshListener").onFootRefresh();
    }

    private static int rows(QuizListActivity list) {
        // The adapter holds two items besides the quiz rows, so the row count is the adapter count
        // minus 2.
        return listView(list).getAdapter().getCount() - 2;
    }

    /** A copy of QP001 under another id, published (and answered) at that time. */
    private static void addQuiz(String id, String at, boolean answered) {
        // deepCopy leaves QP001 itself untouched; an answered copy gets a quizId and an answeredAt
        // time, and an unanswered one gets empty strings in both.
        JsonObject quiz = publish("QP001").deepCopy();
        quiz.addProperty("quizPublishDetailId", id);
        quiz.addProperty("publishedAt", at);
        quiz.addProperty("quizId", answered ? "QZ" + id : "");
        quiz.addProperty("answeredAt", answered ? at : "");
        Store.db.getAsJsonArray("quizPublishes").add(quiz);
    }

    @Test
    public void aPageHoldingQuizzesAlreadyShownIsNotTakenForTheLast() {
        // Forty quizzes of each kind, at 08:10 through 08:49 on one day, together with the user's
        // existing quizzes, give each tab more than two pages of 20 rows.
        for (int i = 10; i < 50; i++) {
            addQuiz("QN" + i, "2026-01-01 08:" + i, false);
            addQuiz("QA" + i, "2026-01-01 08:" + i, true);
        }
        logIn();
        QuizListActivity list = openList();
        // a new quiz moves every server page on by one: page 2 starts with a quiz already shown
        addQuiz("QN99", "2026-12-01 08:00", false);
        addQuiz("QA99", "2026-12-01 08:00", true);
        for (int tab : new int[] {R.id.quiz_txt_notanswer, R.id.quiz_txt_answered}) {
            list.findViewById(tab).performClick();
            waitFor(() -> rows(list) == 20);
            ((ExpandListView) listView(list)).toFreshHead();
            // A refresh from the head brings the new quiz in on top, giving 21 rows, and drops
            // none of the others.
            waitFor(() -> rows(list) == 21);
            pullUp(list);
            // The server's page 2 now begins with a quiz that is already shown, yet the list still
            // reaches 40 rows, so the overlap is not taken for the last page.
            waitFor(() -> rows(list) == 40);
            pullUp(list);
            // The third page completes each tab: 40 added quizzes plus QN99 plus the user's two
            // unanswered quizzes makes 43, and 40 plus QA99 plus one answered quiz makes 42.
            waitFor(() -> rows(list) == (tab == R.id.quiz_txt_answered ? 42 : 43));
        }
    }

    @Test
    public void pullingUpBeforeAnyPageArrivedLoadsNothing() {
        QuizListActivity list = launch(QuizListActivity.class);
        // Without a login the list shows the login toast and no page arrives.
        waitForToast("请先登录");
        for (int tab : new int[] {R.id.quiz_txt_notanswer, R.id.quiz_txt_answered}) {
            list.findViewById(tab).performClick();
            // A pull-up on an empty tab adds no rows; the end-of-list toast is checked once the
            // loop is done.
            pullUp(list);
            assertEquals(0, rows(list));
        }
        waitForToast("已经到最后一页！");
    }

    @Test
    public void answeredQuizMovesToTheAnsweredTabWithItsChoices() {
        logIn();
        QuizListActivity list = openList();
        assertTrue(list.findViewById(R.id.quiz_txt_notanswer).isSelected());
        // The logged-in user's two unanswered quizzes, in this order.
        assertEquals("门诊就诊满意度调查 住院服务满意度调查", names(list));
        assertEquals("2026-11-05 08:20", row(list, 0).dateTimeTextView.getText().toString());

        QuizDetailActivity detail = answer(list, 0, "感谢您选择本院就诊。为了改进我们的服务，请花一分钟完成这份调查。");
        // Three questions: a single choice, a multiple choice with an explained other option, and
        // free text.
        assertEquals("/3", text(detail, R.id.quiz_detail_txt_totalcount));
        assertEquals("您对医生的服务态度是否满意？（单选）", text(detail, R.id.quiz_detail_txt_questiontitle));
        option(detail, "满意").setChecked(true);
        next(detail);
        assertEquals("02", text(detail, R.id.quiz_detail_txt_questionindex));
        option(detail, "候诊时间").setChecked(true);
        option(detail, "其他").setChecked(true);
        // An option's tag holds its explanation box, which is visible while the option is checked.
        EditText other = (EditText) option(detail, "其他").getTag();
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("停车难");
        next(detail);
        // On the last question the next button reads as submit, and pressing it saves the quiz.
        assertEquals("提交", ((TextView) detail.findViewById(R.id.quiz_detail_btn_next)).getText().toString());
        textAnswer(detail).setText("门诊指示牌可以更清楚");
        next(detail);

        // The save shows up in the store as a non-empty quizId.
        waitFor(() -> publish("QP001").get("quizId").getAsString().length() > 0);
        Dialog done = alert();
        assertEquals("感谢您的参与，我们会根据您的意见持续改进服务！", ((TextView) done.findViewById(R.id.dialog_content)).getText().toString());
        // Each answer carries questionId and text, and choice answers also carry the chosen option
        // ids; the explained option keeps its text in extendedContent and is also joined into text
        // after a comma.
        assertEquals("[{\"questionId\":\"Q1\",\"text\":\"满意\",\"optionList\":[{\"optionId\":\"O12\"}]},"
                + "{\"questionId\":\"Q2\",\"text\":\"候诊时间,停车难\",\"optionList\":[{\"optionId\":\"O22\"},{\"optionId\":\"O24\",\"extendedContent\":\"停车难\"}]},"
                + "{\"questionId\":\"Q3\",\"text\":\"门诊指示牌可以更清楚\"}]", publish("QP001").get("answers").toString());
        // read-only now
        assertFalse(textAnswer(detail).isEnabled());
        // The save button is hidden as well, so the quiz cannot be sent twice from this screen.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.comm_titlebar_right_btn).getVisibility());

        // the list, told by the broadcast, moves the quiz to the answered tab
        waitFor(() -> "住院服务满意度调查".equals(names(list)));
        list.findViewById(R.id.quiz_txt_answered).performClick();
        // QP001 now sits in the answered tab above the other answered quiz of the same name.
        waitFor(() -> "门诊就诊满意度调查 门诊就诊满意度调查".equals(names(list)));
        assertEquals("QP001", row(list, 0).quizEntity.quizPublishDetailId);

        done.findViewById(R.id.dialog_rightbutton).performClick();
        Intent centre = nextStarted();
        assertEquals(CRMMainScreenActivity.class.getName(), centre.getComponent().getClassName());
        assertTrue(centre.getBooleanExtra("launchPersonalCenter", false));
        // The dialog's right button returns to the main screen with launchPersonalCenter set and
        // FLAG_ACTIVITY_CLEAR_TOP, so screens above the main screen are closed.
        assertTrue((centre.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // An answered row opens the detail screen directly in view mode, with no start page.
        Intent view = tap(list, 0);
        assertEquals(QuizDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("EXTRA_QUIZMODE_VIEW", view.getStringExtra("EXTRA_QUIZMODE"));
        QuizDetailActivity shown = launch(QuizDetailActivity.class, view);
        assertTrue(option(shown, "满意").isChecked());
        // In view mode the saved choices are shown checked and cannot be changed.
        assertFalse(option(shown, "满意").isEnabled());
        next(shown);
        assertTrue(option(shown, "候诊时间").isChecked() && option(shown, "其他").isChecked());
        assertFalse(option(shown, "挂号排队").isChecked());
        assertEquals("停车难", ((EditText) option(shown, "其他").getTag()).getText().toString());
        next(shown);
        assertEquals("门诊指示牌可以更清楚", textAnswer(shown).getText().toString());
        // On the last question in view mode the next button is disabled.
        assertFalse(shown.findViewById(R.id.quiz_detail_btn_next).isEnabled());
        // Back leaves view mode at once, unlike an unsaved quiz in answer mode, which the test
        // below checks.
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void requiredQuestionsAreCheckedInOrderBeforeSaving() {
        logIn();
        QuizListActivity list = openList();
        // Row 1 is QP002, which has two required questions.
        QuizDetailActivity detail = answer(list, 1, "您好！请对您本次住院期间的护理和病房环境进行评价。");
        // Submitting with nothing answered stops at the first required question and names it in a
        // dialog.
        submit(detail);
        assertEquals("问题01为必答问题，请选择答案！", dialogContent());
        option(detail, "一般").setChecked(true);
        next(detail);
        submit(detail);
        assertEquals("问题02为必答问题，请填写答案！", dialogContent());
        // The detail screen stays on the question whose check failed.
        assertEquals("02", text(detail, R.id.quiz_detail_txt_questionindex));

        // the progress pop-up goes back to a question, which keeps its choice
        detail.findViewById(R.id.quiz_detail_btn_showprogress).performClick();
        // The pop-up's content is nested two groups deep, and its first tag stands for question 1.
        ViewGroup tags = (ViewGroup) ((ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0)).getChildAt(0);
        tags.getChildAt(0).performClick();
        assertEquals("1", text(detail, R.id.quiz_detail_txt_currentindex));
        // Going back keeps the earlier choice, so answers survive moving between questions.
        assertTrue(option(detail, "一般").isChecked());
        next(detail);
        textAnswer(detail).setText("病房很安静，就是空调有点冷。");
        submit(detail);

        // no ending of its own: the plain success text
        waitFor(() -> publish("QP002").get("quizId").getAsString().length() > 0);
        assertEquals("提交成功", dialogContent());
        list.findViewById(R.id.quiz_txt_answered).performClick();
        // QP002 now heads the answered tab, above QP001, which was already answered.
        waitFor(() -> "住院服务满意度调查 门诊就诊满意度调查".equals(names(list)));
    }

    @Test
    public void aChosenOptionWithAnExplanationNeedsItsText() {
        logIn();
        QuizDetailActivity detail = answer(openList(), 0, "感谢您选择本院就诊。为了改进我们的服务，请花一分钟完成这份调查。");
        CompoundButton unhappy = option(detail, "不满意");
        // An option's explanation box starts hidden and appears once the option is checked.
        assertEquals(View.GONE, ((EditText) unhappy.getTag()).getVisibility());
        unhappy.setChecked(true);
        assertEquals(View.VISIBLE, ((EditText) unhappy.getTag()).getVisibility());
        ((EditText) unhappy.getTag()).setText("   ");
        submit(detail);
        // Three spaces fail the check, so whitespace alone counts as an empty explanation.
        assertEquals("问题01为必答问题，请填写补充说明！", dialogContent());
        ((EditText) option(detail, "不满意").getTag()).setText("等候太久");
        next(detail);
        option(detail, "挂号排队").setChecked(true);
        option(detail, "其他").setChecked(true);
        submit(detail);
        assertEquals("问题02为必答问题，请填写补充说明！", dialogContent());
        // Unchecking the other option drops the need for its explanation, which leaves only O21 in
        // the second answer.
        option(detail, "其他").setChecked(false);
        // question 3 may stay blank
        submit(detail);
        waitFor(() -> publish("QP001").get("quizId").getAsString().length() > 0);
        JsonArray answers = publish("QP001").getAsJsonArray("answers");
        assertEquals("{\"optionId\":\"O14\",\"extendedContent\":\"等候太久\"}",
                answers.get(0).getAsJsonObject().getAsJsonArray("optionList").get(0).toString());
        // The explanation is saved as extendedContent next to its option id, and an option without
        // one carries only its id.
        assertEquals("[{\"optionId\":\"O21\"}]", answers.get(1).getAsJsonObject().get("optionList").toString());

        // leaving an unsaved quiz asks first
        QuizDetailActivity again = answer(openList(), 0, "您好！请对您本次住院期间的护理和病房环境进行评价。");
        // Back with an unsaved quiz does not finish the screen; instead it asks in a platform
        // AlertDialog, and the positive button confirms leaving.
        again.onBackPressed();
        assertFalse(again.isFinishing());
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的点评尚未提交，是否要放弃本次点评？", shadowOf(ask).getMessage().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes through the looper after the click, so the test waits for it.
        waitFor(again::isFinishing);
    }

    @Test
    public void quizzesAreTheUsersOwnAndAnEmptyOneDoesNotOpen() {
        // Another registered user in the store, who has one unanswered quiz and no answered ones.
        logIn("13912345678", "abc123");
        QuizListActivity list = openList();
        assertEquals("住院服务满意度调查", names(list));
        list.findViewById(R.id.quiz_txt_answered).performClick();
        assertEquals("", names(list));
        list.findViewById(R.id.quiz_txt_notanswer).performClick();

        // Emptying the question list of the template at index 1 makes this user's quiz empty when
        // it is opened.
        Store.db.getAsJsonArray("quizTemplates").get(1).getAsJsonObject().add("questionList", new JsonArray());
        // getNextStartedActivity removes each record as it reads it, so looping until null clears
        // the starts left by the login and the list screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // only what this tap starts counts
        }
        View view = ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter().getView(0, null, listView(list));
        listView(list).performItemClick(view, 1, 0);
        // The empty quiz shows a toast and starts no screen.
        waitForToast("无效问卷，问卷内没有任何问题！");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With QP004 removed from the store, a fresh list screen finds no quizzes and shows the
        // empty-list toast.
        Store.db.getAsJsonArray("quizPublishes").remove(publish("QP004"));
        openList();
        waitForToast("未找到任何点评记录！");
    }
}
