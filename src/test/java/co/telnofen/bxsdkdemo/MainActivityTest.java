package co.telnofen.bxsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ShadowWebView web(Activity activity) {
        com.tencent.smtt.sdk.WebView webView = activity.findViewById(R.id.webview);
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startOpensTheHomePageOrTheGivenOne() throws Exception {
        assertEquals(Contants.url, web(Launch.launch()).getLastLoadedUrl());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertEquals("http://m.extend.xsteach.com/user/index",
                web(open(intent.putExtra("url", "http://m.extend.xsteach.com/user/index"))).getLastLoadedUrl());
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        MainActivity activity = open(new Intent());
        ((MainActivity.WebAppInterface) web(activity).getJavascriptInterface("android")).next("");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(XieyiActivity.class.getName(), started.getComponent().getClassName());
        Activity xieyi = Robolectric.buildActivity(XieyiActivity.class, started).setup().get();
        assertEquals(xieyi.getString(R.string.xieyi_text), ((TextView) xieyi.findViewById(R.id.xieyi_text)).getText().toString());
    }
}
