/*
 * Shared helpers for the query tests, built on AppTestCase's launch, nextStarted, waitFor,
 * chooseHospital and logIn. Dates are computed from the device clock as days ago. record finds
 * Store.db entries that tests edit before the app reads them. openHub, tapAndExpect and open move
 * between screens through captured intents. The list helpers turn row numbers into adapter
 * positions past header views. pickType and pickDates drive the spinners' popups, and lastToast
 * reads the app's custom toast view.
 */
package com.zalmeto.crm.ui.query;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;

import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Store;

/** Steps shared by the tests of the medical-record queries. */
abstract class QueryTestCase extends AppTestCase {

    /**
     * TODAY is fixed when the class loads, while day() reads the clock on each call, so the two
     * can differ for a test that runs across midnight.
     */
    static final String TODAY = LocalDate.now().toString();

    /**
     * The result is ISO yyyy-MM-dd; day(0) is today and a negative count gives a future date, e.g.
     * day(-1) is tomorrow.
     */
    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    /** The stand-in's record of the list whose field has the value. */
    static JsonObject record(String list, String field, String value) {
        for (JsonElement e : Store.db.getAsJsonArray(list)) {
            // Returns the first match. A record without the field makes get return null and fails
            // with a NullPointerException.
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // No match fails the test, with the sought value as the message.
        throw new AssertionError(value);
    }

    /** Logged in with the hospital chosen, the hub opened from the personal centre ("my info query"). */
    static QueryMainActivity openHub(String orgId, String orgName) {
        chooseHospital(orgId, orgName);
        logIn();
        QueryMainActivity hub = launch(QueryMainActivity.class,
                new Intent().putExtra(QueryMainActivity.EXTRA_CONTAINSBOOKING, false));
        // Waiting for the cached function list lets slot states settle before tests read them.
        waitFor(() -> CacheUserProfileManager.getInstance().getFunctionListEntity() != null);
        return hub;
    }

    static QueryMainActivity openHub() {
        return openHub("H001", "和平医院");
    }

    /** Taps a view and returns the screen it starts, as started. */
    static Intent tapAndExpect(View view, Class<? extends Activity> screen) {
        view.performClick();
        Intent next = nextStarted();
        // A tap that starts a different screen fails the test.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        // Launching with the tapped intent carries its extras into the new screen.
        return launch(screen, tapAndExpect(from.findViewById(viewId), screen));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Rows of a list view, leaving out its header and footer views. */
    static int rows(ListView list) {
        // A list not yet bound counts as 0, so waitFor can poll it early; an adapter of 5 with one
        // header and one footer gives 3 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Object row(ListView list, int row) {
        // Adding the header count turns a data row number into a list position.
        return list.getItemAtPosition(row + list.getHeaderViewsCount());
    }

    /** The view of a row, bound as the list shows it. */
    static View rowView(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // A null convertView yields a freshly inflated and bound view, not one of the list's
        // recycled children.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // The click gets the position and id a real tap would report, so the screen's item
        // listener receives the same arguments.
        list.performItemClick(rowView(list, row), position, list.getAdapter().getItemId(position));
    }

    /** The first descendant TextView showing the text. */
    static TextView findText(View root, String text) {
        // Searches depth-first in child order and returns the first match, or null if none;
        // callers that click the result fail with a NullPointerException on null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an item type in the screen's item type popup. */
    static void pickType(Activity screen, String groupDesc) {
        ItemTypeSpinner types = (ItemTypeSpinner) screen.findViewById(R.id.query_spinner_itemtype);
        // The click opens the popup whose content view is then searched for the type's label.
        types.performClick();
        findText(types.popupWindow.getContentView(), groupDesc).performClick();
    }

    /** Enters dates in the screen's date popup and confirms them. */
    static void pickDates(Activity screen, String from, String to) {
        StartEndDateSpinner dates = (StartEndDateSpinner) screen.findViewById(R.id.query_spinner_startenddate);
        dates.performClick();
        View popup = dates.popupWindow.getContentView();
        ((TextView) popup.findViewById(R.id.startenddate_txt_startdate)).setText(from);
        ((TextView) popup.findViewById(R.id.startenddate_txt_enddate)).setText(to);
        popup.findViewById(R.id.startenddate_btn_confirm).performClick();
    }

    /** Text of the latest toast (the app's toasts carry their own view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their own view, so the text is read from toast_tv; before any
        // toast this returns null.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    static void waitForToast(String message) {
        // Only the latest toast is compared, so an identical message still showing from an earlier
        // step also satisfies the wait.
        waitFor(() -> message.equals(lastToast()));
    }
}
