/*
 * Helpers shared by the booking tests, which read the seeded Store.db JSON directly and drive
 * adapter-backed views. The store lookups return the live JsonObjects inside Store.db, so a test
 * that edits one edits the seed itself. The view helpers bind rows through the adapter, read
 * TextViews, and wait for dialogs and toasts through waitFor. The calendar helpers turn a seed
 * schedule into a date relative to today and page the calendar to its month before tapping the
 * day.
 */
package com.zalmeto.crm.ui.booking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import backend.Store;

/** Steps shared by the tests of booking, my bookings and the follow lists. */
public abstract class BookingTestCase extends AppTestCase {

    /** The seed user's record in the stand-in. */
    protected static JsonObject seedUser() {
        return Store.db.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Scans the named array and compares each element's idField as a string. It returns the
     * matching object itself and throws an AssertionError carrying the id when nothing matches; an
     * element lacking idField would fail in getAsString instead.
     */
    protected static JsonObject record(String list, String idField, String id) {
        for (JsonElement e : Store.db.getAsJsonArray(list)) {
            if (id.equals(e.getAsJsonObject().get(idField).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** The day of a seed schedule: today plus its dayOffset. */
    protected static String dayOf(String regnSchemaId) {
        // LocalDate.toString gives an ISO yyyy-MM-dd string, for example three days after today
        // for a dayOffset of 3. openDay and dayState match that form as the suffix of a calendar
        // cell.
        return LocalDate.now().plusDays(record("schedules", "regnSchemaId", regnSchemaId).get("dayOffset").getAsLong()).toString();
    }

    /**
     * Appends each id to the seed user's array named by field, with no duplicate check; the array
     * must already exist, or the add fails on null.
     */
    protected static void follow(String field, String... ids) {
        JsonArray list = seedUser().getAsJsonArray(field);
        for (String id : ids) {
            list.add(id);
        }
    }

    /** Row i as the adapter binds it. */
    protected static View row(AdapterView<?> list, int i) {
        // Each call binds a fresh view with no convertView, so the result is not the view on
        // screen; state that changes later must be read by calling row again, as the waitFor
        // lambdas do.
        return list.getAdapter().getView(i, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String title(Activity screen) {
        return text(screen.findViewById(R.id.titlebar), R.id.comm_titlebar_center_tv);
    }

    protected static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The newest showing dialog of that class, waiting for it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog(Class<T> type) {
        // The one-element array lets the lambda hand out the match, since a captured local must
        // stay effectively final.
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Walking from the end returns the most recently shown dialog of that type, and the
            // isShowing check skips dismissed ones ShadowDialog still lists.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** Waits for a toast of ToastUtil (its own view) with that text. */
    protected static void assertToast(String message) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // Only the latest toast is checked, so an earlier toast with the same text no longer
            // counts once another has replaced it.
            return toast != null && toast.getView() != null
                    && message.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    protected static CalendarActivity openCalendar(Intent intent) {
        assertStarted(CalendarActivity.class, intent);
        CalendarActivity calendar = launch(CalendarActivity.class, intent);
        // Waiting until the selected-date label has text keeps openDay from reading the month
        // before the calendar has drawn it.
        waitFor(() -> text(calendar, R.id.selecteddate).length() > 0);
        return calendar;
    }

    protected static ListView slots(CalendarActivity calendar) {
        return (ListView) calendar.findViewById(R.id.listview);
    }

    /** Moves the calendar to the month of date and taps that day. */
    protected static void openDay(CalendarActivity screen, String date) {
        YearMonth want = YearMonth.from(LocalDate.parse(date));
        // Paging stops after 36 clicks, three years either way; if the month is still wrong, the
        // day search below ends in an AssertionError.
        for (int i = 0; i < 36; i++) {
            // The month label splits on the year and month characters into a year part and a month
            // part. Comparing the wanted YearMonth against them picks the next or previous button.
            String[] shown = text(screen, R.id.date).split("[年月]");
            int diff = want.compareTo(YearMonth.of(Integer.parseInt(shown[0]), Integer.parseInt(shown[1])));
            if (diff == 0) {
                break;
            }
            screen.findViewById(diff > 0 ? R.id.btn_next_month : R.id.btn_prev_month).performClick();
        }
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // The cell is found by its adapter item ending in "." plus the date, and clicked with the
        // bound row; a missing day throws an AssertionError carrying the date.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (((String) grid.getAdapter().getItem(p)).endsWith("." + date)) {
                grid.performItemClick(row(grid, p), p, p);
                return;
            }
        }
        throw new AssertionError(date);
    }
}
