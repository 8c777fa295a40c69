/*
 * Tests of the current hospital's departments: the grid on hub tab "2", a department's detail
 * screen with its doctor list and booking button, and the search screen that mixes departments and
 * doctors. The detail and search screens are launched from the intents that the previous tap
 * recorded. Where a case needs it, seed data in backend.Store is changed in place before the
 * screen loads, for example by filling every slot of a department.
 */
package com.zalmeto.crm.ui.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.booking.SchemaActivity;
import com.zalmeto.crm.ui.hospital.entity.CRMSearchSubCpEntity;
import com.zalmeto.crm.ui.widget.SectionView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import com.google.gson.JsonElement;

import org.junit.Test;

import backend.Store;

/** The department grid, a department's page, and the department and doctor search. */
public class SubspecialtyTest extends HospitalTestCase {

    /**
     * Builds a fresh row for the position and returns the visibility of its booking mark, which is
     * VISIBLE only when that doctor has open slots.
     */
    private static int bookable(ListView doctors, int position) {
        return doctors.getAdapter().getView(position, null, doctors)
                .findViewById(R.id.subspecialtydetail_careprovider_isbookingable).getVisibility();
    }

    private CRMSubspecialtyDetailActivity openDetail(Intent intent) {
        CRMSubspecialtyDetailActivity detail = launch(CRMSubspecialtyDetailActivity.class, intent);
        // The content list gets its adapter only after the department data loads, so callers can
        // read the title and the doctor list as soon as this returns.
        waitFor(() -> list(detail, R.id.subspecialtydetail_contentLv).getAdapter() != null);
        return detail;
    }

    /**
     * Only sets the keyword and taps the button; each caller waits for the result in its own way.
     */
    private CRMSubspecialtySearchActivity search(CRMSubspecialtySearchActivity screen, String keyWord) {
        ((EditText) screen.findViewById(R.id.subspecialtysearch_searchEt)).setText(keyWord);
        screen.findViewById(R.id.subspecialtysearch_btn).performClick();
        return screen;
    }

    @Test
    public void gridOpensDepartmentWhoseDoctorsAndBookingAreShown() {
        chooseHospital("H001", "和平医院");
        HospitalMainActivity hub = launch(HospitalMainActivity.class,
                new Intent().putExtra("SELECTED_CATEGORY", "HOSPITAL_SUBSPECIALTY"));
        GridView grid = (GridView) tab(hub, "2").findViewById(R.id.hospital_subspecialty_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("外科", row(grid, 1, R.id.hospital_subspecialty_item_title));
        tapRow(grid, 0);
        Intent opened = nextStarted();
        assertEquals("S001", opened.getStringExtra("subspeicaltyId"));

        CRMSubspecialtyDetailActivity detail = openDetail(opened);
        assertEquals("内科", title(detail, R.id.titlebar));
        // The doctors sit in a SectionView held in the detail screen's private mFootView, and the
        // rows are in its inner ListView, listview_scalable_listview.
        SectionView<?> doctors = field(detail, "mFootView");
        ListView doctorList = list(doctors, R.id.listview_scalable_listview);
        assertEquals(2, doctorList.getAdapter().getCount());
        assertEquals("张明", row(doctorList, 0, R.id.subspecialtydetail_careprovider_careproviderName));
        assertEquals(View.VISIBLE, bookable(doctorList, 0));
        // 李华's slots are all taken
        assertEquals(View.INVISIBLE, bookable(doctorList, 1));
        // Even a doctor with no open slots can be tapped, and the doctor screen is opened with
        // fixedSubInd set.
        tapRow(doctorList, 1);
        Intent doctor = nextStarted();
        assertEquals("C002", doctor.getStringExtra("careproviderId"));
        assertTrue(doctor.getBooleanExtra("fixedSubInd", false));

        TitleBarView bar = (TitleBarView) detail.findViewById(R.id.titlebar);
        assertEquals("预约", bar.getRightBtn().getText().toString());
        // The 预约 button opens SchemaActivity with the department's id and name.
        bar.getRightBtn().performClick();
        Intent booking = nextStarted();
        assertEquals(SchemaActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("S001", booking.getStringExtra("subspeicaltyId"));
        assertEquals("内科", booking.getStringExtra("subspeicaltyName"));
    }

    @Test
    public void departmentWithoutDoctorsOrOpenSlotsShowsNeither() {
        chooseHospital("H001", "和平医院");
        // Every schedule of S003 is marked full by setting bookedQty to bookingLimitQty before the
        // screen loads.
        for (JsonElement slot : Store.db.getAsJsonArray("schedules")) {
            if ("S003".equals(slot.getAsJsonObject().get("subspecialtyId").getAsString())) {
                slot.getAsJsonObject().addProperty("bookedQty", slot.getAsJsonObject().get("bookingLimitQty").getAsInt());
            }
        }
        CRMSubspecialtyDetailActivity detail = openDetail(new Intent().putExtra("subspeicaltyId", "S003"));
        assertEquals("儿科", title(detail, R.id.titlebar));
        ListView content = list(detail, R.id.subspecialtydetail_contentLv);
        // With no doctors, no footer is added, and with no open slots the booking button is
        // hidden.
        assertEquals(0, content.getFooterViewsCount());
        assertEquals(View.INVISIBLE, ((TitleBarView) detail.findViewById(R.id.titlebar)).getRightBtn().getVisibility());
    }

    @Test
    public void searchFieldOpensSearchWhichSplitsDepartmentsAndDoctorsOfThisHospital() {
        chooseHospital("H001", "和平医院");
        HospitalMainActivity hub = launch(HospitalMainActivity.class,
                new Intent().putExtra("SELECTED_CATEGORY", "HOSPITAL_SUBSPECIALTY"));
        View field = tab(hub, "2").findViewById(R.id.hospital_subspecialty_searchEt);
        long now = SystemClock.uptimeMillis();
        // The field opens the search screen on a finger lift, not a click, so an ACTION_UP event
        // with equal down and event times is dispatched.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent opened = nextStarted();
        assertEquals(CRMSubspecialtySearchActivity.class.getName(), opened.getComponent().getClassName());

        CRMSubspecialtySearchActivity screen = launch(CRMSubspecialtySearchActivity.class, opened);
        ListView results = list(screen, R.id.subspecialtysearch_contentLv);
        View noResult = screen.findViewById(R.id.subspecialtysearch_result);
        // an empty keyword is not sent
        search(screen, "");
        waitFor(() -> true);
        assertNull(results.getAdapter());
        // The no-result view stays hidden too, because no search was sent.
        assertEquals(View.GONE, noResult.getVisibility());
        // "w": 外科 by its short code, and the doctor 王强
        search(screen, "w");
        waitFor(() -> results.getAdapter() != null);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getCount());
        // The order of results is not fixed; the row of type "cp" is the doctor and the other row
        // is the department.
        int doctorRow = "cp".equals(((CRMSearchSubCpEntity.SearchSubCp_ResultList) results.getAdapter().getItem(0)).type) ? 0 : 1;
        View row = results.getAdapter().getView(doctorRow, null, results);
        assertEquals("王强", text(row, R.id.searchitem_subdescorname));
        assertEquals("外科", text(row, R.id.searchitem_subdesc));
        // Doctor rows carry the section header 医生.
        assertEquals("医生", text(row, R.id.header_text));
        tapRow(results, doctorRow);
        Intent doctor = nextStarted();
        assertEquals(CRMCareproviderDetailActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("C003", doctor.getStringExtra("careproviderId"));
        // 1 - doctorRow selects the other row, which is the department.
        tapRow(results, 1 - doctorRow);
        assertEquals("S002", nextStarted().getStringExtra("subspeicaltyId"));

        // 赵敏 (zm) works at another hospital
        search(screen, "zm");
        // The wait is on the count because the adapter already exists from the previous search; a
        // null check would pass at once.
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("张明", row(results, 0, R.id.searchitem_subdescorname));

        search(screen, "牙");
        // A keyword with no match hides the list and shows the no-result view instead of an empty
        // list.
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }
}
