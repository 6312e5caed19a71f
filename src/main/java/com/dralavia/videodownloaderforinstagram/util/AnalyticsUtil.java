package com.dralavia.videodownloaderforinstagram.util;

import android.content.Context;
import android.util.Log;

/** No analytics service is part of this app: events go to the Android log. */
public class AnalyticsUtil {

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}
