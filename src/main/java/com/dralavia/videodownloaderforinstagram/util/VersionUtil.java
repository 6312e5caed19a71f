/*
 * True on Android 8.0 (API level 26) and later.
 */
package com.dralavia.videodownloaderforinstagram.util;

import android.os.Build;

public class VersionUtil {

    public static boolean isOreoOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
