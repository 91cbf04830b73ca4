package com.mimetec.stalkertv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.RadioFragment;
import unnamed.ThemeUtils;
import unnamed.ListOptionsFragment;

/**
 * Radio: the options (search, favourites, sort) over the station list, which plays through
 * RadioService.
 */
public class RadioActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a portrait_only device this screen runs in landscape, either way up.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radio);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.radio_options, new ListOptionsFragment())
                    .replace(R.id.radio_list, new RadioFragment())
                    .commit();
        }
    }

    /**
     * While this screen is shown, BaseActivity keeps the user's session alive; once it leaves,
     * RadioService pings for as long as it plays.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This runs after super.onResume. RadioService stops pinging while this screen is in
        // front.
        sendBroadcast(new Intent("com.mimetec.stalkertv.STOP_PING"));
    }

    @Override
    public void onPause() {
        // This is sent before super.onPause, so the service starts pinging as the screen leaves.
        sendBroadcast(new Intent("com.mimetec.stalkertv.START_PING"));
        super.onPause();
    }

    /**
     * Opened from the player notification, the screen is alone in its task; going back leads to
     * the main screen rather than out of the application.
     */
    @Override
    public void onBackPressed() {
        // Only a notification start with nothing below it in the task opens MainActivity. From
        // anywhere else, back just returns.
        if (getIntent().getBooleanExtra("PENDING_INTENT_START", false) && isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
