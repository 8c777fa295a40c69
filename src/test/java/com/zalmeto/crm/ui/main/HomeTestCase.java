/*
 * Shared steps for the hospital picker, home page and hospital follow tests, built on
 * AppTestCase's launch, waitFor and nextStarted. Before each test, freshLocation rebuilds the
 * location holder; locateAt then gives the device a GPS position and waits until that holder
 * reports success. launchMain, started, settle, text and waitForToast wrap the steps the tests
 * repeat. Several of them read or write private fields by reflection, so they depend on those
 * field names staying as they are.
 */
package com.zalmeto.crm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.map.LocationManager;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** Steps shared by the tests of the hospital picker, the home page and the hospital follow. */
public abstract class HomeTestCase extends AppTestCase {

    /**
     * The app takes its one location fix at its start (CRMApp.onCreate). Its holder is a process
     * singleton, so here it is set up again for this test's application, as in a fresh process.
     */
    @Before
    public void freshLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the location is started, so the new holder starts
        // with them already in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Clearing the static field alone would leave the earlier holder's client running, so that
        // client is stopped first.
        LocationManager old = LocationManager.getInstance();
        if (old != null) {
            ((LocationClient) ReflectionHelpers.getField(old, "mLocationClient")).stop();
        }
        // Once mInstance is null, init creates a new holder bound to this test's application.
        ReflectionHelpers.setStaticField(LocationManager.class, "mInstance", null);
        LocationManager.init(app).startLocate();
    }

    /** A GPS fix on the device, which the Baidu location stand-in hands to the app. */
    static void locateAt(double latitude, double longitude) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager device = (android.location.LocationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The position is only placed as the device's last known GPS location; the app picks it up
        // on its own, so the method waits for isLocateSucceeded before it returns.
        shadowOf(device).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        waitFor(() -> LocationManager.getInstance().isLocateSucceeded());
    }

    /**
     * The main screen, started with this intent. Its news gallery's autoplay thread is stopped: it
     * outlives the test, and Robolectric's spinner calls the selection listener even on an empty
     * gallery, which no device does.
     */
    static CRMMainScreenActivity launchMain(Intent intent) {
        CRMMainScreenActivity main = launch(CRMMainScreenActivity.class, intent);
        ReflectionHelpers.setField(main.findViewById(R.id.main_news_gallery), "isShutDown", true);
        return main;
    }

    /** Waits until the screen has no request under way, so that no reply reaches the next test. */
    static void settle(Activity screen) {
        // The screen's private mRequestingCount is read by reflection, and zero is taken to mean
        // that no request is under way.
        waitFor(() -> (int) ReflectionHelpers.getField(screen, "mRequestingCount") == 0);
    }

    /** The next screen started, checked to be this one. */
    static Intent started(Class<?> screen) {
        Intent intent = nextStarted();
        // Only the component class name is compared; the extras are left for the caller to check.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs the seed user in on the login screen a tap opened, so that it sends the event the tap held. */
    static void logInOn(Intent loginIntent) {
        // The login screen is launched with the intent the tap produced, so its extras, such as
        // broadcast_action, are the ones the tap set.
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.mobile)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The test also waits for the login screen to finish, so the next steps never run while
        // that screen is still open.
        waitFor(() -> CRMApp.getInstance().hasLogined() && login.isFinishing());
    }

    static String text(View root, int id) {
        // The cast requires id to name a TextView under root; root itself counts as a match when
        // it carries that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the app's toast (ToastUtil) with this text. */
    static void waitForToast(String expected) {
        waitFor(() -> {
            // Only the latest toast is read, and its text is taken from the toast_tv view of the
            // app's own toast layout.
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && expected.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    static JsonObject seedUser() {
        // The first entry in Store.db's users is the seed user, and changes made to this object
        // show up in later replies.
        return Store.db.getAsJsonArray("users").get(0).getAsJsonObject();
    }
}
