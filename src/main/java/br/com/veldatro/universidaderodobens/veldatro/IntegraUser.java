package br.com.veldatro.universidaderodobens.veldatro;

import android.content.SharedPreferences;

import br.com.veldatro.universidaderodobens.com.core.AppDelegate;

import java.util.Hashtable;

/**
 * The user of the last authentication: its parameters ("l" login, "p" password) and the key the
 * server gave. The saved user lives in the "user" preferences, beside the entry XML.
 */
public class IntegraUser
{
    public static Hashtable<String, String> parameters = new Hashtable<>();
    public static String key = "";

    private static SharedPreferences Preferences()
    {
        return AppDelegate.getAppContext().getSharedPreferences("user", 0);
    }

    /**
     * Loads the saved user, if there is one, and says whether there was.
     */
    public static boolean GetUser()
    {
        SharedPreferences sp = Preferences();
        if (!sp.contains("l")) return false;

        parameters = new Hashtable<>();
        parameters.put("l", sp.getString("l", ""));
        parameters.put("p", sp.getString("p", ""));
        key = sp.getString("chave", "");
        return true;
    }

    public static void SaveUser()
    {
        Preferences().edit()
                .putString("l", parameters.get("l"))
                .putString("p", parameters.get("p"))
                .putString("chave", key)
                .apply();
    }

    public static void LogoutUser()
    {
        Preferences().edit().remove("l").remove("p").remove("chave").apply();
    }
}
