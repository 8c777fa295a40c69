/*
 * Runs UpgradeService as the update dialogs start it, with product name, version and URL taken
 * from the backend server's version record. It then reads back the progress notification: the
 * title, percentage and bar as shown, the downloaded file, and the intent its tap fires. The file
 * goes to external storage when mounted, otherwise to the app's own "public" directory. A failed
 * download leaves a failure title and a tap that starts nothing.
 */
package com.zalmeto.crm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmeto.crm.AppTestCase;
import com.zalmeto.crm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import backend.Store;

/** Downloading an update and offering its install. */
public class UpgradeDownloadTest extends AppTestCase {

    private Context app;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with storage mounted, and the private-folder test unmounts it
        // afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the service with the extras the update dialogs pass from the checkversion reply. */
    private void startDownload() {
        JsonObject version = Store.db.getAsJsonObject("version");
        Robolectric.buildService(UpgradeService.class, new Intent(app, UpgradeService.class)
                .putExtra("productName", version.get("productName").getAsString())
                .putExtra("versionNo", version.get("versionNo").getAsString())
                .putExtra("url", version.get("url").getAsString())).create().startCommand(0, 1);
    }

    private Notification notification() {
        // The service's notification is read back under id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** A view of the notification as shown. */
    private View shown(int id) {
        // contentView is a RemoteViews; applying it to a fresh FrameLayout yields real views whose
        // text and progress can be read.
        return notification().contentView.apply(app, new FrameLayout(app)).findViewById(id);
    }

    private String title() {
        return ((TextView) shown(R.id.notificationTitle)).getText().toString();
    }

    @Test
    public void downloadShowsProgressAndOffersTheInstall() throws Exception {
        // The file name takes its version from the extras, so 1.3.8 here gives
        // CRMAndroid1.3.8.apk.
        Store.db.getAsJsonObject("version").addProperty("versionNo", "1.3.8");
        startDownload();
        waitFor(() -> "下载成功，点击安装".equals(title()));
        assertEquals("100%", ((TextView) shown(R.id.notificationPercent)).getText().toString());
        assertEquals(100, ((ProgressBar) shown(R.id.notificationProgress)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "CRMAndroid1.3.8.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            // The saved file must be the archive served for that version. Its assets/version.txt,
            // read in one call into 64 bytes, names the version.
            byte[] version = new byte[64];
            int n = zip.getInputStream(zip.getEntry("assets/version.txt")).read(version);
            assertEquals("CRM Android 1.3.8", new String(version, 0, n, "UTF-8"));
        }

        notification().contentIntent.send();
        // peek leaves the intent queued for getNextStartedActivity on the next line.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is offered as a view of the saved file with the package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void withoutExternalStorageTheUpdateIsKeptInTheAppsOwnFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startDownload();
        waitFor(() -> "下载成功，点击安装".equals(title()));
        notification().contentIntent.send();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The version stays at the seed 1.3.7 here because this test leaves the record unchanged.
        File apk = new File(app.getDir("public", Context.MODE_PRIVATE), "CRMAndroid1.3.7.apk");
        assertEquals(apk.getAbsolutePath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void missingFileShowsTheFailureAndTheTapDoesNothing() throws Exception {
        // Points at a file the server does not have.
        Store.db.getAsJsonObject("version").addProperty("url", "http://update.example:7000/app/v13/download/none.apk");
        startDownload();
        waitFor(() -> "下载失败".equals(title()));
        notification().contentIntent.send();
        // A single idle suffices: nothing is awaited, so any start the tap caused would already be
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
