package com.zalmeto.crm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.map.LocationManager;
import com.zalmeto.crm.tools.AsyncTask;
import com.zalmeto.crm.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Base of the app's tests: the host is Robolectric, the backend is the stand-in, started once per
 * JVM and set back to its seed records before each test.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

    /**
     * Robolectric, with one backend stand-in for the whole JVM: its classes (and Gson, which its
     * records are made of) stay outside the sandboxes, which differ between test configurations.
     */
    public static class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend.").doNotAcquirePackage("com.google.gson.").build();
        }
    }

    /** The registered user of stubs/server/data.json. */
    public static final String USERNAME = "13800138000";
    public static final String PASSWORD = "123456";

    @Before
    public void startBackend() throws Exception {
        BackendServer.ensureStarted();
        Store.reset();
    }

    /**
     * A test ends as the app's process does. Requests still under way finish first, so that no
     * late reply reaches the next test; then the windows go, and with them the views' own threads
     * and pending layouts, which would otherwise run in the next test's start; then the
     * process-wide singletons go.
     */
    @After
    public void endProcess() throws Exception {
        waitFor(() -> true);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        for (Class<?> singleton : new Class<?>[] {ActivityStackManager.class, CacheUserProfileManager.class, LocationManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds and no request of the
     * app is under way; replies arrive from background threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        ThreadPoolExecutor requests = requests();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A request sent while the looper ran counts as active only once a pool thread has
            // taken it, and its reply may be posted since; hence the pause before looking again.
            if (quiet && requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting");
    }

    /** The pool the app's AsyncTask runs its requests on. */
    private static ThreadPoolExecutor requests() {
        try {
            Field executor = AsyncTask.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen as its callers do, through onCreate, onStart and onResume. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    /** The hospital the user picked, as the picker leaves it, past the first-run guide. */
    public static void chooseHospital(String orgId, String orgName) {
        UserProfileManager prefs = UserProfileManager.getInstance();
        prefs.put("first_launch", false);
        prefs.put("org_id", orgId);
        prefs.put("org_name", orgName);
        prefs.commit();
    }

    /** Logs the seed user in through the login screen, as a user does, with auto-login off. */
    public static void logIn() {
        logIn(USERNAME, PASSWORD);
    }

    public static void logIn(String mobile, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login).performClick();
        waitFor(() -> CRMApp.getInstance().hasLogined() && UserProfileManager.getInstance().contains("pushNews"));
        controller.pause().stop().destroy();
    }

    /** The next screen the app started, waiting for it when a reply starts it. */
    public static Intent nextStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
