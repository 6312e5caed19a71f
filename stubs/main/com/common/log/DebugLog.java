/* Stand-in for an outside debug logger: writes the formatted message to the Android log. */
package com.common.log;

import android.util.Log;

public class DebugLog {

    public static void print(String message, Object... args) {
        Log.d("DebugLog", String.format(message, args));
    }
}
