/*
 * Tests of the follow button on the main screen's title bar, which follows or unfollows the
 * current hospital. Follow state is checked both in the button text and in the seeded user's
 * followedOrgIds array, which the test backend changes in place. mainScreen waits until the screen
 * has loaded its function list and shows the expected label, so every tap happens after that state
 * has arrived. Unfollowing asks for confirmation in a dialog, but following does not.
 */
package com.zalmeto.crm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Follow and unfollow the current hospital from the title's right button. */
public class FollowCurrentHospitalTest extends HomeTestCase {

    private static TextView followButton(CRMMainScreenActivity main) {
        // The right button is looked up inside the main_title bar, because comm_titlebar_right_btn
        // is the id used by the title bar layout wherever it appears.
        return (TextView) main.findViewById(R.id.main_title).findViewById(R.id.comm_titlebar_right_btn);
    }

    /** The main screen of this hospital, once its follow state has arrived. */
    private static CRMMainScreenActivity mainScreen(String orgId, String orgName, String followText) {
        chooseHospital(orgId, orgName);
        // Clearing the cached function list makes the wait end only after this screen's own load,
        // not on a value left by an earlier test.
        CacheUserProfileManager.getInstance().setFunctionList(null);
        CRMMainScreenActivity main = launchMain(new Intent());
        waitFor(() -> CacheUserProfileManager.getInstance().getFunctionList() != null
                && followText.equals(followButton(main).getText().toString()));
        return main;
    }

    private static boolean followed(String orgId) {
        // JsonArray.contains compares elements with equals, so a new JsonPrimitive with the same
        // string matches the stored id.
        return followedIds().contains(new JsonPrimitive(orgId));
    }

    private static JsonArray followedIds() {
        return seedUser().getAsJsonArray("followedOrgIds");
    }

    /** Taps 已关注 and answers the confirm dialog. */
    private static void unfollow(CRMMainScreenActivity main, int button) {
        followButton(main).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消关注吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void followWithoutLoginLogsInAndThenFollows() {
        CRMMainScreenActivity main = mainScreen("H003", "浦江医院", "关注");
        followButton(main).performClick();
        // Without a login, follow opens LoginActivity with broadcast_action RECOVER_ACTION and
        // follows nothing yet.
        Intent login = started(LoginActivity.class);
        assertEquals("RECOVER_ACTION", login.getStringExtra("broadcast_action"));
        assertFalse(followed("H003"));

        // After logging in, the follow completes without another tap. H001 stays followed, so the
        // new id is added rather than replacing the list.
        logInOn(login);
        waitForToast("关注成功");
        assertEquals("已关注", followButton(main).getText().toString());
        assertTrue(followed("H003"));
        assertTrue(followed("H001"));
    }

    @Test
    public void unfollowAsksFirstAndFollowDoesNot() {
        logIn();
        CRMMainScreenActivity main = mainScreen("H001", "和平医院", "已关注");

        // The negative button cancels, so neither the label nor the stored list changes.
        unfollow(main, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("已关注", followButton(main).getText().toString());
        assertTrue(followed("H001"));

        unfollow(main, AlertDialog.BUTTON_POSITIVE);
        waitForToast("取消成功");
        assertEquals("关注", followButton(main).getText().toString());
        assertFalse(followed("H001"));

        // Resetting the dialog record lets the null check below prove that following showed no
        // dialog.
        ShadowAlertDialog.reset();
        followButton(main).performClick();
        waitForToast("关注成功");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已关注", followButton(main).getText().toString());
        assertTrue(followed("H001"));
    }

    @Test
    public void unfollowOfAHospitalNoLongerFollowedShowsTheErrorAndKeepsTheButton() {
        logIn();
        CRMMainScreenActivity main = mainScreen("H001", "和平医院", "已关注");
        // unfollowed meanwhile, from the followed-hospital list
        followedIds().remove(new JsonPrimitive("H001"));
        unfollow(main, AlertDialog.BUTTON_POSITIVE);
        waitForToast("未关注该医院");
        assertEquals("已关注", followButton(main).getText().toString());
    }
}
