/*
 * Performs each request on a new thread. Send builds the encoded parameter string, attaches it to
 * the URL or writes it as a form body, and reads the whole body as UTF-8. Request then posts that
 * text to the main looper for the callback. Any exception inside Send, including a missing
 * parameter table, becomes the "no-connection" text, so callers get a string rather than an
 * exception.
 */
package br.com.veldatro.universidaderodobens.com.net;

import android.os.Handler;
import android.os.Looper;

import br.com.veldatro.universidaderodobens.interfaces.OnComplete;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends a request off the main thread and hands the response body back on the main thread. The
 * parameters go in the query for GET ("" means GET) and as a form body for POST. A request that
 * fails answers "no-connection".
 */
public class HTTPRequest
{
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
     * response.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void Request(final String url, final Hashtable params, final String method, final OnComplete complete)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = Send(url, params, method);
                // With no callback the request still goes out; only the delivery is skipped.
                if (complete == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        complete.onComplete(response);
                    }
                });
            }
        }).start();
    }

    private static String Send(String url, Hashtable params, String method)
    {
        try
        {
            StringBuilder query = new StringBuilder();
            for (Object entry : params.entrySet())
            {
                Map.Entry param = (Map.Entry) entry;
                // Pairs are joined with '&' in the table's iteration order, and keys and values
                // are percent-encoded, so {"q": "a b"} becomes "q=a+b".
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getKey().toString(), "UTF-8")).append('=')
                     .append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
            }

            boolean post = method.equals("POST");
            // Any method other than exactly "POST" is sent as GET with the query appended. A URL
            // that already has '?' gets '&' instead, so "x?a=1" with query "b=2" becomes
            // "x?a=1&b=2".
            if (!post && query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (post)
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }

            // HttpURLConnection throws here for an error status, so such answers also end up as
            // "no-connection".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) body.write(buffer, 0, read);
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        }
        catch (Exception e)
        {
            return "no-connection";
        }
    }
}
