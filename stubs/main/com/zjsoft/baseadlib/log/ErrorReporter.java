/* Stand-in for an ad library's error reporter: writes the error to the Android log. */
package com.zjsoft.baseadlib.log;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, Throwable error) {
        Log.e("ErrorReporter", context.getPackageName(), error);
    }
}
