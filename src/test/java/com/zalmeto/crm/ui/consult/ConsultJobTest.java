/*
 * Exercises the consult screens against the consults in Store.db. These are the list opened for
 * the hospital or as "my consult", AskActivity for a new question, and DetailActivity for a thread
 * and its follow-ups, plus swipe-to-delete on list rows. Both the list and the detail wrap their
 * adapters in a HeaderViewListAdapter. The helpers therefore unwrap it to read rows by data index,
 * while clicks and touch lookups add one for the header. Rows are built fresh through getView and
 * flattened into strings, so a whole list or thread is checked in a single assertEquals.
 */
package com.zalmeto.crm.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.hospital.CRMCareproviderDetailActivity;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Asking a doctor, the consult lists, follow-up questions and deleting. */
public class ConsultJobTest extends AppTestCase {

    /**
     * Runs before every test, so every screen here sees H001 chosen and a user logged in.
     */
    @Before
    public void setUp() {
        chooseHospital("H001", "和平医院");
        logIn();
    }

    /** The consult list as the main screen opens it: the hospital's (null) or "my consult" (myConsult=true). */
    private static ConsultListActivity openList(Boolean myConsult) {
        // A null argument adds no extra at all, which is how the hospital list is opened; true
        // adds myConsult=true.
        Intent intent = new Intent();
        if (myConsult != null) {
            intent.putExtra("myConsult", myConsult);
        }
        ConsultListActivity list = launch(ConsultListActivity.class, intent);
        waitFor(() -> rows(list).getCount() > 0);
        return list;
    }

    private static ListView listView(Activity screen) {
        return (ListView) screen.findViewById(R.id.expandlistview);
    }

    private static ListAdapter rows(Activity screen) {
        // The wrapped adapter holds only the consults, so index 0 is the newest consult, not the
        // header.
        return ((HeaderViewListAdapter) listView(screen).getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity screen, int i) {
        // A null convertView makes the adapter build a new row from its current data, so reads
        // follow data changes even for rows not laid out.
        return rows(screen).getView(i, null, listView(screen));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each row's question, with "…" while it waits for a reply. */
    private static String questions(Activity screen) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(screen).getCount(); i++) {
            View row = row(screen, i);
            // Rows are joined with " | ". A waiting first row and an answered second give "Q1… |
            // Q2", which callers split on " \\| ".
            out.append(i > 0 ? " | " : "").append(text(row, R.id.consult_question));
            out.append(row.findViewById(R.id.consult_wait).getVisibility() == View.VISIBLE ? "…" : "");
        }
        return out.toString();
    }

    /** Each entry of a consult's detail as "patient: text" or "doctor title: text". */
    private static String entries(DetailActivity detail) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(detail).getCount(); i++) {
            View row = row(detail, i);
            out.append(i > 0 ? " | " : "");
            // Each row shows either the patient area or the doctor's. The patient's name is copied
            // as shown, so a blank name yields ": text".
            if (row.findViewById(R.id.consult_detail_patientarea).getVisibility() == View.VISIBLE) {
                out.append(text(row, R.id.consult_detail_patientname)).append(": ").append(text(row, R.id.consult_detail_patientcontent));
            } else {
                out.append(text(row, R.id.consult_detail_doctorname)).append(' ').append(text(row, R.id.consult_detail_postionalTitle))
                        .append(": ").append(text(row, R.id.consult_detail_doctortcontent));
            }
        }
        return out.toString();
    }

    private static DetailActivity openDetail(ConsultListActivity list, int i) {
        // Position i + 1 skips the header at position 0, and the id passed is the data index i.
        listView(list).performItemClick(row(list, i), i + 1, i);
        Intent intent = nextStarted();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = launch(DetailActivity.class, intent);
        waitFor(() -> rows(detail).getCount() > 0);
        return detail;
    }

    /** Swipes row i sideways, as a finger does, to bring up its delete button. */
    private static void swipe(ConsultListActivity list, int i) {
        ListView listView = listView(list);
        // getChildAt counts laid-out children, so the data index is shifted by the header and by
        // the first visible position. With nothing scrolled, row 2 is child 3.
        View child = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, move to 200 after 50 ms, up at 100 after 100 ms: a 200-pixel leftward
        // drag across the row's vertical centre, all sharing one downTime.
        listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
    }

    private static void waitForToast(String message) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && message.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    /**
     * Linear search of Store.db's consults by consultingId. It returns null when the consult is
     * absent, which the delete tests use to show a record is gone.
     */
    private static JsonObject consult(String id) {
        for (JsonElement e : Store.db.getAsJsonArray("consults")) {
            if (id.equals(e.getAsJsonObject().get("consultingId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void askThenFollowUpOnTheHospitalsQuestions() {
        ConsultListActivity list = openList(null);
        assertEquals("医患问答", text(list.findViewById(R.id.titlebar), R.id.comm_titlebar_center_tv));
        // the user's own questions and the hospital's answered ones, newest first
        assertEquals("孩子发烧38.5度，可以吃退烧药吗？… | 最近总是胸闷气短，需要做什么检查？ | 胃镜检查前需要空腹多久？", questions(list));
        View answered = row(list, 1);
        assertEquals("建议先做心电图和心脏彩超，再来心内科门诊复诊。", text(answered, R.id.consult_answer_content));
        assertEquals("2026-11-12 16:40", text(answered, R.id.consult_time));
        assertEquals("和平医院", text(answered, R.id.consult_org));

        list.findViewById(R.id.comm_titlebar_right_btn).performClick();
        Intent askIntent = nextStarted();
        assertEquals(AskActivity.class.getName(), askIntent.getComponent().getClassName());
        AskActivity ask = launch(AskActivity.class, askIntent);
        EditText question = (EditText) ask.findViewById(R.id.feedback_proposal);
        // Whitespace-only input counts as empty: the toast asks for a question and the screen
        // stays open.
        question.setText("  ");
        ask.findViewById(R.id.feedback_commitBtton).performClick();
        waitForToast("请输入问题");
        assertFalse(ask.isFinishing());
        question.setText("血压140/90需要吃药吗？");
        // The counter shows characters typed against the 200 limit; this question is 14 characters
        // long, so it reads "14/200".
        assertEquals("14/200", ((TextView) ask.findViewById(R.id.feedback_textlength)).getText().toString());
        ask.findViewById(R.id.feedback_commitBtton).performClick();
        // A successful submit finishes AskActivity. The still-open list then shows four rows, with
        // the new question first and waiting, and Store.db holds it as CS006 under H001.
        waitFor(ask::isFinishing);
        waitForToast("提交成功");
        waitFor(() -> rows(list).getCount() == 4);
        assertEquals("血压140/90需要吃药吗？…", questions(list).split(" \\| ")[0]);
        assertEquals("H001", consult("CS006").get("orgId").getAsString());

        // With the new question at index 0, index 2 is the answered chest question. Its thread
        // holds the patient's question, then the doctor's answer.
        DetailActivity detail = openDetail(list, 2);
        assertEquals("林晓: 最近总是胸闷气短，需要做什么检查？ | 张明 主任医师: 建议先做心电图和心脏彩超，再来心内科门诊复诊。", entries(detail));
        Button send = detail.findViewById(R.id.consult_detail_send);
        EditText box = (EditText) detail.findViewById(R.id.consult_detail_et);
        // Send stays disabled while the box is empty or holds only spaces, and it enables once
        // there is text.
        assertFalse(send.isEnabled());
        box.setText("   ");
        assertFalse(send.isEnabled());
        box.setText("心电图正常，还需要做彩超吗？");
        assertTrue(send.isEnabled());
        send.performClick();
        // The follow-up appends a third, patient, entry; the box is then cleared, which disables
        // Send again.
        waitFor(() -> rows(detail).getCount() == 3);
        assertTrue(entries(detail).endsWith(" | 林晓: 心电图正常，还需要做彩超吗？"));
        assertEquals("", box.getText().toString());
        assertFalse(send.isEnabled());

        // the doctor's icon opens the doctor, the patient's the user's own profile
        row(detail, 1).findViewById(R.id.consult_detail_doctor).performClick();
        Intent doctor = nextStarted();
        assertEquals(CRMCareproviderDetailActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("C001", doctor.getStringExtra("careproviderId"));
        // The doctor's icon passes careproviderId C001 with fixedSubInd true. The patient's icon
        // opens ModifyInfoActivity without a user entity extra.
        assertTrue(doctor.getBooleanExtra("fixedSubInd", false));
        row(detail, 0).findViewById(R.id.consult_detail_patient_icon).performClick();
        Intent profile = nextStarted();
        assertEquals(ModifyInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertFalse(profile.hasExtra("user_modify_user_entity"));
    }

    @Test
    public void myConsultsAcrossHospitalsAndSwipeToDelete() {
        ConsultListActivity mine = openList(true);
        assertEquals("我的寻医问诊", text(mine.findViewById(R.id.titlebar), R.id.comm_titlebar_center_tv));
        // In "my consult" mode the title changes and the ask button is INVISIBLE, so it still
        // takes its place in the bar.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.comm_titlebar_right_btn).getVisibility());
        // This list spans hospitals: row 2 belongs to another hospital, as its org label shows.
        assertEquals("孩子发烧38.5度，可以吃退烧药吗？… | 最近总是胸闷气短，需要做什么检查？ | 社区医院可以打流感疫苗吗？", questions(mine));
        assertEquals("朝阳社区医院", text(row(mine, 2), R.id.consult_org));

        swipe(mine, 2);
        View row = row(mine, 2);
        // Only the swiped row shows its delete area; the first row's stays GONE.
        assertEquals(View.VISIBLE, row.findViewById(R.id.consult_deleteArea).getVisibility());
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.consult_deleteArea).getVisibility());
        row.findViewById(R.id.consult_delete).performClick();
        // Deleting removes both the row and CS004 in Store.db, and a newly opened list also has
        // only two rows.
        waitFor(() -> rows(mine).getCount() == 2);
        assertNull(consult("CS004"));
        assertEquals("孩子发烧38.5度，可以吃退烧药吗？… | 最近总是胸闷气短，需要做什么检查？", questions(openList(true)));
    }

    @Test
    public void anotherUsersQuestionCanBeReadButNotChangedOrDeleted() {
        ConsultListActivity list = openList(null);
        // With no new question added, index 2 is CS003, which another user asked.
        DetailActivity detail = openDetail(list, 2);
        // its asker has left the name blank
        assertEquals(": 胃镜检查前需要空腹多久？ | 李华 副主任医师: 检查前需禁食8小时、禁水4小时。", entries(detail));
        ((EditText) detail.findViewById(R.id.consult_detail_et)).setText("我也想问同样的问题");
        detail.findViewById(R.id.consult_detail_send).performClick();
        waitForToast("只能追问自己的提问");
        // The follow-up is refused: the toast appears, the thread keeps two rows and Store.db
        // keeps two entries.
        assertEquals(2, rows(detail).getCount());
        assertEquals(2, consult("CS003").getAsJsonArray("entries").size());

        swipe(list, 2);
        row(list, 2).findViewById(R.id.consult_delete).performClick();
        // The delete is refused too: three rows remain and CS003 is still stored.
        waitForToast("只能删除自己的提问");
        assertEquals(3, rows(list).getCount());
        assertTrue(consult("CS003") != null);
    }
}
