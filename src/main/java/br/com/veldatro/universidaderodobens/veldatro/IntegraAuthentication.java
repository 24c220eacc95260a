/*
 * Chooses the login call that matches the entry type set by IntegraAPIController.Start, then turns
 * the server's answer into "OK" or "INVALID". Auth stores the caller's parameters in IntegraUser
 * and dispatches. Each of the three login calls reads //status and, on success, stores the
 * returned //chave as IntegraUser.key and calls SaveUser before reporting.
 */
package br.com.veldatro.universidaderodobens.veldatro;

import br.com.veldatro.universidaderodobens.com.xml.XMLParse;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;

import java.util.Hashtable;

public class IntegraAuthentication
{
    public static void Auth(Hashtable<String,String> parameters, OnComplete complete)
    {
        // Stored before dispatch, whatever the entry type.
        IntegraUser.parameters = parameters;

        if(IntegraAPIController.ENTRADA_TIPO.equals("login"))
        {
            String senha = parameters.get("senha");
            String p = parameters.get("p");

            // The login-only endpoint is used when neither "senha" nor "p" is present; either one
            // alone selects the full Login.
            if(senha == null && p == null)
            {
                LoginSomente(parameters, complete);
            }
            else
            {
                Login(parameters, complete);
            }
        }
        else if(IntegraAPIController.ENTRADA_TIPO.equals("email"))
        {
            NomeEmail(parameters, complete);
        }
        else if(IntegraAPIController.ENTRADA_TIPO.equals("livre"))
        {
            // "livre" needs no server call and succeeds at once. Any entry type other than the
            // three checked here never calls complete.
            complete.onComplete("OK");
        }
    }

    public static void Login(Hashtable parameters, final OnComplete complete)
    {
        IntegraAPI.Login(parameters, new OnComplete() {
            @Override
            public void onComplete(String xml) {

                XMLParse converter = new XMLParse(xml);
                String status = converter.evaluateFromPath("//status");

                if (status.equals("OK") == true)
                {
                    // The key is assigned before SaveUser runs, so the save happens with the new
                    // key in place.
                    IntegraUser.key = converter.evaluateFromPath("//chave");
                    IntegraUser.SaveUser();

                    complete.onComplete("OK");
                    return;
                }
                else
                {
                    // Any status other than exactly "OK" becomes "INVALID", and the server's
                    // reason is not passed on.
                    complete.onComplete("INVALID");
                    return;
                }
            }
        });
    }

    public static void LoginSomente(Hashtable parameters, final OnComplete complete)
    {
        IntegraAPI.LoginSomente(parameters, new OnComplete() {
            @Override
            public void onComplete(String xml) {

                XMLParse converter = new XMLParse(xml);
                String status = converter.evaluateFromPath("//status");

                if (status.equals("OK") == true)
                {
                    IntegraUser.key = converter.evaluateFromPath("//chave");
                    IntegraUser.SaveUser();

                    complete.onComplete("OK");
                    return;
                }
                else
                {
                    complete.onComplete("INVALID");
                    return;
                }
            }
        });
    }

    public static void NomeEmail(Hashtable parameters, final OnComplete complete)
    {
        IntegraAPI.LoginNomeEmail(parameters, new OnComplete() {
            @Override
            public void onComplete(String xml) {

                XMLParse converter = new XMLParse(xml);
                String status = converter.evaluateFromPath("//status");

                if (status.equals("OK") == true)
                {
                    IntegraUser.key = converter.evaluateFromPath("//chave");
                    IntegraUser.SaveUser();

                    complete.onComplete("OK");
                    return;
                }
                else
                {
                    complete.onComplete("INVALID");
                    return;
                }
            }
        });
    }
}
