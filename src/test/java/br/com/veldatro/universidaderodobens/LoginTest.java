/*
 * Drives the login flow through the real screens. Each test runs the launcher against the test
 * server, opens LoginActivity, fills and taps its views, and follows the next screen or alert
 * through nextScreen. The checks cover keeping or forgetting the user across starts, refused and
 * incomplete input, and how authentication depends on the entry type the server sets. They also
 * cover the area toggle, Back, and the forgotten password screen.
 */
package br.com.veldatro.universidaderodobens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import br.com.veldatro.universidaderodobens.activities.EsqueceuSenhaActivity;
import br.com.veldatro.universidaderodobens.activities.LoginActivity;
import br.com.veldatro.universidaderodobens.activities.WebViewActivity;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAuthentication;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends IntegraTestCase {

    /**
     * Fails at once if the launcher opens anything but the login screen, as it does when a saved
     * user exists.
     */
    private LoginActivity openLogin() throws Exception {
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Fills the fields, taps Entrar and returns the screen opened, null where an alert shows. */
    private Intent login(LoginActivity activity, String login, String senha, boolean manterLogado) throws Exception {
        ((EditText) activity.findViewById(R.id.login_emailfield)).setText(login);
        ((EditText) activity.findViewById(R.id.login_senhafield)).setText(senha);
        ((Switch) activity.findViewById(R.id.login_switch)).setChecked(manterLogado);
        // The answer to the click comes only after the request thread finishes, so nextScreen runs
        // the main looper until a screen or alert appears.
        activity.findViewById(R.id.login_button_entrar).performClick();
        return nextScreen(activity);
    }

    @Test
    public void loginKeptOpensTheSiteAndTheNextStartSkipsLogin() throws Exception {
        // Logs in with the keep-logged-in switch on, so the user is saved.
        Intent site = login(openLogin(), "joao", "segredo", true);

        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        // The site is opened with the login and password in the query after vAuth=1.
        assertEquals(server.url() + "?vAuth=1&l=joao&s=segredo", site.getStringExtra("url"));
        assertEquals(user.chave, IntegraUser.key);
        // The key must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(user.chave)));
        // Logging in also registers the push token with the user's key, which finishes on its own
        // thread.
        waitFor(() -> server.pushRegistrations.containsValue(user.chave));

        // The saved user makes the next start go straight to the site, and a new login screen
        // shows the saved login and password.
        assertEquals(WebViewActivity.class.getName(), start().getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("joao", ((EditText) again.findViewById(R.id.login_emailfield)).getText().toString());
        assertEquals("segredo", ((EditText) again.findViewById(R.id.login_senhafield)).getText().toString());
    }

    @Test
    public void loginNotKeptIsForgottenAtTheNextStart() throws Exception {
        assertEquals(WebViewActivity.class.getName(), login(openLogin(), "joao", "segredo", false).getComponent().getClassName());
        // With the switch off the user is not saved, so the next start shows the login screen
        // again.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsSendNothing() throws Exception {
        LoginActivity activity = openLogin();
        // A wrong password opens no screen, only the alert.
        assertNull(login(activity, "joao", "errada", true));
        assertEquals("Autenticação inválida!", alertMessage());
        // Dismisses the alert so alertMessage reports the next one, not this one.
        clickAlertOk();

        int requests = server.requests.size();
        assertNull(login(activity, "joao", "", true));
        assertEquals("Preencha todos os campos!", alertMessage());
        // An empty field is rejected before any request, so the server's request count is
        // unchanged.
        assertEquals(requests, server.requests.size());
    }

    /** Runs IntegraAuthentication.Auth and returns what it answers. */
    private String auth(Hashtable<String, String> params) throws Exception {
        // A one-element array lets the lambda store the answer that the test then reads.
        String[] answer = new String[1];
        IntegraAuthentication.Auth(params, response -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void authenticationGoesByTheEntryType() throws Exception {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("l", "joao");

        // Each start reloads the entry settings, and Auth picks its call by their "tipo". The
        // default sends the login alone to /appitv/somentelogin/.
        start();
        assertEquals("OK", auth(params));
        assertEquals("/appitv/somentelogin/", lastRequest().path);

        // With "email", login and name go to /appitv/nomeemail/, and a name that is not the user's
        // is answered "INVALID".
        server.entrada.put("tipo", "email");
        start();
        params.put("l", user.email);
        params.put("p", "Maria");
        assertEquals("INVALID", auth(params));
        assertEquals("/appitv/nomeemail/", lastRequest().path);

        // With "livre", Auth answers "OK" without any request.
        server.entrada.put("tipo", "livre");
        start();
        int requests = server.requests.size();
        assertEquals("OK", auth(params));
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void areaButtonSwapsTheAreasWithTheirHints() throws Exception {
        LoginActivity activity = openLogin();
        Button area = activity.findViewById(R.id.login_button_change_area);
        TextInputLayout loginLayout = activity.findViewById(R.id.login_inputlogin_layout);
        TextInputLayout senhaLayout = activity.findViewById(R.id.senha_inputlogin_layout);

        // Each click swaps the button text and both hints. The first click gives the icon hints of
        // the other area; the second restores LOGIN and SENHA.
        area.performClick();
        assertEquals("Área do Colaborador", area.getText().toString());
        assertEquals(activity.getString(R.string.fa_user), loginLayout.getHint().toString());
        assertEquals(activity.getString(R.string.fa_key), senhaLayout.getHint().toString());

        area.performClick();
        assertEquals("Área do Parceiro", area.getText().toString());
        assertEquals("LOGIN", loginLayout.getHint().toString());
        assertEquals("SENHA", senhaLayout.getHint().toString());
    }

    @Test
    public void backSendsTheAppToTheBackground() throws Exception {
        LoginActivity activity = openLogin();
        // Back moves the task to the background instead of finishing the screen.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void forgottenPasswordSendsTheEmailOrSaysItIsUnknown() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_button_esqueceu).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EsqueceuSenhaActivity.class.getName(), next.getComponent().getClassName());
        EsqueceuSenhaActivity activity = Robolectric.buildActivity(EsqueceuSenhaActivity.class, next).setup().get();
        EditText email = activity.findViewById(R.id.editText_email);
        Button enviar = activity.findViewById(R.id.button_enviar);

        // An empty address is refused with an alert before any request.
        enviar.performClick();
        assertEquals("Insira um e-mail", alertMessage());
        clickAlertOk();

        email.setText(user.email);
        enviar.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("E-mail enviado com sucesso", ShadowToast.getTextOfLatestToast());
        // A known address gives a toast and is sent as "l".
        assertEquals(user.email, lastRequest().params.get("l"));

        // An unknown address gives an alert instead.
        email.setText("ninguem@example.com");
        enviar.performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("E-mail não cadastrado", alertMessage());
        clickAlertOk();

        // Voltar finishes the screen.
        activity.findViewById(R.id.button_voltar).performClick();
        assertTrue(activity.isFinishing());
    }
}
