package com.meldavio.topgames;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. Opens MainActivity with the extras it was started with, so a notification's url
 * reaches it.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
        finish();
    }
}
