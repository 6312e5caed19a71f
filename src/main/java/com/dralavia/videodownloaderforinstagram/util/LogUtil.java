/*
 * Appends timestamped lines to log.txt in the app's files folder, and sends exceptions, including
 * a failed write, to the Android log under the tag LogUtil.
 */
package com.dralavia.videodownloaderforinstagram.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class LogUtil {

    private static final LogUtil INSTANCE = new LogUtil();

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    /** Appends the line, with its time, to log.txt in the app's files folder. */
    public static void writeLog(Context context, String line) {
        // true opens the file for appending; try-with-resources closes it even if the write fails.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "log.txt"), true)) {
            writer.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
            // The failure is logged, not rethrown.
            INSTANCE.logException(e);
        }
    }

    public void logException(Throwable error) {
        Log.e("LogUtil", error.toString(), error);
    }
}
