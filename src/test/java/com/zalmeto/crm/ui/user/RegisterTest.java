/*
 * Tests registration from the screen side: openRegister reaches the register screen the way the
 * login screen does, register fills in and submits its form, and the two tests check a successful
 * sign-up and the refusals. The first test follows a new account from the code dialog through the
 * automatic login to the profile screen, and then through a fresh login. The second checks a taken
 * number, the SMS route and each input rule. Backend state is seeded and read through Store.db,
 * and the app's login state through CRMApp.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;

import org.junit.Test;

import java.util.List;

import backend.Store;

/** Registering. */
public class RegisterTest extends AccountTestCase {

    /** Opened as the login screen opens it, passing on the action the login holds. */
    private static RegisterActivity openRegister() {
        // The login screen is given a broadcast action so the test can follow it on to the
        // register screen and, after sign-up, to the profile screen.
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("broadcast_action", "BOOKING_CONFIRM_REFRESH"));
        login.findViewById(R.id.comm_titlebar_right_btn).performClick();
        // The intent that the click started is launched as the register screen, so it carries
        // whatever extras the login screen put into it.
        return launch(RegisterActivity.class, nextStarted(RegisterActivity.class));
    }

    /**
     * All three fields and the agreement box are set on every call, so a case that changes one
     * input keeps no value left over from the case before.
     */
    private static void register(RegisterActivity screen, String mobile, String code, String password, boolean agreed) {
        type(screen, R.id.mobile_et, mobile);
        type(screen, R.id.verify_code_et, code);
        type(screen, R.id.pwd_et, password);
        ((CheckBox) screen.findViewById(R.id.protocol_readed)).setChecked(agreed);
        screen.findViewById(R.id.register).performClick();
    }

    @Test
    public void registerLogsInAndOffersToCompleteTheProfile() {
        RegisterActivity screen = openRegister();
        type(screen, R.id.mobile_et, "13700001111");
        // The account is stored under number plus suffix ("13700001111ab"), while its
        // mobilePhoneNo stays the bare number.
        type(screen, R.id.suffix_et, "ab");
        Button getCode = (Button) screen.findViewById(R.id.get_verify_code);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        Dialog codeDialog = nextDialog(null);
        // Sending a code starts a countdown: the button reads "60s" and stays disabled while it
        // runs.
        waitFor(() -> "60s".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        codeDialog.findViewById(R.id.dialog_singlebutton).performClick();

        // Listening starts before the submit so the refresh broadcast from the automatic login is
        // not missed; exactly one must arrive.
        List<Intent> loggedIn = listen("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH");
        register(screen, "13700001111", codeIn(codeDialog), "pass1234", true);
        // The code dialog is passed so that it is not taken again as the next dialog.
        Dialog done = nextDialog(codeDialog);
        assertEquals("恭喜您成功注册，为了更好的为您服务，建议您完善资料。", content(done));
        waitFor(() -> loggedIn.size() == 1);
        assertFalse(CacheUserProfileManager.getInstance().getActiveInd());
        assertEquals("13700001111", field("13700001111ab", "mobilePhoneNo"));
        done.findViewById(R.id.dialog_rightbutton).performClick();
        assertEquals("BOOKING_CONFIRM_REFRESH", nextStarted(ModifyInfoActivity.class).getStringExtra("broadcast_action"));

        // the login screen offers the new account, suffix apart, and it logs in again
        CRMApp.getInstance().setLoginSessionId("");
        // The session id was cleared just above; the login screen still fills in the remembered
        // number and suffix in their own fields.
        LoginActivity login = launch(LoginActivity.class);
        waitFor(() -> "13700001111".equals(text(login, R.id.mobile)));
        assertEquals("ab", text(login, R.id.suffix));
        type(login, R.id.password, "pass1234");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        assertTrue(CRMApp.getInstance().hasLogined());
    }

    @Test
    public void takenNameSmsCodeAndInputChecks() {
        RegisterActivity screen = openRegister();
        Button getCode = (Button) screen.findViewById(R.id.get_verify_code);
        // Ten digits are too few, so the button stays disabled, and tapping it anyway gives the
        // toast.
        type(screen, R.id.mobile_et, "2380013800");
        assertFalse(getCode.isEnabled());
        expectToast("请输入正确的手机号", getCode::performClick);

        // USERNAME is an existing account: the prompt says the number is taken and no code is
        // stored.
        type(screen, R.id.mobile_et, USERNAME);
        getCode.performClick();
        waitFor(() -> "该手机号已注册".equals(text(screen, R.id.prompt_tv)));
        assertEquals(0, Store.db.getAsJsonArray("verificationCodes").size());

        // With smsVerification on, no code dialog appears and the prompt masks the number,
        // 13700002222 becoming 13*******22, so the code is read from the store instead.
        Store.db.addProperty("smsVerification", true);
        type(screen, R.id.mobile_et, "13700002222");
        getCode.performClick();
        waitFor(() -> "已向您的手机13*******22发送含有数字验证码的短信".equals(text(screen, R.id.prompt_tv)));
        assertNull(latestDialog());
        String code = Store.db.getAsJsonArray("verificationCodes").get(0).getAsJsonObject().get("code").getAsString();

        // Each case breaks one rule: a ten-digit number, an empty code, a 5-character and a
        // 17-character password (the range is 6 to 16), no agreement, and a wrong code.
        expectToast("请输入正确的手机号", () -> register(screen, "1370000222", code, "pass1234", true));
        expectToast("请输入验证码", () -> register(screen, "13700002222", "", "pass1234", true));
        expectToast("请输入6-16位密码", () -> register(screen, "13700002222", code, "pass1", true));
        expectToast("请输入6-16位密码", () -> register(screen, "13700002222", code, "pass1234567890123", true));
        expectToast("您未同意《服务协议》", () -> register(screen, "13700002222", code, "pass1234", false));
        expectToast("验证码错误", () -> register(screen, "13700002222", wrong(code), "pass1234", true));
        // None of the refused attempts created the account or logged anyone in.
        assertNull(user("13700002222"));
        assertFalse(CRMApp.getInstance().hasLogined());
    }
}
