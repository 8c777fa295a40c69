/*
 * Exercises the live queue screen: the queue list grouped under category rows, and the strip of
 * room columns shown after a queue is picked. It also covers the detail panel a column opens when
 * the user has a place there, the refresh every minute with its countdown, and the messages for an
 * empty or stopped queue. open writes the organisation into UserProfileManager before launching,
 * so the screen loads that organisation's queues. pick, strip, room, column and panel read the
 * screen back as strings. queueRecord and callNext change queue records in Store.db between
 * refreshes, so the next load shows the change.
 */
package com.zalmeto.crm.ui.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.queue.entity.QueueListEntity.QueueEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Store;

/** The live queue: QueueActivity, opened from the main screen's queue tile with no extras. */
public class LiveQueueTest extends AppTestCase {

    private QueueActivity open(String orgId) {
        UserProfileManager prefs = UserProfileManager.getInstance();
        // The organisation id is committed before launch so the screen reads it when it is
        // created.
        prefs.put("org_id", orgId);
        prefs.commit();
        QueueActivity screen = launch(QueueActivity.class);
        // The test waits for laid-out children, not the adapter count, because pick scans
        // children.
        waitFor(() -> list(screen).getChildCount() > 0);
        return screen;
    }

    private static ListView list(QueueActivity screen) {
        return (ListView) screen.findViewById(R.id.queue_list_queue);
    }

    /** Taps the queue's row and waits until its rooms are shown and the list has folded into the name bar. */
    private static void pick(QueueActivity screen, String queueName) {
        ListView list = list(screen);
        View row = null;
        // Only laid-out children are scanned, so the queue must be on screen; rows whose name view
        // is hidden are skipped. If several rows match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.queue_txt_queuename);
            if (name.getVisibility() == View.VISIBLE && queueName.equals(name.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        // The child index serves as the position, which equals the adapter position only while the
        // list is not scrolled. If no row matched, row is null and the index is -1.
        list.performItemClick(row, list.indexOfChild(row), 0);
        // Picking hides the list and puts the queue's name in the name bar.
        waitFor(() -> list.getVisibility() == View.GONE && queueName.equals(text(screen, R.id.queue_txt_name)));
    }

    private static ViewGroup strip(QueueActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.queue_layout_scrollcontainer);
    }

    private static SubQueueItemView room(QueueActivity screen, int i) {
        return (SubQueueItemView) strip(screen).getChildAt(i);
    }

    /** A room's column: name, number called, people waiting, and the user's place when the user is in it. */
    private static String column(SubQueueItemView room) {
        // Joins the room name, the number called and the count waiting, e.g. "内科2诊室 8号 2人".
        String text = text(room, R.id.subqueue_txt_detail_subqueuename) + " " + text(room, R.id.subqueue_txt_detail_currentno)
                + " " + text(room, R.id.subqueue_txt_detail_totalcount);
        // The patient part appears only when that layout is visible, i.e. when the user has a
        // place in the room.
        if (room.findViewById(R.id.subqueue_layout_detail_patient).getVisibility() == View.VISIBLE) {
            text += " " + text(room, R.id.subqueue_txt_detail_patientname) + " " + text(room, R.id.subqueue_txt_detail_patientqueueno)
                    + " " + text(room, R.id.subqueue_txt_detail_beforecount);
        }
        return text;
    }

    /** The panel under the strip, or "" while it is closed. */
    private static String panel(QueueActivity screen) {
        // A closed panel reads as "", so assertions can compare against "".
        if (screen.findViewById(R.id.queue_layout_detail).getVisibility() != View.VISIBLE) {
            return "";
        }
        return text(screen, R.id.queue_txt_currentno) + " " + text(screen, R.id.queue_txt_totalinfo) + " "
                + text(screen, R.id.queue_txt_patientname) + " " + text(screen, R.id.queue_txt_patientqueueno) + " "
                + text(screen, R.id.queue_txt_beforeinfo);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(QueueActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String expected) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // The null check matters because no toast may exist yet while waiting.
            return toast != null && expected.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    private static JsonObject queueRecord(String queueCode) {
        for (JsonElement e : Store.db.getAsJsonArray("queues")) {
            if (queueCode.equals(e.getAsJsonObject().get("queueCode").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(queueCode);
    }

    /** The room's next patient is called: the number moves on and the first waiting one leaves the queue. */
    private static void callNext(String queueCode, int room) {
        // room indexes the queue's subqueues array in the order the strip shows the rooms.
        JsonObject record = queueRecord(queueCode).getAsJsonArray("subqueues").get(room).getAsJsonObject();
        JsonArray waiting = record.getAsJsonArray("waiting");
        // The first waiting entry is removed and its number becomes current. For example, current
        // 5 with 3 waiting becomes current 6 with 2 waiting, as the refresh below shows.
        record.addProperty("currentNo", waiting.remove(0).getAsJsonObject().get("queueNo").getAsString());
    }

    @Test
    public void loggedInUserFollowsTwoQueuesAndSeesHerPlace() throws Exception {
        // Logging in lets the screen show the user's own places.
        logIn();
        QueueActivity screen = open("H001");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            QueueEntity entity = (QueueEntity) list(screen).getAdapter().getItem(i);
            // Category rows are shown in brackets so the order of categories and queues is checked
            // in one string.
            rows.add(entity.isQueueCat ? "[" + entity.queueCatName + "]" : entity.queueName);
        }
        assertEquals("[[门诊候诊], 内科门诊, 外科门诊, 儿科门诊, [检查候检], 超声检查]", rows.toString());

        pick(screen, "内科门诊");
        // Four children are shown, but only three rooms have a visible name.
        waitFor(() -> strip(screen).getChildCount() == 4);
        assertEquals("内科1诊室 12号 4人 林晓 15号 1人", column(room(screen, 0)));
        assertEquals("内科2诊室 8号 2人", column(room(screen, 1)));
        assertEquals("内科3诊室 21号 1人", column(room(screen, 2)));
        assertEquals(View.INVISIBLE, room(screen, 3).findViewById(R.id.subqueue_txt_detail_subqueuename).getVisibility());
        waitFor(() -> !text(screen, R.id.queue_txt_time).isEmpty());
        // The time is shown to the minute, so a two-minute tolerance covers the rounding and a
        // minute boundary during the test.
        Date shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(screen, R.id.queue_txt_time));
        assertTrue(Math.abs(shown.getTime() - System.currentTimeMillis()) < 120000);

        // Tapping the user's room opens the panel with the user's place and shows the column's
        // summary layout.
        room(screen, 0).performClick();
        assertEquals("12 共4人正在排队 林晓 15号 前面还有1人", panel(screen));
        assertEquals(View.VISIBLE, room(screen, 0).findViewById(R.id.subqueue_layout_summary).getVisibility());
        // Tapping a room where the user has no place closes the panel, and tapping it again keeps
        // the panel closed.
        room(screen, 1).performClick();
        assertEquals("", panel(screen));
        room(screen, 1).performClick();
        assertEquals("", panel(screen));

        screen.findViewById(R.id.queue_txt_name).performClick();
        waitFor(() -> list(screen).getVisibility() == View.VISIBLE && list(screen).getChildCount() > 0);
        pick(screen, "超声检查");
        waitFor(() -> strip(screen).getChildCount() == 5);
        assertEquals("B超1室 30号 2人 林晓 33号 1人", column(room(screen, 0)));
        assertEquals("心超室 11号 0人", column(room(screen, 4)));
        // Room 2 also holds the user, at 44 with two ahead, though its column is not checked.
        room(screen, 2).performClick();
        assertEquals("40 共3人正在排队 林晓 44号 前面还有2人", panel(screen));
        room(screen, 0).performClick();
        assertEquals("30 共2人正在排队 林晓 33号 前面还有1人", panel(screen));
        // Tapping the room whose panel is open closes it.
        room(screen, 0).performClick();
        assertEquals("", panel(screen));
    }

    @Test
    public void roomsRefreshEachMinuteAndOnTheButton() {
        QueueActivity screen = open("H001");
        pick(screen, "外科门诊");
        waitFor(() -> strip(screen).getChildCount() == 4);
        assertEquals("外科1诊室 5号 3人", column(room(screen, 0)));
        assertEquals("外科2诊室 3号 0人", column(room(screen, 1)));
        // Without a login nobody's place is shown, so a tap opens no panel.
        room(screen, 0).performClick();
        assertEquals("", panel(screen));

        // The title bar's right button shows the seconds left until the next refresh and refreshes
        // when tapped.
        TextView countdown = (TextView) screen.findViewById(R.id.comm_titlebar_right_btn);
        callNext("Q002", 0);
        // idleFor advances the main looper 30 seconds and runs callbacks due in that time. Either
        // 29 or 30 is accepted for the tick at the boundary, and the column is unchanged because
        // the refresh is not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("(29|30)s"));
        assertEquals("外科1诊室 5号 3人", column(room(screen, 0)));
        // At 60 seconds the refresh loads the changed record: 6 called and 2 waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> column(room(screen, 0)).equals("外科1诊室 6号 2人"));
        assertEquals(4, strip(screen).getChildCount());

        callNext("Q002", 0);
        // The tap refreshes at once, giving 7 called and 1 waiting, and restarts the countdown; 2
        // seconds later it reads 57 or 58.
        countdown.performClick();
        waitFor(() -> column(room(screen, 0)).equals("外科1诊室 7号 1人"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("5[78]s"));
    }

    @Test
    public void queueListOpensAndClosesAndEmptyOrStoppedQueuesSayWhy() {
        QueueActivity screen = open("H001");
        pick(screen, "外科门诊");
        waitFor(() -> strip(screen).getChildCount() == 4);

        screen.findViewById(R.id.queue_txt_name).performClick();
        waitFor(() -> list(screen).getVisibility() == View.VISIBLE);
        // Tapping the top layout closes the list and keeps the current queue name.
        screen.findViewById(R.id.queue_layout_top).performClick();
        waitFor(() -> list(screen).getVisibility() == View.GONE);
        assertEquals("外科门诊", text(screen, R.id.queue_txt_name));

        screen.findViewById(R.id.queue_txt_name).performClick();
        waitFor(() -> list(screen).getVisibility() == View.VISIBLE && list(screen).getChildCount() > 0);
        pick(screen, "儿科门诊");
        // A queue without rooms shows a toast and leaves the strip empty.
        waitForToast("无队列信息！");
        assertEquals(0, strip(screen).getChildCount());

        // Q002 is the queue whose first room callNext changed, so after its record is removed,
        // picking it reports that calling has stopped.
        Store.db.getAsJsonArray("queues").remove(queueRecord("Q002"));
        screen.findViewById(R.id.queue_txt_name).performClick();
        waitFor(() -> list(screen).getVisibility() == View.VISIBLE && list(screen).getChildCount() > 0);
        pick(screen, "外科门诊");
        waitForToast("该队列已停止叫号");
        // The countdown button stays visible after the stopped message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comm_titlebar_right_btn).getVisibility());
    }
}
