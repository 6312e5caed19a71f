/*
 * Tests FloatWindowService end to end under Robolectric. setUp writes IMG1.jpg (3 bytes) and
 * VID1.mp4 (4 bytes) to a temporary folder, serves the folder through InstagramServer and points
 * instagram.url at it. It then starts MainActivity, creates the service from the intent the
 * activity sent, and moves the activity to the background. Tests copy text to the clipboard, run
 * the main looper, and judge the result by the floating window, toasts, the download history,
 * saved files, User's module and events caught on the default EventBus. tearDown unregisters from
 * the bus, destroys the service and stops the server.
 */
package com.dralavia.videodownloaderforinstagram.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.data.DownloadHistoryManager;
import com.dralavia.videodownloaderforinstagram.event.FloatClickEvent;
import com.dralavia.videodownloaderforinstagram.event.HideFloatEvent;
import com.dralavia.videodownloaderforinstagram.event.ModuleResetEvent;
import com.dralavia.videodownloaderforinstagram.util.UrlParser;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import instagram.InstagramServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    /**
     * The folder holds IMG1.jpg but no IMG1.mp4, so the page for this post has only og:image.
     */
    private static final String IMAGE = "https://www.instagram.com/p/IMG1/";
    /**
     * UrlParser keeps only this link's path, so it fetches /reel/VID1/ and saves VID1.mp4.
     */
    private static final String VIDEO = "http://instagram.com/reel/VID1/?igsh=abc";

    @Rule
    public TemporaryFolder posts = new TemporaryFolder();

    /**
     * A copy-on-write list, because events may arrive on whichever thread posts them.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Application app;
    private HttpServer server;
    private ActivityController<MainActivity> activity;
    private ServiceController<FloatWindowService> service;

    @Before
    public void setUp() throws Exception {
        Files.write(posts.newFile("IMG1.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(posts.newFile("VID1.mp4").toPath(), new byte[] {4, 5, 6, 7});
        server = InstagramServer.start(0, posts.getRoot());
        System.setProperty("instagram.url", "http://127.0.0.1:" + server.getAddress().getPort());
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService returns the intent that MainActivity's onCreate sent; Robolectric
        // does not create the service by itself.
        service = Robolectric.buildService(FloatWindowService.class, shadowOf(app).getNextStartedService()).create();
        // Leaves isAlive true and isVisible false, as for an app that is open in the background.
        activity.pause().stop();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
        server.stop(0);
    }

    /**
     * The Object parameter makes every event posted on the default bus land here.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private void copy(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        // idle() runs the clipboard listener and any tasks that are due now, but not delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches every window root for float_id; null means the floating window is not attached.
     */
    private static View floatButton() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.float_id) != null) {
                return root.findViewById(R.id.float_id);
            }
        }
        return null;
    }

    /**
     * Up to 100 rounds of 50 ms looper time plus a 50 ms sleep, about five seconds, so download
     * threads can finish. Then the condition is asserted.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean downloaded(String link) {
        return DownloadHistoryManager.getInstance().isInHistory(app, link);
    }

    /**
     * UrlParser saves into the files folder as the post code plus its extension.
     */
    private File saved(String name) {
        return new File(app.getFilesDir(), name);
    }

    @Test
    public void newLinksShowTheButtonAndDownloadThePosts() throws Exception {
        copy("link", IMAGE);
        assertNotNull(floatButton());
        copy("link", VIDEO);
        waitFor(() -> downloaded(IMAGE) && downloaded(VIDEO));
        // The sizes match the bytes written in setUp: 3 for the image and 4 for the video.
        assertEquals(3, saved("IMG1.jpg").length());
        assertEquals(4, saved("VID1.mp4").length());
        // A new link is expected to raise no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aDownloadedLinkOnlyShowsTheToast() {
        // Any history entry, whatever its path, makes the link count as already downloaded.
        DownloadHistoryManager.getInstance().addHistory(app, IMAGE, "earlier.jpg");
        copy("link", IMAGE);
        assertEquals(app.getString(R.string.lib_have_download), ShadowToast.getTextOfLatestToast());
        assertNull(floatButton());
    }

    @Test
    public void otherTextEmptyClipsAndOwnSharesDoNothing() {
        // Three rejections: a link to another host inside text, an empty clip, and a valid link
        // under the label instaget-share.
        copy("link", "hello https://example.com/p/IMG1/");
        copy("link", "");
        copy("instaget-share", IMAGE);
        assertNull(floatButton());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutNetworkTheLinkIsParsedButNoButtonShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects no button but still a completed download.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        copy("link", IMAGE);
        assertNull(floatButton());
        waitFor(() -> downloaded(IMAGE));
    }

    @Test
    public void tappingTheButtonOpensTheAppAndResetsTheModule() throws Exception {
        // Destroying the activity clears MainActivity.isAlive before the link arrives.
        activity.destroy();
        User.getInstance(app).setCurrentModule(2);
        // The folder holds no NONE file, so nothing downloads. /tv/NONE without a trailing slash
        // still matches POST_URL.
        copy("link", "https://instagram.com/tv/NONE");
        // Set again after the copy, so the later check shows that the tap, not the link, reset the
        // module.
        User.getInstance(app).setCurrentModule(2);
        floatButton().performClick();
        assertEquals(0, User.getInstance(app).getCurrentModule());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("from_touch_floating_window", opened.getStringExtra("from"));
        assertTrue(events.get(events.size() - 1) instanceof FloatClickEvent);
        // The window is still attached right after the tap and is gone after 600 ms of looper
        // time.
        assertNotNull(floatButton());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(floatButton());
    }

    @Test
    public void aTouchOutsideOrAHideEventHidesTheButton() throws Exception {
        copy("link", "https://www.instagram.com/p/NONE/");
        // ACTION_OUTSIDE sent to the window root simulates a touch outside the floating window.
        floatButton().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(floatButton());

        copy("link", "https://www.instagram.com/p/NONE2/");
        assertNotNull(floatButton());
        EventBus.getDefault().post(new HideFloatEvent());
        // waitFor advances looper time until the window is gone, or fails after about five
        // seconds.
        waitFor(() -> floatButton() == null);
    }

    @Test
    public void aWindowThatCannotBeAddedDoesNotBlockTheNextLink() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        AtomicBoolean refused = new AtomicBoolean();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        // Replaces the window service with a proxy whose first addView throws BadTokenException;
        // every other call, and any later addView, goes to the real manager.
        context.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView") && refused.compareAndSet(false, true)) {
                        throw new WindowManager.BadTokenException("permission denied");
                    }
                    return method.invoke(windows, args);
                }));
        copy("link", "https://www.instagram.com/p/NONE/");
        // The refused link leaves no window, yet the next link must still get one.
        assertNull(floatButton());
        copy("link", "https://www.instagram.com/p/NONE2/");
        assertNotNull(floatButton());
    }

    @Test
    public void aNewLinkResetsTheModuleOfTheAppInTheBackground() {
        // With the activity alive but in the background, a new link is expected to set the module
        // to 0 in memory and in the "user" preferences, and to post ModuleResetEvent.
        User.getInstance(app).setCurrentModule(3);
        copy("link", "https://www.instagram.com/p/NONE/");
        assertEquals(0, User.getInstance(app).getCurrentModule());
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, app.getSharedPreferences("user", 0).getInt("current_module", -1));
        assertTrue(events.get(events.size() - 1) instanceof ModuleResetEvent);
    }

    @Test
    public void theNotificationIsClearedAndDestroyingRestartsTheService() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1001 is expected at start and is expected to be gone after 100 ms of looper
        // time, along with the channel "service".
        assertNotNull(shadowOf(notifications).getNotification(1001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(notifications).getNotification(1001));
        assertTrue(shadowOf(notifications).isChannelDeleted("service"));
        // Destroying the service is expected to start it again.
        service.destroy();
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPostTheSiteDoesNotHoldSavesNothing() throws Exception {
        // join waits for the download thread. The folder holds no NONE file, so the server answers
        // 404 and nothing is saved or recorded.
        new UrlParser().parse(app, "https://www.instagram.com/p/NONE/").join();
        assertFalse(downloaded("https://www.instagram.com/p/NONE/"));
        assertFalse(saved("NONE.jpg").exists());
    }
}
