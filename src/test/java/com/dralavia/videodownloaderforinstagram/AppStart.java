/*
 * For each link, waits up to about five seconds for it to reach the download history. It then
 * prints whether the floating button is visible, the latest toast and the stored file path, and
 * taps the button if one exists.
 */
package com.dralavia.videodownloaderforinstagram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dralavia.videodownloaderforinstagram.data.DownloadHistoryManager;
import com.dralavia.videodownloaderforinstagram.service.FloatWindowService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import instagram.InstagramServer;

/**
 * The host's part of a start: serves the folder -Dposts through the Instagram stand-in, opens the
 * app, leaves it, copies each link of -Dlinks in turn and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        HttpServer server = InstagramServer.start(0, new File(System.getProperty("posts")));
        // UrlParser reads this property, so pages and media come from the local server on the free
        // port that 0 asked for.
        System.setProperty("instagram.url", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records the service that MainActivity started, so the service is built
        // and created here from that intent.
        Robolectric.buildService(FloatWindowService.class, shadowOf(app).getNextStartedService()).create();
        // Pausing and stopping clears isVisible while isAlive stays true, so the links arrive with
        // the app in the background.
        activity.pause().stop();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        for (String link : System.getProperty("links").split(",")) {
            // Cleared for each link, so the printed toast belongs to this link.
            ShadowToast.reset();
            clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
            // Up to 50 rounds, each of 100 ms of looper time plus 100 ms of real sleep, so the
            // download thread can finish. The loop ends early once the link is in the history.
            for (int i = 0; i < 50 && !DownloadHistoryManager.getInstance().isInHistory(app, link); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // One more second of looper time runs delayed main-thread tasks before the windows are
            // inspected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View button = null;
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                // Keeps the first float_id view found across all window roots.
                button = button != null ? button : root.findViewById(R.id.float_id);
            }
            System.out.println(link + "\n  floating button in window: " + (button != null && button.getVisibility() == View.VISIBLE)
                    + "\n  latest toast: " + ShadowToast.getTextOfLatestToast()
                    + "\n  saved file: " + app.getSharedPreferences("download_history", 0).getString(link, "none"));
            if (button != null) {
                // The tap's effects get one second of looper time before the next link is copied.
                button.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        server.stop(0);
    }
}
