/*
 * Covers the my-bookings list with its three period tabs, a booking's detail with cancel and
 * rebook, and the password lock that applies when higherSecurity is on. Every test starts at H001,
 * already logged in. Tabs are reached through the ViewPager's fragment tags, and their rows are
 * read through the adapter, skipping a header and a footer row. The lock tests set the cached
 * higherSecurity date and advance the main looper just over half a minute, then check whether a
 * PasswordDialog is showing.
 */
package com.zalmeto.crm.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.widget.CancelReasonDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

/** My bookings by period, a booking's detail, cancel, rebook and the idle password lock. */
public class MyBookingTest extends BookingTestCase {

    @Before
    public void setUp() {
        chooseHospital("H001", "和平医院");
        logIn();
    }

    private static ListView tab(MyBookingActivity screen, int index) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // index, so the tab's fragment must already exist for getView to return its list.
        return (ListView) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index)
                .getView().findViewById(R.id.listview);
    }

    /** The status texts of a tab's rows (the list has a header and a footer row). */
    private static String statuses(MyBookingActivity screen, int index) {
        ListView list = tab(screen, index);
        StringBuilder out = new StringBuilder();
        // Starting at 1 and stopping before count - 1 skips the header and footer; statuses are
        // joined by spaces and the trailing one trimmed, so an empty tab yields an empty string.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            out.append(text(row(list, i), R.id.mybooking_regnStatus)).append(' ');
        }
        return out.toString().trim();
    }

    private static MyBookingDetailActivity openDetail(String regnBookingId) {
        MyBookingDetailActivity detail = launch(MyBookingDetailActivity.class, new Intent().putExtra("regnBookingId", regnBookingId));
        waitFor(() -> text(detail, R.id.regnStatus).length() > 0);
        return detail;
    }

    @Test
    public void listTheBookingsAndCancelOne() {
        MyBookingActivity screen = launch(MyBookingActivity.class);
        // The wait needs the three-month selector selected and four statuses in tab 2; the tabs
        // then hold two, three and four bookings, each wider one adding the older ones.
        waitFor(() -> screen.findViewById(R.id.mybooking_threemonth).isSelected() && statuses(screen, 2).split(" ").length == 4);
        assertEquals("待看诊 已就诊", statuses(screen, 0));
        assertEquals("待看诊 已就诊 失约", statuses(screen, 1));
        assertEquals("待看诊 已就诊 失约 已取消", statuses(screen, 2));
        // Row 1 is the first booking after the header; in tab 1 it is B004, the one still waiting
        // to be seen.
        View first = row(tab(screen, 1), 1);
        assertEquals("赵敏", text(first, R.id.mybooking_careproviderName));
        assertEquals("朝阳社区医院", text(first, R.id.mybooking_orgName));

        tab(screen, 1).performItemClick(first, 1, 0);
        Intent detailIntent = nextStarted();
        assertEquals("B004", detailIntent.getStringExtra("regnBookingId"));
        MyBookingDetailActivity detail = launch(MyBookingDetailActivity.class, detailIntent);
        waitFor(() -> text(detail, R.id.regnStatus).equals("待看诊"));
        assertEquals("赵敏  专家号", text(detail, R.id.careproviderNameAndRegnTypeDesc));
        assertEquals("眼科", text(detail, R.id.subspecialtyName));
        assertEquals("林晓", text(detail, R.id.username));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancelButton).getVisibility());

        detail.findViewById(R.id.cancelButton).performClick();
        CancelReasonDialog reason = dialog(CancelReasonDialog.class);
        // A reason of only spaces counts as empty: a toast asks for a reason and the dialog stays
        // open.
        reason.getEditText().setText("   ");
        reason.findViewById(R.id.dialog_rightbutton).performClick();
        assertToast("请输入原因");
        assertTrue(reason.isShowing());
        reason.getEditText().setText("行程有变");
        reason.findViewById(R.id.dialog_rightbutton).performClick();
        // A real reason cancels B004 and finishes the detail. The list behind then shows it as
        // cancelled, still at the top of tab 1.
        waitFor(detail::isFinishing);
        waitFor(() -> statuses(screen, 1).equals("已取消 已就诊 失约"));

        MyBookingDetailActivity cancelled = openDetail("B004");
        assertEquals("取消原因  行程有变", text(cancelled, R.id.cancel_reason));
        assertTrue(text(cancelled, R.id.cancelBy).endsWith("林晓  取消预约"));
        // Once cancelled, the detail shows the reason and who cancelled, and hides the cancel
        // button.
        assertEquals(View.GONE, cancelled.findViewById(R.id.cancelButton).getVisibility());
    }

    @Test
    public void finishedBookingsShowTheirStatusAndRebook() {
        MyBookingDetailActivity cancelled = openDetail("B003");
        assertEquals("取消原因  临时有事", text(cancelled, R.id.cancel_reason));
        // For a cancelled booking, the right title-bar button rebooks by department. The intent
        // carries a SubSchema for the booking's department and number type, plus the orgId.
        cancelled.findViewById(R.id.comm_titlebar_right_btn).performClick();
        Intent byDepartment = nextStarted();
        SchemaListEntity.SubSchema sub = (SchemaListEntity.SubSchema) byDepartment.getSerializableExtra("subspeicalty");
        assertEquals("S001/RT_PT/H001", sub.subspecialtyId + "/" + sub.regnTypeId + "/" + byDepartment.getStringExtra("orgId"));
        CalendarActivity calendar = openCalendar(byDepartment);
        openDay(calendar, dayOf("RS111"));
        assertEquals("已约 12/50人", text(row(slots(calendar), 0), R.id.bookedQty));

        MyBookingDetailActivity missed = openDetail("B002");
        assertTrue(text(missed, R.id.cancelBy).endsWith("林晓  失约"));
        // For a missed booking, the same button rebooks the same doctor and carries a
        // CareproviderSchema instead.
        missed.findViewById(R.id.comm_titlebar_right_btn).performClick();
        SchemaListEntity.CareproviderSchema doctor = (SchemaListEntity.CareproviderSchema) nextStarted().getSerializableExtra("careprovider");
        assertEquals("C003 王强 S002", doctor.careproviderId + " " + doctor.careproviderName + " " + doctor.subspecialtyId);

        MyBookingDetailActivity visited = openDetail("B001");
        assertTrue(text(visited, R.id.cancelBy).endsWith("林晓  已就诊"));
    }

    @Test
    public void thePersonalTabAsksForThePasswordBeforeMyBookings() {
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class);
        main.findViewById(R.id.main_personal_tab).performClick();
        main.findViewById(R.id.main_my_booking_icon).performClick();
        // With higherSecurity off, the my-bookings icon opens the list straight away.
        assertStarted(MyBookingActivity.class, nextStarted());

        // With higherSecurity on and no security date cached, the icon shows a password dialog
        // first. Other intents may come before the list, so they are read until MyBookingActivity
        // appears.
        UserProfileManager.getInstance().putAndCommit("higherSecurity", true);
        CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
        main.findViewById(R.id.main_my_booking_icon).performClick();
        PasswordDialog password = dialog(PasswordDialog.class);
        password.getEditText().setText(PASSWORD);
        password.findViewById(R.id.dialog_rightbutton).performClick();
        Intent next;
        do {
            next = nextStarted();
        } while (!MyBookingActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    private static boolean locked() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof PasswordDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static void idleHalfAMinute() {
        // idleFor moves the paused main looper's clock 31 seconds ahead and runs the tasks that
        // fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void idleLockAsksForThePasswordAndCancelLeaves() {
        MyBookingActivity list = launch(MyBookingActivity.class);
        MyBookingDetailActivity detail = openDetail("B001");
        // Six minutes before now serves as the stale security date.
        Date stale = new Date(System.currentTimeMillis() - 6 * 60 * 1000);
        // higherSecurity off: no lock however long it was idle
        CacheUserProfileManager.getInstance().setHigherSecurityDate(stale);
        idleHalfAMinute();
        assertFalse(locked());

        UserProfileManager.getInstance().putAndCommit("higherSecurity", true);
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
        idleHalfAMinute();
        assertFalse(locked());

        CacheUserProfileManager.getInstance().setHigherSecurityDate(stale);
        idleHalfAMinute();
        PasswordDialog lock = dialog(PasswordDialog.class);
        // An empty password only shows a toast. A wrong one clears the field and keeps the dialog.
        // The right one closes it and leaves the detail open.
        lock.findViewById(R.id.dialog_rightbutton).performClick();
        assertToast("请输入密码");
        lock.getEditText().setText("654321");
        lock.findViewById(R.id.dialog_rightbutton).performClick();
        waitFor(() -> lock.getEditText().getText().length() == 0);
        assertTrue(lock.isShowing());
        lock.getEditText().setText(PASSWORD);
        lock.findViewById(R.id.dialog_rightbutton).performClick();
        waitFor(() -> !lock.isShowing());
        assertFalse(detail.isFinishing());

        CacheUserProfileManager.getInstance().setHigherSecurityDate(stale);
        idleHalfAMinute();
        PasswordDialog again = dialog(PasswordDialog.class);
        // The lock's left button finishes the detail and then the list behind it, so cancelling
        // the lock leaves the bookings screens.
        again.findViewById(R.id.dialog_leftbutton).performClick();
        assertTrue(detail.isFinishing());
        waitFor(list::isFinishing);
    }
}
