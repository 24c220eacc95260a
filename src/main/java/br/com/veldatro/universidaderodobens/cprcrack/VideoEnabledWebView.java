package br.com.veldatro.universidaderodobens.cprcrack;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view whose pages may show a fullscreen video through VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView
{
    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
