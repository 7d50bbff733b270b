/*
 * Hosts the app's main WebView and drives it from three sides: its own clients, "RefreshView"
 * broadcasts and a JavaScript bridge. onCreateView configures the view, installs the clients and
 * registers the receiver, which onDestroyView unregisters. Broadcasts load a path on the base
 * host, load an absolute notified link, step back or clear history. After each page finishes,
 * injected script hands the page's HTML to MyJavaScriptInterface, which reads login state from a
 * script block and passes the title and current link to MainActivity. checkDeeplinkUrl routes the
 * custom scheme and links to other hosts out of the WebView.
 */
package com.meldavio.topgames.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldavio.topgames.BaseFragment;
import com.meldavio.topgames.MainActivity;
import com.meldavio.topgames.Manifest;
import com.meldavio.topgames.R;
import com.meldavio.topgames.support.SupportedClass;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewFragment extends BaseFragment {


    WebView mMainWebView;
    ProgressBar mLoadingProgressbar;
    RelativeLayout mLoadingLayout;
    BroadcastReceiver loadWebViewReceiver;

    /**
     * Last known page URL; set by broadcast loads and by every page finish, and sent to
     * MainActivity along with the page title.
     */
    String webviewlink = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        mLoadingProgressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        mMainWebView = (WebView) view.findViewById(R.id.web_view);

        // JavaScript must be on for the showHTML call injected in onPageFinished to run.
        mMainWebView.getSettings().setJavaScriptEnabled(true);
        // Replaces the whole user-agent string, so pages see only this value, not the platform
        // default.
        mMainWebView.getSettings().setUserAgentString("dottwebview");
        // Compatibility mode lets an HTTPS page load some insecure subresources rather than
        // blocking all mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMainWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            // Below Lollipop the setter is reached by reflection; any failure is caught and only
            // logged, so view creation carries on.
            try {
                Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                if (m == null) {
                    Log.e("WebSettings", "Error getting setMixedContentMode method");
                } else {
                    m.invoke(mMainWebView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
                }
            } catch (Exception ex) {
                Log.e("WebSettings", "Error calling setMixedContentMode: " + ex.getMessage(), ex);
            }
        }
        // Exposes the bridge to page script as window.HtmlViewer; this name must match the script
        // injected in onPageFinished.
        mMainWebView.addJavascriptInterface(new MyJavaScriptInterface(mActivity), "HtmlViewer");

        // With multiple windows supported, links that target a new window reach onCreateWindow
        // below instead of loading in place.
        mMainWebView.getSettings().setSupportMultipleWindows(true);


        mMainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Open links that request a new window in an external browser
                WebView.HitTestResult result = view.getHitTestResult();
                // The hit test's extra holds the touched link's URL; when it is null nothing is
                // opened.
                String data = result.getExtra();
                if (data == null) {
                    return false;
                }
                Context context = view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                context.startActivity(browserIntent);
                // Returning false tells the WebView no window was created, so resultMsg is left
                // unused and the page stays as it is.
                return false;
            }
        });

        mMainWebView.setWebViewClient(new MyWebViewClient());

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view does.
        registerBroadCastReceiver();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(loadWebViewReceiver);
        super.onDestroyView();
    }

    /**
     * Builds the receiver and registers it for "RefreshView" with C2D_MESSAGE as the required
     * sender permission, so only broadcasters holding that permission reach it.
     */
    public void registerBroadCastReceiver() {
        loadWebViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keys are tested in order, so an intent carrying several takes only the first
                // match: PASSED_LINK, NOTIFIED_LINK, BACK_PRESS, then ClearBackStack.
                if (intent.getExtras().containsKey(SupportedClass.PASSED_LINK)) {
                    webviewlink = intent.getStringExtra(SupportedClass.PASSED_LINK);
                    // PASSED_LINK is a relative path: a value "games/1" becomes BASE_HOST_URL
                    // followed directly by "games/1", with no separator added.
                    webviewlink = SupportedClass.BASE_HOST_URL + webviewlink;
                    // The loading overlay is shown before the load starts; onPageFinished hides it
                    // again.
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mMainWebView.loadUrl(webviewlink);
                } else if (intent.getExtras().containsKey(SupportedClass.NOTIFIED_LINK)) {
                    // NOTIFIED_LINK is already a full URL, so it is loaded without the base host
                    // prefix.
                    webviewlink = intent.getStringExtra(SupportedClass.NOTIFIED_LINK);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mMainWebView.loadUrl(webviewlink);
                } else if (intent.getExtras().containsKey(SupportedClass.BACK_PRESS)) {
                    if (mMainWebView.canGoBack()) {
                        mMainWebView.goBack();
                        webviewlink = mMainWebView.getUrl();
                    } else {
                        // With no history left, a back press closes the hosting activity.
                        mActivity.finish();
                    }
                } else if (intent.getExtras().containsKey("ClearBackStack")) {
                    // Drops the entries behind the current page, so a following back press with no
                    // new navigation finishes the activity.
                    mMainWebView.clearHistory();
                }
            }
        };
        mActivity.registerReceiver(loadWebViewReceiver, new IntentFilter("RefreshView"),
                Manifest.permission.C2D_MESSAGE, null);
    }

    /**
     * Keeps navigation inside the WebView except for URLs that checkDeeplinkUrl hands to other
     * apps; the String overload and the API 24 request overload share the same logic.
     */
    private class MyWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true result means an external app or browser has already been launched, so
            // returning true stops the WebView from loading the URL.
            if (!checkDeeplinkUrl(url)) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mMainWebView.loadUrl(url);
                return false;
            } else {
                return true;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the overlay for every load, including those the WebView starts by itself, not
            // only loads begun by this fragment.
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            if (!checkDeeplinkUrl(url)) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mMainWebView.loadUrl(url);
                return false;
            } else {
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            System.out.println("on finish");
            // Records the URL that finally loaded, after any redirects; showHTML later sends this
            // value to MainActivity.
            webviewlink = url;
            if (mLoadingLayout.getVisibility() == View.VISIBLE)
                mLoadingLayout.setVisibility(View.GONE);

            // Page script wraps the html element's inner markup in an html tag and passes it to
            // HtmlViewer.showHTML, so the bridge runs after every finished load.
            view.loadUrl("javascript:window.HtmlViewer.showHTML" +
                    "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

        }
    }

    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {

            // Parses the HTML snapshot with Jsoup to read the page title and the inline script
            // bodies.
            Document doc = Jsoup.parse(html);
            final String title = doc.title();
            Elements scripts = doc.getElementsByTag("script");
            for (Element e : scripts) {
                final String data = e.data();
                // Only the first script whose text contains "mob" is used; the break below ends
                // the search there.
                if (data.contains("mob")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String subString = "";

                            try {
                                // Takes the text from the first "{" through the first "}": for x =
                                // {"k":true}; this yields {"k":true}. Nested braces cut the object
                                // short and a missing brace throws; either failure ends in the
                                // catch below.
                                subString = data.substring(data.indexOf("{"), data.indexOf("}") + 1);
                                // The previously saved user object is read before the new one is
                                // stored, so the old and new login states can be compared.
                                JSONObject savedObject = SupportedClass.getUserJsonObject();
                                JSONObject jsonObject = new JSONObject(subString);
                                SupportedClass.saveStringValue("UserData", subString);
                                // getBoolean throws when IS_LOGGED_IN is missing or not a boolean;
                                // the new data is already saved by then, but no MainActivity
                                // update runs.
                                if (jsonObject.getBoolean(SupportedClass.IS_LOGGED_IN)) {
                                    ((MainActivity) mActivity).updateUserInfo(false);
                                    ((MainActivity) mActivity).lockDrawerToOpen(false);
                                    SupportedClass.checkAndroidToken();
                                    // loadAfterLogin runs only on a change from a saved explicit
                                    // false to true; a saved object without the key triggers
                                    // nothing.
                                    if (savedObject.has(SupportedClass.IS_LOGGED_IN) && !savedObject.getBoolean(SupportedClass.IS_LOGGED_IN)) {
                                        ((MainActivity) mActivity).loadAfterLogin(false);
                                    }
                                } else {
                                    ((MainActivity) mActivity).updateUserInfo(true);
                                    ((MainActivity) mActivity).lockDrawerToOpen(true);
                                    // Mirror case: a saved true that is now false calls
                                    // loadAfterLogin(true).
                                    if (savedObject.has(SupportedClass.IS_LOGGED_IN) && savedObject.getBoolean(SupportedClass.IS_LOGGED_IN)) {
                                        ((MainActivity) mActivity).loadAfterLogin(true);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.d("exception", ex.getMessage());
                            }


                            Log.d("scriptdata", subString);
                        }
                    });
                    // After the break, the title update runs at once on the bridge thread, while
                    // the login handling queued above runs later on the UI thread.
                    break;
                }
            }

            ((MainActivity) mActivity).updateTitleString(title, webviewlink);
        }

        @JavascriptInterface
        public void showTitle(String title) {
            Log.d("title", title);
        }

    }

    /**
     * Returns true when it has sent the URL outside the WebView, telling the caller to cancel the
     * load; false keeps it in the WebView.
     */
    private boolean checkDeeplinkUrl(String url) {
        String CAREEM_SCHEME = "careem://";
        // Matches the scheme anywhere in the URL, not only at its start.
        if (url.contains(CAREEM_SCHEME)) {
            String CAREEM_PACKAGE = "com.careem.acma";
            // If the package is installed the deep link opens in it; otherwise that package's
            // store listing opens through openLink.
            if (isPackageInstalled(mActivity, CAREEM_PACKAGE)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                openLink(mActivity, "https://play.google.com/store/apps/details?id=" + CAREEM_PACKAGE);
            }
            return true;
        } else if (url.startsWith("http") && !Uri.parse(SupportedClass.BASE_HOST_URL).getHost().equals(Uri.parse(url).getHost())) {
            // Only the site's own pages get the HtmlViewer bridge; other sites open in the browser.
            openLink(mActivity, url);
            // The host comparison is exact: with BASE_HOST_URL on host A, a link on host B or on a
            // subdomain of A returns true, while a link on A or a non-http URL falls through to
            // false.
            return true;
        } else {
            return false;
        }

    }

    /**
     * Probes the package manager; NameNotFoundException means not installed, and the
     * GET_ACTIVITIES flag only adds activity details to a result that is not used.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void openLink(Activity activity, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer activity start in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

}
