/*
 * Keeps the application context in the static mContext, set in onCreate; it stays null until that
 * call runs.
 */
package com.meldavio.topgames;

import android.app.Application;
import android.content.Context;

public class MainApplicationClasss extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

}
