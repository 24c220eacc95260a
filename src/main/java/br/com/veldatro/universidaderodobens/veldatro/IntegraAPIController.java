/*
 * Connects the app to the server and chooses its first screen. Start chains two requests: the
 * configuration response supplies IntegraAPI.URL, and the entry response then fills the static
 * ENTRADA_* fields, the push server and the entry form fields before "OK" or "ERRO" is reported.
 * Other classes such as IntegraAuthentication read these statics, so Start must complete first.
 * EntradaHasChanged compares the saved entry XML with the latest one, and StartServices asks the
 * videos endpoint whether live video opens first, then launches the web view.
 */
package br.com.veldatro.universidaderodobens.veldatro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.veldatro.universidaderodobens.activities.WebViewActivity;
import br.com.veldatro.universidaderodobens.com.core.AppDelegate;
import br.com.veldatro.universidaderodobens.com.models.EntradaCampoModel;
import br.com.veldatro.universidaderodobens.com.xml.XMLParse;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IntegraAPIController
{
    /**
     * Entry type taken from //tipo, for example "login", "email" or "livre"; it stays empty until
     * a Start succeeds.
     */
    public static String ENTRADA_TIPO                       = "";
    /**
     * Stays null until autenticate runs for an entry type other than "livre".
     */
    public static EntradaCampoModel[] ENTRADA_PROPERTIES;
    public static Boolean ENTRADA_AOVIVO                    = false;
    /**
     * Raw entry response, kept for EntradaHasChanged to compare against the stored copy.
     */
    public static String ENTRADA_XML                        = "";

    /**
     * Held in a static field so the nested callbacks can reach it. A second Start before the first
     * answers replaces it, so both chains report to the newer caller.
     */
    private static OnComplete onCompleteStart;
    public static void Start(OnComplete complete)
    {
        onCompleteStart = complete;
        IntegraAPI.GetIntegra(IntegraConfiguration.INTEGRA_ID, new OnComplete() {
            @Override
            public void onComplete(String xml) {
                // Only this first response is checked for the "no-connection" marker, which ends
                // the chain with "ERRO" before any parsing.
                if(xml.equals("no-connection")){
                    onCompleteStart.onComplete("ERRO");
                    return;
                }
                XMLParse converter = new XMLParse(xml);
                System.out.print(converter);
                IntegraAPI.URL = converter.evaluateFromPath("//urlbase");

                IntegraAPI.GetEntrada(new OnComplete() {
                    @Override
                    public void onComplete(String xml) {
                        ENTRADA_XML = xml;
                        XMLParse converter = new XMLParse(xml);
                        // Any status other than exactly "OK" reports "ERRO" and keeps the earlier
                        // ENTRADA_* values, except ENTRADA_XML, which was already overwritten
                        // above.
                        String status = converter.evaluateFromPath("//status");
                        if (status.equals("OK") == true)
                        {
                            String tipo = converter.evaluateFromPath("//tipo");

                            // Prints only when an earlier Start set a different type; on the first
                            // run ENTRADA_TIPO is empty, so nothing is printed.
                            if (ENTRADA_TIPO.equals(tipo) == false && ENTRADA_TIPO.isEmpty() == false)
                            {
                                System.out.println("O tipo de Entrada mudou para " + tipo);
                            }
                            ENTRADA_TIPO = tipo;

                            String aovivoInicial = converter.evaluateFromPath("//aovivo/inicial");
                            // Only the exact text "1" turns live mode on; "0", an empty result or
                            // anything else turns it off.
                            if(aovivoInicial.equals("1")) ENTRADA_AOVIVO = true;
                            else ENTRADA_AOVIVO = false;

                            String interfaceapi = converter.evaluateFromPath("//interfaceapi");
                            // The push server address is taken only for the "veldatro" interface
                            // and otherwise keeps its previous value.
                            if (interfaceapi.equals("veldatro")) VeldatroPushNotification.SERVER = converter.evaluateFromPath("//gcm");

                            // Runs before "OK" is reported, so the caller already finds
                            // ENTRADA_PROPERTIES filled.
                            autenticate(converter);
                            onCompleteStart.onComplete("OK");

                            return;
                        }
                        else
                        {
                            onCompleteStart.onComplete("ERRO");
                            return;
                        }
                    }
                });
            }
        });
    }

    private static void autenticate(XMLParse converter)
    {
        // A "livre" entry has no form, so ENTRADA_PROPERTIES keeps its earlier value, which is
        // null on a first run.
        if(ENTRADA_TIPO.equals("livre") == true) return;

        // The * step matches only element children of campos, which is why the cast to Element
        // below holds. For example, three field elements give an array of length 3, filled in
        // document order.
        NodeList campos = (NodeList) converter.evaluateFromCompiledPath("//campos/*", XPathConstants.NODESET);
        ENTRADA_PROPERTIES = new EntradaCampoModel[campos.getLength()];

        EntradaCampoModel campo;
        Element campoElement;
        for (int i =0; i < campos.getLength(); i++)
        {
            campoElement = (Element) campos.item(i);
            campo = EntradaCampoModel.Create(campoElement.getChildNodes());
            ENTRADA_PROPERTIES[i] = campo;
        }
    }

    public static Boolean EntradaHasChanged()
    {
        SharedPreferences sp = AppDelegate.getAppContext().getSharedPreferences("user",0);
        String entrada_userXML = sp.getString("entradaXML","").replaceAll("[\\r\\n]+","").trim();
        String entrada_otherXML = ENTRADA_XML.replaceAll("[\\r\\n]+","").trim();

        // On the first check nothing is stored, so the current XML is saved, but the comparison
        // still uses the empty stored value. Stored "" against current "<entrada/>" returns true,
        // and the next call with the same XML returns false. A stored value that is not empty is
        // never replaced here.
        if(entrada_userXML.equals(""))
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("entradaXML",ENTRADA_XML);
            editor.apply();
        }

        return !entrada_otherXML.equals(entrada_userXML);
    }

    public static void GetEntradaView(OnComplete complete)
    {
        IntegraAPI.GetVideos(new OnComplete() {
            @Override
            public void onComplete(String xml) {
                XMLParse converter = new XMLParse(xml);
                String status = converter.evaluateFromPath("//status");

                // If the status is not "OK", complete is never called and the caller gets no
                // answer.
                if (status.equals("OK") == true)
                {
                    String aovivoAtivo = converter.evaluateFromPath("//aovivo/ativo");
                    String aovivoInicial = converter.evaluateFromPath("//aovivo/inicial");

                    // The result is "aovivo" only when both ativo and inicial differ from "0"; for
                    // example, ativo "1" with inicial "0" gives "other".
                    if(aovivoAtivo.equals("0")) complete.onComplete("other");
                    else if(aovivoInicial.equals("0")) complete.onComplete("other");
                    else complete.onComplete("aovivo");
                }
            }
        });
    }

    /**
     * Opens WebViewActivity at the site's base address with the chosen entry view once the videos
     * request answers.
     */
    public static void StartServices(final Activity activity)
    {
        // The activity opens only if GetEntradaView answers, which needs an "OK" status from the
        // videos request.
        GetEntradaView(new OnComplete() {
            @Override
            public void onComplete(String entrada) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("entrada", entrada);
                intent.putExtra("url", IntegraAPI.URL);
                activity.startActivity(intent);
            }
        });
    }

    public static void StopServices()
    {

    }
}
