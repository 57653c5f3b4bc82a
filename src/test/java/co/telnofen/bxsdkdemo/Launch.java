/*
 * Starts the app's entry activity under Robolectric the way the launcher would and prints what its
 * first screen shows, with helpers that MainActivityTest reuses. launch resolves the launcher
 * intent from the manifest, loads the named class and drives it through setup; systemView reaches
 * the platform WebView under the X5 wrapper so its Robolectric shadow can be read.
 */
package co.telnofen.bxsdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would from the launcher: `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** The launcher intent that Android sends, resolved from the manifest, and the activity it starts. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, so the test follows whichever
        // activity the manifest marks, and asSubclass fails at once if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create through resume and makes the window visible, so isShown reflects a
        // laid-out screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The system WebView that the X5 WebView of the activity runs on. */
    static android.webkit.WebView systemView(Activity activity) {
        // The cast holds only while the X5 view is backed by a system WebView; the tests depend on
        // that to reach its shadow.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview)).getView();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // Printed rather than asserted, so this test fails only if launching throws.
        System.out.println("loaded page: " + shadowOf(systemView(activity)).getLastLoadedUrl());
        System.out.println("web view shows: " + activity.findViewById(R.id.webview).isShown());
        System.out.println("spinner shows: " + activity.findViewById(R.id.spin_kit).isShown());
        System.out.println("error screen shows: " + activity.findViewById(R.id.net_error).isShown());
    }
}
