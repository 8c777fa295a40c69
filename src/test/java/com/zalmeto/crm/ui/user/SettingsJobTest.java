/*
 * Tests the settings screen against the store: toggles and the notice time are written to the
 * logged-in user's settings in Store.db and read back when the screen opens. Turning higher
 * security off needs the account's password, and another account gets its own values. A logged-out
 * screen sends a toggle tap to the login screen and reloads once logged in. Checking for updates
 * compares with the stored version and either says the app is current or offers UpgradeService,
 * and the offer also closes the screen when forceUpdateInd is set. The helpers read a user's
 * stored settings so that the tests can wait until a change reaches the store.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.service.UpgradeService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import antistatic.spinnerwheel.AbstractWheel;
import backend.Store;

/** The settings. */
public class SettingsJobTest extends AccountTestCase {

    private static ToggleButton toggle(SettingsActivity screen, int id) {
        return (ToggleButton) screen.findViewById(id);
    }

    private static JsonObject settingsOf(String username) {
        return user(username).getAsJsonObject("settings");
    }

    /**
     * Reads one flag of the USERNAME account; the tests poll it with waitFor, as a change reaches
     * the store some time after the click.
     */
    private static boolean stored(String key) {
        return settingsOf(USERNAME).get(key).getAsBoolean();
    }

    @Test
    public void togglesPrivacyAndNoticeTimeAreSentAndReadBack() {
        logIn();
        SettingsActivity screen = launch(SettingsActivity.class);
        // The notice time text shows that the stored settings have loaded, so the toggles are
        // checked only after it appears.
        waitFor(() -> "08:00-22:00".equals(text(screen, R.id.settings_notificationtimetv)));
        ToggleButton privacy = toggle(screen, R.id.settings_privacy);
        assertFalse(privacy.isChecked());
        assertTrue(toggle(screen, R.id.settings_news).isChecked());
        toggle(screen, R.id.settings_news).performClick();
        // pushNews is the stored key behind the news toggle, and higherSecurity the one behind
        // privacy.
        waitFor(() -> !stored("pushNews"));
        privacy.performClick();
        waitFor(() -> stored("higherSecurity"));

        // turning higher security off asks for the password
        privacy.performClick();
        // The first dialog is cancelled with the left button, so the toggle stays on and nothing
        // is stored.
        nextDialog(null).findViewById(R.id.dialog_leftbutton).performClick();
        assertTrue(privacy.isChecked());
        privacy.performClick();
        Dialog password = nextDialog(null);
        EditText field = (EditText) password.findViewById(R.id.dialog_edittext);
        // A wrong password gives a toast, clears the field and leaves higherSecurity on; only
        // PASSWORD turns it off and closes the dialog.
        field.setText("000000");
        expectToast("密码错误", () -> password.findViewById(R.id.dialog_rightbutton).performClick());
        assertEquals("", field.getText().toString());
        assertTrue(stored("higherSecurity"));
        field.setText(PASSWORD);
        password.findViewById(R.id.dialog_rightbutton).performClick();
        waitFor(() -> !password.isShowing());
        assertFalse(stored("higherSecurity"));

        // the notice time on the wheels: a tap low on the start hour and minute turns each on by one
        screen.findViewById(R.id.settings_notificationtime).performClick();
        Dialog picker = nextDialog(null);
        AbstractWheel startHour = (AbstractWheel) picker.findViewById(R.id.starthour);
        // Item index equals the hour, so the stored 08:00-22:00 opens on items 8 and 22.
        assertEquals(8, startHour.getCurrentItem());
        assertEquals(22, ((AbstractWheel) picker.findViewById(R.id.endhour)).getCurrentItem());
        // The stub wheel steps by one on an ACTION_UP below its middle; y = height + 1 is below
        // height / 2 even when the height is 0, so the start hour goes from 8 to 9.
        startHour.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, startHour.getHeight() + 1, 0));
        AbstractWheel startMinute = (AbstractWheel) picker.findViewById(R.id.startmins);
        // The same tap moves the start minute from 0 to 1, so with the end unchanged the time
        // becomes 09:01-22:00.
        startMinute.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, startMinute.getHeight() + 1, 0));
        picker.findViewById(R.id.dialog_rightbutton).performClick();
        assertEquals("09:01-22:00", text(screen, R.id.settings_notificationtimetv));
        assertEquals("09:01-22:00", UserProfileManager.getInstance().getUserProfileValue("recieveNoticeTime"));
        // The screen and the profile manager show the new time at once; the store gets it later,
        // so this waits.
        waitFor(() -> "09:01-22:00".equals(settingsOf(USERNAME).get("recieveNoticeTime").getAsString()));

        // another account shows its own settings, and logs out here
        logInThrough(new Intent(), NEW_USER, NEW_USER_PASSWORD);
        // NEW_USER's stored settings differ (09:00-18:00, privacy on, news off), which shows that
        // the screen loads them for the account rather than keeping the last one's values.
        SettingsActivity other = launch(SettingsActivity.class);
        waitFor(() -> "09:00-18:00".equals(text(other, R.id.settings_notificationtimetv)));
        assertTrue(toggle(other, R.id.settings_privacy).isChecked());
        assertFalse(toggle(other, R.id.settings_news).isChecked());
        // Cancellation logs out only after its confirm dialog, and then closes the screen.
        other.findViewById(R.id.settings_cancellation).performClick();
        nextDialog(null).findViewById(R.id.dialog_rightbutton).performClick();
        assertFalse(CRMApp.getInstance().hasLogined());
        assertTrue(other.isFinishing());
    }

    @Test
    public void loggedOutTogglesAskForTheLoginThenReload() {
        // With nobody logged in, the rows for changing the password and logging out are hidden.
        SettingsActivity screen = launch(SettingsActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.settings_motifypwd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.settings_cancellation).getVisibility());
        ToggleButton lis = toggle(screen, R.id.settings_lis);
        // A toggle tapped while logged out goes back off and opens the login screen, passing
        // SETTINGS_REFRESH as its broadcast action.
        lis.performClick();
        assertFalse(lis.isChecked());
        Intent login = nextStarted(LoginActivity.class);
        assertEquals("SETTINGS_REFRESH", login.getStringExtra("broadcast_action"));

        // The stored value is changed before logging in, so that the toggle's state after the
        // reload must come from the store and not from the tap.
        settingsOf(USERNAME).addProperty("pushLisReport", false);
        logInThrough(login, USERNAME, PASSWORD);
        // The screen that asked for the login reloads by itself once logged in, which shows in the
        // notice time text.
        waitFor(() -> "08:00-22:00".equals(text(screen, R.id.settings_notificationtimetv)));
        assertFalse(lis.isChecked());
        assertTrue(toggle(screen, R.id.settings_news).isChecked());
    }

    @Test
    public void checkUpdateSaysLatestOrOffersTheDownload() {
        SettingsActivity screen = launch(SettingsActivity.class);
        expectToast("已是最新版本", () -> screen.findViewById(R.id.settings_checkupdate).performClick());

        JsonObject version = Store.db.getAsJsonObject("version");
        // A higher stored versionNo makes the check offer an update; accepting starts
        // UpgradeService with that version and the stored url, and the screen stays open.
        version.addProperty("versionNo", "1.3.8");
        screen.findViewById(R.id.settings_checkupdate).performClick();
        Dialog offer = nextDialog(null);
        assertEquals("检查到新版本，请更新", content(offer));
        offer.findViewById(R.id.dialog_rightbutton).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), download.getComponent().getClassName());
        assertEquals("1.3.8", download.getStringExtra("versionNo"));
        assertEquals(version.get("url").getAsString(), download.getStringExtra("url"));
        assertFalse(screen.isFinishing());

        // With forceUpdateInd the offer has a single button; it still starts the download but also
        // finishes the screen.
        version.addProperty("forceUpdateInd", true);
        screen.findViewById(R.id.settings_checkupdate).performClick();
        // The previous offer is passed so that the newer dialog is returned.
        nextDialog(offer).findViewById(R.id.dialog_singlebutton).performClick();
        assertEquals(UpgradeService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
