/*
 * Tests the query hub: which slots are enabled, what each slot starts and with which extras, and
 * the gates in front of a query. The gates are a missing current stay, an inactive profile, a tap
 * before login, and the higher-security password prompt. Each test edits Store.db records before
 * opening the hub, so the hub reads the changed data. Assertions inspect the intent captured by
 * tapAndExpect or nextStarted rather than running the next screen. The hub is opened in
 * personal-centre mode, except in the login test, which launches it in booking mode.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The medical-record query hub. */
public class QueryMainTest extends QueryTestCase {

    /**
     * SLOTS[i] is query_main_btn_(i+1); the tests index into it by that order.
     */
    private static final int[] SLOTS = {R.id.query_main_btn_1, R.id.query_main_btn_2, R.id.query_main_btn_3,
            R.id.query_main_btn_4, R.id.query_main_btn_5, R.id.query_main_btn_6, R.id.query_main_btn_7};

    @Test
    public void hubOpensEachQueryAndTheCurrentStay() {
        QueryMainActivity hub = openHub();
        // Only the first six slots are checked, because the seventh is invisible in this mode.
        for (int i = 0; i < 6; i++) {
            assertTrue(hub.findViewById(SLOTS[i]).isEnabled());
        }
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.query_main_btn_7).getVisibility());

        // types lines up with SLOTS. The null entries belong to slots 1 and 3, which start other
        // screens, and the loop skips them.
        String[] types = {"OPVISIT", null, "IPVISIT", null, "EXAM", "LAB"};
        for (int i : new int[] {0, 2, 4, 5}) {
            Intent next = tapAndExpect(hub.findViewById(SLOTS[i]), DateBarQueryActivity.class);
            assertEquals(types[i], next.getStringExtra(DateBarQueryActivity.EXTRA_QUERYTYPE));
        }
        tapAndExpect(hub.findViewById(SLOTS[1]), OpChargeQueryActivity.class);

        // Slot 3 passes the organisation, an in-hospital flag and the current stay as JSON.
        Intent stay = tapAndExpect(hub.findViewById(SLOTS[3]), IpChargeQueryActivity.class);
        assertEquals("H001", stay.getStringExtra(IpChargeQueryActivity.EXTRA_ORG_ID));
        assertTrue(stay.getBooleanExtra(IpChargeQueryActivity.EXTRA_INHOSPITAL_FLAG, false));
        VisitListEntity.VisitEntity visit = CRMJsonParser.getInstance().parserJsonFromData(
                stay.getStringExtra(IpChargeQueryActivity.EXTRA_VISITENTITY), VisitListEntity.VisitEntity.class);
        assertEquals("V1102", visit.visitNo);
        assertEquals("P10001", visit.hisPatientId);
        // substring(0, 10) keeps the yyyy-MM-dd part of the admission time, the same form day(3)
        // returns.
        assertEquals(day(3), visit.adminDatetime.substring(0, 10));
    }

    @Test
    public void slotIsEnabledWhenAnyOfThePatientsHospitalsOffersIt() {
        // Turning labs off at H001 alone leaves the slot enabled, because another of the patient's
        // hospitals still offers them.
        record("hospitals", "orgId", "H001").getAsJsonObject("functions").addProperty("VISIT_LAB", false);
        QueryMainActivity hub = openHub();
        assertTrue(hub.findViewById(R.id.query_main_btn_6).isEnabled());

        record("hospitals", "orgId", "H003").getAsJsonObject("functions").addProperty("VISIT_LAB", false);
        // 朝阳社区医院 offers labs, but the user is no patient there
        hub = launch(QueryMainActivity.class, new Intent().putExtra(QueryMainActivity.EXTRA_CONTAINSBOOKING, false));
        // second is a separate variable because the lambda needs an effectively final reference
        // and hub is reassigned.
        QueryMainActivity second = hub;
        // Slot states come from an asynchronous function-list load, so the test waits for the
        // change.
        waitFor(() -> !second.findViewById(R.id.query_main_btn_6).isEnabled());
        assertTrue(hub.findViewById(R.id.query_main_btn_5).isEnabled());
    }

    @Test
    public void inpatientChargesNeedACurrentStay() {
        // Giving the current stay a discharge makes it a past stay, so slot 4 shows a toast and
        // starts nothing.
        record("visits", "visitNo", "V1102").addProperty("dischargeDaysAgo", 1);
        QueryMainActivity hub = openHub();
        hub.findViewById(R.id.query_main_btn_4).performClick();
        waitForToast("当前用户没有在院！");
        // getNextStartedActivity returns null when no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inactiveProfileIsAskedToCompleteItFirst() {
        // With the first user record marked inactive, a slot tap shows a dialog asking to complete
        // the profile.
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("activeInd", false);
        QueryMainActivity hub = openHub();
        hub.findViewById(R.id.query_main_btn_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("完善资料", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The hub stays open behind the dialog.
        assertFalse(hub.isFinishing());
    }

    @Test
    public void tapBeforeLoginIsReplayedAfterIt() {
        // the main screen's "info query": booking mode, slots from the hospital's functions
        record("hospitals", "orgId", "H001").getAsJsonObject("functions").addProperty("VISIT_EXAM", false);
        // The hospital is chosen but nobody is logged in; in booking mode the slots follow this
        // hospital's functions.
        chooseHospital("H001", "和平医院");
        QueryMainActivity hub = launch(QueryMainActivity.class,
                new Intent().putExtra(QueryMainActivity.EXTRA_CONTAINSBOOKING, true));
        // Here turning off VISIT_EXAM disables slot 6, and slot 7 and function 6 are visible.
        waitFor(() -> !hub.findViewById(R.id.query_main_btn_6).isEnabled());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.query_main_functon_6).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.query_main_btn_7).getVisibility());
        assertTrue(hub.findViewById(R.id.query_main_btn_2).isEnabled());

        // Without a login, the slot starts the login screen instead of a query.
        Intent login = tapAndExpect(hub.findViewById(R.id.query_main_btn_2), LoginActivity.class);
        LoginActivity loginScreen = launch(LoginActivity.class, login);
        ((EditText) loginScreen.findViewById(R.id.mobile)).setText(USERNAME);
        ((EditText) loginScreen.findViewById(R.id.password)).setText(PASSWORD);
        loginScreen.findViewById(R.id.login).performClick();
        // After login the earlier tap is replayed; in booking mode slot 2 leads to the outpatient
        // visit list.
        Intent visits = nextStarted();
        assertEquals(DateBarQueryActivity.class.getName(), visits.getComponent().getClassName());
        assertEquals("OPVISIT", visits.getStringExtra(DateBarQueryActivity.EXTRA_QUERYTYPE));
    }

    @Test
    public void higherSecurityAsksForThePasswordFirst() {
        Store.db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("settings")
                .addProperty("higherSecurity", true);
        QueryMainActivity hub = openHub();
        CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
        hub.findViewById(R.id.query_main_btn_5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText password = (EditText) dialog.findViewById(R.id.dialog_edittext);
        // An empty password is refused with a toast.
        dialog.findViewById(R.id.dialog_rightbutton).performClick();
        waitForToast("请输入密码");

        password.setText("654321");
        dialog.findViewById(R.id.dialog_rightbutton).performClick();
        waitForToast("密码错误");
        // A wrong password clears the field and leaves the dialog open for another try.
        assertEquals("", password.getText().toString());
        assertTrue(dialog.isShowing());

        password.setText(PASSWORD);
        // The right password closes the dialog and starts the exam list.
        Intent exams = tapAndExpect(dialog.findViewById(R.id.dialog_rightbutton), DateBarQueryActivity.class);
        assertEquals("EXAM", exams.getStringExtra(DateBarQueryActivity.EXTRA_QUERYTYPE));
        assertFalse(dialog.isShowing());
    }
}
