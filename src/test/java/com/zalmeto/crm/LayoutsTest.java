/*
 * Inflates every layout resource into a fresh FrameLayout inside a bare activity, and fails with
 * the layout's name at the first one that throws.
 */
package com.zalmeto.crm;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class LayoutsTest extends AppTestCase {

    /** Each layout that aapt built inflates, with its custom views, inside a themed screen. */
    @Test
    public void everyLayoutInflates() throws Exception {
        BlankScreen screen = Robolectric.buildActivity(BlankScreen.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(screen);
        // Each public field of R.layout holds one layout resource id.
        for (Field field : R.layout.class.getFields()) {
            try {
                assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(screen), true));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + field.getName(), e);
            }
        }
    }

    /**
     * Declares nothing, so layouts see only the default activity setup.
     */
    public static class BlankScreen extends android.app.Activity {
    }
}
