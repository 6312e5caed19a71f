/*
 * Keeps one process-wide User. Its module is loaded from the "user" preferences on the first
 * getInstance call and written back only by save; setCurrentModule changes only the value in
 * memory.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's current module, kept in SharedPreferences. */
public class User {

    private static User instance;

    private int currentModule;

    /**
     * synchronized so that two threads cannot both create and load an instance; the Context is
     * used only on the first call.
     */
    public static synchronized User getInstance(Context context) {
        if (instance == null) {
            instance = new User();
            // Defaults to 0 when nothing is stored.
            instance.currentModule = preferences(context).getInt("current_module", 0);
        }
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public int getCurrentModule() {
        return currentModule;
    }

    public void setCurrentModule(int currentModule) {
        this.currentModule = currentModule;
    }

    public void save(Context context) {
        preferences(context).edit().putInt("current_module", currentModule).apply();
    }
}
