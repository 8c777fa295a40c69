/*
 * Exercises the login screen. A successful login with auto-login checked must save the credentials
 * and profile values, broadcast the action held in broadcast_action, and set the push alias. A
 * second saved account must then show up in the account carousel. Input checks and a wrong
 * password must leave the screen open. openLogin passes the held action as an extra, submit types
 * both fields and clicks login, and listen collects broadcasts of that action so they can be
 * counted. Login completes asynchronously, so each check after a click waits with waitFor.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import cn.jpush.android.api.JPushInterface;

/** Logging in. */
public class LoginTest extends AccountTestCase {

    private static LoginActivity openLogin(String heldAction) {
        // A null heldAction still puts the extra, with a null value; the later logins pass null
        // where no broadcast is counted.
        return launch(LoginActivity.class, new Intent().putExtra("broadcast_action", heldAction));
    }

    private static void submit(LoginActivity screen, String mobile, String password) {
        type(screen, R.id.mobile, mobile);
        type(screen, R.id.password, password);
        screen.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginSavesTheAccountAndSendsTheHeldAction() {
        // Listening starts before the login, so the broadcast sent on success can be counted in
        // replayed.
        List<Intent> replayed = listen("SETTINGS_REFRESH");
        LoginActivity screen = openLogin("SETTINGS_REFRESH");
        ((CheckBox) screen.findViewById(R.id.auto_login)).setChecked(true);
        submit(screen, USERNAME, PASSWORD);
        UserProfileManager prefs = UserProfileManager.getInstance();
        // Waits until the screen is finishing and the pushNews key exists, so the profile values
        // checked below have been written.
        waitFor(() -> screen.isFinishing() && prefs.contains("pushNews"));
        assertTrue(CRMApp.getInstance().hasLogined());
        assertEquals(USERNAME, prefs.getUserProfileValue("login_username"));
        assertEquals(PASSWORD, prefs.getUserProfileValue("login_password"));
        assertTrue(prefs.getUserProfileValueBoolean("auto_login"));
        assertEquals("08:00-22:00", prefs.getUserProfileValue("recieveNoticeTime"));
        assertEquals("林晓", CacheUserProfileManager.getInstance().getName());
        assertEquals(1, replayed.size());
        // The alias is read by reflection from JPushInterface's static sAlias field; it is ANDROID
        // followed by the username, and it is awaited separately because it may be set after the
        // screen finishes.
        waitFor(() -> ("ANDROID" + USERNAME).equals(ReflectionHelpers.getStaticField(JPushInterface.class, "sAlias")));

        // a second account; both are then offered, the newest selected and locked
        LoginActivity second = openLogin(null);
        submit(second, NEW_USER, NEW_USER_PASSWORD);
        waitFor(second::isFinishing);
        // The second account's profile is inactive, unlike the first one's.
        assertFalse(CacheUserProfileManager.getInstance().getActiveInd());
        LoginActivity third = openLogin(null);
        FancyCoverFlow flow = (FancyCoverFlow) third.findViewById(R.id.user_fcfl);
        // Three carousel entries for two saved accounts. Selecting entry 2 clears and unlocks the
        // mobile field, so that entry stands for typing in a new account.
        assertEquals(3, flow.getAdapter().getCount());
        waitFor(() -> NEW_USER.equals(text(third, R.id.mobile)));
        assertFalse(third.findViewById(R.id.mobile).isEnabled());
        // While a saved account is shown, the mobile field is locked and the suffix field is
        // hidden.
        assertEquals(View.GONE, third.findViewById(R.id.suffix).getVisibility());
        flow.setSelection(2);
        waitFor(() -> text(third, R.id.mobile).isEmpty());
        assertTrue(third.findViewById(R.id.mobile).isEnabled());
        // Entry 0 fills in the first account, so only its password has to be typed before logging
        // in.
        flow.setSelection(0);
        waitFor(() -> USERNAME.equals(text(third, R.id.mobile)));
        type(third, R.id.password, PASSWORD);
        third.findViewById(R.id.login).performClick();
        waitFor(third::isFinishing);
        // Logging in through the carousel makes that account the stored login_username again.
        assertEquals(USERNAME, prefs.getUserProfileValue("login_username"));
    }

    @Test
    public void inputChecksAndAWrongPasswordKeepTheScreen() {
        // The RECOVER_ACTION held here must not be broadcast while the login keeps failing.
        List<Intent> replayed = listen("RECOVER_ACTION");
        LoginActivity screen = openLogin("RECOVER_ACTION");
        expectToast("手机号不能为空", () -> submit(screen, "", PASSWORD));
        // A ten-digit number is refused with a different toast than an empty field.
        expectToast("请输入正确的手机号", () -> submit(screen, "2380013800", PASSWORD));
        expectToast("请输入密码", () -> submit(screen, USERNAME, ""));
        // Typing seven characters shows a toast, and the field keeps only the first six, abcdef.
        expectToast("标识不能超过6个字符", () -> type(screen, R.id.suffix, "abcdefg"));
        assertEquals("abcdef", text(screen, R.id.suffix));
        // Clears the suffix so that the later submits run without one.
        type(screen, R.id.suffix, "");

        CheckBox auto = (CheckBox) screen.findViewById(R.id.auto_login);
        auto.setChecked(true);
        // Auto-login is checked before the failed attempt, and the asserts below show that the
        // failure neither logs in, finishes the screen nor broadcasts.
        expectToast("用户名或密码错误", () -> submit(screen, USERNAME, "654321"));
        assertFalse(CRMApp.getInstance().hasLogined());
        assertFalse(screen.isFinishing());
        assertTrue(replayed.isEmpty());
        auto.setChecked(false);
        // Unchecking the box writes auto_login false to the profile at once, before any login.
        assertFalse(UserProfileManager.getInstance().getUserProfileValueBoolean("auto_login"));
        submit(screen, USERNAME, PASSWORD);
        waitFor(() -> screen.isFinishing() && replayed.size() == 1);
        // After the successful login auto_login is still false, because the box was unchecked.
        assertFalse(UserProfileManager.getInstance().getUserProfileValueBoolean("auto_login"));
    }
}
