/*
 * Base for the package tests: before each test it picks hospital H001, and it supplies helpers
 * that read text from views, wait for toasts and app dialogs by their text, pick entries from
 * filter popups, and count, read and tap list rows past their header. It also logs in through a
 * login screen the app started, fetches pages the app hands to a WebView, and finds Store.db
 * records by an id field.
 */
package com.zalmeto.crm.ui.soldpackage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.Store;

/** Steps shared by the package, activity and my-packages jobs. */
public abstract class PackageTestCase extends AppTestCase {

    @Before
    public void chooseHospital() {
        // Runs before every test, so each package test sees hospital H001's data.
        chooseHospital("H001", "和平医院");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits for a toast with the text; ToastUtil shows its text in its own view. */
    protected static void waitForToast(String expected) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && expected.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    /** Taps a filter bar entry, then the entry at index of the popup it opens. */
    protected static void pick(Activity screen, int anchorId, int index) {
        screen.findViewById(anchorId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        // The popup's list has no header, so index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    /** The rows of the screen's pull-to-refresh list, without its header and footer. */
    protected static int rows(Activity screen) {
        // Minus 2 for the header and footer the list carries.
        return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() - 2;
    }

    protected static View row(Activity screen, int index) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        // Unlike the wrapped adapter in QuizJobTest, this is the ListView's own adapter, header
        // included, so row index maps to adapter position index + 1.
        return adapter.getView(index + 1, null, list);
    }

    /**
     * Clicks at position index + 1, past the header, passing the same value as the id.
     */
    protected static void tapRow(Activity screen, int index) {
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(row(screen, index), index + 1, index + 1);
    }

    /** The content of the latest app dialog, after waiting for it. */
    protected static Dialog dialog(String content) {
        // Waits until the latest dialog is showing and its content text matches, then returns that
        // dialog itself.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content)));
        return ShadowDialog.getLatestDialog();
    }

    protected static void confirm(String content) {
        dialog(content).findViewById(R.id.dialog_rightbutton).performClick();
    }

    /** Logs in on the login screen the app started, so that it sends the event the caller waits for. */
    protected static void logInThrough(Intent login) {
        // READ_PHONE_STATE is granted before the login screen is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) screen.findViewById(R.id.mobile)).setText(USERNAME);
        ((TextView) screen.findViewById(R.id.password)).setText(PASSWORD);
        screen.findViewById(R.id.login).performClick();
        // Returns only once the app reports a login, so the caller's wait for the screen's
        // reaction starts after it.
        waitFor(() -> CRMApp.getInstance().hasLogined());
    }

    /** Fetches a page the app hands to a WebView, as the WebView would. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the input's start, so next() returns the whole body
            // as one token; an empty body throws NoSuchElementException, and try-with-resources
            // closes the stream.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** A record of the stand-in, to read or change. */
    protected static JsonObject record(String list, String idField, String id) {
        // Linear search by the named field; null when no record matches, so callers that chain
        // get() then throw.
        for (JsonElement e : Store.db.getAsJsonArray(list)) {
            if (id.equals(e.getAsJsonObject().get(idField).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
