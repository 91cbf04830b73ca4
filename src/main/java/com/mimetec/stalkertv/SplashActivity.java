package com.mimetec.stalkertv;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Covers MainActivity while it turns to landscape on a portrait_only device. It is not injected
 * (the component binds no injector for it), so it is not a BaseActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started in portrait, it asks for landscape too; once it has been recreated in landscape
        // the rotation is over and MainActivity shows again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        // Asking for landscape recreates this activity, and the landscape check above then
        // finishes it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
