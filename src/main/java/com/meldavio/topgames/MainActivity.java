/*
 * Hosts one WebViewFragment and steers it only through "RefreshView" broadcasts. Each broadcast
 * carries a link, a notified link, a back-press marker or a clear-back-stack flag. Bottom-bar
 * taps, top scrolled tabs, drawer items, search submissions and notification intents each resolve
 * an entry in SupportedClass's JSON config to an endpoint, store it in mainTabUrl, reset the
 * header icon and then broadcast. Every broadcast first passes isNetworkAvailable, which shows a
 * toast when offline. SupportedClass's login state decides whether the drawer is locked, which
 * bottom tabs show and whether "{{ID}}" in a URL is filled in. onCreate builds the drawer items
 * before initData and binds every view before checkLogin starts loading.
 */
package com.meldavio.topgames;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meldavio.topgames.adapter.DrawerItemCustomAdapter;
import com.meldavio.topgames.fragment.WebViewFragment;
import com.meldavio.topgames.model.NavDrawerDataModel;
import com.meldavio.topgames.support.SupportedClass;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on the view id handles the header icon, the avatar and all six bottom-bar
 * tabs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // /List items array
    protected String[] listArray;
    // /images array
    protected TypedArray navMenuIcons;

    SearchView searchView;
    LinearLayout tabHome, tabEvents, tabDirectory, tabNews, tabNotifications, tabLogin;
    TabLayout mTopScrolledLayout;
    CircleImageView mDrawerProfileImage;
    TextView mTextViewUserName, mTextViewUserEmail, txt_main_header;
    //For list view
    NavDrawerDataModel[] drawerItem;
    Toolbar toolbar;
    View header;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    ActionBarDrawerToggle mDrawerToggle;
    DisplayMetrics displaymetrics;
    CircleImageView mAvatarIcon;
    ImageView mTopHeaderIcon;
    //Data
    int startupTask = -1;
    /**
     * The "tabs" array of the bottom-bar section shown last; the top tab listener indexes it by
     * tab position, and it stays null until a section's tabs are loaded.
     */
    JSONArray mAllSubTabs;
    /**
     * Endpoint path without the host; getMainTabUrl prefixes SupportedClass.BASE_HOST_URL, and
     * checkBackIcon compares against that full value.
     */
    String mainTabUrl = "";
    String updatedTitle = "";
    /**
     * Drawer list position selected last, or -1 for none; positions count the drawer header as 0,
     * so items sit at 1 to 8.
     */
    int currentCheckItem = -1;


    /**
     * For a mainTabUrl of "events" this returns BASE_HOST_URL followed directly by "events", with
     * no separator added here.
     */
    public String getMainTabUrl() {
        return SupportedClass.BASE_HOST_URL + mainTabUrl;
    }

    public void setMainTabUrl(String mainTabUrl) {
        this.mainTabUrl = mainTabUrl;
    }


    /**
     * Builds the custom view for one top tab; it is inflated with no parent and placed by
     * TabLayout when set as the tab's custom view.
     */
    public View makeTabTop(String val) {

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View v = inflater.inflate(R.layout.row_custom_top_tab, null);
        TextView txt = (TextView) v.findViewById(R.id.text);
        txt.setText(val);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listArray = getResources().getStringArray(R.array.main_menu_titles);
        navMenuIcons = getResources().obtainTypedArray(R.array.main_menu_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        txt_main_header = (TextView) findViewById(R.id.txt_main_header);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mAvatarIcon = (CircleImageView) findViewById(R.id.ic_profile_user);
        mTopHeaderIcon = (ImageView) findViewById(R.id.ic_launcher);


        searchView = (SearchView) findViewById(R.id.searchView);

        searchView.setQueryHint("Search");
        // Without this the SearchView keeps its default maximum width instead of stretching across
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //inner text Color of edit text
        LinearLayout searchViewContainer = (LinearLayout) searchView.getChildAt(0);
        LinearLayout searchBar = (LinearLayout) searchViewContainer.getChildAt(2);
        LinearLayout searchTextContainer = (LinearLayout) searchBar.getChildAt(1);

        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchTextContainer.getChildAt(0);

        autoComplete.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_white));


        //hint Text Color of edit text
        autoComplete.setHintTextColor(ContextCompat.getColor(MainActivity.this, R.color.color_light_grey1));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search endpoint comes from the bundled asset JSON with the query encoded and
                // appended. If parsing fails, endPoint stays empty and the empty link is still
                // broadcast.
                String strJson = SupportedClass.loadJSONFromAsset(MainActivity.this);
                String endPoint = "";
                try {
                    JSONObject jsonObject = new JSONObject(strJson);
                    endPoint = jsonObject.getString(SupportedClass.SEARCH_END_POINT) + Uri.encode(query);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isNetworkAvailable()) {
                    sendBroadcast(new Intent("RefreshView")
                            .putExtra(SupportedClass.PASSED_LINK, endPoint));
                }
                // Returning false leaves SearchView's own submit handling in place after the
                // broadcast.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });

        displaymetrics = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // DeviceWidth is static and cached only once, so later rotations keep the first measured
        // width.
        if (SupportedClass.DeviceWidth < 1) {
            SupportedClass.DeviceWidth = displaymetrics.widthPixels;
        }
        // Keeps the drawer narrower than the screen; with a 720 px screen and an 800 px drawer the
        // width becomes 660.
        if (SupportedClass.DeviceWidth <= mDrawerList.getLayoutParams().width) {
            mDrawerList.getLayoutParams().width = SupportedClass.DeviceWidth - 60;
        }

        // Eight rows for a ListView that also gets a header in initData, so drawerItem[0] is
        // clicked as position 1 and drawerItem[7] as position 8, matching selectItem's cases.
        drawerItem = new NavDrawerDataModel[8];
        startupTask = 0;
        drawerItem[0] = new NavDrawerDataModel(navMenuIcons.getResourceId(0, -1), listArray[0]);
        drawerItem[1] = new NavDrawerDataModel(navMenuIcons.getResourceId(1, -1), listArray[1]);
        drawerItem[2] = new NavDrawerDataModel(navMenuIcons.getResourceId(2, -1), listArray[2]);
        drawerItem[3] = new NavDrawerDataModel(navMenuIcons.getResourceId(3, -1), listArray[3]);
        drawerItem[4] = new NavDrawerDataModel(navMenuIcons.getResourceId(4, -1), listArray[4]);
        drawerItem[5] = new NavDrawerDataModel(navMenuIcons.getResourceId(5, -1), listArray[5]);
        drawerItem[6] = new NavDrawerDataModel(navMenuIcons.getResourceId(6, -1), listArray[6]);

        drawerItem[7] = new NavDrawerDataModel(navMenuIcons.getResourceId(7, -1), listArray[7]);
        // All icon ids have been read into the models above; the TypedArray must not be read after
        // this.
        navMenuIcons.recycle();


        // Needs drawerItem filled, since it hands the array to the drawer adapter.
        initData();


        mTopScrolledLayout = (TabLayout) findViewById(R.id.top_tab_layout);

        tabHome = (LinearLayout) findViewById(R.id.tabHome);
        tabEvents = (LinearLayout) findViewById(R.id.tabEvents);
        tabDirectory = (LinearLayout) findViewById(R.id.tabDirectory);
        tabNews = (LinearLayout) findViewById(R.id.tabNews);
        tabNotifications = (LinearLayout) findViewById(R.id.tabNotifications);
        // Hidden until lockDrawerToOpen(false) shows it for a logged-in user.
        tabNotifications.setVisibility(View.GONE);
        tabLogin = (LinearLayout) findViewById(R.id.tabLogin);
        mTopScrolledLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {

                    // The bounds check skips positions past the current tabs array. TabLayout
                    // selects the first tab added to an empty layout, so this can fire while
                    // updateTopScrolledLayout is still adding tabs.
                    if (mAllSubTabs != null && mAllSubTabs.length() > tab.getPosition()) {
                        refreshWebViewTopTab(mAllSubTabs.getJSONObject(tab.getPosition()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        mTopHeaderIcon.setOnClickListener(this);
        tabHome.setOnClickListener(this);
        tabEvents.setOnClickListener(this);
        tabDirectory.setOnClickListener(this);
        tabNews.setOnClickListener(this);
        tabNotifications.setOnClickListener(this);
        tabLogin.setOnClickListener(this);
        mAvatarIcon.setOnClickListener(this);

        // Runs last because it touches the drawer, search view and tab views bound above.
        checkLogin();


    }


    /**
     * Rebuilds the top tabs for one bottom-bar section from the "tabs" array of its config entry.
     * mAllSubTabs is assigned before the loop, so a tab selected while being added already reads
     * the new array. If the entry or its array is missing, the caught exception leaves the layout
     * empty and mAllSubTabs unchanged.
     */
    private void updateTopScrolledLayout(String sub) {
        JSONObject jsonObject = SupportedClass.getJsonObject(SupportedClass.BOTTOM_BAR_OPTIONS, sub, this);
        mTopScrolledLayout.removeAllTabs();
        try {
            mAllSubTabs = jsonObject.getJSONArray("tabs");
            for (int i = 0; i < mAllSubTabs.length(); i++) {
                mTopScrolledLayout.addTab(mTopScrolledLayout.newTab().setCustomView(makeTabTop(mAllSubTabs.getJSONObject(i).getString("title"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the WebViewFragment to the back stack, sets the logged-in or logged-out UI, then loads
     * content one second later.
     */
    public void checkLogin() {

        addNewfragement(new WebViewFragment(), SupportedClass.DEFAULT_PAGE, true);
        lockDrawerToOpen(!SupportedClass.isLoggnedIn());

        // A committed fragment transaction runs asynchronously, so the 1000 ms delay lets the
        // fragment just added be in place before the first broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // A launch from a notification wins over the home page, and its URL is sent under
                // NOTIFIED_LINK, not PASSED_LINK.
                if (getIntent().getExtras() != null && getIntent().hasExtra(SupportedClass.NOTIFICATION_URL)) {
                    if (isNetworkAvailable()) {
                        sendBroadcast(new Intent("RefreshView").putExtra(SupportedClass.NOTIFIED_LINK, getIntent().getStringExtra(SupportedClass.NOTIFICATION_URL)));
                    }
                } else {
                    if (isNetworkAvailable()) {
                        loadHome();
                        selectedTabPos(0);
                    }
                }
            }
        }, 1000);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, even offline, so it never closes the activity; the
        // fragment decides what back means from the BACK_PRESS extra.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isNetworkAvailable()) {
                        sendBroadcast(new Intent("RefreshView").putExtra(SupportedClass.BACK_PRESS, ""));
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the toolbar as action bar with no home or up button, attaches the drawer adapter and
     * adds the drawer header. The header fields bound here are used by lockDrawerToOpen and
     * updateUserInfo, so this must run before either one.
     */
    public void initData() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this, R.layout.row_nav_item, drawerItem);
        mDrawerList.setAdapter(adapter);

        //Drawer
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // The count check stops a second call from adding a duplicate header; the header is added
        // as not selectable, so position 0 never reaches the click listener.
        if (mDrawerList.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = getLayoutInflater();
            header = inflater.inflate(R.layout.layout_header_drawer, mDrawerList, false);
            mDrawerList.addHeaderView(header, null, false);
            mDrawerProfileImage = (CircleImageView) header.findViewById(R.id.profile_image);
            mTextViewUserName = (TextView) header.findViewById(R.id.tvUserName);
            mTextViewUserEmail = (TextView) header.findViewById(R.id.tvEmailId);

        }
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the item already selected only closes the drawer and does not reload its
            // page.
            if (currentCheckItem != position) {

                selectItem(position);
            } else {
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        }
    }

    /**
     * currentCheckItem is set before the switch, so the checked row changes even for a position
     * with no case. Each position from 1 to 8 loads one DRAWER_OPTIONS entry. The drawer then
     * closes and the row is marked checked and scrolled into view.
     */
    public void selectItem(int checkedPos) {

        SupportedClass.hideKeyboard(MainActivity.this);

        currentCheckItem = checkedPos;
        switch (checkedPos) {

            case 1:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "TIMELINE");
                break;
            case 2:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "ABOUT");
                break;
            case 3:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "FRIENDS");
                break;
            case 4:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "PHOTOS");
                break;
            case 5:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "VIDEOS");
                break;
            case 6:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "SETTINGS");
                break;
            case 7:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "PRIVACY");
                break;
            case 8:
                refreshWebView(SupportedClass.DRAWER_OPTIONS, "LOGOUT");
                break;
        }

        mDrawerLayout.closeDrawer(mDrawerList);
        mDrawerList.setItemChecked(currentCheckItem, true);
        mDrawerList.setSelection(currentCheckItem);
    }

    /**
     * Despite the name, true is the logged-out state: the drawer is locked closed, search and
     * notifications are hidden and the login tab is shown.
     */
    public void lockDrawerToOpen(boolean lockNow) {
        if (lockNow) {
            mAvatarIcon.setImageResource(R.drawable.ic_login);
            searchView.setVisibility(View.GONE);
            tabNotifications.setVisibility(View.GONE);
            tabLogin.setVisibility(View.VISIBLE);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        } else {
            // For a logged-in user the header shows the user's title and name; if the user JSON or
            // either key is missing, both fields are blanked.
            try {
                JSONObject jsonObject = SupportedClass.getUserJsonObject();
                mTextViewUserName.setText(jsonObject.getString(SupportedClass.USER_TITLE));
                mTextViewUserEmail.setText(jsonObject.getString(SupportedClass.USER_NAME));
            } catch (Exception e) {
                mTextViewUserName.setText("");
                mTextViewUserEmail.setText("");
            }
            searchView.setVisibility(View.VISIBLE);
            tabNotifications.setVisibility(View.VISIBLE);
            tabLogin.setVisibility(View.GONE);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * On logout the checked drawer row is cleared and currentCheckItem goes back to -1, so the
     * next tap on the same row is not treated as a repeat. On login the home page loads with the
     * Home tab highlighted. Both cases then ask the fragment to clear its back stack.
     */
    public void loadAfterLogin(boolean isLoggedOut) {

        if (isLoggedOut) {
            mDrawerList.setItemChecked(currentCheckItem, false);
            currentCheckItem = -1;
        } else {
            mTopScrolledLayout.setVisibility(View.GONE);
            loadHome();
            selectedTabPos(0);
        }
        if (isNetworkAvailable()) {
            sendBroadcast(new Intent("RefreshView")
                    .putExtra("ClearBackStack", true));
        }
    }

    /**
     * The logged-out branch only resets the avatar and hides search; the drawer header text is
     * left as it was.
     */
    public void updateUserInfo(boolean isLoggedOut) {
        if (isLoggedOut) {
            mAvatarIcon.setImageResource(R.drawable.ic_login);
            searchView.setVisibility(View.GONE);
        } else {
            try {
                JSONObject jsonObject = SupportedClass.getUserJsonObject();
                // Name and email are set only when a picture is present, so a user without
                // USER_PIC keeps the header text set earlier.
                if (jsonObject.has(SupportedClass.USER_PIC)) {
                    String userpic = jsonObject.getString(SupportedClass.USER_PIC);

                    // The same picture goes to the toolbar avatar and the drawer header;
                    // thumbnail(0.5f) first shows a half-size version, and DiskCacheStrategy.ALL
                    // caches it on disk.
                    Glide.with(this)
                            .load(userpic)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mAvatarIcon);

                    Glide.with(this)
                            .load(userpic)
                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mDrawerProfileImage);

                    mTextViewUserName.setText(jsonObject.getString(SupportedClass.USER_TITLE));
                    mTextViewUserEmail.setText(jsonObject.getString(SupportedClass.USER_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addNewfragement(Fragment newfragment, String tag, boolean isFirst) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The first fragment is added and recorded on the back stack under its tag; later
        // fragments replace it and are not recorded.
        if (isFirst) {
            ft.addToBackStack(tag);
            ft.add(R.id.framelayout, newfragment, tag);
        } else {
            ft.replace(R.id.framelayout, newfragment, tag);
        }

        // Allows committing after the activity state is saved instead of throwing, at the cost of
        // losing the transaction if the state is restored.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_launcher:
                int tag = 0;
                // The tag is 1 only while checkBackIcon shows the back arrow; with tag 0 or no
                // tag, tapping the icon does nothing.
                if (mTopHeaderIcon.getTag() != null) {
                    tag = (int) mTopHeaderIcon.getTag();
                }
                if (tag == 1) {
                    if (isNetworkAvailable()) {
                        sendBroadcast(new Intent("RefreshView").putExtra(SupportedClass.BACK_PRESS, ""));

                    }
                }
                break;
            case R.id.ic_profile_user:
                // Logged-in users toggle the drawer; others get the login page, the same as
                // tapping the login tab.
                if (SupportedClass.isLoggnedIn()) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                } else {
                    refreshWebView(SupportedClass.LOGIN_OPTIONS, "LOGIN");
                    mTopScrolledLayout.setVisibility(View.GONE);
                    selectedTabPos(5);
                }
                break;
            case R.id.tabHome:
                mTopScrolledLayout.setVisibility(View.GONE);
                loadHome();
                selectedTabPos(0);
                break;
            case R.id.tabEvents:
                // Events, Directory and News show the top scrolled tabs: the section page loads
                // first, then its sub-tabs are rebuilt.
                mTopScrolledLayout.setVisibility(View.VISIBLE);
                refreshWebView(SupportedClass.BOTTOM_BAR_OPTIONS, "EVENTS");
                updateTopScrolledLayout("EVENTS");
                selectedTabPos(1);
                break;
            case R.id.tabDirectory:
                mTopScrolledLayout.setVisibility(View.VISIBLE);
                refreshWebView(SupportedClass.BOTTOM_BAR_OPTIONS, "DIRECTORY");
                updateTopScrolledLayout("DIRECTORY");

                selectedTabPos(2);
                break;
            case R.id.tabNews:
                mTopScrolledLayout.setVisibility(View.VISIBLE);
                refreshWebView(SupportedClass.BOTTOM_BAR_OPTIONS, "NEWS");
                updateTopScrolledLayout("NEWS");

                selectedTabPos(3);
                break;
            case R.id.tabNotifications:
                refreshWebView(SupportedClass.BOTTOM_BAR_OPTIONS, "NOTIFICATION");
                mTopScrolledLayout.setVisibility(View.GONE);
                selectedTabPos(4);
                break;
            case R.id.tabLogin:
                refreshWebView(SupportedClass.LOGIN_OPTIONS, "LOGIN");
                mTopScrolledLayout.setVisibility(View.GONE);
                selectedTabPos(5);
                break;
        }
    }

    /**
     * Logged-in users get the HOME config entry; logged-out users get a single backslash sent as
     * the link.
     */
    private void loadHome() {
        if (SupportedClass.isLoggnedIn()) {
            refreshWebView(SupportedClass.BOTTOM_BAR_OPTIONS, "HOME");
        } else {
            if (isNetworkAvailable()) {
                sendBroadcast(new Intent("RefreshView").putExtra(SupportedClass.PASSED_LINK, "\\"));
            }
        }
    }

    /**
     * Gives exactly one bottom tab the selected color, in the order home, events, directory, news,
     * notifications, login; any other pos leaves every color as it was.
     */
    public void selectedTabPos(int pos) {
        switch (pos) {

            case 0:
                tabHome.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar_selected));
                tabEvents.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabDirectory.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNews.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNotifications.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabLogin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                break;
            case 1:
                tabHome.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabEvents.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar_selected));
                tabDirectory.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNews.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNotifications.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabLogin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                break;
            case 2:
                tabHome.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabEvents.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabDirectory.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar_selected));
                tabNews.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNotifications.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabLogin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                break;
            case 3:
                tabHome.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabEvents.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabDirectory.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNews.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar_selected));
                tabNotifications.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabLogin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                break;
            case 4:
                tabHome.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabEvents.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabDirectory.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNews.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNotifications.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar_selected));
                tabLogin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                break;
            case 5:
                tabHome.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabEvents.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabDirectory.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNews.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabNotifications.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar));
                tabLogin.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bottom_bar_selected));
                break;
        }
    }

    /**
     * Looks up one config entry, keeps its title (empty if absent) and broadcasts its URL. When
     * logged in, "{{ID}}" becomes the user id, so "user/{{ID}}/photos" with id 42 becomes
     * "user/42/photos". A null entry is ignored, and a missing "url" or user id is caught before
     * mainTabUrl changes.
     */
    private void refreshWebView(String mainObjString, String subobjString) {
        JSONObject jsonObject = SupportedClass.getJsonObject(mainObjString, subobjString, MainActivity.this);
        try {
            if (jsonObject != null) {
                updatedTitle = jsonObject.has("title") ? jsonObject.getString("title") : "";
                String endPoint = "";
                if (SupportedClass.isLoggnedIn()) {
                    endPoint = jsonObject.getString("url").replace("{{ID}}", SupportedClass.getUserJsonObject().getString(SupportedClass.USER_ID));
                } else {
                    endPoint = jsonObject.getString("url");
                }
                setMainTabUrl(endPoint);
                // Compares the new main URL with itself, so this always shows the dot icon with
                // tag 0.
                checkBackIcon(getMainTabUrl());
                if (isNetworkAvailable()) {
                    sendBroadcast(new Intent("RefreshView").putExtra(SupportedClass.PASSED_LINK, endPoint));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like refreshWebView but for a top-tab entry: its "url" is used as is, with no "{{ID}}"
     * substitution and no title.
     */
    private void refreshWebViewTopTab(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String endPoint = jsonObject.getString("url");
                setMainTabUrl(endPoint);
                checkBackIcon(getMainTabUrl());
                if (isNetworkAvailable()) {
                    sendBroadcast(new Intent("RefreshView").putExtra(SupportedClass.PASSED_LINK, endPoint));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the back arrow with tag 1 when suburl differs from the current main URL, ignoring
     * case. If the main URL is BASE_HOST_URL plus "news", a suburl of BASE_HOST_URL plus "news/12"
     * shows the arrow; the same value shows the dot.
     */
    public void checkBackIcon(String suburl) {
        if (!suburl.equalsIgnoreCase(getMainTabUrl())) {

            mTopHeaderIcon.setImageResource(R.drawable.ic_back_arrow);
            mTopHeaderIcon.setTag(Integer.valueOf(1));
            mTopHeaderIcon.setPadding(10, 10, 10, 10);
        } else {
            mTopHeaderIcon.setImageResource(R.drawable.ic_dott_white);
            mTopHeaderIcon.setTag(Integer.valueOf(0));
            mTopHeaderIcon.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Also shows a "no internet" toast on each offline call, so every skipped broadcast is visible
     * to the user.
     */
    private boolean isNetworkAvailable() {
        /*
         * check internet connection
         */
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.isConnected()) {
            isConnected = true;
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.txt_no_internet), Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. A blank or whitespace-only
     * title falls back to the app name, and suburl decides the header icon through checkBackIcon.
     */
    public void updateTitleString(final String title, final String suburl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                checkBackIcon(suburl);
                txt_main_header.setText(title.trim().length() > 0 ? title.trim() : getString(R.string.app_name));
            }
        });
    }


}
