package br.com.veldatro.universidaderodobens;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs SplashActivity under Robolectric against the Integra stand-in and starts the
 * screen that the app reaches and prints it (not part of the test run: mvn -q test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends IntegraTestCase {

    @Test
    public void run() throws Exception {
        Intent next = start();
        if (next != null) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        System.out.println("\nSplashActivity -> " + (next != null ? next.getComponent().getShortClassName() : "alert: " + alertMessage()));
    }
}
