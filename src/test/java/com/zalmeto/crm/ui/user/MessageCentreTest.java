/*
 * Covers the message centre: month header rows, the main screen's unread badge, the screen and
 * extras each message type opens, and when a message is marked read in Store.db. listOf waits for
 * the list adapter, and row builds a fresh row view from it. backendMessage and readInStore look a
 * message up by messageId in Store.db's messages array. The tests also edit that array before
 * logging in to set up cases. Read marks reach the store asynchronously, so checks on them wait
 * with waitFor or settle.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.booking.MyBookingDetailActivity;
import com.zalmeto.crm.ui.consult.DetailActivity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.query.ExamLabResultActivity;
import com.zalmeto.crm.ui.quiz.QuizStartActivity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.widget.PinnedListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Store;

/** The message centre. */
public class MessageCentreTest extends AppTestCase {

    @Before
    public void setUp() {
        // Every test runs with hospital H001 chosen, and its name appears as the orgName of the
        // first row.
        chooseHospital("H001", "和平医院");
    }

    private static PinnedListView listOf(MessageActivity screen) {
        PinnedListView list = (PinnedListView) screen.findViewById(R.id.user_message_lv);
        // Waits until the adapter is set, so the rows read through it have been loaded.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(PinnedListView list, int position) {
        // Passing no convertView makes the adapter build a new view from its current data on every
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean readInStore(String messageId) {
        // backendMessage returns null for an unknown id, so this throws NullPointerException in
        // that case.
        return backendMessage(messageId).get("readedInd").getAsBoolean();
    }

    private static JsonObject backendMessage(String messageId) {
        // Linear scan: the first message with a matching id is returned, and null is returned when
        // none matches.
        for (JsonElement e : Store.db.getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("messageId").getAsString().equals(messageId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void monthSectionsAndReadingOneDropsTheBadge() {
        logIn();
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class);
        TextView badge = (TextView) main.findViewById(R.id.main_my_message_count);
        // The badge shows 4 once the unread count has loaded; after one message is read it must
        // drop to 3.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "4".equals(badge.getText().toString()));

        main.findViewById(R.id.main_my_message_icon).performClick();
        Intent opened = nextStarted();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        MessageActivity screen = launch(MessageActivity.class, opened);
        PinnedListView list = listOf(screen);
        // Eight rows, where the first row of each month carries the header. Row 0 opens the first
        // month with a count of (3), and row 3 opens the next month.
        assertEquals(8, list.getAdapter().getCount());

        View first = row(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_header).getVisibility());
        assertEquals("2026年12月", text(first, R.id.header_text));
        assertEquals("(3)", text(first, R.id.header_qty));
        assertEquals("冬季流感预防指南", text(first, R.id.messageTitle));
        assertEquals("和平医院", text(first, R.id.orgName));
        assertEquals("2026-12-06 09:30", text(first, R.id.createdAt));
        assertEquals(View.VISIBLE, first.findViewById(R.id.readedInd).getVisibility());
        // Row 1 is in the same month as row 0, so its header is hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.message_header).getVisibility());
        View november = row(list, 3);
        assertEquals("2026年11月", text(november, R.id.header_text));
        assertEquals("浦江医院", text(november, R.id.orgName));

        shadowOf(list).performItemClick(0);
        Intent news = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("N001", news.getStringExtra("news_id"));
        // Tapping message 7 marks it read in the store. The rebuilt row 0 then hides its unread
        // dot, and the badge goes from 4 to 3.
        waitFor(() -> readInStore("7"));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.readedInd).getVisibility());
        waitFor(() -> "3".equals(badge.getText().toString()));
    }

    private static MessageActivity messageCentre() {
        logIn();
        return launch(MessageActivity.class);
    }

    /**
     * Clicks a row, asserts that the started intent targets the given screen, and returns the
     * intent so its extras can be checked.
     */
    private static Intent tap(PinnedListView list, int position, Class<?> screen) {
        shadowOf(list).performItemClick(position);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void detailMessagesOpenTheirScreens() {
        PinnedListView list = listOf(messageCentre());

        // Row positions follow the loaded list: 1 is a booking, 2 and 3 are exam and lab results,
        // 4 is a consultation, 5 is a quiz and 7 is a news item.
        assertEquals("B004", tap(list, 1, MyBookingDetailActivity.class).getStringExtra("regnBookingId"));
        Intent exam = tap(list, 2, ExamLabResultActivity.class);
        assertEquals("H001", exam.getStringExtra("EXTRA_ORG_ID"));
        // The exam and lab screens receive the message's extendParamJson string unchanged, under
        // different extra keys.
        assertEquals(backendMessage("9").get("extendParamJson").getAsString(), exam.getStringExtra("EXTRA_EXAMENTITY"));
        Intent lab = tap(list, 3, ExamLabResultActivity.class);
        assertEquals("H003", lab.getStringExtra("EXTRA_ORG_ID"));
        assertEquals(backendMessage("10").get("extendParamJson").getAsString(), lab.getStringExtra("EXTRA_LABENTITY"));
        assertEquals("CS001", tap(list, 4, DetailActivity.class).getStringExtra("consultingId"));
        assertEquals("N002", tap(list, 7, NewsDetailActivity.class).getStringExtra("news_id"));
        // The quiz detail arrives as a Serializable extra.
        QuizDetailEntity quiz = (QuizDetailEntity) tap(list, 5, QuizStartActivity.class).getSerializableExtra("EXTRA_QUIZDETAILENTITY");
        assertEquals("QP001", quiz.quizPublishDetailId);

        // A quiz without questions is refused with a toast.
        Store.db.getAsJsonArray("quizTemplates").get(0).getAsJsonObject().add("questionList", new JsonArray());
        // The list is not reloaded after the store edit, so the question list is checked when the
        // row is tapped, not when the list loaded.
        shadowOf(list).performItemClick(5);
        // The toast uses a custom view, so its text is read from toast_tv.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && "无效问卷，问卷内没有任何问题！".equals(text(ShadowToast.getLatestToast().getView(), R.id.toast_tv)));
        // The earlier intents were already taken by nextStarted, so null here means this tap
        // started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void readMarksFollowTheDetailRules() {
        // A blacklist alert has no screen; a message whose detail lost its parameters opens nothing.
        backendMessage("13").addProperty("readedInd", false);
        // Message 13 is row 6 and message 8 is row 1; both edits happen before login so the screen
        // loads them.
        backendMessage("8").addProperty("extendParamJson", "");
        logIn();
        // Built through an ActivityController rather than launch, so the test can drive pause,
        // stop and destroy itself.
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        PinnedListView list = listOf(screen.get());

        shadowOf(list).performItemClick(6);
        waitFor(() -> readInStore("13"));
        shadowOf(list).performItemClick(1);
        // settle lets the looper run past the read-mark delay, so a mark that is never sent can be
        // told apart from one that simply hasn't been sent yet.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Row 6 now shows as read, while row 1 still shows as unread, matching the store.
        assertEquals(View.INVISIBLE, row(list, 6).findViewById(R.id.readedInd).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.readedInd).getVisibility());
        assertFalse(readInStore("8"));

        // Leaving the screen marks every message still unread, in one request.
        screen.pause().stop().destroy();
        waitFor(() -> readInStore("7") && readInStore("8") && readInStore("10") && readInStore("12"));
    }

    /** Runs the looper for about a second, past the 1 s delay of a read mark. */
    private static void settle() {
        // The condition turns true only on the 31st poll, so waitFor keeps running the looper for
        // that many rounds.
        AtomicInteger rounds = new AtomicInteger();
        waitFor(() -> rounds.incrementAndGet() > 30);
    }
}
