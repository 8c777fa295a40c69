/*
 * Shared helpers for the hospital screen tests, built on AppTestCase's launch, waitFor and
 * nextStarted. They read text out of views by id and build adapter rows and tap them the way a
 * user tap would. They also check Robolectric's record of started activities and toasts, and reach
 * the hub's child tab activities by reflection. The @Before step runs before every test in the
 * subclasses, so it has already happened when any test launches the hub.
 */
package com.zalmeto.crm.ui.hospital;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.UserProfileManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Steps shared by the tests of the hospital hub, doctors and navigation. */
public abstract class HospitalTestCase extends AppTestCase {

    /**
     * The hub runs its tabs through LocalActivityManager, which launches them through
     * ActivityThread. On Android 15 that first asks the system context whether the intent is an
     * SDK-sandbox activity; Robolectric has no system context, so the check is turned off.
     */
    @Before
    public void turnOffSdkSandboxActivityCheck() {
        // The fake wraps the current flags object, so every other flag keeps its value and only
        // the sandbox check is overridden.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Putting the fake back into the static field is what makes later reads of Flags in the
        // activity launch path see the flag as off.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String title(Activity screen, int titleBarId) {
        // The title bar is found by its screen-specific id, then its centre text by the shared id,
        // so one helper serves screens whose title bars have different ids.
        return text(screen.findViewById(titleBarId), R.id.comm_titlebar_center_tv);
    }

    static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    static ListView list(View root, int id) {
        return (ListView) root.findViewById(id);
    }

    static void assertNothingStarted() {
        // getNextStartedActivity removes what it returns, so a pending start both fails this check
        // and is dropped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static String row(AdapterView<?> list, int position, int textId) {
        // Each call builds a fresh row from the adapter with no convertView, so the text comes
        // from the adapter's data even if the list was never laid out.
        return text(list.getAdapter().getView(position, null, list), textId);
    }

    static void tapRow(AdapterView<?> list, int position) {
        // The built row is passed with both position and id set to the position, which is what a
        // real tap hands to the item click listener for an adapter whose ids are positions.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for a toast with the text; ToastUtil shows its text in its own view. */
    static void waitForToast(String expected) {
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            // Only the latest toast is checked on each round, so an earlier toast with other text
            // keeps the wait going until the expected one appears.
            return toast != null && expected.equals(text(toast.getView(), R.id.toast_tv));
        });
    }

    /**
     * The child screen the hub runs under id "1" to "4". Robolectric answers getParent() from its
     * shadow, so the hub is handed to it as Android does when it attaches the child.
     */
    static Activity tab(HospitalMainActivity hub, String id) {
        // mManager is the hub's private LocalActivityManager, and the tab id must already have
        // been started by it; otherwise child is null and the next line fails.
        LocalActivityManager manager = field(hub, "mManager");
        Activity child = manager.getActivity(id);
        shadowOf(child).setParent(hub);
        return child;
    }

    static <T> T field(Object owner, String name) {
        // The generic return lets callers assign the field to the type they expect, so a wrong
        // type shows up as a ClassCastException at the call site.
        return ReflectionHelpers.getField(owner, name);
    }
}
