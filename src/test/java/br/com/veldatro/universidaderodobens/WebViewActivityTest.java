/*
 * These tests open WebViewActivity through Robolectric with an intent carrying a url and an
 * isPopUpView flag. The WebView's client, chrome client and download listener are then called by
 * hand through Robolectric shadows, and the tests check what the activity does in response. They
 * cover settings, orientation and zoom per page, sending login and logout URLs back to
 * LoginActivity, opening pop-up windows, downloads, full-screen video and the back button.
 */
package br.com.veldatro.universidaderodobens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import br.com.veldatro.universidaderodobens.activities.LoginActivity;
import br.com.veldatro.universidaderodobens.activities.WebViewActivity;
import br.com.veldatro.universidaderodobens.veldatro.IntegraAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends IntegraTestCase {

    /**
     * Both fields are replaced by each open() call, so a test that opens more than once always
     * checks the latest activity.
     */
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void siteAddress() {
        // IntegraAPI.URL is static, so it is set to this test's server before every test and site
        // URLs built from server.url() share its prefix.
        IntegraAPI.URL = server.url();
    }

    private WebViewActivity open(String url, boolean popUp) {
        Intent intent = new Intent().putExtra("url", url).putExtra("isPopUpView", popUp);
        // setup() takes the activity through create, start and resume, so the WebView already
        // holds its settings and clients.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
        return activity;
    }

    @Test
    public void loadsItsUrlPortraitAndCoursePagesWithZoomAndFreeRotation() {
        open(server.url() + "cursos.asp", false);
        assertEquals(server.url() + "cursos.asp", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // An ordinary non-pop-up page stays portrait, has no zoom and hides the toolbar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(webView.getSettings().supportZoom());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        // SCORM and slide pages and the Google Docs viewer get free rotation and zoom; the page is
        // the assertion message, so a failure names it.
        for (String page : new String[] {server.url() + "iScorm.asp?c=1", server.url() + "pSlide.asp", "https://docs.google.com/viewer?url=a.pdf"}) {
            open(page, false);
            assertEquals(page, ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
            assertTrue(page, webView.getSettings().supportZoom());
        }

        String login = server.url() + "?vAuth=1&l=joao&s=segredo";
        // The login URL carries the password in s, and neither page event may write it to the log.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, login, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, login);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("segredo")));
    }

    @Test
    public void loginAndLogoutPagesGoBackToLogin() {
        // The three URLs are a login page, the same page with a #login fragment and a logout page.
        // Each one finishes the activity, so a fresh one is opened each time.
        for (String page : new String[] {"default.asp?vAuth=1", "default.asp?vAuth=1#login", "default.asp?sair=1"}) {
            open(server.url() + "cursos.asp", false);
            // True means the activity takes over the URL instead of letting the WebView load it.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + page));
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        open(server.url() + "cursos.asp", false);
        // Reaching any other site page neither starts LoginActivity nor finishes the activity.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + "aula.asp", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newWindowOpensAPopUpWhoseUpArrowGoesBack() {
        open(server.url() + "cursos.asp", false);
        // onCreateWindow expects a Message whose obj is a WebViewTransport; the chrome client puts
        // the new window's WebView into it, and the test reads that WebView back.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
        // The first URL the new window tries to load is what starts the pop-up activity.
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, server.url() + "material.asp");

        Intent popUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url() + "material.asp", popUp.getStringExtra("url"));
        // The pop-up shows a toolbar, and its home (up) item finishes it.
        WebViewActivity popUpActivity = Robolectric.buildActivity(WebViewActivity.class, popUp).setup().get();
        assertEquals(View.VISIBLE, popUpActivity.findViewById(R.id.toolbar).getVisibility());
        assertTrue(popUpActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(popUpActivity.isFinishing());
    }

    @Test
    public void downloadIsHandedToDownloadManager() {
        open(server.url() + "cursos.asp", false);
        // The arguments are the URL, user agent, content disposition, MIME type and a length of
        // 10. The file name apostila.pdf in the disposition decides the destination checked below.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url() + "apostila.pdf", "agent", "attachment; filename=apostila.pdf", "application/pdf", 10);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(server.url() + "apostila.pdf", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("Download/apostila.pdf"));
        assertEquals("Baixando arquivo...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenVideoShowsInVideoLayoutUntilBack() {
        open(server.url() + "cursos.asp", false);
        ViewGroup videoLayout = activity.findViewById(R.id.videoLayout);
        View video = new View(activity);
        // A one-element array lets the anonymous callback record that it was called.
        boolean[] hidden = new boolean[1];

        shadowOf(webView).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(video, videoLayout.getChildAt(0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        // Full-screen video uses immersive sticky mode as well as free rotation.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        // While video is shown, back only closes the video: it calls the callback, restores the
        // page layout and portrait, and leaves the activity open.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWalksTheHistoryThenClosesThePopUpOrHidesTheApp() {
        open(server.url() + "cursos.asp", false);
        // With history, back calls goBack exactly once.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // With no history, a main page moves the task to the back instead of finishing.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        open(server.url() + "material.asp", true);
        // A pop-up with no history finishes on back.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
