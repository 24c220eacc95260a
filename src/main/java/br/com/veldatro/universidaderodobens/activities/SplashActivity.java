/*
 * Startup screen that waits briefly, starts IntegraAPIController and then chooses the next screen.
 * When the controller answers OK and IntegraUser.GetUser returns true, it registers the Firebase
 * token for push and opens WebViewActivity with the stored credentials in the URL; without a
 * stored user it opens LoginActivity. Any other answer shows an alert whose button calls
 * StartService again, so the connection attempt can be repeated as often as the user taps it.
 */
package br.com.veldatro.universidaderodobens.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import br.com.veldatro.universidaderodobens.R;
import br.com.veldatro.universidaderodobens.com.objects.AlertKit;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPIController;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;
import br.com.veldatro.universidaderodobens.veldatro.VeldatroPushNotification;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        StartService();
    }

    /**
     * Posts the startup work 400 ms later on a Handler bound to the calling thread's looper. Both
     * callers, onCreate and the alert's retry listener, run on the main thread, so each retry
     * waits the same 400 ms before contacting the controller again.
     */
    void StartService(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                IntegraAPIController.Start(new OnComplete() {
                    @Override
                    public void onComplete(String response) {

                        // Only the exact string OK counts as a successful start; every other
                        // response falls through to the retry alert.
                        if (response.equals("OK")) {

                            // A stored user skips the login screen and goes straight to the web
                            // view, registering for push the same way LoginActivity does after a
                            // login.
                            if (IntegraUser.GetUser()) {

                                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        VeldatroPushNotification.Register(instanceIdResult.getToken(), IntegraUser.key, null);
                                    }
                                });

                                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);

                                String gLogin = "";
                                String gSenha = "";

                                // Same encoding as in LoginActivity: the stored l and p values
                                // become the l and s query parameters after ?vAuth=1.
                                try {
                                    gLogin = URLEncoder.encode(IntegraUser.parameters.get("l"), "UTF-8");
                                    gSenha = URLEncoder.encode(IntegraUser.parameters.get("p"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                intent.putExtra("url", IntegraAPI.URL+"?vAuth=1&l="+gLogin+"&s="+gSenha);
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            }

                        } else {

                            // The first listener calls StartService again, restarting the 400 ms
                            // delay; the second listener is null.
                            AlertKit.ShowAlertAt(
                                    SplashActivity.this,
                                    "Erro",
                                    "Não foi possível conectar",
                                    "OK",
                                    "",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            StartService();
                                        }
                                    },
                                    null
                            );

                        }

                    }
                });

            }
        }, 400);

    }

}
