/*
 * Checks the doctor profile screen and FollowDoctorDialog against the follow list of the first
 * user in Store.db. The follow control's label switches between 加关注 and 已关注. Following while
 * logged out starts LoginActivity with a broadcast_action extra, and logging in on that same
 * intent lets the waiting screen complete the follow. Unfollowing goes through a confirmation
 * dialog: the left button keeps the follow and the right button removes it. The profile's header
 * view is read through its mHeadView field to check the doctor's details and the booking link.
 */
package com.zalmeto.crm.ui.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.booking.CalendarActivity;
import com.zalmeto.crm.ui.booking.SchemaActivity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.FollowDoctorDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** A doctor's profile, and following and unfollowing the doctor there and in FollowDoctorDialog. */
public class CareproviderTest extends HospitalTestCase {

    private static TextView followButton(Activity screen) {
        return ((TitleBarView) screen.findViewById(R.id.titlebar)).getRightBtn();
    }

    private static String label(Activity screen) {
        return followButton(screen).getText().toString();
    }

    /**
     * fixedSubInd is always true here. The wait ends once the follow button's label is non-empty.
     */
    private static CRMCareproviderDetailActivity open(String careproviderId) {
        CRMCareproviderDetailActivity screen = launch(CRMCareproviderDetailActivity.class,
                new Intent().putExtra("careproviderId", careproviderId).putExtra("fixedSubInd", true));
        waitFor(() -> label(screen).length() > 0);
        return screen;
    }

    private static boolean followed(String careproviderId) {
        // JsonArray.contains compares elements with equals, so the id is wrapped as a
        // JsonPrimitive to match the stored string.
        return Store.db.getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("followedCareproviderIds").contains(new JsonPrimitive(careproviderId));
    }

    /** Logs in on the login screen that the app opened with intent. */
    private static void logInOn(Intent intent) {
        // READ_PHONE_STATE is granted before setup() runs the login screen's start-up; the screen
        // gets the exact intent the app sent, extras included.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The wait ends when CRMApp reports a login. The screen that asked for it updates
        // afterwards, so callers wait again on its label.
        waitFor(() -> CRMApp.getInstance().hasLogined());
    }

    /** Answers the unfollow confirmation with its left (keep) or right (unfollow) button. */
    private static void confirm(int button) {
        // The confirmation may not be shown yet, so the wait also checks that the latest dialog
        // contains the button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(button) != null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void followAfterLoginThenUnfollowAfterConfirmation() {
        chooseHospital("H001", "和平医院");
        CRMCareproviderDetailActivity screen = open("C002");
        View head = field(screen, "mHeadView");
        assertEquals("李华", text(head, R.id.careprovider_nameTv));
        assertEquals("副主任医师", text(head, R.id.careprovider_mainPositionalTv));
        assertEquals("和平医院", text(head, R.id.careprovider_orgNameTv));
        assertEquals("内科", text(head, R.id.careprovider_subspecialtyNameTv));
        assertEquals("擅长消化内科疾病。", text(head, R.id.careprovider_bottomTv));
        // C002 shows no booking area, unlike C001 in the next test.
        assertEquals(View.GONE, head.findViewById(R.id.careprovider_bookingarea).getVisibility());
        assertEquals("加关注", label(screen));

        followButton(screen).performClick();
        Intent login = nextStarted();
        // Logged out, the tap opens login with RECOVER_ACTION as broadcast_action instead of
        // following.
        assertEquals("RECOVER_ACTION", login.getStringExtra("broadcast_action"));
        logInOn(login);
        waitFor(() -> "已关注".equals(label(screen)));
        waitForToast("关注成功");
        assertTrue(followed("C002"));

        followButton(screen).performClick();
        confirm(R.id.dialog_rightbutton);
        waitFor(() -> "加关注".equals(label(screen)));
        waitForToast("取消成功");
        assertFalse(followed("C002"));
    }

    @Test
    public void followedDoctorKeptOnSecondThoughtsAndBookedFromProfile() {
        chooseHospital("H001", "和平医院");
        logIn();
        CRMCareproviderDetailActivity screen = open("C001");
        assertEquals("已关注", label(screen));
        followButton(screen).performClick();
        // The left button keeps the follow: the label and Store.db are both unchanged.
        confirm(R.id.dialog_leftbutton);
        assertEquals("已关注", label(screen));
        assertTrue(followed("C001"));

        View head = field(screen, "mHeadView");
        assertEquals(View.VISIBLE, head.findViewById(R.id.careprovider_bookingarea).getVisibility());
        head.findViewById(R.id.careprovider_bookingB).performClick();
        Intent calendar = nextStarted();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // The calendar gets the doctor as a serialized CareproviderSchema with id, subspecialty
        // and title, plus the org id as its own extra.
        SchemaListEntity.CareproviderSchema doctor = (SchemaListEntity.CareproviderSchema) calendar.getSerializableExtra("careprovider");
        assertEquals("C001", doctor.careproviderId);
        assertEquals("S001", doctor.subspecialtyId);
        assertEquals("主任医师", doctor.positionalTitle);
        assertEquals("H001", calendar.getStringExtra("orgId"));
    }

    @Test
    public void followRefusedByTheServerKeepsTheLabel() {
        chooseHospital("H001", "和平医院");
        logIn();
        CRMCareproviderDetailActivity screen = open("C003");
        assertEquals("加关注", label(screen));
        // followed meanwhile on another device
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("followedCareproviderIds").add("C003");
        // Store.db already lists C003, so the follow is refused with a toast and the label stays
        // 加关注.
        followButton(screen).performClick();
        waitForToast("已关注该医生");
        assertEquals("加关注", label(screen));
    }

    @Test
    public void followDoctorDialogInSchedulesFollowsAfterLoginAndUnfollows() {
        chooseHospital("H001", "和平医院");
        SchemaActivity schedules = launch(SchemaActivity.class,
                new Intent().putExtra("subspeicaltyId", "S001").putExtra("subspeicaltyName", "内科"));
        ListView doctors = list(schedules, R.id.cplist);
        waitFor(() -> doctors.getAdapter().getCount() > 0);
        // Position 1 is the second doctor, whose dialog shows 李华 and whose follow is later found
        // as C002 in Store.db.
        doctors.performItemClick(doctors.getAdapter().getView(1, null, doctors), 1, 1);
        Dialog dialog = null;
        // Keeps the last shown FollowDoctorDialog and skips any other dialog type.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof FollowDoctorDialog ? shown : dialog;
        }
        TextView follow = (TextView) dialog.findViewById(R.id.follow);
        waitFor(() -> follow.getText().length() > 0);
        assertEquals("李华", text(dialog.findViewById(android.R.id.content), R.id.careprovider_nameTv));
        assertEquals("加关注", follow.getText().toString());

        follow.performClick();
        Intent login = nextStarted();
        // The dialog sends its own broadcast action, FOLLOW_DOCTOR_ACTION, rather than
        // RECOVER_ACTION.
        assertEquals("FOLLOW_DOCTOR_ACTION", login.getStringExtra("broadcast_action"));
        logInOn(login);
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(followed("C002"));

        follow.performClick();
        confirm(R.id.dialog_rightbutton);
        waitFor(() -> "加关注".equals(follow.getText().toString()));
        assertFalse(followed("C002"));
    }
}
