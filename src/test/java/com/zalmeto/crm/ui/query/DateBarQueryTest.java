/*
 * Tests the date-bar list screen, which shows visits, exams or labs depending on the hub slot that
 * opened it, against seeded records. The screen and its ListView are kept in fields that the
 * helpers read, so each test must open a screen before calling them. Tapping a date button selects
 * a range and runs the query again. The hospital picker offers hospitals with records, pending
 * reports refuse to open, and with higher security on, an idle screen shows a password lock.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;
import com.zalmeto.crm.ui.widget.PasswordDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import backend.Store;

/** The lists of visits, exams and labs with the date bar and the hospital picker. */
public class DateBarQueryTest extends QueryTestCase {

    /**
     * Set anew each time a screen is opened; the helpers fail with null until then.
     */
    private DateBarQueryActivity screen;
    private ListView list;

    /** Opens the list behind a hub slot and waits for the first query to settle. */
    private void openList(QueryMainActivity hub, int slot) {
        screen = open(hub, slot, DateBarQueryActivity.class);
        list = (ListView) screen.findViewById(R.id.listview);
        // The query counts as settled when rows arrive or the no-data view shows, so an empty
        // first query does not hang the wait.
        waitFor(() -> rows(list) > 0 || screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    private void tapDate(int id, int expectedRows) {
        screen.findViewById(id).performClick();
        // Waiting for the exact count means the new range's rows are shown, not the old ones.
        waitFor(() -> rows(list) == expectedRows);
    }

    private boolean selected(int id) {
        // The selected state marks the active range button.
        return screen.findViewById(id).isSelected();
    }

    private String visitNo(int row) {
        return ((VisitListEntity.VisitEntity) row(list, row)).visitNo;
    }

    @Test
    public void outpatientVisitsOfTheLastThreeMonthsThenOtherRanges() {
        openList(openHub(), R.id.query_main_btn_1);
        assertEquals("和平医院", ((OrgSpinner) screen.findViewById(R.id.query_datebar_spinner_org)).spinnerTextView.getText());
        // The last three months is the default range when it holds records.
        assertTrue(selected(R.id.query_datebar_txt_last3m));
        assertEquals(2, rows(list));
        assertEquals("V1001", visitNo(0));
        assertEquals("V1002", visitNo(1));
        View first = rowView(list, 0);
        assertEquals("内科", text(first, R.id.query_visit_txt_sspm));
        assertEquals("普通门诊", text(first, R.id.query_visit_txt_regntype));
        assertEquals(day(10) + " 09:12:00", text(first, R.id.query_visit_txt_admindatetime));
        assertEquals("急性上呼吸道感染", text(first, R.id.query_visit_txt_diagnosis));

        // All dates adds the older V1003, while the last month keeps just one visit.
        tapDate(R.id.query_datebar_txt_all, 3);
        assertEquals("V1003", visitNo(2));
        tapDate(R.id.query_datebar_txt_last1m, 1);
    }

    @Test
    public void noRecentRecordsFallsBackToAllDates() {
        screen = open(openHub("H003", "浦江医院"), R.id.query_main_btn_3, DateBarQueryActivity.class);
        list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        // H003 has no visit in the last three months, so the screen falls back to all dates and
        // selects that button instead.
        assertTrue(selected(R.id.query_datebar_txt_all));
        assertFalse(selected(R.id.query_datebar_txt_last3m));
        assertEquals("V3101", visitNo(0));
        // A stay with a discharge shows admission and discharge as a range joined by 至.
        assertEquals(day(300) + " 至 " + day(290), text(rowView(list, 0), R.id.query_visit_txt_admindatetime));

        tapDate(R.id.query_datebar_txt_last1m, 0);
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        // With no rows the list is hidden and the no-data view shows instead.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void hospitalPickerOffersOnlyHospitalsWithRecords() {
        // current hospital 朝阳社区医院 (no records there), followed 和平医院 and 浦江医院
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("followedOrgIds").add(new JsonPrimitive("H003"));
        screen = open(openHub("H002", "朝阳社区医院"), R.id.query_main_btn_1, DateBarQueryActivity.class);
        list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        OrgSpinner spinner = (OrgSpinner) screen.findViewById(R.id.query_datebar_spinner_org);
        // H002 has no records, so the spinner starts on 和平医院, which has.
        assertEquals("和平医院", spinner.spinnerTextView.getText());

        spinner.performClick();
        ListView orgs = (ListView) spinner.popupWindow.getContentView().findViewById(R.id.orgchooser_listview);
        assertEquals(3, orgs.getAdapter().getCount());
        // Row 0 is the current hospital, listed even though it has no records.
        assertEquals("朝阳社区医院", ((TextView) rowView(orgs, 0)).getText());
        tapRow(orgs, 0);
        assertTrue(spinner.popupWindow.isShowing());
        // Tapping that row leaves the popup open and H001 still selected.
        assertEquals("H001", spinner.getSelectedOrgId());

        // Picking 浦江医院 closes the popup and runs the query again. Its visit is old, so no data
        // shows until all dates is chosen.
        tapRow(orgs, 2);
        assertEquals("浦江医院", spinner.spinnerTextView.getText());
        assertFalse(spinner.popupWindow.isShowing());
        waitFor(() -> screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        tapDate(R.id.query_datebar_txt_all, 1);
        assertEquals("V3001", visitNo(0));
    }

    @Test
    public void pendingExamAndLabReportsDoNotOpen() {
        QueryMainActivity hub = openHub();
        openList(hub, R.id.query_main_btn_5);
        assertEquals(2, rows(list));
        ExamListEntity.ExamEntity pending = (ExamListEntity.ExamEntity) row(list, 0);
        assertEquals("冠脉CTA", pending.examName);
        // Row 0 is the pending exam: its report is not out, shown as 敬请等待.
        assertEquals("敬请等待", text(rowView(list, 0), R.id.query_examlab_txt_hasreport));
        assertEquals("报告已出", text(rowView(list, 1), R.id.query_examlab_txt_hasreport));
        tapRow(list, 0);
        waitForToast("检查报告未出，无法查看明细！");
        // No screen was started, so tapping a pending report only shows the toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Finishing the screen means the next slot opens a fresh one, and the fields then point to
        // it.
        screen.finish();
        openList(hub, R.id.query_main_btn_6);
        assertEquals(3, rows(list));
        assertEquals("血脂四项", ((LabListEntity.LabEntity) row(list, 0)).labDesc);
        tapRow(list, 0);
        waitForToast("检验报告未出，无法查看明细！");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Dialog lockDialog() {
        // Searches all shown dialogs, since another dialog may be the latest one; returns null
        // when no lock is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PasswordDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void idleScreenLocksUntilThePasswordIsGiven() {
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("settings")
                .addProperty("higherSecurity", true);
        // A fresh last-touch time keeps the lock away at the first check.
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
        openList(openHub(), R.id.query_main_btn_1);
        // Advances the main looper by 31 seconds, so the timed work posted there runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(lockDialog());

        // six minutes without a touch
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date(System.currentTimeMillis() - 6 * 60 * 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog lock = lockDialog();
        ((EditText) lock.findViewById(R.id.dialog_edittext)).setText(PASSWORD);
        // The right button with the account's password closes the lock and keeps the screen open.
        lock.findViewById(R.id.dialog_rightbutton).performClick();
        waitFor(() -> !lock.isShowing());
        assertFalse(screen.isFinishing());

        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date(System.currentTimeMillis() - 6 * 60 * 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The lock's left button finishes the screen instead of unlocking it.
        lockDialog().findViewById(R.id.dialog_leftbutton).performClick();
        assertTrue(screen.isFinishing());
    }
}
