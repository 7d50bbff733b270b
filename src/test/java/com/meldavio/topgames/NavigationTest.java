/*
 * Drives MainActivity's controls and checks their effect on two channels. sentLinks collects the
 * broadcast intents carrying PASSED_LINK, and loaded reads the WebView's last url. Each test
 * starts logged in with USER or logged out with null, then uses tabs, sub-tabs, search, the
 * avatar, drawer rows and the back controls. Offline, no load or broadcast may happen and back
 * must not finish the activity.
 */
package com.meldavio.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.meldavio.topgames.support.SupportedClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What each control of MainActivity has the WebView load, what happens offline, and the debug toast. */
public class NavigationTest extends AppTest {

    /** The links sent to the WebView since the last call. */
    List<String> sentLinks() {
        // Each broadcast since the last clear holds one link. Clearing afterwards keeps calls
        // independent, so a second call returns only newer links.
        List<String> links = new ArrayList<>();
        for (Intent intent : app().getBroadcastIntents()) {
            links.add(intent.getStringExtra(SupportedClass.PASSED_LINK));
        }
        app().clearBroadcastIntents();
        return links;
    }

    /** Robolectric draws no frames, so the drawer's slide is driven here as a drawn frame would. */
    boolean drawerOpen() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.mDrawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return main.mDrawerLayout.isDrawerOpen(main.mDrawerList);
    }

    @Test
    public void bottomBarTabsLoadTheirLinksHighlightThemselvesAndFillTheStrip() {
        start(USER);
        View[] tabs = {main.tabHome, main.tabEvents, main.tabDirectory, main.tabNews, main.tabNotifications};
        // A tab may broadcast more than one link. For Events it sends /events and then
        // /events/upcoming, and the WebView ends on the last one.
        String[][] links = {{"/home"}, {"/events", "/events/upcoming"},
                {"/directory", "/directory/games"}, {"/news", "/news/latest"}, {"/notifications"}};
        // The sub-tab titles expected in the top strip; an empty row means the strip must be GONE.
        String[][] strips = {{}, {"Upcoming", "Past"}, {"Games", "Players", "Teams"}, {"Latest", "Popular"}, {}};
        int selected = ContextCompat.getColor(main, R.color.color_bottom_bar_selected);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            assertEquals(Arrays.asList(links[i]), sentLinks());
            // links[i].length - 1 picks the final link: for Directory, with index 1 of two
            // entries, that is /directory/games.
            assertEquals(url(links[i][links[i].length - 1]), loaded());
            // Exactly one tab, the clicked one, may carry the selected colour; every other tab
            // must not.
            for (int j = 0; j < tabs.length; j++) {
                assertEquals("tab " + j + " after tab " + i, i == j,
                        ((ColorDrawable) tabs[j].getBackground()).getColor() == selected);
            }
            assertEquals(strips[i].length > 0 ? View.VISIBLE : View.GONE, main.mTopScrolledLayout.getVisibility());
            List<String> titles = new ArrayList<>();
            for (int t = 0; t < main.mTopScrolledLayout.getTabCount(); t++) {
                titles.add(((TextView) main.mTopScrolledLayout.getTabAt(t).getCustomView()).getText().toString());
            }
            // Titles are compared only when a strip is expected, since a hidden strip may still
            // hold another tab's entries.
            if (strips[i].length > 0) {
                assertEquals(Arrays.asList(strips[i]), titles);
            }
        }
    }

    @Test
    public void choosingASubTabLoadsItsUrl() {
        start(USER);
        main.tabDirectory.performClick();
        // Index 2 is Directory's third sub-tab, Teams, after Games and Players.
        main.mTopScrolledLayout.getTabAt(2).select();
        assertEquals(url("/directory/teams"), loaded());
    }

    @Test
    public void submittingASearchLoadsTheSearchEndPointWithTheQuery() {
        start(USER);
        // The true argument submits the query, which must arrive as q= on /search.
        main.searchView.setQuery("zelda", true);
        assertEquals(url("/search?q=zelda"), loaded());
    }

    @Test
    public void loggedInTheAvatarTogglesTheDrawerWhoseItemsLoadTheUsersPages() {
        start(USER);
        main.mAvatarIcon.performClick();
        assertTrue(drawerOpen());
        main.mAvatarIcon.performClick();
        assertFalse(drawerOpen());

        // Drawer rows 1 to 8 map to these endpoints in order, so position p uses endPoints[p - 1];
        // row 0 is never clicked. USER's user_id 42 fills the profile paths.
        String[] endPoints = {"/profile/42/timeline", "/profile/42/about", "/profile/42/friends",
                "/profile/42/photos", "/profile/42/videos", "/profile/42/settings", "/profile/42/privacy",
                "/auth/logout"};
        for (int position = 1; position <= endPoints.length; position++) {
            main.mDrawerList.performItemClick(null, position, position);
            assertEquals(url(endPoints[position - 1]), loaded());
            // The clicked row must stay checked after its page loads.
            assertTrue(main.mDrawerList.isItemChecked(position));
        }

        main.mAvatarIcon.performClick();
        assertTrue(drawerOpen());
        // Drains the links sent so far, so the check below sees only what the next click sends.
        sentLinks();
        // Row 8 is clicked again with the drawer open: the drawer must close and no link may be
        // broadcast.
        main.mDrawerList.performItemClick(null, 8, 8);
        assertFalse(drawerOpen());
        assertTrue(sentLinks().isEmpty());
    }

    @Test
    public void loggedOutTheDrawerIsLockedAndTheAvatarOpensTheLoginPage() {
        start(null);
        // The first load is the base host followed by a backslash. It is read without idling
        // because start has already idled.
        assertEquals(url("\\"), shadowOf(webView()).getLastLoadedUrl());
        // Logged out, the drawer is locked closed, so the avatar cannot open it; instead it loads
        // the login page and marks the login tab selected.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        main.mAvatarIcon.performClick();
        assertFalse(drawerOpen());
        assertEquals(url("/auth/login"), loaded());
        assertEquals(ContextCompat.getColor(main, R.color.color_bottom_bar_selected),
                ((ColorDrawable) main.tabLogin.getBackground()).getColor());
    }

    @Test
    public void backKeyAndBackArrowGoBackThenFinishWithoutHistory() {
        start(null);
        // The WebView reports history, so back must call goBack rather than finish.
        shadowOf(webView()).setCanGoBack(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loaded();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        // The header icon only goes back after checkBackIcon has been given a page url away from
        // the main tabs. Before that, a click leaves the goBack count at 1.
        main.mTopHeaderIcon.performClick();
        loaded();
        assertEquals("the logo sends nothing", 1, shadowOf(webView()).getGoBackInvocations());
        main.checkBackIcon(url("/games/7"));
        main.mTopHeaderIcon.performClick();
        loaded();
        assertEquals(2, shadowOf(webView()).getGoBackInvocations());

        // With no history left, the same back key finishes the activity.
        shadowOf(webView()).setCanGoBack(false);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loaded();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineNothingIsSentAndANoInternetToastShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before start, so even the first load meets the offline
        // state and shows the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(USER);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        main.tabEvents.performClick();
        main.searchView.setQuery("zelda", true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Offline, none of the tab, search or back actions loads anything, broadcasts anything or
        // finishes the activity, and there was no first load either.
        assertNull(loaded());
        assertTrue(app().getBroadcastIntents().isEmpty());
        assertFalse(main.isFinishing());
    }

    @Test
    public void showToastShowsItsMessageInDebugMode() {
        start(null);
        // This passes only when the build runs in debug mode.
        main.showToast("debug message");
        assertEquals("debug message", ShadowToast.getTextOfLatestToast());
    }
}
