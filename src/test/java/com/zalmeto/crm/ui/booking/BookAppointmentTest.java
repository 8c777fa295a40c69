/*
 * Drives the appointment flow: the department grid, then one department's numbers and doctors, the
 * month calendar, the confirmation screen and the notice page, all against the seeded hospital
 * H001. Under Robolectric a click only records the intent it starts, so each test reads that
 * intent with nextStarted and launches it itself, and the order of clicks and reads matters. Dates
 * are never fixed: dayOf turns a schedule id into today plus its offset, and openDay pages the
 * calendar to that month. Later tests edit the seed user and schedule records in place to reach
 * the login, profile, blacklist and full-slot branches.
 */
package com.zalmeto.crm.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.FollowDoctorDialog;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Department list, numbers, calendar, confirmation and the notice. */
public class BookAppointmentTest extends BookingTestCase {

    @Before
    public void setUp() {
        // Every test books at H001; the notice URL check and the orgId extra in the doctor dialog
        // test both depend on this choice.
        chooseHospital("H001", "和平医院");
    }

    /** The department list of the main book tile, then the numbers of one department. */
    private SchemaActivity openDepartment(int position, String name) {
        // The grid must hold its three seeded departments before a row is bound, and the name
        // check catches a position index that no longer matches the seed order.
        SubspecialtyActivity subs = launch(SubspecialtyActivity.class);
        GridView grid = (GridView) subs.findViewById(R.id.hospital_subspecialty_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        View item = row(grid, position);
        assertEquals(name, text(item, R.id.hospital_subspecialty_item_title));
        // Clicking the bound row fires the grid's item listener, which asks to start
        // SchemaActivity; that recorded intent is then launched by hand.
        grid.performItemClick(item, position, position);
        SchemaActivity schema = launch(SchemaActivity.class, nextStarted());
        // A filled numbers list is taken as the sign that the department's schedule data has
        // arrived.
        waitFor(() -> ((ListView) schema.findViewById(R.id.sublist)).getAdapter().getCount() > 0);
        return schema;
    }

    private CalendarActivity bookDoctor(SchemaActivity schema, int position) {
        // The book button inside the doctor row opens the calendar; clicking the row itself opens
        // the doctor dialog instead, as the dialog test shows.
        row((ListView) schema.findViewById(R.id.cplist), position).findViewById(R.id.followdoctor_bookingB).performClick();
        return openCalendar(nextStarted());
    }

    private void tapSlot(CalendarActivity calendar, int i) {
        // Passing the bound row with i as both position and id mimics a user tapping slot i of the
        // chosen day.
        slots(calendar).performItemClick(row(slots(calendar), i), i, i);
    }

    /** The status icon of that day's cell in the shown month. */
    private int dayState(CalendarActivity calendar, String date) {
        // Finds the cell whose adapter item ends in "." plus the ISO date. Returns the drawable
        // resource the status icon was created from, 0 when the icon is hidden, and -1 when the
        // day is not in the shown month.
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (((String) grid.getAdapter().getItem(p)).endsWith("." + date)) {
                ImageView status = (ImageView) row(grid, p).findViewById(R.id.gridview_item_status);
                return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
            }
        }
        return -1;
    }

    @Test
    public void bookADoctorsSlotFromTheDepartmentList() {
        logIn();
        SchemaActivity schema = openDepartment(0, "内科");
        assertEquals("内科", title(schema));
        ListView doctors = (ListView) schema.findViewById(R.id.cplist);
        assertEquals(2, doctors.getAdapter().getCount());
        // In the seed, doctor row 0 is bookable and doctor row 1 is full; among the numbers, row 1
        // is full too.
        assertEquals("张明", text(row(doctors, 0), R.id.followdoctor_nameTv));
        assertEquals("预约", text(row(doctors, 0), R.id.followdoctor_bookingB));
        assertEquals("已满", text(row(doctors, 1), R.id.followdoctor_bookingB));
        ListView numbers = (ListView) schema.findViewById(R.id.sublist);
        assertEquals("普通号", text(row(numbers, 0), R.id.followdoctor_nameTv));
        assertEquals("已满", text(row(numbers, 1), R.id.followdoctor_bookingB));

        CalendarActivity calendar = bookDoctor(schema, 0);
        assertEquals("张明", title(calendar));
        // dayOf makes the test independent of the run date: RS101's offset is added to today, and
        // openDay pages to that month before tapping the day.
        String day = dayOf("RS101");
        openDay(calendar, day);
        assertEquals(R.drawable.booking_clendar_bookingable, dayState(calendar, day));
        assertEquals(2, slots(calendar).getAdapter().getCount());
        // Slots read booked over total: 5 of 20 on slot 0, and 10 of 10 on slot 1, the only one
        // showing the full marker before booking.
        assertEquals("已约 5/20人", text(row(slots(calendar), 0), R.id.bookedQty));
        assertEquals("已约 10/10人", text(row(slots(calendar), 1), R.id.bookedQty));
        assertEquals(View.VISIBLE, row(slots(calendar), 1).findViewById(R.id.fullInd).getVisibility());

        tapSlot(calendar, 0);
        Intent confirmIntent = nextStarted();
        assertStarted(ConfirmBookingActivity.class, confirmIntent);
        ConfirmBookingActivity confirm = launch(ConfirmBookingActivity.class, confirmIntent);
        assertEquals("内科  主任医师", text(confirm, R.id.title));
        assertEquals("专家号 ￥50", text(confirm, R.id.regnTypeDesc));
        assertEquals("林晓", text(confirm, R.id.bookingperson));
        confirm.findViewById(R.id.confirm).performClick();
        // The confirm button is disabled as soon as it is clicked, so a second tap cannot send a
        // duplicate booking while the first is in flight.
        assertFalse("no second booking while the first is sent", confirm.findViewById(R.id.confirm).isEnabled());

        MyAlertDialog done = dialog(MyAlertDialog.class);
        assertEquals("预约成功", text(done, R.id.dialog_title));
        // The success dialog names the booked day, which is the dayOf value, not a fixed date.
        assertTrue(text(done, R.id.dialog_content).contains(day));
        // the calendar behind refreshes: the slot is marked booked and counted
        waitFor(() -> text(row(slots(calendar), 0), R.id.bookedQty).equals("已约 6/20人"));
        assertEquals(View.VISIBLE, row(slots(calendar), 0).findViewById(R.id.fullInd).getVisibility());
        // After booking, tapping the same slot again starts nothing, so no second confirm screen
        // can open for it.
        tapSlot(calendar, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The success dialog's right button opens the notice with isShowRightBtn set; that
        // title-bar button then leads to the main screen.
        done.findViewById(R.id.dialog_rightbutton).performClick();
        Intent noticeIntent = nextStarted();
        assertTrue(noticeIntent.getBooleanExtra("isShowRightBtn", false));
        BookingNoticeActivity notice = launch(BookingNoticeActivity.class, noticeIntent);
        String url = shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl();
        // The notice URL must carry orgId=H001, the hospital chosen in setUp.
        assertTrue(url, url.startsWith("http://app.health-portal.example:7000/app/v13/booking/notice?") && url.contains("orgId=H001"));
        notice.findViewById(R.id.comm_titlebar_right_btn).performClick();
        assertStarted(CRMMainScreenActivity.class, nextStarted());
    }

    @Test
    public void aDoctorRowOpensTheDoctorDialogToFollowAndBook() {
        logIn();
        SchemaActivity schema = openDepartment(0, "内科");
        ListView doctors = (ListView) schema.findViewById(R.id.cplist);
        // A row click on doctor 1 opens FollowDoctorDialog, whose name arrives after a load, hence
        // the wait.
        doctors.performItemClick(row(doctors, 1), 1, 1);
        FollowDoctorDialog dialog = dialog(FollowDoctorDialog.class);
        waitFor(() -> text(dialog, R.id.careprovider_nameTv).equals("李华"));
        Button follow = (Button) dialog.findViewById(R.id.follow);
        assertEquals("加关注", follow.getText().toString());
        follow.performClick();
        // Following flips the label to followed; unfollowing first asks through a MyAlertDialog,
        // then flips it back and shows a toast.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        follow.performClick();
        dialog(MyAlertDialog.class).findViewById(R.id.dialog_rightbutton).performClick();
        waitFor(() -> follow.getText().toString().equals("加关注"));
        assertToast("取消成功");

        // Dismissing first leaves the dialog opened for row 0 as the only showing
        // FollowDoctorDialog for dialog() to find.
        dialog.dismiss();
        doctors.performItemClick(row(doctors, 0), 0, 0);
        FollowDoctorDialog first = dialog(FollowDoctorDialog.class);
        waitFor(() -> text(first, R.id.careprovider_nameTv).equals("张明"));
        // Doctor 0 is already followed in the seed.
        assertEquals("已关注", text(first, R.id.follow));
        first.findViewById(R.id.careprovider_bookingB).performClick();
        Intent intent = nextStarted();
        assertEquals("H001", intent.getStringExtra("orgId"));
        // The dialog's book button passes orgId H001, and the calendar it opens must offer the day
        // of RS103.
        openDay(openCalendar(intent), dayOf("RS103"));
    }

    @Test
    public void bookADepartmentNumberWithFullDays() {
        logIn();
        SchemaActivity schema = openDepartment(0, "内科");
        // Booking a number from the numbers list instead of a doctor opens a calendar titled with
        // the department name.
        row((ListView) schema.findViewById(R.id.sublist), 0).findViewById(R.id.followdoctor_bookingB).performClick();
        CalendarActivity calendar = openCalendar(nextStarted());
        assertEquals("内科", title(calendar));

        String fullDay = dayOf("RS113");
        openDay(calendar, fullDay);
        // RS113's day shows the full icon, and tapping its first slot starts no activity.
        assertEquals(R.drawable.booking_clendar_full, dayState(calendar, fullDay));
        tapSlot(calendar, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String day = dayOf("RS115");
        openDay(calendar, day);
        // RS115's day offers the ordinary number at 10 yuan; booking it makes the count read 1 of
        // 50, so the seed starts with no bookings on that slot.
        assertEquals("普通号 ￥10", text(row(slots(calendar), 0), R.id.regnTypeDesc));
        tapSlot(calendar, 0);
        ConfirmBookingActivity confirm = launch(ConfirmBookingActivity.class, nextStarted());
        assertEquals("普通号", text(confirm, R.id.title));
        confirm.findViewById(R.id.confirm).performClick();
        dialog(MyAlertDialog.class);
        waitFor(() -> text(row(slots(calendar), 0), R.id.bookedQty).equals("已约 1/50人"));
    }

    @Test
    public void aSlotTappedLoggedOutAsksForLoginAndGoesOnAfterIt() {
        // This test never logs in, so the slot tap opens LoginActivity with a broadcast action
        // naming the calendar item click.
        SchemaActivity schema = openDepartment(2, "儿科");
        CalendarActivity calendar = bookDoctor(schema, 0);
        openDay(calendar, dayOf("RS301"));
        tapSlot(calendar, 0);
        Intent login = nextStarted();
        assertStarted(LoginActivity.class, login);
        assertEquals("BOOKING_CALENDAR_LIST_ITEM_CLICK_ACTION", login.getStringExtra("broadcast_action"));

        LoginActivity loginScreen = launch(LoginActivity.class, login);
        ((EditText) loginScreen.findViewById(R.id.mobile)).setText(USERNAME);
        ((EditText) loginScreen.findViewById(R.id.password)).setText(PASSWORD);
        loginScreen.findViewById(R.id.login).performClick();
        // Other screens may be started around the login, so intents are read until the
        // confirmation screen appears; it must carry the same day the logged-out user tapped.
        Intent next;
        do {
            next = nextStarted();
        } while (!ConfirmBookingActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(dayOf("RS301"), next.getStringExtra("RegnDate"));
    }

    @Test
    public void profileBlacklistAndATakenSlotStopTheBooking() {
        // With activeInd false on the seed user, the slot tap shows the complete-profile dialog
        // instead of the confirm screen, and its left button just closes it.
        seedUser().addProperty("activeInd", false);
        logIn();
        CalendarActivity calendar = bookDoctor(openDepartment(1, "外科"), 0);
        openDay(calendar, dayOf("RS201"));
        tapSlot(calendar, 0);
        MyAlertDialog profile = dialog(MyAlertDialog.class);
        assertEquals("完善资料", text(profile, R.id.dialog_title));
        profile.findViewById(R.id.dialog_leftbutton).performClick();
        assertFalse(profile.isShowing());

        // activeInd is set on the cached profile directly. The blacklist flag and its message are
        // then set on the seed record: the message is shown as is and no activity is started.
        CacheUserProfileManager.getInstance().setActiveInd(true);
        seedUser().addProperty("blacklistInd", true);
        seedUser().addProperty("popupMessage", "您已多次失约，暂停预约");
        CalendarActivity again = bookDoctor(openDepartment(1, "外科"), 0);
        openDay(again, dayOf("RS201"));
        tapSlot(again, 0);
        MyAlertDialog blocked = dialog(MyAlertDialog.class);
        assertEquals("您已多次失约，暂停预约", text(blocked, R.id.dialog_content));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the blacklist flag cleared, the third attempt reaches the confirm screen.
        seedUser().addProperty("blacklistInd", false);
        CalendarActivity third = bookDoctor(openDepartment(1, "外科"), 0);
        openDay(third, dayOf("RS201"));
        tapSlot(third, 0);
        ConfirmBookingActivity confirm = launch(ConfirmBookingActivity.class, nextStarted());
        // Raising RS201's bookedQty to 20 after the confirm screen opened makes the booking come
        // back as full. The confirm button is enabled again afterwards, so the user can still act
        // on that screen.
        record("schedules", "regnSchemaId", "RS201").addProperty("bookedQty", 20);
        confirm.findViewById(R.id.confirm).performClick();
        assertToast("该号次已约满");
        assertTrue(confirm.findViewById(R.id.confirm).isEnabled());
    }
}
