/*
 * Drives the settings screen's agreement, introduction and about entries, and the register
 * screen's agreement link. For each web page it checks the URL the screen loaded and the page
 * served at that URL. For the about screen it checks the version and website texts. Each entry is
 * clicked through tap, and the started intent is then launched. loadedUrl reads the URL the
 * shadowed web view last loaded, and fetch downloads that URL so its body can be compared with the
 * sysPages data in Store.db.
 */
package com.zalmeto.crm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zalmeto.crm.R;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Store;

/** The agreement, introduction and about pages. */
public class InfoPagesTest extends AccountTestCase {

    /** The URL the screen's web view loads. */
    private static String loadedUrl(Activity screen) {
        // Reads the Robolectric shadow's record of the last loadUrl call, so the page is never
        // rendered and its content is checked separately through fetch.
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** The page the stand-in serves at that URL, as the web view would get it. */
    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream on every path, including a read that throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each pass copies only the n
            // bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 so the non-ASCII heading and section text can be matched with
            // contains.
            return out.toString("UTF-8");
        }
    }

    /**
     * Passes the expected screen class to nextStarted and hands the started intent back; the
     * caller launches it itself.
     */
    private static Intent tap(Activity screen, int id, Class<?> next) {
        screen.findViewById(id).performClick();
        return nextStarted(next);
    }

    @Test
    public void pagesFromSettingsAndRegisterLoadSignedUrls() throws Exception {
        SettingsActivity settings = launch(SettingsActivity.class);
        AgreementActivity agreement = launch(AgreementActivity.class, tap(settings, R.id.settings_agreement, AgreementActivity.class));
        String protocolUrl = loadedUrl(agreement);
        // The exact URL is kept in protocolUrl so the register screen's link can later be required
        // to load the same string.
        assertEquals("http://app.portal.example:7000/app/v13/sys/protocol?sign=", protocolUrl);
        JsonObject protocol = Store.db.getAsJsonObject("sysPages").getAsJsonObject("protocol");
        String page = fetch(protocolUrl);
        assertTrue(page.contains("<h1>服务协议</h1>"));
        // The body must contain the second section's text from Store.db's protocol entry, so the
        // page reflects that data rather than fixed HTML.
        assertTrue(page.contains(protocol.getAsJsonArray("sections").get(1).getAsJsonObject().get("text").getAsString()));

        IntroductionActivity intro = launch(IntroductionActivity.class, tap(settings, R.id.settings_introduction, IntroductionActivity.class));
        String introUrl = loadedUrl(intro);
        // The introduction page is served from a different host than the agreement page, and the
        // assertion checks both the host and the path.
        assertEquals("http://app.clinic-portal.example:7000/app/v13/sys/functionintro?sign=", introUrl);
        assertTrue(fetch(introUrl).contains("<h1>功能简介</h1>"));

        AboutActivity about = launch(AboutActivity.class, tap(settings, R.id.settings_about, AboutActivity.class));
        assertEquals("通用版 V1.3.7", text(about, R.id.about_versionNO));
        assertEquals("官网：www.vendor.example", text(about, R.id.about_officalwebpage));

        // the register screen's link opens the same agreement
        RegisterActivity register = launch(RegisterActivity.class);
        assertEquals(protocolUrl, loadedUrl(launch(AgreementActivity.class, tap(register, R.id.protocol_tv, AgreementActivity.class))));
    }
}
