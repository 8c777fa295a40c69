/*
 * Checks where the launcher sends the app: the guide on the first run, the picker when no hospital
 * is chosen and the main screen when one is. It also checks what the version check and the auto
 * login do along the way. Each test writes its data to prefs or Store.db before launching, because
 * the launcher reads that data when it starts. READ_PHONE_STATE is granted before every test.
 */
package com.zalmeto.crm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.support.v4.view.ViewPager;

import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.service.UpgradeService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The start and the first-run guide. */
public class LaunchTest extends AppTestCase {

    private UserProfileManager prefs;

    @Before
    public void setUp() {
        prefs = UserProfileManager.getInstance();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void firstLaunchOpensGuideAndGuideOpensHospitalPicker() {
        // No first_launch value is stored here, and the launcher takes that as a first run.
        launch(CRMAppLaunchActivity.class);
        Intent guide = nextStarted();
        assertEquals(CRMGuideActivity.class.getName(), guide.getComponent().getClassName());

        CRMGuideActivity guideScreen = launch(CRMGuideActivity.class, guide);
        ViewPager pager = (ViewPager) guideScreen.findViewById(R.id.viewpager);
        // The guide has four pages, so index 3 is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Pages are added to the pager only on layout, so the test waits for children before
        // reading them.
        waitFor(() -> pager.getChildCount() > 0);
        Button start = null;
        // The pager may also keep neighbouring pages as children; the loop takes the first child
        // of each page that has one, and the last one found is used as the start button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RelativeLayout page = (RelativeLayout) pager.getChildAt(i);
            if (page.getChildCount() > 0) {
                start = (Button) page.getChildAt(0);
            }
        }
        start.performClick();

        assertEquals(CRMSelectHospitalActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the start button, first_launch is stored as false; the default of true makes a
        // missing key fail.
        assertFalse(prefs.getUserProfileValueBoolean("first_launch", true));
        assertTrue(guideScreen.isFinishing());
    }

    @Test
    public void chosenHospitalOpensMainScreen() {
        chooseHospital("H001", "和平医院");
        launch(CRMAppLaunchActivity.class);
        Intent main = nextStarted();
        assertEquals(CRMMainScreenActivity.class.getName(), main.getComponent().getClassName());
        // The main screen stays open when a hospital has been chosen.
        assertFalse(launch(CRMMainScreenActivity.class, main).isFinishing());
    }

    @Test
    public void noHospitalOpensPicker() {
        // Setting first_launch to false skips the guide, and with no hospital chosen the launcher
        // opens the picker.
        prefs.putAndCommit("first_launch", false);
        launch(CRMAppLaunchActivity.class);
        assertEquals(CRMSelectHospitalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void autoLoginLogsInAndSavesSettings() {
        chooseHospital("H001", "和平医院");
        prefs.put("auto_login", true);
        prefs.put("login_username", "13800138000");
        prefs.put("login_password", "123456");
        // The three values are put first and then committed in one step.
        prefs.commit();
        launch(CRMAppLaunchActivity.class);
        // The wait ends once the login's settings have been saved, which the pushNews key marks.
        waitFor(() -> prefs.contains("pushNews"));
        assertTrue(CRMApp.getInstance().hasLogined());
        // The notice time saved with the settings is read back here.
        assertEquals("08:00-22:00", prefs.getUserProfileValue("recieveNoticeTime"));
    }

    @Test
    public void newerVersionAsksAndCancelGoesOn() {
        chooseHospital("H001", "和平医院");
        // The stored version is changed so that the check finds a newer one.
        Store.db.getAsJsonObject("version").addProperty("versionNo", "1.3.8");
        launch(CRMAppLaunchActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An optional update hides the single-button row; its left button declines, and the launch
        // goes on to the main screen.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_single_bt).getVisibility());
        dialog.findViewById(R.id.dialog_leftbutton).performClick();
        assertEquals(CRMMainScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateStartsDownloadAndQuits() {
        chooseHospital("H001", "和平医院");
        Store.db.getAsJsonObject("version").addProperty("forceUpdateInd", true);
        CRMAppLaunchActivity launcher = launch(CRMAppLaunchActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update hides the two-button row, leaving only the button that downloads.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_double_bt).getVisibility());
        dialog.findViewById(R.id.dialog_singlebutton).performClick();

        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), download.getComponent().getClassName());
        // The download service receives the url from Store.db's version record.
        assertEquals(Store.db.getAsJsonObject("version").get("url").getAsString(), download.getStringExtra("url"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void failedVersionCheckQuits() {
        chooseHospital("H001", "和平医院");
        // Changing productId makes the version check fail, as the test's name states.
        Store.db.getAsJsonObject("version").addProperty("productId", "OTHER");
        CRMAppLaunchActivity launcher = launch(CRMAppLaunchActivity.class);
        waitFor(launcher::isFinishing);
        // After a failed check the launcher finishes without starting any screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
