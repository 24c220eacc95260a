/*
 * Login screen that sends a login and password to IntegraAuthentication.Auth and, on success,
 * opens WebViewActivity on IntegraAPI.URL with the credentials URL-encoded into the query string.
 * When IntegraUser.GetUser returns true, the fields are prefilled from IntegraUser.parameters, and
 * the keep-logged-in switch decides whether IntegraUser.LogoutUser runs once the web view has been
 * started. A successful login also fetches the Firebase instance token and registers it for push
 * together with IntegraUser.key. Another button flips the input hints between two areas, and a
 * third opens EsqueceuSenhaActivity.
 */
package br.com.veldatro.universidaderodobens.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import br.com.veldatro.universidaderodobens.R;
import br.com.veldatro.universidaderodobens.com.fonts.FontManager;
import br.com.veldatro.universidaderodobens.com.objects.AlertKit;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAuthentication;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;
import br.com.veldatro.universidaderodobens.veldatro.VeldatroPushNotification;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

public class LoginActivity extends AppCompatActivity {

    private TextInputEditText loginField;
    private TextInputEditText senhaField;
    private Switch switchManterLogado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView mTextView = (TextView) findViewById(R.id.login_versiontext);
        mTextView.setText("Versão: 1.0.12");
        loginField = (TextInputEditText)findViewById(R.id.login_emailfield);
        senhaField = (TextInputEditText)findViewById(R.id.login_senhafield);

        Button entrarButton = (Button)findViewById(R.id.login_button_entrar);
        final Button areaButton = (Button)findViewById(R.id.login_button_change_area);

        switchManterLogado = (Switch)findViewById(R.id.login_switch);

        // The stored credentials are read under the same l and p keys that sendDataToLogin puts
        // into its request table.
        if(IntegraUser.GetUser()){
            loginField.setText(IntegraUser.parameters.get("l"));
            senhaField.setText(IntegraUser.parameters.get("p"));
        }

        final TextInputLayout loginLayout = (TextInputLayout)findViewById(R.id.login_inputlogin_layout);
        final TextInputLayout senhaLayout = (TextInputLayout)findViewById(R.id.senha_inputlogin_layout);

        // Both input layouts get their typeface from the bundled font file, and the hints set from
        // the fa_user and fa_key resources are shown in that typeface.
        loginLayout.setTypeface(FontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        senhaLayout.setTypeface(FontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf"));

        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the state. While it reads Área do Parceiro, a tap
                // switches it to Área do Colaborador with the resource hints; any other label goes
                // back to the plain LOGIN and SENHA hints. The comparison is exact, so the label
                // set in the layout decides which branch the first tap takes.
                if (areaButton.getText().equals("Área do Parceiro")){
                    areaButton.setText("Área do Colaborador");
                    loginLayout.setHint(getString(R.string.fa_user));
                    senhaLayout.setHint(getString(R.string.fa_key));
                }else{
                    areaButton.setText("Área do Parceiro");
                    loginLayout.setHint("LOGIN");
                    senhaLayout.setHint("SENHA");
                }
            }
        });

        entrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataToLogin(loginField.getText().toString(), senhaField.getText().toString());
            }
        });

        Button esqueceuButton = (Button) findViewById(R.id.login_button_esqueceu);
        esqueceuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, EsqueceuSenhaActivity.class));
            }
        });

    }

    /**
     * Checks both fields, then passes them to IntegraAuthentication.Auth in a Hashtable keyed l
     * for the login and p for the password; all navigation happens in the callback.
     */
    private void sendDataToLogin(String login, String senha){

        // Only empty strings are rejected, with no trimming, so a single space passes this check.
        if(login.equals("") || senha.equals("")){
            AlertKit.ShowAlertAt(LoginActivity.this,"Erro", "Preencha todos os campos!","OK", "",null, null);
            return;
        }

        Log.d("Login - senha", login);

        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("l",login);
        parameters.put("p",senha);

        IntegraAuthentication.Auth(parameters, new OnComplete() {
            @Override
            public void onComplete(String response) {

                // Auth reports success with the exact string OK; any other response is treated as
                // invalid credentials.
                if(response.equals("OK")){

                    // The token request runs asynchronously and nothing waits for it, so the web
                    // view is started whether or not a token ever arrives.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            VeldatroPushNotification.Register(instanceIdResult.getToken(), IntegraUser.key, null);
                        }
                    });

                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);

                    String gLogin = "";
                    String gSenha = "";

                    // The values are read back from IntegraUser.parameters, not from the local
                    // login and senha, and URL-encoded so that spaces or an ampersand cannot break
                    // the query. If encoding threw, the empty defaults would be sent.
                    try {
                        gLogin = URLEncoder.encode(IntegraUser.parameters.get("l"), "UTF-8");
                        gSenha = URLEncoder.encode(IntegraUser.parameters.get("p"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Example: a login of a b and a password of x&y become l=a+b&s=x%26y after
                    // ?vAuth=1; the password goes under s here, not p.
                    intent.putExtra("url", IntegraAPI.URL+"?vAuth=1&l="+gLogin+"&s="+gSenha);
                    startActivity(intent);

                    // This runs only after the URL has been built and startActivity called, so
                    // whatever LogoutUser changes does not affect the credentials already placed
                    // in the intent.
                    if(!switchManterLogado.isChecked()) IntegraUser.LogoutUser();
                }else{
                    AlertKit.ShowAlertAt(LoginActivity.this,"Erro", "Autenticação inválida!","OK", "",null, null);
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The task is sent to the background instead of this activity finishing, so back never
        // returns to an earlier screen from here.
        moveTaskToBack(true);
    }
}
