/*
 * Runs as a sticky background service that watches the clipboard and offers a floating overlay
 * button when a supported link is copied. The clip listener registered in onCreate checks the link
 * against the download history, posts MSG_SHOW_FLOAT to the handler when the main screen is hidden
 * and a network is up, and may start parsing the link and reset the user's current module to 0.
 * The handler runs the window work: showFloat adds a bottom-right overlay and slides its button
 * in, hideFloat fades it out, and floatState keeps repeated shows from stacking windows. The
 * button is hidden by a click, a touch outside it, or a HideFloatEvent from EventBus, and
 * onDestroy starts the service again.
 */
package com.dralavia.videodownloaderforinstagram.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.log.DebugLog;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.data.DownloadHistoryManager;
import com.dralavia.videodownloaderforinstagram.event.FloatClickEvent;
import com.dralavia.videodownloaderforinstagram.event.ModuleResetEvent;
import com.dralavia.videodownloaderforinstagram.event.HideFloatEvent;
import com.dralavia.videodownloaderforinstagram.util.ClipboardUtil;
import com.dralavia.videodownloaderforinstagram.util.UrlParser;
import com.dralavia.videodownloaderforinstagram.util.VersionUtil;
import com.dralavia.videodownloaderforinstagram.util.AnalyticsUtil;
import com.dralavia.videodownloaderforinstagram.util.LogUtil;
import com.dralavia.videodownloaderforinstagram.util.NetworkUtil;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.zjsoft.baseadlib.log.ErrorReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatWindowService extends Service {

    private WindowManager windowManager;
    private LinearLayout floatLayout;
    private ImageView floatButton;
    private ClipboardManager clipboardManager;
    private NotificationManager notificationManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    /**
     * Set once a channel has been made, so createNotificationChannel does not build it again;
     * nothing in this class resets it, even after the delayed message deletes the channel.
     */
    private boolean channelCreated;

    public FloatWindowService() {
    }

    /**
     * Static flag read by the clipboard listener: while it is true and MainActivity is visible,
     * copies are ignored, and while it is true the copied link is not parsed here.
     */
    public static boolean isActive = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // On Oreo and later the service enters the foreground. If building the notification
        // failed, an empty Notification is passed instead of null. The MSG_CLEAR_NOTIFICATION sent
        // 100 ms later cancels notification 1001 and deletes its channel.
        if(VersionUtil.isOreoOrHigher()){
            Notification notification = createNotification(this);
            startForeground(1001, notification == null ? new Notification() : notification);
            if(handler != null){
                handler.sendEmptyMessageDelayed(MSG_CLEAR_NOTIFICATION, 100);
            }
        }


        /*
        * 开启浮动生命周期 - 剪切板启动
        * */
        LogUtil.writeLog(this, "service oncreate");
        // The listener is kept in a field so onDestroy can remove the same instance.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Skips clips labelled instaget-share, and acts only when the service is inactive
                // or the main screen is not visible; for example, with isActive true and
                // MainActivity visible, a copy does nothing.
                if ((!isActive || !MainActivity.isVisible) && !TextUtils.equals(ClipboardUtil.getClipLabel(FloatWindowService.this), "instaget-share")) {
                    AnalyticsUtil.logEvent(FloatWindowService.this, "后台服务",
                            "监听到复制操作", "");
                    LogUtil.writeLog(FloatWindowService.this, "监听到复制操作");
                    String text = ClipboardUtil.getClipText(FloatWindowService.this, clipboardManager);
                    final boolean valid = ClipboardUtil.isSupportedUrl(FloatWindowService.this, text);
                    if (valid) {
                        DownloadHistoryManager manager = DownloadHistoryManager.getInstance();
                        final boolean exists = manager.isInHistory(FloatWindowService.this, text);
                        // A new link may show the button and be parsed. A link already in the
                        // download history only gets a toast, and only when the main screen is
                        // hidden.
                        if (!exists) {


                            // The button is requested only when the main screen is hidden and a
                            // network is available, but the analytics event is logged even without
                            // a network.
                            if (!MainActivity.isVisible) {
                                if (handler != null) {
                                    if (NetworkUtil.isAvailable(FloatWindowService.this)) {
                                        Message message = handler.obtainMessage(MSG_SHOW_FLOAT);
                                        handler.sendMessage(message);
                                    }
                                }
                                AnalyticsUtil.logEvent(FloatWindowService.this, "后台服务",
                                        "监听到复制url并显示悬浮按钮", "");
                            }
                            if (!isActive) {
                                AnalyticsUtil.logEvent(FloatWindowService.this, "后台服务",
                                        "service监听剪切板准备解析", "");
                                UrlParser urlParser = new UrlParser();
                                urlParser.parse(FloatWindowService.this, text);
                                // When MainActivity is not alive, the saved module is put back to
                                // 0 with no event posted. The next block therefore fires only when
                                // the activity is alive but not visible, and then it also posts
                                // ModuleResetEvent.
                                if (!MainActivity.isAlive) {
                                    if (User.getInstance(FloatWindowService.this).getCurrentModule() != 0) {
                                        User.getInstance(FloatWindowService.this).
                                                setCurrentModule(0);
                                        User.getInstance(FloatWindowService.this).save(FloatWindowService.this);
                                    }
                                }
                                if (User.getInstance(FloatWindowService.this).getCurrentModule() != 0
                                        && !MainActivity.isVisible) {
                                    if (MainActivity.isAlive) {
                                        User.getInstance(FloatWindowService.this).
                                                setCurrentModule(0);
                                        User.getInstance(FloatWindowService.this).save(FloatWindowService.this);
                                        EventBus.getDefault().post(new ModuleResetEvent());
                                    }
                                }
                            }
                        } else {
                            if (!MainActivity.isVisible) {
                                Toast.makeText(FloatWindowService.this, getString(R.string.lib_have_download), Toast.LENGTH_LONG).show();
                                AnalyticsUtil.logEvent(FloatWindowService.this, "后台服务",
                                        "url已存在历史记录中，不显示悬浮按钮", "");
                                LogUtil.writeLog(FloatWindowService.this, "url已存在历史记录中，不显示悬浮按钮");
                            }
                        }
                    }
                }
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Teardown runs in reverse of setup: EventBus, then the clipboard listener, then the
        // overlay. The removal sits in a try because floatLayout still points to a layout that
        // fadeOutView may already have removed.
        EventBus.getDefault().unregister(this);
        if (clipboardManager != null && clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        try {
            if (floatButton != null) {
                floatButton.setVisibility(View.GONE);
            }
            if (floatLayout != null) {
                windowManager.removeView(floatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starting a fresh instance right after destruction keeps the clipboard watch running. On
        // Oreo and later this goes through startForegroundService, which is why onCreate calls
        // startForeground.
        Intent intent = new Intent(this, FloatWindowService.class);
        if(VersionUtil.isOreoOrHigher()){
            startForegroundService(intent);
        }else{
            startService(intent);
        }

    }

    /**
     * The channel is created first because on Oreo and later a notification needs an existing
     * channel id. If any step throws, the error is reported and null is returned, which onCreate
     * replaces with an empty Notification.
     */
    private Notification createNotification(Context context) {
        Notification notification = null;
        try {
            //+oreo
            createNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId());
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.FLAG_AUTO_CANCEL);
            builder.setContentTitle(context.getString(R.string.downloading));
            builder.setContentText(context.getString(R.string.service_is_running));
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            //设置点击通知的点击事件
            Intent notifyIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity
            // across calls.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.ic_launcher);
            notification = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(context, e);
        }
        return notification;
    }

    private String channelId() {
        return "service";
    }

    private void createNotificationChannel(Context context) {
        // Runs only on API 26 and later, and only until a channel has been created once; a failure
        // leaves channelCreated false, so the next call tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated) {
            try {
                NotificationManager notificationManager = getNotificationManager(context);
                NotificationChannel notificationChannel = new NotificationChannel(channelId(),
                        "ServiceIsRunning",
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(context.getString(R.string.service_is_running));
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().report(context, e);
            }
        }
    }

    /**
     * Looks up the system NotificationManager on first use and caches it.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Handler message code that is sent once, from onCreate.
     */
    private final int MSG_CLEAR_NOTIFICATION = 3;


    /**
     * Show and hide requests travel as messages so that showFloat and hideFloat always run on the
     * handler's thread.
     */
    private final int MSG_SHOW_FLOAT = 0;
    private final int MSG_HIDE_FLOAT = 1;

    /**
     * The two values floatState can take.
     */
    private final int STATE_SHOWN = 0;
    private final int STATE_HIDDEN = 1;

    /*
    * 构造函数中创建浮动 显示的handler
    * */
    private Handler handler = new Handler() {
        // The handler is bound to the thread that constructed the service, which for a Service is
        // the main thread. Window and view work from the clipboard listener, the touch listener
        // and the background EventBus subscriber all pass through here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_FLOAT:
                    hideFloat();
                    break;
                case MSG_SHOW_FLOAT:
                    showFloat();
                    break;
                // Removes the startup foreground notification and its channel shortly after
                // startForeground, only on Oreo and later, where they were created.
                case MSG_CLEAR_NOTIFICATION:
                    try{
                        if(VersionUtil.isOreoOrHigher()){
                            getNotificationManager(FloatWindowService.this).cancel(1001);
                            getNotificationManager(FloatWindowService.this)
                                    .deleteNotificationChannel(channelId());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        ErrorReporter.getInstance().report(FloatWindowService.this, e);
                    }

                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Starts hidden. showFloat sets SHOWN once the view is added, so repeated show messages are
     * ignored until hideFloat runs, and a failed add leaves the next show free to try again.
     */
    private int floatState = STATE_HIDDEN;

    /**
     * Acts only on a shown overlay, and sets the state to hidden before the 500 ms fade, so a show
     * request that arrives mid-fade builds a new window instead of being ignored.
     */
    private void hideFloat() {
        if (floatState == STATE_SHOWN && floatLayout != null) {
            floatState = STATE_HIDDEN;
            fadeOutView(floatButton);
        }
    }

    /*
    * 显示悬浮按钮
    * */
    private void showFloat() {

        try {
            DebugLog.print(getClass().getName() + " : floating state = " + floatState);
            if (floatState != STATE_SHOWN) {
                LogUtil.writeLog(this, "显示悬浮按钮");
                //开始布局显示的准备
                WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
                // Picks the window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 24
                // to 25 TYPE_SYSTEM_ALERT, 19 to 23 TYPE_TOAST, and below 19 TYPE_PHONE; for
                // example, API 25 gets TYPE_SYSTEM_ALERT and API 23 gets TYPE_TOAST.
                if (Build.VERSION.SDK_INT >= 26) {
                    wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    if (Build.VERSION.SDK_INT >= 24) {
                        wl.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        wl.type = WindowManager.LayoutParams.TYPE_TOAST;
                        try {
                            String model = Build.MODEL;
                            // vivo 设备在 API 20-22 上改用 TYPE_PHONE
                            if (!TextUtils.isEmpty(model)
                                    && model.toLowerCase().contains("vivo")
                                    && Build.VERSION.SDK_INT > 19
                                    && Build.VERSION.SDK_INT < 23) {
                                wl.type = WindowManager.LayoutParams.TYPE_PHONE;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        wl.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                }
                wl.format = PixelFormat.RGBA_8888;
                // Not focusable, so keys and focus stay with the app underneath. Watching outside
                // touches delivers ACTION_OUTSIDE to the touch listener below, which hides the
                // button.
                wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                // Anchored to the bottom-right corner with no offset, and sized to its content.
                wl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                wl.x = 0;
                wl.y = 0;
                wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                floatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
                windowManager.addView(floatLayout, wl);
                floatState = STATE_SHOWN;
                floatButton = floatLayout.findViewById(R.id.float_id);
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                // Measuring with unspecified specs lets the layout compute its natural size right
                // away.
                floatLayout.measure(w, h);
                floatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击悬浮按钮：1 关闭悬浮窗  2 重置User当前的模块
                        hideFloat();
                        //点击事件 点击打开界面
                        LogUtil.writeLog(FloatWindowService.this, "点击悬浮按钮");
                        // Applies the same rule as the clipboard listener: the saved module goes
                        // back to 0 when MainActivity is not alive, before the activity is
                        // launched.
                        if (!MainActivity.isAlive) {
                            if (User.getInstance(FloatWindowService.this).getCurrentModule() != 0) {
                                User.getInstance(FloatWindowService.this).
                                        setCurrentModule(0);
                                User.getInstance(FloatWindowService.this).save(FloatWindowService.this);
                            }
                        }
                        Intent intent = new Intent(FloatWindowService.this, MainActivity.class);
                        // NEW_TASK is required to start an activity from a service context.
                        // SINGLE_TOP reuses a MainActivity already on top, which then receives the
                        // from extra through onNewIntent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("from", "from_touch_floating_window");
                        startActivity(intent);
                        EventBus.getDefault().post(new FloatClickEvent());
                        AnalyticsUtil.logEvent(FloatWindowService.this, "后台服务",
                                "点击悬浮按钮，进入instaget", "");
                    }
                });
                floatLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            LogUtil.writeLog(FloatWindowService.this, "触摸其他部分关闭悬浮按钮");
                            // Hides through the handler rather than directly, and returns false so
                            // the touch is not consumed.
                            handler.sendEmptyMessage(MSG_HIDE_FLOAT);
                            AnalyticsUtil.logEvent(FloatWindowService.this, "后台服务",
                                    "触摸其他部分关闭悬浮按钮", "");
                        }
                        return false;
                    }
                });
                // The button starts gone and appears 300 ms after the window is added, then slides
                // in.
                floatButton.setVisibility(View.GONE);
                floatLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatButton.setVisibility(View.VISIBLE);
                        //开启动画
                        slideInView(floatButton);
                        DebugLog.print("show floating");
                    }
                }, 300);
                DebugLog.print(getClass().getName() + " : show floating ...");

            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(this, e);
        }
    }

    private void slideInView(final View view) {
        // Slides the view from 100 dp right of its resting place back to 0 over 500 ms.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", ClipboardUtil.dpToPx(this, 100.0F), 0);
        translationX.setDuration(500);
        translationX.start();
        DebugLog.print(getClass().getName() + " : startInAni");
    }


    private void fadeOutView(final View view) {
        //透明动画
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        // The faded layout is held here, as a link copied during the fade puts a new one in floatLayout.
        final View layout = floatLayout;
        alpha.setDuration(500);
        alpha.start();
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end, the faded button is hidden and its layout is removed. The catch
                // covers a layout that is already detached.
                try {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (windowManager != null && layout != null) {
                        windowManager.removeView(layout);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onHideFloatEvent(HideFloatEvent event) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_HIDE_FLOAT);
        }
    }
}
