/*
 * Sets isAlive from onCreate until onDestroy and isVisible only between onResume and onPause, and
 * starts FloatWindowService on each creation, choosing the start call by Android version. Both
 * flags are static, so every instance shares one value.
 */
package com.dralavia.videodownloaderforinstagram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralavia.videodownloaderforinstagram.service.FloatWindowService;
import com.dralavia.videodownloaderforinstagram.util.VersionUtil;

/**
 * The launcher. Starts FloatWindowService and tells it, through isAlive and isVisible, whether the
 * app is open and in front.
 */
public class MainActivity extends Activity {

    public static boolean isAlive = false;
    public static boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        Intent intent = new Intent(this, FloatWindowService.class);
        // From Android 8.0 a background app may not start a plain service, so
        // startForegroundService is used; it obliges the service to call startForeground soon
        // after it starts.
        if (VersionUtil.isOreoOrHigher()) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
    }
}
