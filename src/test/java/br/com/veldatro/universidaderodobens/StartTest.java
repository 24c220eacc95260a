/*
 * These tests check the app's start-up against the loopback test server. Each test calls start()
 * and checks one of two outcomes: the screen the returned Intent leads to and the entry settings
 * copied into static fields, or a null result with the connection alert. They cover a fresh
 * install, a saved user, an unreachable server and a non-OK entry status.
 */
package br.com.veldatro.universidaderodobens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import br.com.veldatro.universidaderodobens.activities.LoginActivity;
import br.com.veldatro.universidaderodobens.activities.WebViewActivity;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPIController;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;
import br.com.veldatro.universidaderodobens.veldatro.VeldatroPushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends IntegraTestCase {

    @Test
    public void withoutSavedUserStartGoesToLoginWithEntrySettings() throws Exception {
        Intent next = start();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The server's bootstrap answer gives url() as urlbase, which must become the API base.
        assertEquals(server.url(), IntegraAPI.URL);
        assertEquals("login", IntegraAPIController.ENTRADA_TIPO);
        // The entry answer's gcm element is url() + "push/", so the push class must take it
        // unchanged.
        assertEquals(server.url() + "push/", VeldatroPushNotification.SERVER);
        // The entry answer lists two campo elements, named l and p, in that order, so the first
        // field is "l" and there are two.
        assertEquals("l", IntegraAPIController.ENTRADA_PROPERTIES[0].properties.get("nome"));
        assertEquals(2, IntegraAPIController.ENTRADA_PROPERTIES.length);
    }

    @Test
    public void savedUserStartsTheSiteLoggedInAndRegistersThePushToken() throws Exception {
        // Key and field values are saved, then the key is blanked in memory, yet the registration
        // awaited at the end still expects user.chave.
        IntegraUser.parameters.put("l", "joão silva");
        IntegraUser.parameters.put("p", "a&b");
        IntegraUser.key = user.chave;
        IntegraUser.SaveUser();
        IntegraUser.key = "";

        Intent next = start();

        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The saved fields reach the site URL form-encoded, and field p is sent as s: "joão silva"
        // becomes jo%C3%A3o+silva (ã as its two UTF-8 bytes, space as +) and "a&b" becomes a%26b.
        assertEquals(server.url() + "?vAuth=1&l=jo%C3%A3o+silva&s=a%26b", next.getStringExtra("url"));
        // The registration is polled for, not asserted at once; the server's /push/ handler stores
        // token to user key.
        waitFor(() -> server.pushRegistrations.containsValue(user.chave));
    }

    @Test
    public void noConnectionShowsAnAlertWhoseOkTriesAgain() throws Exception {
        // No server answers here, so start() gives null and shows the alert.
        pointAppAt("http://127.0.0.1:9/appitv/?");
        assertNull(start());
        assertEquals("Não foi possível conectar", alertMessage());

        // The working address is restored before OK is pressed, so the retry reaches the server
        // and moves on to login.
        pointAppAt(server.bootstrap());
        clickAlertOk();
        assertEquals(LoginActivity.class.getName(), splashNextScreen().getComponent().getClassName());
    }

    @Test
    public void statusOtherThanOkShowsTheAlert() throws Exception {
        // Any entry status other than OK, here ERRO, gives the same alert as a failed connection.
        server.entrada.put("status", "ERRO");
        assertNull(start());
        assertEquals("Não foi possível conectar", alertMessage());
    }
}
