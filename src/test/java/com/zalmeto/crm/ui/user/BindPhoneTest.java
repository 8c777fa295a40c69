/*
 * Tests the phone-binding flow reached from the profile screen. The flow confirms the change
 * dialog, requests a verification code whose digits are read from the dialog that shows them, then
 * submits the number with a code. The success test follows the new number into the profile screen,
 * the stored user record and the cached profile, and checks that a later profile save keeps the
 * other fields. The failure test walks through each validation toast and checks that nothing
 * changed. The profile field keeps the ModifyInfoActivity so it can still be watched after the
 * binding screen finishes.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;

import org.junit.Test;

import backend.Store;

/** Binding a new phone number. */
public class BindPhoneTest extends AccountTestCase {

    /** The profile screen that opens the binding screen through its change button. */
    private ModifyInfoActivity profile;

    /**
     * The phone field showing the expected number means the profile has loaded, so the change
     * button can be tapped. nextDialog(null) then returns the confirmation, and its right button
     * starts the binding screen, which is launched here from the recorded intent.
     */
    private BindingPhoneNoActivity openFromProfile(String mobile) {
        profile = launch(ModifyInfoActivity.class);
        waitFor(() -> mobile.equals(text(profile, R.id.modify_phoneno)));
        profile.findViewById(R.id.modify_changephoneno).performClick();
        Dialog sure = nextDialog(null);
        assertEquals("您确定要修改已绑定的手机号吗？", content(sure));
        sure.findViewById(R.id.dialog_rightbutton).performClick();
        return launch(BindingPhoneNoActivity.class, nextStarted(BindingPhoneNoActivity.class));
    }

    private static String askForCode(BindingPhoneNoActivity screen, String mobile) {
        type(screen, R.id.mobile_et, mobile);
        screen.findViewById(R.id.get_verify_code).performClick();
        Dialog dialog = nextDialog(null);
        // The code is read from the same Dialog object after its single button has dismissed it.
        dialog.findViewById(R.id.dialog_singlebutton).performClick();
        return codeIn(dialog);
    }

    private static void confirm(BindingPhoneNoActivity screen, String mobile, String code) {
        // Both fields are typed on every attempt, so each try replaces whatever the last one left.
        type(screen, R.id.mobile_et, mobile);
        type(screen, R.id.verify_code_et, code);
        screen.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void newNumberIsBoundAndLandsInThePhoneField() {
        logIn();
        BindingPhoneNoActivity screen = openFromProfile(USERNAME);
        String code = askForCode(screen, "13611112222");
        Button getCode = (Button) screen.findViewById(R.id.get_verify_code);
        // The button reading "60s" shows the countdown has begun; the button is then checked to be
        // disabled while it runs.
        waitFor(() -> "60s".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        expectToast("修改成功", () -> confirm(screen, "13611112222", code));
        assertTrue(screen.isFinishing());

        // The profile screen picks up the new number after the binding screen finishes, without
        // being relaunched.
        waitFor(() -> "13611112222".equals(text(profile, R.id.modify_phoneno)));
        assertEquals("YB20150001", text(profile, R.id.modify_miono));
        assertEquals("13611112222", field(USERNAME, "mobilePhoneNo"));
        assertEquals("13611112222", CacheUserProfileManager.getInstance().getMobilePhoneNo());
        // saving the profile afterwards keeps the insurance number
        expectToast("保存成功", () -> profile.findViewById(R.id.modify_save).performClick());
        assertEquals("YB20150001", field(USERNAME, "mioNo"));
    }

    @Test
    public void badNumberMissingOrWrongCodeChangeNothing() {
        // NEW_USER's own number is needed for the same-number check further down.
        logIn(NEW_USER, NEW_USER_PASSWORD);
        BindingPhoneNoActivity screen = openFromProfile(NEW_USER);
        expectToast("请输入正确的手机号", () -> {
            // Ten digits, one short of a mobile number.
            type(screen, R.id.mobile_et, "1361111222");
            screen.findViewById(R.id.get_verify_code).performClick();
        });
        expectToast("新手机号与当前绑定的手机号相同", () -> {
            type(screen, R.id.mobile_et, NEW_USER);
            screen.findViewById(R.id.get_verify_code).performClick();
        });
        // This is the only valid code request; the two refused numbers above never reach the code
        // store.
        String code = askForCode(screen, "13633334444");
        expectToast("请输入正确的手机号", () -> confirm(screen, "1363333444", code));
        expectToast("请输入验证码", () -> confirm(screen, "13633334444", ""));
        expectToast("验证码错误", () -> confirm(screen, "13633334444", wrong(code)));
        // the code was sent for another number
        expectToast("验证码错误", () -> confirm(screen, "13655556666", code));
        assertEquals(NEW_USER, field(NEW_USER, "mobilePhoneNo"));
        // Only the request for 13633334444 left a record; none of the failed confirms bound
        // anything or added codes.
        assertEquals(1, Store.db.getAsJsonArray("verificationCodes").size());
        assertFalse(screen.isFinishing());
        assertEquals(NEW_USER, text(profile, R.id.modify_phoneno));
    }
}
