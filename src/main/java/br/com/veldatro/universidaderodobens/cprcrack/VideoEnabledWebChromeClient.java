/*
 * Swaps a page's fullscreen view in and out of the layout. onShowCustomView hides nonVideoView and
 * fills videoLayout with the page's view; onHideCustomView undoes this and tells the web view the
 * view is gone. onBackPressed lets the activity route Back to that exit first. customView and
 * customViewCallback are set on show and cleared on hide, and customView being non-null is what
 * marks fullscreen as on.
 */
package br.com.veldatro.universidaderodobens.cprcrack;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's custom view (a fullscreen video) in videoLayout in place of nonVideoView, and
 * tells the callback when fullscreen starts and ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient
{
    public interface ToggledFullscreenCallback
    {
        void toggledFullscreen(boolean fullscreen);
    }

    private View nonVideoView;
    private ViewGroup videoLayout;

    private View customView;
    private CustomViewCallback customViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView)
    {
        this.nonVideoView = nonVideoView;
        this.videoLayout = videoLayout;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        customView = view;
        customViewCallback = callback;

        // INVISIBLE rather than GONE keeps the normal content laid out, so nothing reflows when it
        // comes back.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView()
    {
        // A hide with no view shown, or a second hide, returns here without touching the layout or
        // the callback.
        if (customView == null) return;

        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(customView);
        nonVideoView.setVisibility(View.VISIBLE);
        // Tells the web view the custom view is gone, so the page leaves its fullscreen state.
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();

        // Clearing both fields makes onBackPressed return false until the next show.
        customView = null;
        customViewCallback = null;

        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }

    /**
     * Leaves fullscreen if a video shows, and says whether it did.
     */
    public boolean onBackPressed()
    {
        if (customView == null) return false;
        onHideCustomView();
        return true;
    }
}
