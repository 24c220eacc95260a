/*
 * Checks the server calls made through IntegraAPI and the controllers against the test server.
 * Each test points the API at the server and logs the user in by key alone, then issues calls and
 * waits for their answers through the collect callback. Answers come back on the main looper, so
 * the tests run it with waitFor and shadow idling before asserting.
 */
package br.com.veldatro.universidaderodobens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.com.veldatro.universidaderodobens.activities.WebViewActivity;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPIController;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAoVivoController;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntegraCallsTest extends IntegraTestCase {

    /**
     * Collects each answer in arrival order; tests clear it between cases.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final OnComplete collect = new OnComplete() {
        @Override
        public void onComplete(String response) {
            answers.add(response);
        }
    };

    /**
     * Sets the API address and the user key directly, so these calls skip the login screen.
     */
    @Before
    public void loggedIn() {
        IntegraAPI.URL = server.url();
        IntegraUser.key = user.chave;
    }

    @Test
    public void entradaHasChangedComparesTheStoredEntryWithTheCurrentOne() throws Exception {
        // The first start stores the entry settings, so the first check sees a change and the
        // second, with nothing new, sees none. Editing "tipo" on the server and starting again
        // makes the stored entry differ.
        start();
        assertTrue(IntegraAPIController.EntradaHasChanged());
        assertFalse(IntegraAPIController.EntradaHasChanged());

        server.entrada.put("tipo", "email");
        start();
        assertTrue(IntegraAPIController.EntradaHasChanged());
    }

    @Test
    public void entradaViewIsAovivoOnlyWhenLiveIsActiveAndInitial() throws Exception {
        // Each row is ativo, inicial, expected view. Only "1","1" yields "aovivo", so either flag
        // at "0" gives "other".
        String[][] cases = {{"1", "1", "aovivo"}, {"0", "1", "other"}, {"1", "0", "other"}};
        for (String[] c : cases) {
            server.entrada.put("ativo", c[0]);
            server.entrada.put("inicial", c[1]);
            // Cleared per row, so answers.get(0) is that row's answer.
            answers.clear();
            IntegraAPIController.GetEntradaView(collect);
            waitFor(() -> !answers.isEmpty());
            assertEquals(c[2], answers.get(0));
        }
    }

    @Test
    public void startServicesOpensTheSiteWithTheEntryView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // StartServices opens the web view screen with the "entrada" view, and building that
        // screen from the same intent shows it loads the server address.
        IntegraAPIController.StartServices(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("other", intent.getStringExtra("entrada"));
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(server.url(), shadowOf((android.webkit.WebView) webView.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aoVivoPollsForEachObserverOnceUntilUnregisteredOrStopped() throws Exception {
        IntegraAoVivoController.registerObserver(collect);
        // Registering the same observer twice must still give one answer per poll.
        IntegraAoVivoController.registerObserver(collect);
        IntegraAoVivoController.AoVivoAtivo();
        waitFor(() -> !answers.isEmpty());
        // The pause and the extra idle give a second delivery time to arrive before the count is
        // checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        // Polls go to /appitv/aovivo/ with the key in "u".
        assertEquals("/appitv/aovivo/", lastRequest().path);
        assertEquals(user.chave, lastRequest().params.get("u"));

        IntegraAoVivoController.unregisterObserver(collect);
        int requests = server.requests.size();
        IntegraAoVivoController.AoVivoAtivo();
        // After unregistering, a poll still reaches the server, as the growing request count
        // shows, but no answer is delivered.
        waitFor(() -> server.requests.size() > requests);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());

        IntegraAoVivoController.registerObserver(collect);
        // Start keeps polling until at least three answers arrive; after Stop, no further answer
        // may arrive within 200 ms.
        IntegraAoVivoController.Start();
        waitFor(() -> answers.size() >= 3);
        IntegraAoVivoController.Stop();
        int delivered = answers.size();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(delivered, answers.size());
    }

    @Test
    public void getCallsSendTheirQueryWithTheKeyAndHandBackTheAnswer() throws Exception {
        IntegraAPI.BuscaVideos("Segurança", collect);
        waitFor(() -> !answers.isEmpty());

        assertEquals("GET", lastRequest().method);
        assertEquals("/appitv/busca/", lastRequest().path);
        // The search term arrives in lowercase with its accents kept ("Segurança" becomes
        // "segurança"), and the key travels along as "u".
        assertEquals("segurança", lastRequest().params.get("q"));
        assertEquals(user.chave, lastRequest().params.get("u"));
        // The server answers with a document naming the path asked for, and the call hands it back
        // unchanged.
        assertEquals("<resposta><status>OK</status><pedido>/appitv/busca/</pedido></resposta>", answers.get(0));
    }

    @Test
    public void postCallsSendTheirFormWithTheKeyAndHandBackTheAnswer() throws Exception {
        // The message holds '&' and accented letters, which must come through the form body
        // intact; "42" is sent as "v".
        IntegraAPI.EnviarMensagem("Joao", user.email, "Olá & até", "42", collect);
        waitFor(() -> !answers.isEmpty());

        assertEquals("POST", lastRequest().method);
        assertEquals("/appitv/mensagem/", lastRequest().path);
        assertEquals("Olá & até", lastRequest().params.get("m"));
        assertEquals("42", lastRequest().params.get("v"));
        assertEquals(user.chave, lastRequest().params.get("u"));
        assertEquals("<resposta><status>OK</status><pedido>/appitv/mensagem/</pedido></resposta>", answers.get(0));
    }
}
