/*
 * Wraps each server endpoint as a static call that fills a parameter table and passes it, with an
 * address and HTTP method, to HTTPRequest.Request, which returns the response through the caller's
 * OnComplete. GetIntegra alone uses the fixed AppITV address. Every other call prefixes URL, which
 * starts empty and is set by IntegraAPIController.Start from the first response, so those calls
 * need Start to have finished. Most calls send IntegraUser.key as "u", so they expect an earlier
 * login to have set it.
 */
package br.com.veldatro.universidaderodobens.veldatro;

import br.com.veldatro.universidaderodobens.com.net.HTTPRequest;
import br.com.veldatro.universidaderodobens.interfaces.OnComplete;

import java.util.Hashtable;

public class IntegraAPI
{
    /**
     * Base address that GetIntegra extends by appending the configuration id directly after it.
     */
    private static String AppITV                = "https://service.example/appitv/?";

    /**
     * Public and mutable: IntegraAPIController.Start assigns the //urlbase value here, and until
     * then every path below is joined to an empty string.
     */
    public static String URL                    = "";
    private static String API_ENTRADA           = "appitv/entrada/";
    private static String API_LOGIN             = "appitv/login/";
    private static String API_ESQUECI_SENHA     = "appitv/senha/";
    private static String API_LOGIN_SOMENTE     = "appitv/somentelogin/";
    private static String API_NOME_EMAIL        = "appitv/nomeemail/";
    private static String API_VIDEOS            = "appitv/videos/";
    private static String API_VIDEO_BUSCA       = "appitv/busca/";
    private static String API_ACESSO_VIDEO_IN   = "appitv/acessovideoin/";
    private static String API_SESSION_IN        = "appitv/acessoin/";
    private static String API_SESSION_OUT       = "appitv/acessoout/";
    private static String API_SOB_DEMANDA       = "appitv/video/";
    private static String API_AOVIVO            = "appitv/aovivo/";
    private static String API_TIMELINE          = "appitv/timeline/";
    private static String API_NOTIFICATION      = "appitv/notifications/";
    private static String API_MENSAGEM          = "appitv/mensagem/";

    private static OnComplete onComplete;

    public IntegraAPI(OnComplete complete)
    {
        onComplete = complete;
    }

    /**
     * Passes an empty method string and an empty table, leaving the request form to HTTPRequest;
     * GetEntrada does the same.
     */
    public static void GetIntegra(String _id, OnComplete complete)
    {
        HTTPRequest.Request(AppITV + _id, new Hashtable(), "", complete);
    }

    public static void GetEntrada(OnComplete complete)
    {
        HTTPRequest.Request(URL + API_ENTRADA, new Hashtable(), "", complete);
    }

    /**
     * The caller's table is sent unchanged, so it must already hold the entry form's fields;
     * IntegraAuthentication passes its table straight through.
     */
    public static void Login(Hashtable param, OnComplete complete)
    {
        HTTPRequest.Request(URL + API_LOGIN, param, "POST", complete);
    }

    public static void LoginSomente(Hashtable param, OnComplete complete)
    {
        HTTPRequest.Request(URL + API_LOGIN_SOMENTE, param, "POST", complete);
    }

    public static void LoginNomeEmail(Hashtable param, OnComplete complete)
    {
        HTTPRequest.Request(URL + API_NOME_EMAIL, param, "POST", complete);
    }

    /**
     * Sends only the login as "l" and, unlike most calls, carries no user key.
     */
    public static void EsqueciSenha(String login, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("l", login);
        HTTPRequest.Request(URL + API_ESQUECI_SENHA, param, "GET", complete);
    }

    public static void GetVideos(OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        HTTPRequest.Request(URL + API_VIDEOS, param, "GET", complete);
    }

    public static void GetVideo(String videoId, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("v", videoId);
        param.put("u", IntegraUser.key);
        HTTPRequest.Request(URL + API_SOB_DEMANDA, param, "GET", complete);
    }

    public static void GetAovivo(OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        HTTPRequest.Request(URL + API_AOVIVO, param, "GET", complete);
    }

    /**
     * The query is lowercased before sending, and a null search throws NullPointerException at
     * toLowerCase.
     */
    public static void BuscaVideos(String search, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        param.put("q", search.toLowerCase());
        HTTPRequest.Request(URL + API_VIDEO_BUSCA, param, "GET", complete);
    }

    public static void GetTimeline(String name, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        param.put("n", name);
        HTTPRequest.Request(URL + API_TIMELINE, param, "POST", complete);
    }

    /**
     * Besides the user key it sends fixed values: "n" as "25" and "i" as an empty string.
     */
    public static void GetNotifications(OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        param.put("n", "25");
        param.put("i", "");
        HTTPRequest.Request(URL + API_NOTIFICATION, param, "GET", complete);
    }

    public static void EnviarMensagem(String nome, String email, String msg, String videoId, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        param.put("n", nome);
        param.put("e", email);
        param.put("m", msg);
        param.put("v", videoId);
        HTTPRequest.Request(URL + API_MENSAGEM, param, "POST", complete);
    }

    /**
     * Sends the user key and the video id by POST. SessionIn and SessionOut use the same form, and
     * SessionOut also sends the caller's accesso value as "a".
     */
    public static void VideoIn(String videoId, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        param.put("v", videoId);
        HTTPRequest.Request(URL + API_ACESSO_VIDEO_IN, param, "POST", complete);
    }

    public static void SessionIn(OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        HTTPRequest.Request(URL + API_SESSION_IN, param, "POST", complete);
    }

    public static void SessionOut(String accesso, OnComplete complete)
    {
        Hashtable param = new Hashtable();
        param.put("u", IntegraUser.key);
        param.put("a", accesso);
        HTTPRequest.Request(URL + API_SESSION_OUT, param, "POST", complete);
    }
}
