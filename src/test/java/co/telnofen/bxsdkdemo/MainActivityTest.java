/*
 * Drives MainActivity under Robolectric by calling its WebView callbacks directly and checking
 * which views show, what gets loaded and which activities start. Each test builds an activity
 * through open, which caches the controller, the activity, the system WebView, its shadow and the
 * installed WebViewClient; a test that calls open again must reread those fields. The LoadsWebView
 * shadow, installed through @Config, records every loadUrl, because the stock shadow keeps only
 * the last URL and scripts injected after a page finishes must be checked one by one.
 */
package co.telnofen.bxsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadsWebView.class)
public class MainActivityTest {

    private static final String USER = "http://m.extend.xsteach.com/user/index";
    /**
     * FAILED is an ordinary course page, used both as a load that errors and as a page that is not
     * a home page.
     */
    private static final String FAILED = "http://m.extend.xsteach.com/course/detail/1";

    /** The system WebView's shadow, keeping every page and script that it is asked to load. */
    @Implements(android.webkit.WebView.class)
    public static class LoadsWebView extends ShadowWebView {
        final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating so the superclass still tracks the URL that
            // getLastLoadedUrl reports.
            loads.add(url);
            super.loadUrl(url);
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private android.webkit.WebView view;
    private LoadsWebView web;
    private WebViewClient client;

    @Before
    public void open() {
        // Default run with no extras; a test that needs extras calls open again, which replaces
        // every cached field.
        open(new Intent());
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        view = Launch.systemView(activity);
        web = Shadow.extract(view);
        // The client MainActivity installed, reached through the system view's shadow; tests call
        // its callbacks instead of loading real pages.
        client = web.getWebViewClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private RelativeLayout.LayoutParams margins() {
        return (RelativeLayout.LayoutParams) activity.findViewById(R.id.webview).getLayoutParams();
    }

    private boolean press(int keyCode) {
        // Calls onKeyDown directly, skipping key dispatch, so the result is the activity's own
        // answer on whether the key was consumed.
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void startOpensTheHomePageOrTheGivenOne() throws Exception {
        // The launcher path must load Contants.url, while a url extra replaces it.
        assertEquals(Contants.url, shadowOf(Launch.systemView(Launch.launch())).getLastLoadedUrl());

        open(new Intent().putExtra("url", USER));
        assertEquals(USER, web.getLastLoadedUrl());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        ((MainActivity.WebAppInterface) web.getJavascriptInterface("android")).next("");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XieyiActivity.class.getName(), started.getComponent().getClassName());
        Activity xieyi = Robolectric.buildActivity(XieyiActivity.class, started).setup().get();
        assertEquals(xieyi.getString(R.string.xieyi_text), ((TextView) xieyi.findViewById(R.id.xieyi_text)).getText().toString());
    }

    @Test
    public void pageLoadShowsTheSpinnerThenTweaksThePage() {
        // An error first, so the next onPageStarted is shown to hide the error screen again.
        client.onReceivedError(view, -2, "", FAILED);
        // A page on another host pulls the WebView up by 43 dp; a page back on the site's own host
        // resets the top margin to 0.
        client.onPageStarted(view, "https://m.beibei.com/", null);
        assertEquals(-activity.dip2px(43), margins().topMargin);
        client.onPageStarted(view, USER, null);
        assertEquals(0, margins().topMargin);
        assertEquals(View.VISIBLE, visibility(R.id.spin_kit));
        assertEquals(View.GONE, visibility(R.id.net_error));

        client.onPageFinished(view, USER);
        assertEquals(View.GONE, visibility(R.id.spin_kit));
        assertEquals(View.GONE, visibility(R.id.net_error));
        // After finishing, hideNodeByJs7 is the last script loaded and the user-cells script ran
        // before it; hideNodeByJs3 does not run on the user page but does on the forgot-password
        // page, as the next call checks.
        assertEquals(activity.hideNodeByJs7(), web.getLastLoadedUrl());
        assertTrue(web.loads.contains(activity.hideThirdUserCellsByJs()));
        assertFalse(web.loads.contains(activity.hideNodeByJs3()));

        client.onPageFinished(view, "http://m.extend.xsteach.com/security/forgot/password");
        assertTrue(web.loads.contains(activity.hideNodeByJs3()));
    }

    @Test
    public void networkErrorShowsTheErrorScreenThatReloadsOnTap() {
        client.onPageStarted(view, FAILED, null);
        // The error arrives between start and finish, so finish shows the error screen and hides
        // the spinner.
        client.onReceivedError(view, -2, "", FAILED);
        client.onPageFinished(view, FAILED);
        assertEquals(View.GONE, visibility(R.id.spin_kit));
        assertEquals(View.VISIBLE, visibility(R.id.net_error));
        // Tapping the error screen reloads the URL that failed.
        activity.findViewById(R.id.net_error).performClick();
        assertEquals(FAILED, web.getLastLoadedUrl());

        client.onPageStarted(view, FAILED, null);
        // A received title equal to this cannot-open text also shows the error screen, with no
        // onReceivedError call.
        web.getWebChromeClient().onReceivedTitle(view, "网页无法打开");
        assertEquals(View.VISIBLE, visibility(R.id.net_error));
    }

    @Test
    public void webLinksLoadInPlaceOtherSchemesGoToAnApp() {
        // http links are loaded in the same view and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(view, FAILED));
        assertEquals(FAILED, web.getLastLoadedUrl());

        // Other schemes go out as an ACTION_VIEW intent; the WebView returns to Contants.url at
        // once but clears its history only after up to 500 ms.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("tel:10086", app.getDataString());
        assertEquals(Contants.url, web.getLastLoadedUrl());
        assertFalse(web.wasClearHistoryCalled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(web.wasClearHistoryCalled());

        // With checkActivities on, startActivity throws when no activity handles the intent, yet
        // the mqqwpa link must still report handled, so the activity has to catch that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mqqwpa://im/chat"));
    }

    @Test
    public void namedImagesAreBlockedOthersPassOn() {
        // Each named image must get a response from the client; any other image gets null, leaving
        // the WebView to fetch it normally.
        for (String image : new String[]{"/logo.png", "/register.png", "/copy.png", "/icon_f.png", "/icon_in_jia.png", "/gw.png"}) {
            assertNotNull(image, client.shouldInterceptRequest(view, request("http://m.extend.xsteach.com/img" + image)));
        }
        assertNull(client.shouldInterceptRequest(view, request("http://m.extend.xsteach.com/img/photo.png")));
    }

    private static WebResourceRequest request(String url) {
        // Builds a WebResourceRequest as a dynamic proxy: getUrl returns the parsed URL, boolean
        // methods return false and every other method null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? false : null);
    }

    @Test
    public void backClosesHomePagesAndGoesBackOnOthers() {
        // Each home path, with or without an invite query, must close the activity on back even
        // when the view could go back.
        for (String page : new String[]{"course/index", "course/page/index", "package-course/page/index", "user/index"}) {
            for (String invite : new String[]{"", "?inviteid=7"}) {
                open(new Intent());
                client.onPageStarted(view, "http://m.extend.xsteach.com/" + page + invite, null);
                web.setCanGoBack(true);
                press(KeyEvent.KEYCODE_BACK);
                assertTrue(page + invite, activity.isFinishing());
            }
        }
        open(new Intent());
        client.onPageStarted(view, Contants.url, null);
        // Keys other than back leave the activity open.
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(activity.isFinishing());

        open(new Intent());
        client.onPageStarted(view, FAILED, null);
        web.setCanGoBack(true);
        // On other pages back is consumed by one goBack in the WebView; once no history is left,
        // back finishes the activity.
        assertTrue(press(KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gotoqqClearsTheMarginsOnResume() {
        // With the gotoqq extra, resuming resets both margins to 0, even after an other-host page
        // moved the top margin and the bottom one was changed by hand.
        open(new Intent().putExtra("gotoqq", true));
        client.onPageStarted(view, "https://m.beibei.com/", null);
        margins().bottomMargin = 5;
        controller.pause().resume();
        assertEquals(0, margins().topMargin);
        assertEquals(0, margins().bottomMargin);
    }

    @Test
    public void x5LabelIsHiddenOnLayout() {
        TextView label = new TextView(activity);
        // A TextView with this label text, added after start, must be hidden once the main looper
        // runs the pending layout work.
        label.setText("QQ浏览器");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(label);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, label.getVisibility());
    }
}
