package com.evdenor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the app's launch activity with the extras this activity was started with (a tap on a
 * carousel page without a deep link), then finishes.
 */
public class EvdeNorActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtras(getIntent());
            startActivity(launchIntent);
        } else {
            Logger.info("PIOAL oC no launch activity for " + getPackageName());
        }
        finish();
    }
}
