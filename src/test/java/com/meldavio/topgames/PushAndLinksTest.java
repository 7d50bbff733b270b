/*
 * Two ways out of the page. A push message delivered to MyFirebaseMessagingService becomes a
 * posted notification, and tapping it leads through SplashActivity to MainActivity loading the
 * message's url. Links inside pages are routed by the WebView's clients into the WebView, to
 * another app, to that app's store page, or to the browser.
 */
package com.meldavio.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

import com.meldavio.topgames.fcm.MyFirebaseMessagingService;
import com.meldavio.topgames.support.SupportedClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A push message to what the user gets, and links inside pages. */
public class PushAndLinksTest extends AppTest {

    /**
     * Starts the messaging service once with the delivery as its start intent, then returns the
     * first notification the NotificationManager holds.
     */
    static Notification deliver(Intent delivery) {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery.setClass(context, MyFirebaseMessagingService.class))
                .create().startCommand(0, 1);
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensItsUrl() {
        Context context = RuntimeEnvironment.getApplication();
        String notified = "https://news.example/match/9";
        // A blank title counts as none, so the notification shows the app's name.
        Notification notification = deliver(new Intent()
                .putExtra("title", " ").putExtra("body", "Kick-off at nine").putExtra("url", notified));
        assertEquals("Top Games", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kick-off at nine", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification_icon, notification.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary), notification.color);
        Uri sound = notification.sound;
        // The sound is an android.resource uri ending in a resource id, which the next assertion
        // resolves back to raw/notification_sound.
        assertEquals("android.resource://com.meldavio.topgames/2131492864", sound.toString());
        assertEquals("com.meldavio.topgames:raw/notification_sound",
                context.getResources().getResourceName(Integer.parseInt(sound.getLastPathSegment())));

        // The tap opens SplashActivity, which forwards its extras. start then runs MainActivity
        // with that forwarded intent, and the notified url becomes its first load.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        start(null, shadowOf(splash).getNextStartedActivity());
        assertEquals(notified, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aMessageWithNoTitleOrNoNotificationPartShowsTheAppsName() {
        // With no title extra at all, the app's name is shown as well.
        Notification untitled = deliver(new Intent().putExtra("body", "Kick-off at nine"));
        assertEquals("Top Games", untitled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kick-off at nine", untitled.extras.getString(Notification.EXTRA_TEXT));

        // With neither title nor body the message has no notification part. A notification is
        // still posted, and its intent carries the url under NOTIFICATION_URL.
        Notification dataOnly = deliver(new Intent().putExtra("url", "https://news.example/match/9"));
        assertEquals("Top Games", dataOnly.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://news.example/match/9",
                shadowOf(dataOnly.contentIntent).getSavedIntent().getStringExtra(SupportedClass.NOTIFICATION_URL));
    }

    Intent openLink(String link) {
        WebView web = webView();
        // The client's return value is not checked. The effect is read from the next started
        // activity, which is null when none was started.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheCareemAppItsStorePageOrLoadInTheWebView() {
        start(null);
        // With no app for this scheme installed, the link opens the store page of the package
        // named in the expected url.
        Intent store = openLink("careem://ride?to=stadium");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.careem.acma", store.getDataString());

        PackageInfo careem = new PackageInfo();
        careem.packageName = "com.careem.acma";
        // Once that package is installed, the same link is handed to it unchanged.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(careem);
        assertEquals("careem://ride?to=stadium", openLink("careem://ride?to=stadium").getDataString());

        View loading = main.findViewById(R.id.loading_layout);
        // The loading layout is hidden first so the next check can see the link bring it back.
        loading.setVisibility(View.GONE);
        String page = url("/games/7");
        // A link on the site's own host stays in the WebView and shows the loading layout.
        assertNull("no other app is opened", openLink(page));
        assertEquals(page, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // A link to another host goes to an outside activity and leaves the WebView on the
        // previous page.
        Intent outside = openLink("https://elsewhere.example/page");
        assertEquals("a page of another site opens in the browser", "https://elsewhere.example/page", outside.getDataString());
        assertEquals(page, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aLinkAskingForANewWindowOpensAnExternalBrowser() {
        start(null);
        WebView web = webView();
        // onCreateWindow takes the link from the hit-test result. An anchor's url is opened with
        // ACTION_VIEW and no window is created, hence false.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "https://partner.example/tickets"));
        assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, null));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://partner.example/tickets", browser.getDataString());

        // With no link under the hit, nothing is started.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse("a script's window with no link opens nothing", shadowOf(web).getWebChromeClient().onCreateWindow(web, false, false, null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
