package com.dralavia.videodownloaderforinstagram.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The links downloaded so far, each with the file it was saved to, kept in SharedPreferences. */
public class DownloadHistoryManager {

    private static final DownloadHistoryManager INSTANCE = new DownloadHistoryManager();

    public static DownloadHistoryManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("download_history", Context.MODE_PRIVATE);
    }

    public boolean isInHistory(Context context, String link) {
        return preferences(context).contains(link);
    }

    public void addHistory(Context context, String link, String path) {
        preferences(context).edit().putString(link, path).apply();
    }
}
