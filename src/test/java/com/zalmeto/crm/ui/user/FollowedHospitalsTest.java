/*
 * Tests the followed-hospitals list on BookingTestCase's seed data; setup follows two more
 * hospitals and logs in. One test checks order, level badges and address. It also checks that
 * tapping the current hospital starts nothing, and that tapping another asks first, restarts the
 * main screen and stores the new hospital in UserProfileManager. The other test unfollows in edit
 * mode, including a hospital the store had already dropped, until only the empty image is left.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.booking.BookingTestCase;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The followed hospitals, switching the home hospital to one of them, and unfollow. */
public class FollowedHospitalsTest extends BookingTestCase {

    @Before
    public void setUp() {
        chooseHospital("H001", "和平医院");
        // The list then shows these two after the current hospital.
        follow("followedOrgIds", "H003", "H002");
        logIn();
    }

    private static FollowHospitalActivity open() {
        FollowHospitalActivity screen = launch(FollowHospitalActivity.class);
        waitFor(() -> rows(screen).length() > 0 || screen.findViewById(R.id.followhospital_nodata).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static ListView list(FollowHospitalActivity screen) {
        return (ListView) screen.findViewById(R.id.followhospital_contentLv);
    }

    /** Each row as its name, with "*" when the level badge shows. */
    private static String rows(FollowHospitalActivity screen) {
        StringBuilder out = new StringBuilder();
        // Positions 1 to count−2 are the hospitals; the first and last adapter items are the
        // list's header and footer.
        for (int i = 1; i < list(screen).getAdapter().getCount() - 1; i++) {
            View row = row(list(screen), i);
            out.append(text(row, R.id.followhospital_orgNameTv));
            // The star marks only that the level view is visible, not which level it shows.
            out.append(row.findViewById(R.id.followhospital_levelTv).getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return out.toString().trim();
    }

    private static void tap(FollowHospitalActivity screen, int i) {
        // i counts hospitals from 0; both the position and the row are i + 1 because of the list
        // header.
        list(screen).performItemClick(row(list(screen), i + 1), i + 1, 0);
    }

    private static void unfollow(FollowHospitalActivity screen, int i) {
        row(list(screen), i + 1).findViewById(R.id.followhospital_cancelB).performClick();
    }

    @Test
    public void pickAFollowedHospitalAsTheHomeHospital() {
        FollowHospitalActivity screen = open();
        assertEquals("和平医院* 浦江医院* 朝阳社区医院", rows(screen));
        assertEquals("上海市浦东新区浦江路5号", text(row(list(screen), 2), R.id.followhospital_addressTv));
        screen.onFootRefresh();
        assertToast("无更多关注医院");

        // the current hospital: nothing to switch
        tap(screen, 0);
        // Runs all pending main-looper work, so any start the tap caused has happened before
        // checking that none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(screen, 1);
        // The confirmation names the hospital that was tapped.
        MyAlertDialog confirm = dialog(MyAlertDialog.class);
        assertTrue(text(confirm, R.id.dialog_content).contains("浦江医院"));
        confirm.findViewById(R.id.dialog_rightbutton).performClick();
        // Confirming restarts the main screen and stores the new hospital's id and name in
        // UserProfileManager.
        assertStarted(CRMMainScreenActivity.class, nextStarted());
        assertEquals("H003", UserProfileManager.getInstance().getUserProfileValue("org_id"));
        assertEquals("浦江医院", UserProfileManager.getInstance().getUserProfileValue("org_name"));
    }

    @Test
    public void unfollowInEditMode() {
        FollowHospitalActivity screen = open();
        screen.findViewById(R.id.comm_titlebar_right_btn).performClick();
        // Row 3 is the third hospital; edit mode shows its cancel area.
        assertEquals(View.VISIBLE, row(list(screen), 3).findViewById(R.id.followhospital_cancelArea).getVisibility());
        unfollow(screen, 2);
        // The list reloads without the unfollowed hospital.
        waitFor(() -> rows(screen).equals("和平医院* 浦江医院*"));

        // unfollowed meanwhile elsewhere: the stand-in refuses and the row stays
        seedUser().getAsJsonArray("followedOrgIds").remove(new JsonPrimitive("H003"));
        unfollow(screen, 1);
        // The refusal comes back as a toast and the list is left as it was.
        assertToast("未关注该医院");
        assertEquals("和平医院* 浦江医院*", rows(screen));

        FollowHospitalActivity again = open();
        // A fresh screen loads from the store, where H003 is already gone.
        assertEquals("和平医院*", rows(again));
        again.findViewById(R.id.comm_titlebar_right_btn).performClick();
        unfollow(again, 0);
        // Unfollowing the last hospital replaces the list with the empty image.
        waitFor(() -> again.findViewById(R.id.followhospital_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(again).getVisibility());
    }
}
