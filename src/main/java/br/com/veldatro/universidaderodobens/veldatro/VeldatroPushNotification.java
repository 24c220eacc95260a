package br.com.veldatro.universidaderodobens.veldatro;

import br.com.veldatro.universidaderodobens.com.net.HTTPRequest;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;

import java.util.Hashtable;

public class VeldatroPushNotification
{
    /**
     * The push server, set from "//gcm" of the entry settings by IntegraAPIController.Start.
     */
    public static String SERVER = "";

    /**
     * Sends the device token with the user's key to the push server.
     */
    public static void Register(String token, String key, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("token", token);
        param.put("u", key);
        HTTPRequest.Request(SERVER, param, "POST", complete);
    }
}
