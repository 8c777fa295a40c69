/*
 * Tests the followed-doctors list on BookingTestCase's seed data and helpers. Setup follows two
 * more doctors and logs in. The list groups doctors under a hospital header on each group's first
 * row and loads ten per page. It lets the user unfollow in edit mode and books either straight to
 * a calendar or, when the doctor works in several departments, through a department picker. rows()
 * flattens the visible list into one string, so a whole layout compares in one assertion.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.booking.BookingTestCase;
import com.zalmeto.crm.ui.booking.CalendarActivity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.hospital.CRMCareproviderDetailActivity;
import com.zalmeto.crm.ui.widget.ListDialog;

import org.junit.Before;
import org.junit.Test;

import backend.Store;

/** The followed doctors by hospital, paging, unfollow and booking from the list. */
public class FollowedDoctorsTest extends BookingTestCase {

    @Before
    public void setUp() {
        chooseHospital("H001", "和平医院");
        // Together with what the seed user already follows, this gives three followed doctors
        // across two hospitals.
        follow("followedCareproviderIds", "C004", "C003");
        logIn();
    }

    private static FollowDoctorActivity open() {
        FollowDoctorActivity screen = launch(FollowDoctorActivity.class);
        // Ready once rows appear or the empty image shows, so the same helper serves the empty
        // case.
        waitFor(() -> rows(screen).length() > 0 || screen.findViewById(R.id.followdoctor_nodata).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static ListView list(FollowDoctorActivity screen) {
        return (ListView) screen.findViewById(R.id.followdoctor_contentLv);
    }

    /** Each row as "[hospital header] doctor", the list's header and footer rows left out. */
    private static String rows(FollowDoctorActivity screen) {
        StringBuilder out = new StringBuilder();
        // Adapter positions 1 to count−2 are the doctors; with three doctors the count is 5.
        for (int i = 1; i < list(screen).getAdapter().getCount() - 1; i++) {
            View row = row(list(screen), i);
            if (row.findViewById(R.id.followdoctor_header_parent).getVisibility() == View.VISIBLE) {
                out.append('[').append(text(row, R.id.header_text)).append("] ");
            }
            out.append(text(row, R.id.followdoctor_nameTv)).append(' ');
        }
        return out.toString().trim();
    }

    private static void book(FollowDoctorActivity screen, int i) {
        // i counts doctors from 0, so the row sits at i + 1, past the list header.
        row(list(screen), i + 1).findViewById(R.id.followdoctor_bookingB).performClick();
    }

    @Test
    public void followedDoctorsByHospitalAndUnfollow() {
        FollowDoctorActivity screen = open();
        assertEquals("[和平医院] 张明 王强 [朝阳社区医院] 赵敏", rows(screen));
        // Asking for another page with every doctor already shown brings the no-more toast.
        screen.onFootRefresh();
        assertToast("无更多关注医生");

        View first = row(list(screen), 1);
        // Tapping the first doctor row opens that doctor's detail screen.
        list(screen).performItemClick(first, 1, 0);
        Intent detail = nextStarted();
        assertStarted(CRMCareproviderDetailActivity.class, detail);

        // The title bar's right button switches to edit mode, where each row's button turns into
        // unfollow.
        screen.findViewById(R.id.comm_titlebar_right_btn).performClick();
        assertEquals("取消\n关注", text(row(list(screen), 1), R.id.followdoctor_bookingB));
        row(list(screen), 1).findViewById(R.id.followdoctor_bookingB).performClick();
        waitFor(() -> rows(screen).equals("[和平医院] 王强 [朝阳社区医院] 赵敏"));
        // A freshly opened screen reloads from the store, which shows the unfollow was kept.
        assertEquals("[和平医院] 王强 [朝阳社区医院] 赵敏", rows(open()));
    }

    @Test
    public void bookingGoesToTheCalendarThroughTheDoctorsDepartments() {
        FollowDoctorActivity screen = open();
        // 赵敏 works in one department of another hospital: straight to her calendar there
        book(screen, 2);
        Intent single = nextStarted();
        SchemaListEntity.CareproviderSchema doctor = (SchemaListEntity.CareproviderSchema) single.getSerializableExtra("careprovider");
        // Doctor, department and hospital ids travel in the intent; with one department no picker
        // is shown.
        assertEquals("C004 S004 H002", doctor.careproviderId + " " + doctor.subspecialtyId + " " + single.getStringExtra("orgId"));
        CalendarActivity calendar = openCalendar(single);
        openDay(calendar, dayOf("RS401"));
        // her slot holds the seed user's pending booking
        assertEquals("已约 4/20人", text(row(slots(calendar), 0), R.id.bookedQty));
        assertEquals(View.VISIBLE, row(slots(calendar), 0).findViewById(R.id.fullInd).getVisibility());

        // 王强 works in two departments: one is picked first
        book(screen, 1);
        // With two departments a ListDialog opens first; its list has no header, so row 1 is the
        // second department.
        ListDialog pick = dialog(ListDialog.class);
        ListView departments = (ListView) pick.findViewById(R.id.dialog_content);
        assertEquals(2, departments.getAdapter().getCount());
        assertEquals("儿科", text(row(departments, 1), R.id.text));
        departments.performItemClick(row(departments, 1), 1, 1);
        Intent picked = nextStarted();
        doctor = (SchemaListEntity.CareproviderSchema) picked.getSerializableExtra("careprovider");
        // The chosen department's id and name go along with the doctor.
        assertEquals("C003 S003 儿科 H001", doctor.careproviderId + " " + doctor.subspecialtyId + " " + doctor.subspecialtyName + " " + picked.getStringExtra("orgId"));
    }

    @Test
    public void theNextPageGoesOnUnderTheSameHospital() {
        // Ten copies of C002's record, each with its own id and name and each followed, push the
        // first hospital's group past one page.
        for (int i = 1; i <= 10; i++) {
            JsonObject doctor = record("careproviders", "careproviderId", "C002").deepCopy();
            doctor.addProperty("careproviderId", "CX" + i);
            doctor.addProperty("name", "医生" + i);
            Store.db.getAsJsonArray("careproviders").add(doctor);
            follow("followedCareproviderIds", "CX" + i);
        }
        FollowDoctorActivity screen = open();
        // The first page holds ten doctors, all from the first hospital's group.
        assertEquals("[和平医院] 张明 王强 医生1 医生2 医生3 医生4 医生5 医生6 医生7 医生8", rows(screen));
        screen.onFootRefresh();
        // The second page continues the first group without repeating its header; the other
        // hospital's group then starts with its own.
        waitFor(() -> rows(screen).endsWith("医生8 医生9 医生10 [朝阳社区医院] 赵敏"));
    }

    @Test
    public void noFollowedDoctorShowsTheEmptyImage() {
        // Replacing the followed list with an empty array leaves nothing to show.
        seedUser().add("followedCareproviderIds", new JsonArray());
        FollowDoctorActivity screen = open();
        // With nothing listed, the list is gone and the edit button is not visible.
        assertEquals(View.GONE, list(screen).getVisibility());
        assertTrue(screen.findViewById(R.id.comm_titlebar_right_btn).getVisibility() != View.VISIBLE);
    }
}
