/*
 * Tests recovering a forgotten password with an SMS code from the login screen, and changing the
 * password from settings, including the toast for each input check. Recovery sends a code to the
 * mobile, reads it from the dialog with codeIn, then submits the code and the new password.
 * Changing submits the old and new passwords and then logs the user out. field reads the stored
 * account to confirm the password changes only on success, and a final login proves which password
 * works.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;

import org.junit.Test;

/** Finding the password, and changing it. */
public class PasswordTest extends AccountTestCase {

    private static void findPassword(FindPwdActivity screen, String code, String password) {
        type(screen, R.id.verify_code_et, code);
        type(screen, R.id.pwd_et, password);
        screen.findViewById(R.id.confirm).performClick();
    }

    private static void changePassword(ModifyPwdActivity screen, String oldPassword, String newPassword) {
        type(screen, R.id.old_pwd_et, oldPassword);
        type(screen, R.id.pwd_et, newPassword);
        screen.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void foundPasswordReplacesTheOldOne() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.find_pwd).performClick();
        FindPwdActivity screen = launch(FindPwdActivity.class, nextStarted(FindPwdActivity.class));
        View sendPage = screen.findViewById(R.id.sendmessaegpage);
        expectToast("请输入正确的手机号", () -> {
            // A ten-digit number is refused before any code is sent.
            type(screen, R.id.mobile_et, "1380013800");
            screen.findViewById(R.id.send).performClick();
        });
        expectToast("该账号尚未注册", () -> {
            // An eleven-digit number without an account gets a different toast.
            type(screen, R.id.mobile_et, "13700009999");
            screen.findViewById(R.id.send).performClick();
        });
        // The send page stays visible after both refusals and is hidden once a code has been sent.
        assertEquals(View.VISIBLE, sendPage.getVisibility());

        type(screen, R.id.mobile_et, NEW_USER);
        screen.findViewById(R.id.send).performClick();
        Dialog codeDialog = nextDialog(null);
        assertEquals(View.GONE, sendPage.getVisibility());
        // The code dialog is kept after its button is clicked, because codeIn reads the code from
        // it.
        codeDialog.findViewById(R.id.dialog_singlebutton).performClick();
        String code = codeIn(codeDialog);
        expectToast("请输入验证码", () -> findPassword(screen, "", "fresh789"));
        // A five-letter password is outside the 6 to 16 character range.
        expectToast("请输入6-16位新密码", () -> findPassword(screen, code, "fresh"));
        expectToast("验证码错误", () -> findPassword(screen, wrong(code), "fresh789"));
        // None of the refused attempts changed the stored password.
        assertEquals(NEW_USER_PASSWORD, field(NEW_USER, "password"));
        findPassword(screen, code, "fresh789");
        // The code dialog is passed here, unlike the null above, and the success dialog's button
        // finishes the screen.
        Dialog done = nextDialog(codeDialog);
        assertEquals("恭喜您，新密码已成功修改，请牢记新密码。", content(done));
        done.findViewById(R.id.dialog_singlebutton).performClick();
        assertTrue(screen.isFinishing());

        LoginActivity again = launch(LoginActivity.class);
        type(again, R.id.mobile, NEW_USER);
        type(again, R.id.password, NEW_USER_PASSWORD);
        // The old password now fails, and only the new one logs in.
        expectToast("用户名或密码错误", () -> again.findViewById(R.id.login).performClick());
        logIn(NEW_USER, "fresh789");
    }

    @Test
    public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() {
        logIn();
        SettingsActivity settings = launch(SettingsActivity.class);
        settings.findViewById(R.id.settings_motifypwd).performClick();
        ModifyPwdActivity screen = launch(ModifyPwdActivity.class, nextStarted(ModifyPwdActivity.class));
        // A single space counts as an empty old password.
        expectToast("旧密码不能为空", () -> changePassword(screen, " ", "newpass1"));
        // Five characters fail the format check. 123457 passes the format check but doesn't match
        // the stored password.
        expectToast("请输入正确格式旧密码", () -> changePassword(screen, "12345", "newpass1"));
        expectToast("新密码不能为空", () -> changePassword(screen, PASSWORD, ""));
        expectToast("请输入6-16位新密码", () -> changePassword(screen, PASSWORD, "new1"));
        expectToast("旧密码错误", () -> changePassword(screen, "123457", "newpass1"));
        assertEquals(PASSWORD, field(USERNAME, "password"));

        changePassword(screen, PASSWORD, "newpass1");
        Dialog done = nextDialog(null);
        assertEquals("恭喜您，新密码已成功修改，请您牢记新密码。", content(done));
        done.findViewById(R.id.dialog_singlebutton).performClick();
        // Confirming opens the login screen, logs out, and clears the saved password and
        // auto-login.
        nextStarted(LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(CRMApp.getInstance().hasLogined());
        UserProfileManager prefs = UserProfileManager.getInstance();
        assertEquals("", prefs.getUserProfileValue("login_password"));
        assertFalse(prefs.getUserProfileValueBoolean("auto_login"));
        // The store now holds newpass1, and the next login succeeds with it.
        assertEquals("newpass1", field(USERNAME, "password"));
        logIn(USERNAME, "newpass1");
    }
}
