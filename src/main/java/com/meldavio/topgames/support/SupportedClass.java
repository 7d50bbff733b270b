/*
 * Gathers app-wide static helpers: preference keys and endpoint constants, keyboard hiding,
 * reading the bundled UrlEndPoint.json asset, and access to default SharedPreferences through
 * MainApplicationClasss.mContext. User state lives as one JSON string under the UserData key;
 * getUserJsonObject, isLoggnedIn and checkAndroidToken each parse it afresh, and an absent entry
 * reads as "{}". checkAndroidToken compares the stored token with the current Firebase token and,
 * when they differ, calls registerTokenToServer, which posts the token and username to the host on
 * a background AsyncTask. The preference helpers need mContext to be set before they run.
 */
package com.meldavio.topgames.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meldavio.topgames.MainApplicationClasss;
import com.meldavio.topgames.network.NetworkClass;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class SupportedClass {

    /**
     * Prefix for the server call built here; registerTokenToServer appends REGISTER_TOKEN_URL to
     * it.
     */
    public static String BASE_HOST_URL = "https://host.example";

    /**
     * Preference key under which the whole user record is stored as one JSON string.
     */
    public final static String USER_DATA = "UserData";
    /**
     * Form field names for the POST body built in registerTokenToServer.
     */
    public final static String PASS_TOKEN_KEY = "mtoken_id";
    public final static String PASS_UNAME_KEY = "username";
    public final static String REGISTER_TOKEN_URL = "/auth/update_token";
    public final static String CLEAR_BACKSTATCK = "ClearBackStack";
    public final static String REFRESH_WEBVIEW = "RefreshView";

    public static int DeviceWidth;

    public static boolean DEBUG_MODE_ON = true;

    public static String PASSED_LINK = "LinkPassed";
    public static String NOTIFIED_LINK = "notifiedLink";
    public static String BACK_PRESS = "BackPressed";

    public static String DEFAULT_PAGE = "DefaultPage";

    public static String SEARCH_END_POINT = "SEARCH_END_POINT";

    public static String BOTTOM_BAR_OPTIONS = "BOTTOM_BAR_OPTIONS";
    public static String LOGIN_OPTIONS = "LOGIN_OPTIONS";
    public static String DRAWER_OPTIONS = "DRAWER_OPTIONS";

    public static String USER_ID = "user_id";
    public static String USER_TITLE = "title";
    public static String USER_NAME = "username";
    public static String USER_PIC = "pic";
    public static String USER_PIC_LINK = "pic_link";
    public static String USER_ANDROID_TOKEN = "android_token";


    public static String IS_LOGGED_IN = "isLoggedIn";
    public static String IS_OPEN_BY_NOTIFICATION = "isOpenByNotification";
    public static String NOTIFICATION_URL = "url";

    /**
     * Only a focused view's window token can dismiss the soft keyboard, so nothing happens when no
     * view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the asset, then descends two levels, obj[main][Sub]; any exception while parsing or
     * looking up is printed and yields null, so callers must check for null.
     */
    public static JSONObject getJsonObject(String main, String Sub, Activity activity) {
        String fullJsonString = loadJSONFromAsset(activity);
        JSONObject jsonObject = null;
        try {
            JSONObject obj = new JSONObject(fullJsonString);
            jsonObject = obj.getJSONObject(main).getJSONObject(Sub);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The whole file is read into one buffer sized by available(), then decoded as UTF-8; an
     * IOException is printed and returns null.
     */
    public static String loadJSONFromAsset(Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("UrlEndPoint.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    public static boolean getBooleanValue(String strField) {
        SharedPreferences settingSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplicationClasss.mContext);
        // Unset keys read as false.
        boolean result = settingSharedPrefs.getBoolean(strField, false);
        return result;
    }

    /**
     * Falls back to an empty object when the stored string is not valid JSON, so callers never get
     * null.
     */
    public static JSONObject getUserJsonObject() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(SupportedClass.getStringValue(SupportedClass.USER_DATA));
        } catch (Exception ex) {
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    public static void saveBooleanValue(String strField, boolean value) {
        SharedPreferences settingSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplicationClasss.mContext);
        SharedPreferences.Editor prefsEditor = settingSharedPrefs.edit();
        prefsEditor.putBoolean(strField, value);
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        prefsEditor.apply();
    }

    public static String getStringValue(String strField) {
        SharedPreferences settingSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplicationClasss.mContext);
        // The "{}" default lets an absent USER_DATA entry parse as an empty JSON object instead of
        // throwing.
        String result = settingSharedPrefs.getString(strField, "{}");
        return result;
    }

    public static void saveStringValue(String strField, String value) {
        SharedPreferences settingSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainApplicationClasss.mContext);
        SharedPreferences.Editor prefsEditor = settingSharedPrefs.edit();
        prefsEditor.putString(strField, value);
        prefsEditor.apply();
    }

    public static boolean isLoggnedIn() {
        boolean isReturn;
        try {
            JSONObject userJSON = new JSONObject(SupportedClass.getStringValue(SupportedClass.USER_DATA));
            // True only when the record holds isLoggedIn readable as true; a missing key, an
            // unreadable value or bad JSON all give false.
            isReturn = userJSON.has(IS_LOGGED_IN) ? (userJSON.getBoolean(IS_LOGGED_IN)) : false;
        } catch (Exception ex) {
            isReturn = false;
        }
        return isReturn;
    }

    /**
     * Returns false only after starting a re-registration because the stored token differs,
     * ignoring case, from Firebase's; it stays true when Firebase has no token yet, when the
     * tokens match, or when an exception is swallowed, such as registerTokenToServer failing on a
     * missing username.
     */
    public static boolean checkAndroidToken() {
        boolean updatedToken = true;
        try {
            JSONObject userJSON = new JSONObject(SupportedClass.getStringValue(SupportedClass.USER_DATA));
            // A missing stored token becomes "", so a fresh record triggers registration whenever
            // Firebase's token is non-empty.
            String existToken = userJSON.has(USER_ANDROID_TOKEN) ? userJSON.getString(USER_ANDROID_TOKEN) : "";

            if (FirebaseInstanceId.getInstance().getToken() != null) {
                if (!existToken.equalsIgnoreCase(FirebaseInstanceId.getInstance().getToken())) {
                    registerTokenToServer();
                    updatedToken = false;
                }
            }
        } catch (Exception ignored) {
        }

        return updatedToken;
    }

    public static void registerTokenToServer() throws Exception {
        String androidToken = FirebaseInstanceId.getInstance().getToken();
        // Throws before any network work if the stored user record has no username.
        String username = SupportedClass.getUserJsonObject().getString(SupportedClass.USER_NAME);

        // Declared final so the anonymous AsyncTask can capture it.
        final HashMap<String, String> allKeysValuePair = new HashMap<String, String>();
        allKeysValuePair.put(PASS_TOKEN_KEY, androidToken);
        allKeysValuePair.put(PASS_UNAME_KEY, username);

        // The POST runs on a background thread, keeping the network call off the caller's thread;
        // its result is discarded.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                NetworkClass networkClass;

                networkClass = new NetworkClass();
                networkClass.performPostCall(BASE_HOST_URL + REGISTER_TOKEN_URL, allKeysValuePair);

                return null;
            }
        };
        // Returns at once; the request completes later.
        asyncTask.execute();
    }
}
