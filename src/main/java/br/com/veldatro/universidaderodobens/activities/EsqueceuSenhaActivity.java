/*
 * Collects an e-mail address and submits it through IntegraAPI.EsqueciSenha, then reads the XML
 * reply to show either a success toast or an alert saying the address is not registered. BuildView
 * runs once from onCreate, after setContentView, because it looks up the field and both buttons by
 * id in the inflated layout.
 */
package br.com.veldatro.universidaderodobens.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.veldatro.universidaderodobens.R;
import br.com.veldatro.universidaderodobens.com.objects.AlertKit;
import br.com.veldatro.universidaderodobens.com.xml.XMLParse;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;

public class EsqueceuSenhaActivity extends AppCompatActivity {

    EditText emailField;
    Button buttonVoltar;
    Button buttonEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueceu_senha);

        BuildView();
    }

    /**
     * Wires the back button to the normal back behaviour and the send button to a validated
     * request; both listeners use the view references captured here.
     */
    void BuildView(){

        emailField = (EditText)findViewById(R.id.editText_email);
        buttonVoltar = (Button)findViewById(R.id.button_voltar);
        buttonEnviar = (Button)findViewById(R.id.button_enviar);

        buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field stops here with an alert and nothing is sent; input of only
                // spaces has a nonzero length and is sent as is.
                if(emailField.getText().length() == 0){
                    AlertKit.ShowAlertAt(EsqueceuSenhaActivity.this, "Erro", "Insira um e-mail", "OK", "",null, null);
                    return;
                }

                IntegraAPI.EsqueciSenha(emailField.getText().toString(), new OnComplete() {
                    @Override
                    public void onComplete(String response) {
                        System.out.print("arroz");
                        System.out.print(response);
                        // Success needs the text at XPath //status to equal OK exactly; any other
                        // value, even ok in lower case, shows the not-registered alert instead of
                        // the toast.
                        if((new XMLParse(response)).evaluateFromPath("//status").equals("OK")){
                            Toast.makeText(EsqueceuSenhaActivity.this, "E-mail enviado com sucesso", Toast.LENGTH_SHORT).show();
                        }else
                            AlertKit.ShowAlertAt(EsqueceuSenhaActivity.this, "Erro", "E-mail não cadastrado", "OK", "",null, null);
                    }
                });


            }
        });

    }

}
