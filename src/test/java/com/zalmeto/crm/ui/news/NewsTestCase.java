/*
 * Gathers the steps the news tests share on top of AppTestCase: choosing a hospital, going from a
 * tap to the screen it started, logging in, reading list titles and toasts, and editing the
 * records in Store.db. Robolectric only records the intent a tap starts. open() and logInOn()
 * launch that intent themselves, so each must come right after the tap that produced it. bridge()
 * and idle() keep asynchronous work settled before the assertions that follow.
 */
package com.zalmeto.crm.ui.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.CRMApp;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Steps shared by the news tests. */
public abstract class NewsTestCase extends AppTestCase {

    /** The user picked 和平医院 (H001) in the hospital picker. */
    public static void chooseHospital() {
        chooseHospital("H001", "和平医院");
    }

    /** The main screen, as the launcher opens it once a hospital is chosen. */
    public static CRMMainScreenActivity mainScreen() {
        return launch(CRMMainScreenActivity.class);
    }

    /** The screen the last tap started, checked to be of the given class and started as the app starts it. */
    public static <T extends Activity> T open(Class<T> screen) {
        Intent intent = nextStarted();
        // Checking the class first makes a tap that opened the wrong screen fail here rather than
        // with a cast error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    /** Logs in on the login screen a tap opened, so that it sends the event the tap held. */
    public static void logInOn(Intent loginIntent) {
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The login screen is launched with the intent the app built, so any event held in it
        // reaches the login screen.
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.mobile)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login).performClick();
        // Returns only once the app counts the user as logged in and the login screen is
        // finishing.
        waitFor(() -> CRMApp.getInstance().hasLogined() && login.isFinishing());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles of a news list's rows (listitem_news), headers and footers left out. */
    public static List<String> titles(ListAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header and footer views report a negative view type, ListView's ignore type, so only
            // real rows are read.
            if (adapter.getItemViewType(i) >= 0) {
                // A null parent makes the adapter build a fresh row view, which is enough to read
                // its title.
                out.add(text(adapter.getView(i, null, null), R.id.listitem_news_textview_title));
            }
        }
        return out;
    }

    /** Waits for the app's toast (ToastUtil) with this text. */
    public static void waitForToast(String expected) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // The app's toast uses its own view, so the text is read from toast_tv, not from a
            // toast message.
            return toast != null && expected.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    public static JsonObject seedUser() {
        // The first user record is the seeded account the tests log in with.
        return Store.db.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    public static List<String> ids(JsonObject record, String field) {
        List<String> out = new ArrayList<String>();
        // getAsJsonArray returns null when the field is absent, so a missing field fails this
        // loop.
        for (JsonElement e : record.getAsJsonArray(field)) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** Adds count news items of category catId at hospital H001 to the records. */
    public static void addNews(String catId, int count) {
        JsonArray news = Store.db.getAsJsonArray("news");
        for (int i = 1; i <= count; i++) {
            JsonObject item = new JsonObject();
            // Ids run from X1 to Xcount, so calling this twice adds duplicate ids.
            item.addProperty("newsId", "X" + i);
            item.addProperty("catId", catId);
            item.addProperty("orgId", "H001");
            item.addProperty("section", "资讯" + i);
            item.addProperty("summary", "摘要" + i);
            // Each item gets its own day of the month, padded to two digits.
            item.addProperty("publishedDateTime", String.format("2026-10-%02d 08:00", i));
            item.addProperty("thumbnailsPath", "news/X" + i);
            news.add(item);
        }
    }

    public static void idle() {
        // Runs one pass of waitFor, whose condition holds at once, then runs every task queued on
        // the main looper.
        waitFor(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the page's script hands to the app through the bridge myjs, which Robolectric does not run. */
    public static void bridge(Activity detail, String value) throws Exception {
        // The object is taken from the shadow by the name the screen registered, myjs.
        Object myjs = shadowOf((WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("myjs");
        Method method = myjs.getClass().getMethod("runOnAndroidJavaScript", String.class);
        // setAccessible lets the call work even when the interface class is not public.
        method.setAccessible(true);
        method.invoke(myjs, value);
        // Idling makes the UI changes the call posts finish before the caller asserts.
        idle();
    }
}
