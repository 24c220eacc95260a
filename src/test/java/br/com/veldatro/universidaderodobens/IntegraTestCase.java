package br.com.veldatro.universidaderodobens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import br.com.veldatro.universidaderodobens.activities.SplashActivity;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPIController;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;

import integra.IntegraServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the Integra stand-in for each test, with one user, and points the app's bootstrap
 * address at it.
 */
public abstract class IntegraTestCase {
    protected IntegraServer server;
    protected IntegraServer.User user;
    protected Activity splash;

    @Before
    public void startServer() throws Exception {
        server = new IntegraServer();
        user = new IntegraServer.User("joao", "segredo", "Joao", "joao@example.com");
        server.users.add(user);
        pointAppAt(server.bootstrap());
        IntegraAPIController.ENTRADA_TIPO = "";
        IntegraUser.parameters = new Hashtable<>();
        IntegraUser.key = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void pointAppAt(String bootstrap) throws Exception {
        Field appITV = IntegraAPI.class.getDeclaredField("AppITV");
        appITV.setAccessible(true);
        appITV.set(null, bootstrap);
    }

    protected IntegraServer.Request lastRequest() {
        return server.requests.get(server.requests.size() - 1);
    }

    /** Runs the main looper until the condition holds, while the requests run on their threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the launcher and returns the screen it opens next, null where it shows an alert. */
    protected Intent start() throws InterruptedException {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return splashNextScreen();
    }

    protected Intent splashNextScreen() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return nextScreen(splash);
    }

    /** Waits until the activity opens a screen, returned, or shows an alert, null. */
    protected static Intent nextScreen(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || alertMessage() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the alert shown last, or null when none shows. */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickAlertOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
