/*
 * Base activity offering showToast, which displays a short toast only while
 * SupportedClass.DEBUG_MODE_ON is true.
 */
package com.meldavio.topgames;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.meldavio.topgames.support.SupportedClass;

public class BaseActivity extends AppCompatActivity {

    public void showToast(String message) {
        if (SupportedClass.DEBUG_MODE_ON)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
