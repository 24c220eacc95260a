/*
 * Checks how pushes reach the web view screen, with PushNotificationService driven by hand. While
 * the screen runs it is registered as a PushNotificationController observer: it registers new
 * tokens with the user's key and shows pushes as alerts. Each test starts from an empty observer
 * list.
 */
package br.com.veldatro.universidaderodobens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import br.com.veldatro.universidaderodobens.activities.WebViewActivity;
import br.com.veldatro.universidaderodobens.com.core.pushnotification.PushNotificationController;
import br.com.veldatro.universidaderodobens.com.core.pushnotification.PushNotificationService;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends IntegraTestCase {

    /** Web views of earlier tests that were never stopped would still get the pushes. */
    @Before
    public void noWebViewShows() throws Exception {
        // The list is private and static, so reflection is the way to empty it.
        Field observers = PushNotificationController.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(null)).clear();
    }

    /**
     * Builds a message whose data holds the given JSON text under "notification", where the
     * alert's title and text come from.
     */
    private static RemoteMessage push(String notification) {
        return new RemoteMessage(Collections.singletonMap("notification", notification));
    }

    @Test
    public void whileTheWebViewShowsNewTokensAreRegisteredAndPushesShowAsAlerts() throws Exception {
        // start runs the launcher first, so the app holds the entry settings before the screen
        // opens.
        start();
        IntegraUser.key = user.chave;
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", server.url())).setup();
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);

        service.onNewToken("novo-token");
        // The token registration runs on its own thread, so the test waits until the server stores
        // the key under the new token.
        waitFor(() -> user.chave.equals(server.pushRegistrations.get("novo-token")));

        // "title" becomes the alert title and "alert" becomes its message.
        service.onMessageReceived(push("{\"title\":\"Aviso\",\"alert\":\"Nova aula disponível\"}"));
        assertEquals("Nova aula disponível", alertMessage());
        assertEquals("Aviso", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void brokenPushesAndPushesAfterTheWebViewStopsShowNothing() throws Exception {
        ActivityController<WebViewActivity> webView = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", server.url())).setup();
        PushNotificationService service = Robolectric.setupService(PushNotificationService.class);

        // A truncated JSON text must show no alert and must not throw.
        service.onMessageReceived(push("{\"title\":"));
        assertNull(alertMessage());

        // Stopping the screen unregisters it, so a later valid push shows nothing.
        webView.stop();
        service.onMessageReceived(push("{\"title\":\"Aviso\",\"alert\":\"Nova aula\"}"));
        assertNull(alertMessage());
    }
}
