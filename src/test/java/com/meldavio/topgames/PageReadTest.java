/*
 * Checks what MainActivity does with a finished page's HTML. readPage fires onPageFinished and
 * checks that the app injects a javascript: url calling HtmlViewer.showHTML. It then calls that
 * bridge itself with HTML whose script sets mob to a user JSON. A loopback HttpServer takes the
 * site's place for each test and records every request, so the picture fetch and the token POST
 * can be seen.
 */
package com.meldavio.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldavio.topgames.support.SupportedClass;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reading a finished page's HTML, with the site's host on this machine's loopback. */
public class PageReadTest extends AppTest {

    /**
     * What the page script reports when no one is logged in.
     */
    static final String LOGGED_OUT = "{\"isLoggedIn\":false}";

    HttpServer server;
    String savedHost;
    /** "METHOD path body" of each request the server got. */
    final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                // The body is url-decoded so a form such as mtoken_id=...&username=ann can be
                // matched as plain text.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + URLDecoder.decode(new String(body.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            }
            // Status 200 with length -1 answers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // BASE_HOST_URL is a static field shared by all tests, so it is saved here and put back in
        // stopServer.
        savedHost = SupportedClass.BASE_HOST_URL;
        SupportedClass.BASE_HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        // The token POST then runs within the page read, so a test can tell that none was sent.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        SupportedClass.BASE_HOST_URL = savedHost;
        server.stop(0);
    }

    /** The first request starting with prefix that arrives within the timeout, or null. */
    String awaitRequest(String prefix, int seconds) throws InterruptedException {
        // Each poll waits up to the given seconds for the next request. Requests that do not match
        // are consumed and skipped, and null comes back once a wait times out, so a steady stream
        // of other requests can stretch the call past that time.
        for (String request; (request = requests.poll(seconds, TimeUnit.SECONDS)) != null; ) {
            if (request.startsWith(prefix)) {
                return request;
            }
        }
        return null;
    }

    static String user(String token) {
        // pic points at the local server, so fetching the avatar shows up as GET /pic.png;
        // android_token is the token the site has on record for the user.
        return "{\"isLoggedIn\":true,\"user_id\":\"42\",\"title\":\"Ann Player\",\"username\":\"ann\","
                + "\"pic\":\"" + url("/pic.png") + "\",\"android_token\":\"" + token + "\"}";
    }

    /** The page at url finishes; its script then hands its HTML to the app as the site's pages do. */
    void readPage(String url, String title, String userJson) throws Exception {
        WebView web = webView();
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The app answers a finished page by loading javascript that hands the page's HTML back
        // through HtmlViewer.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));
        Object viewer = shadowOf(web).getJavascriptInterface("HtmlViewer");
        Method showHtml = viewer.getClass().getMethod("showHTML", String.class);
        // The interface object's class may not be public, so the method is made accessible before
        // invoke.
        showHtml.setAccessible(true);
        showHtml.invoke(viewer, "<html><head><title>" + title + "</title><script>var mob = " + userJson
                + ";</script></head><body></body></html>");
        loaded();
    }

    @Test
    public void loggingInUnlocksTheDrawerShowsTheUserAndLoadsHome() throws Exception {
        start(LOGGED_OUT);
        readPage(url("/auth/login"), "Login", LOGGED_OUT);
        // This second page reports a logged-in user, which is what triggers the login handling
        // checked below.
        readPage(url("/games/7"), "Zelda", user("old-token"));

        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals("Ann Player", main.mTextViewUserName.getText().toString());
        assertEquals("ann", main.mTextViewUserEmail.getText().toString());
        assertEquals(View.VISIBLE, main.tabNotifications.getVisibility());
        assertEquals(View.GONE, main.tabLogin.getVisibility());
        // After login the WebView is sent to /home and its history cleared.
        assertEquals(url("/home"), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(shadowOf(webView()).wasClearHistoryCalled());
        assertTrue(SupportedClass.isLoggnedIn());
        assertEquals("Zelda", main.txt_main_header.getText().toString());
        // A tag of 1 marks the header icon as the back arrow, set because /games/7 is not a main
        // tab's page.
        assertEquals("the back arrow, away from the main tab's page", 1, main.mTopHeaderIcon.getTag());
        assertNotNull("Glide asks the site for the user's picture", awaitRequest("GET /pic.png", 10));
    }

    @Test
    public void loggingOutLocksTheDrawerAndResetsItsCheck() throws Exception {
        // The saved user's token is the current push token, the same case as
        // aTokenThatAlreadyMatchesSendsNothing.
        start(user(FirebaseInstanceId.getInstance().getToken()));
        // Row 3 is checked first so the logout can be seen clearing it.
        main.mDrawerList.performItemClick(null, 3, 3);
        readPage(url("/home"), " ", LOGGED_OUT);

        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, main.tabLogin.getVisibility());
        assertEquals(View.GONE, main.searchView.getVisibility());
        assertFalse(main.mDrawerList.isItemChecked(3));
        // -1 is the value currentCheckItem takes when no drawer row is checked.
        assertEquals(-1, main.currentCheckItem);
        assertTrue(shadowOf(webView()).wasClearHistoryCalled());
        assertEquals("a blank title gives the app's name", "Top Games", main.txt_main_header.getText().toString());

        // The script holds the mob marker but no user JSON, yet the page's title is still taken.
        readPage(url("/news"), "News", "mob");
        assertEquals("a script with the marker and no user JSON is passed over", "News", main.txt_main_header.getText().toString());
    }

    @Test
    public void aChangedPushTokenIsPostedWithTheUserName() throws Exception {
        // The site has old-token on record, which differs from the current token. Reading the page
        // therefore posts the new token with the username to /auth/update_token, run inside
        // readPage because of the executor override.
        start(user("old-token"));
        readPage(url("/home"), "Home", user("old-token"));
        String token = FirebaseInstanceId.getInstance().getToken();
        String post = awaitRequest("POST", 10);
        assertTrue(post, post.startsWith("POST /auth/update_token "));
        assertTrue(post, post.contains("mtoken_id=" + token) && post.contains("username=ann"));
    }

    @Test
    public void aTokenThatAlreadyMatchesSendsNothing() throws Exception {
        // Even upper-cased, the current token counts as a match, so no POST arrives and
        // awaitRequest gives null after one second.
        String token = FirebaseInstanceId.getInstance().getToken().toUpperCase();
        start(user(token));
        readPage(url("/home"), "Home", user(token));
        assertNull(awaitRequest("POST", 1));
    }
}
