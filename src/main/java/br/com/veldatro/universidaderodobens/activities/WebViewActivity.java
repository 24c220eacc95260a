/*
 * Shows the app's web content in a WebView that supports fullscreen video, set up from the url and
 * isPopUpView extras of the starting intent. Pages that open new windows are redirected into new
 * pop-up instances of this same activity, downloads go to the system DownloadManager, and
 * fullscreen video switches orientation and system UI. Navigation to the site's login or logout
 * pages sends the user back to LoginActivity. A push observer is registered from onStart to
 * onStop, showing incoming notifications as alerts and sending new registration ids together with
 * IntegraUser.key.
 */
package br.com.veldatro.universidaderodobens.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.veldatro.universidaderodobens.R;
import br.com.veldatro.universidaderodobens.com.core.pushnotification.PushNotificationController;
import br.com.veldatro.universidaderodobens.com.objects.AlertKit;
import br.com.veldatro.universidaderodobens.cprcrack.VideoEnabledWebChromeClient;
import br.com.veldatro.universidaderodobens.cprcrack.VideoEnabledWebView;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;
import br.com.veldatro.universidaderodobens.veldatro.IntegraUser;
import br.com.veldatro.universidaderodobens.veldatro.VeldatroPushNotification;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by onBackPressed, which depends on onCreate having already run.
     */
    private VideoEnabledWebView webView;
    private LinearLayout progressBar;
    /**
     * True only for instances started from the onCreateWindow redirect below; it shows the toolbar
     * with an up arrow and lets back finish this activity instead of backgrounding the task.
     */
    private Boolean isPopUpView = false;
    private VideoEnabledWebChromeClient webChromeClient;

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and removing in onStop limits push alerts to the time this activity is
        // visible; the same field instance goes to both calls.
        PushNotificationController.registerPushObserver(pushNotificationCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushNotificationController.unregisterPushObserver(pushNotificationCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every intent built in this code supplies url; isPopUpView is false when absent, as for
        // the intents from LoginActivity and SplashActivity.
        String url = getIntent().getStringExtra("url");
        isPopUpView = getIntent().getBooleanExtra("isPopUpView", false);

        setContentView(R.layout.activity_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Only pop-ups get an action bar with an up arrow, handled in onOptionsItemSelected; the
        // main view hides the toolbar entirely.
        if (isPopUpView) {
            setSupportActionBar(toolbar);

            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        webView = (VideoEnabledWebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // Enabling multiple windows together with JavaScriptCanOpenWindowsAutomatically is what
        // makes onCreateWindow below fire for window.open calls and links that target a new
        // window.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);

        // The cache is cleared each time the activity is created, so every instance fetches its
        // pages again even though app cache is on.
        webView.clearCache(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Mixed content mode exists from API 21; compatibility mode lets an HTTPS page load some
        // HTTP subresources the way a browser would.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

        // The anonymous subclass adds new-window handling and console logging on top of the
        // video-capable client.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView) {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

                super.onCreateWindow(view, dialog, userGesture, resultMsg);

                // The new window is a temporary WebView used only to capture the first URL it is
                // asked to load; shouldOverrideUrlLoading then opens that URL in a new pop-up
                // WebViewActivity and destroys the temporary view.
                final WebView newView = new WebView(WebViewActivity.this.getApplicationContext());
                newView.getSettings().setSupportMultipleWindows(true);
                newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        intent.putExtra("isPopUpView", true);

                        startActivity(intent);
                        newView.destroy();
                        return true;
                    }
                });

                // Handing newView to the transport in resultMsg.obj and sending the message
                // completes the window creation; returning true tells the WebView that a window
                // was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat with its source and line, and returning true
                // marks each message as handled.
                Log.d("WebView", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen lets the orientation follow the user and hides the system
                // bars; leaving it locks portrait and clears every UI flag, even on document pages
                // that were opened with a free orientation.
                if (fullscreen) {
                    WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    setFullScreenMode();
                } else {
                    WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setNormalScreenMode();
                }
            }
        });

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new MyWebViewClient());

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // The WebView does not fetch the file itself: a DownloadManager request saves it
                // to the public Downloads folder, named by URLUtil from the URL, the
                // Content-Disposition header and the MIME type, with a notification when the
                // download completes.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setMimeType(mimeType);

                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Baixando arquivo...", Toast.LENGTH_LONG).show();
            }
        });

        webView.loadUrl(url);

        // The URL chooses orientation and zoom: pages under IntegraAPI.URL whose path is
        // iScorm.asp or pSlide.asp, and the docs.google.com viewer, may rotate and pinch-zoom
        // without on-screen controls, while everything else stays portrait with zoom off. The
        // checks use contains, so query strings do not stop a match.
        if (url.contains(IntegraAPI.URL+"iScorm.asp") || url.contains(IntegraAPI.URL+"pSlide.asp") || url.contains("docs.google.com/viewer")) {
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }
        else {
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
        }

        progressBar = (LinearLayout) findViewById(R.id.progressBar_layout);
        progressBar.setVisibility(View.GONE);
    }

    private void setFullScreenMode() {
        View decorView = getWindow().getDecorView();
        // Sticky immersive mode hides the status and navigation bars and lets content draw under
        // them; a swipe shows the bars for a moment before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
    }

    private void setNormalScreenMode() {
        View decorView = getWindow().getDecorView();
        // Zero clears every flag set by setFullScreenMode in one call.
        int uiOptions = 0;

        decorView.setSystemUiVisibility(uiOptions);
    }

    // Returns to the login screen when the site lands on its login or logout page
    private boolean verifyLogin(String url) {
        // Matching is exact equality against three URLs, default.asp with vAuth=1, the same with
        // #login, and default.asp with sair=1, so an extra parameter is not caught. CLEAR_TOP
        // removes the activities above an existing LoginActivity in the task before this one
        // finishes. The boolean result goes back to shouldOverrideUrlLoading.
        if (url.equals(IntegraAPI.URL+"default.asp?vAuth=1") || url.equals(IntegraAPI.URL+"default.asp?vAuth=1#login") || url.equals(IntegraAPI.URL+"default.asp?sair=1")) {
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            WebViewActivity.this.finish();
            return true;
        }
        return false;
    }

    /**
     * Created with the instance, so it already exists when onStart registers it. A new
     * registration id is sent with IntegraUser.key, the same call the login and splash screens
     * make with the instance token.
     */
    PushNotificationController.PushNotificationCallback pushNotificationCallback = new PushNotificationController.PushNotificationCallback() {
        @Override
        public void onRegistered(String regId) {
            VeldatroPushNotification.Register(regId, IntegraUser.key, null);
        }

        @Override
        public void onReceivedPush(RemoteMessage message) {
            try {
                // The push data needs a notification entry holding JSON with alert and title;
                // malformed JSON or a missing key throws JSONException, which is logged, and no
                // alert is shown.
                JSONObject jsonData = new JSONObject(message.getData().get("notification"));

                String alertMessage = jsonData.getString("alert");
                String alertTitle = jsonData.getString("title");

                AlertKit.ShowAlertAt(WebViewActivity.this, alertTitle, alertMessage, "OK", "", null, null);

            } catch (JSONException e) {
                Log.e("ERRO", "Error while Parsing JSON", e);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, shown only for pop-ups, behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets back first; when it does not handle it, the page history is
        // walked back. At the start of the history a pop-up finishes normally, while the main view
        // sends the task to the background, as LoginActivity does.
        if (!webChromeClient.onBackPressed()) {
            if (isPopUpView) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    moveTaskToBack(true);
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true only for the login and logout URLs, cancelling that load after
            // verifyLogin has started LoginActivity; every other URL keeps loading in this
            // WebView.
            return verifyLogin(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only the part before the first question mark is logged, so query values such as the
            // l and s credentials do not reach the log.
            print("[WebView] - Loading: " + url.split("\\?")[0]);

            // Checked again here because loads that skip shouldOverrideUrlLoading, such as the
            // initial loadUrl, still pass through onPageStarted; the return value is not used.
            verifyLogin(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            print("[WebView] - Complete Load: " + url.split("\\?")[0]);
        }
    }

    private void print(String message) {
        Log.v("WebView", message);
    }

}
