/*
 * Exercises the personal tab of the main screen: the profile lines, the unread-message badge and
 * changing users. It also covers which entries ask for a login, a completed profile or the
 * password. openPersonalTab launches the main screen directly and taps the tab, and refreshCount
 * sends the event that makes the tab count messages again. Logins go through AccountTestCase's
 * logIn and logInThrough, and their replies update the tab that is already open, so checks made
 * after a login wait for the text instead of asserting at once.
 */
package com.zalmeto.crm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.booking.MyBookingActivity;
import com.zalmeto.crm.ui.user.AccountTestCase;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;
import com.zalmeto.crm.ui.user.MyNewsActivity;
import com.zalmeto.crm.ui.user.SettingsActivity;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;

import org.junit.Test;

import backend.Store;

/** The personal centre of the main screen. */
public class PersonalCentreTest extends AccountTestCase {

    private static CRMMainScreenActivity openPersonalTab() {
        // The main screen is launched directly with no intent, without going through the launcher.
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class);
        main.findViewById(R.id.main_personal_tab).performClick();
        return main;
    }

    private static void waitForText(CRMMainScreenActivity main, int id, String expected) {
        waitFor(() -> expected.equals(text(main, id)));
    }

    private static void refreshCount(CRMMainScreenActivity main) {
        // The event carries no data; it only makes the tab request the count again.
        main.getEventManager().sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
    }

    @Test
    public void profileBadgeAndChangeOfUser() {
        logIn();
        CRMMainScreenActivity main = openPersonalTab();
        waitForText(main, R.id.main_nickname, "昵称  小林");
        assertEquals("林晓    34", text(main, R.id.main_name_age));
        assertEquals("编辑资料", text(main, R.id.main_login_or_modifyinfo_tv));
        assertEquals(View.GONE, main.findViewById(R.id.main_changeuser_icon).getVisibility());
        TextView badge = (TextView) main.findViewById(R.id.main_my_message_count);
        JsonArray messages = Store.db.getAsJsonArray("messages");
        // The expected count is computed from Store.db: each of the seed user's messages whose
        // readedInd is false adds 1.
        int unread = 0;
        for (JsonElement e : messages) {
            JsonObject message = e.getAsJsonObject();
            unread += USERNAME.equals(message.get("username").getAsString()) && !message.get("readedInd").getAsBoolean() ? 1 : 0;
        }
        String expected = String.valueOf(unread);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && expected.equals(badge.getText().toString()));

        // 0 hides the badge, 100 or more shows 99+
        for (JsonElement e : messages) {
            // Marking every message as read brings the count to 0, which hides the badge.
            e.getAsJsonObject().addProperty("readedInd", true);
        }
        refreshCount(main);
        waitFor(() -> badge.getVisibility() == View.GONE);
        for (int i = 0; i < 100; i++) {
            // Each copy keeps the first message's username and is marked unread under a new id, so
            // 100 are added to that user's count and the badge shows 99+.
            JsonObject message = messages.get(0).getAsJsonObject().deepCopy();
            message.addProperty("messageId", "X" + i);
            message.addProperty("readedInd", false);
            messages.add(message);
        }
        refreshCount(main);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "99+".equals(badge.getText().toString()));

        // a second account: its profile shows, and with two stored accounts the user may change
        logInThrough(new Intent(), NEW_USER, NEW_USER_PASSWORD);
        waitForText(main, R.id.main_nickname, "昵称  ");
        // The name and the age are empty, which leaves only the spaces between them.
        assertEquals("    ", text(main, R.id.main_name_age));
        waitFor(() -> badge.getVisibility() == View.GONE);
        main.findViewById(R.id.main_changeuser_icon).performClick();
        Dialog confirm = nextDialog(null);
        assertEquals("切换用户将注销当前登录的账号", content(confirm));
        // The right button confirms the change: the app logs out and opens the login screen.
        confirm.findViewById(R.id.dialog_rightbutton).performClick();
        nextStarted(LoginActivity.class);
        assertFalse(CRMApp.getInstance().hasLogined());
        waitForText(main, R.id.main_login_or_modifyinfo_tv, "登录");
        // Once logged out, the nickname is empty and the change-user icon is hidden.
        assertEquals("", text(main, R.id.main_nickname));
        assertEquals(View.GONE, main.findViewById(R.id.main_changeuser_icon).getVisibility());
    }

    @Test
    public void entriesAskForLoginProfileOrPasswordAsGated() {
        CRMMainScreenActivity main = openPersonalTab();
        // Settings opens without a login.
        main.findViewById(R.id.main_setting_icon).performClick();
        nextStarted(SettingsActivity.class);
        main.findViewById(R.id.main_login_or_modifyinfo_icon).performClick();
        // The login entry itself passes no broadcast_action, unlike the entries that need a login
        // first.
        assertNull(nextStarted(LoginActivity.class).getStringExtra("broadcast_action"));

        // logged out, my news asks for the login, then opens once logged in
        main.findViewById(R.id.main_my_news_icon).performClick();
        Intent login = nextStarted(LoginActivity.class);
        assertEquals("RECOVER_ACTION", login.getStringExtra("broadcast_action"));
        // Logging in through the intent that carries RECOVER_ACTION makes my news open afterwards.
        logInThrough(login, USERNAME, PASSWORD);
        nextStarted(MyNewsActivity.class);
        waitForText(main, R.id.main_nickname, "昵称  小林");
        main.findViewById(R.id.main_login_or_modifyinfo_icon).performClick();
        Intent edit = nextStarted(ModifyInfoActivity.class);
        // The edit entry passes the loaded profile as a serializable PersonalInfoEntity.
        assertEquals("林晓", ((PersonalInfoEntity) edit.getSerializableExtra("user_modify_user_entity")).name);

        // with no profile yet, my news offers to complete it; with higher security my booking asks the password
        logInThrough(new Intent(), NEW_USER, NEW_USER_PASSWORD);
        main.findViewById(R.id.main_my_news_icon).performClick();
        Dialog complete = nextDialog(null);
        assertEquals("为了更好的为您提供服务，建议您完善资料", content(complete));
        // Accepting the suggestion opens the profile editor with the account's mobile number
        // already filled in.
        complete.findViewById(R.id.dialog_rightbutton).performClick();
        Intent profile = nextStarted(ModifyInfoActivity.class);
        assertEquals(NEW_USER, ((PersonalInfoEntity) profile.getSerializableExtra("user_modify_user_entity")).mobilePhoneNo);

        // activeInd is set on users[1], which this test treats as the new user, and that user logs
        // in again so the app reads the changed value.
        Store.db.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("activeInd", true);
        logInThrough(new Intent(), NEW_USER, NEW_USER_PASSWORD);
        main.findViewById(R.id.main_my_booking_icon).performClick();
        Dialog password = nextDialog(complete);
        EditText field = (EditText) password.findViewById(R.id.dialog_edittext);
        field.setText("000000");
        // A wrong password shows an error toast and empties the field.
        expectToast("密码错误", () -> password.findViewById(R.id.dialog_rightbutton).performClick());
        assertEquals("", field.getText().toString());
        field.setText(NEW_USER_PASSWORD);
        password.findViewById(R.id.dialog_rightbutton).performClick();
        nextStarted(MyBookingActivity.class);
        // The right password closes the dialog and opens my booking.
        assertFalse(password.isShowing());
    }
}
