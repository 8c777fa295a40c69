/*
 * Performs a cold start by launching the launch screen and waiting for the screen it starts next,
 * which may follow a server reply. It then starts that screen with the same intent and prints its
 * simple name.
 */
package com.zalmeto.crm;

import android.app.Activity;
import android.content.Intent;

import com.zalmeto.crm.ui.main.CRMAppLaunchActivity;

import org.junit.Test;

/**
 * Starts the app in its host as a user does (README: mvn -q test -Dtest=AppStart): Robolectric
 * creates CRMApp, then the launcher, which checks the version against the backend stand-in and
 * routes on. Prints the screen it reaches. Not part of the test run.
 */
public class AppStart extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        launch(CRMAppLaunchActivity.class);
        Intent next = nextStarted();
        // Resolved from the component's class name, so the started intent must name its component
        // explicitly.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        launch(screen, next);
        System.out.println("The app reached " + screen.getSimpleName());
    }
}
