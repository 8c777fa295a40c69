/*
 * Shared helpers for the account-screen tests, built on AppTestCase's launch, waitFor and
 * nextStarted. Before each test a hospital is chosen and the phone-state permission is granted.
 * Tests then drive real activities through view ids and read results back from the same Store.db
 * the app writes to. They synchronise on toasts, dialogs and finishing screens by polling with
 * waitFor. The toast and dialog helpers read Robolectric's shadow registries, so expectToast
 * clears the toast record before each step to keep an earlier toast from matching.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.widget.NSCustomDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Steps shared by the tests of the account screens. */
public abstract class AccountTestCase extends AppTestCase {

    /** The second user of data.json: no profile yet, higher security on. */
    public static final String NEW_USER = "13912345678";
    /**
     * Password paired with NEW_USER; tests pass both to logIn.
     */
    public static final String NEW_USER_PASSWORD = "abc123";

    /**
     * JUnit runs this before every test of each subclass, so all account tests start at the same
     * hospital with READ_PHONE_STATE already granted on the application's shadow.
     */
    @Before
    public void chooseHospital() {
        chooseHospital("H001", "和平医院");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The user record the stand-in holds. */
    public static JsonObject user(String username) {
        // Linear scan of the users array: the first record with a matching username wins, and null
        // comes back when none matches, so field() on an unknown user throws a
        // NullPointerException.
        for (JsonElement e : Store.db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static String field(String username, String name) {
        // Gson's get gives null for an absent property, so a missing field throws here rather than
        // returning null.
        return user(username).get(name).getAsString();
    }

    /**
     * A wrong id surfaces as a ClassCastException or NullPointerException, not as a failed
     * assertion.
     */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (ToastUtil shows it in its own view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with no view, or no R.id.toast_tv inside its view, would throw here instead of
        // returning null.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** Runs the step, then waits for the toast it shows. */
    public static void expectToast(String text, Runnable step) {
        // Resetting first stops a toast left by an earlier step with the same text from satisfying
        // the wait at once; a step that never shows this text leaves the wait unsatisfied.
        ShadowToast.reset();
        step.run();
        waitFor(() -> text.equals(toast()));
    }

    /** Waits for a showing dialog, other than the loading one and the one given, and returns it. */
    public static Dialog nextDialog(Dialog previous) {
        // The one-element array lets the lambda hand back the dialog it found, because a lambda
        // can only capture effectively final locals.
        final Dialog[] found = new Dialog[1];
        // With previous null, any non-loading dialog is accepted; passing the last dialog waits
        // until a newer one is on top.
        waitFor(() -> (found[0] = latestDialog()) != null && found[0] != previous);
        return found[0];
    }

    /** The latest showing dialog other than the loading one, or null. */
    public static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards and skips dismissed ones, so a closed
        // confirmation never hides the dialog that replaced it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof NSCustomDialog) && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    /** The six digits of a dialog "您的验证码是:123456, ...". */
    public static String codeIn(Dialog dialog) {
        String content = content(dialog);
        // Takes the six characters after the first colon. For "您的验证码是:123456, ..." the colon is at
        // index 6, so at is 7 and substring(7, 13) gives "123456". With no colon, at is 0 and the
        // first six characters come back; content shorter than at+6 throws.
        int at = content.indexOf(':') + 1;
        return content.substring(at, at + 6);
    }

    /** A code other than this one. */
    public static String wrong(String code) {
        // Any code but "000000" gets "000000", and "000000" gets "111111", so the result never
        // equals the input.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Collects the broadcasts of an event the app sends. */
    public static List<Intent> listen(String event) {
        // The list fills as broadcasts are delivered on the main looper, so callers poll its size
        // with waitFor; RECEIVER_NOT_EXPORTED limits it to broadcasts from inside the app.
        final List<Intent> received = new ArrayList<Intent>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(event), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    /** Logs in on a login screen started with this intent, which then closes as after a login. */
    public static void logInThrough(Intent login, String mobile, String password) {
        // setup() runs create, start, resume and visible, so the fields exist and can be typed
        // into.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login).setup();
        LoginActivity screen = controller.get();
        type(screen, R.id.mobile, mobile);
        type(screen, R.id.password, password);
        screen.findViewById(R.id.login).performClick();
        // Waiting for the screen to finish shows the login went through; the remaining lifecycle
        // calls then tear it down so it does not stay around for the rest of the test.
        waitFor(screen::isFinishing);
        controller.pause().stop().destroy();
    }

    /** The next screen started, checked to be of this class. */
    public static Intent nextStarted(Class<?> screen) {
        Intent intent = nextStarted();
        // Compares the component's class name, so an intent with no component throws a
        // NullPointerException before the assert runs.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
