/*
 * Shared harness for the Robolectric tests of MainActivity. start optionally saves a user JSON,
 * then builds and resumes the activity and lets one second of main-looper time pass so the first
 * load settles. It then clears the broadcasts so later checks see only what a test itself caused.
 * The helpers build site urls from the current BASE_HOST_URL and read the last url the WebView was
 * asked to load.
 */
package com.meldavio.topgames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.meldavio.topgames.support.SupportedClass;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts MainActivity as the app does, past its first load, and reads what its WebView was asked. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A logged-in user; its user_id 42 is what appears in the profile urls the drawer tests
     * expect.
     */
    static final String USER = "{\"isLoggedIn\":true,\"user_id\":\"42\",\"title\":\"Ann Player\",\"username\":\"ann\"}";

    MainActivity main;

    void start(String userData) {
        start(userData, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    void start(String userData, Intent intent) {
        // With null no user is saved before the activity reads it.
        if (userData != null) {
            SupportedClass.saveStringValue(SupportedClass.USER_DATA, userData);
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Broadcasts from the first load are dropped here so a test's own clicks are the only ones
        // left to inspect.
        app().clearBroadcastIntents();
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static String url(String endPoint) {
        return SupportedClass.BASE_HOST_URL + endPoint;
    }

    WebView webView() {
        return main.findViewById(R.id.web_view);
    }

    String loaded() {
        // Pending main-looper work is drained first, so a load posted by the last action has
        // reached the WebView before the url is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView()).getLastLoadedUrl();
    }
}
