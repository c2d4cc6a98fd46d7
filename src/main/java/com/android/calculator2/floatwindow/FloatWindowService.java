/*
 * Runs the calculator's floating window as a foreground service. onCreate builds and posts a
 * notification, then showFloatWindow adds three overlay windows through one cached WindowManager:
 * a zero-sized probe view, the draggable FloatLayout and a full-screen zoom view. A global-layout
 * listener on the probe reports to FloatWindowServiceController whether the probe sits at the top
 * of the screen. Two settings observers stop the service when the children-mode setting changes or
 * focus mode switches on. onConfigurationChanged rebuilds every window when the UI mode, theme
 * color or font variation changes, and onDestroy removes the windows and unregisters both
 * observers.
 */
package com.android.calculator2.floatwindow;

import app.floatwindow.FloatLayout;
import app.floatwindow.FloatWindowServiceController;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.android.calculator2.plugin.PluginHelp;
import com.coloros.calculator.R;
import com.garberex.appcompat.theme.COUIThemeOverlay;

import app.feature.DeviceUtils;

import calculator.widget.RoundRectHighlightView;

import app.calculator.util.LogUtils;
import app.calculator.util.CalculatorUtils;
import app.calculator.util.PreferenceUtils;

public class FloatWindowService extends Service {
    // tag for debug
    private static final String TAG = "FloatWindowService";

    /**
     * 系统服务，用来创建和删除悬浮球
     */
    public WindowManager windowManager;

    /**
     * 悬浮球Layout，实现拖拽与缩放功能
     */
    public FloatLayout floatLayout;

    /**
     * 悬浮球缩放视图
     */
    public RoundRectHighlightView floatZoomView;

    /**
     * 检测状态栏显示与否的很小的窗口
     */
    public View checkStatusBarView;

    /**
     * 悬浮球WindowParams
     */
    public LayoutParams floatParams;

    /**
     * 缩放视图WindowParams
     */
    public LayoutParams zoomViewParams;

    /**
     * 检测状态栏显示与否的监听器
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> updateStatusBarVisibility() ;

    /**
     * Returned from onBind; the binder class declares no methods, so a bound client gets a handle
     * but nothing to call on it.
     */
    public FloatWindowBinder binder = new FloatWindowBinder();

    /**
     * Last known orientation. onCreate forces portrait when the display rotation is 0 or 180, and
     * onConfigurationChanged calls setLandscapeMode only when the new orientation differs from
     * this value.
     */
    public int orientation;

    /**
     * Together with mMaterialColor and mFontVariationSettings, this is a snapshot taken in
     * onCreate; a change in any one of the three makes onConfigurationChanged tear down and
     * re-create all windows.
     */
    public int uiMode;

    public long mMaterialColor;

    /**
     * Read from a freshly constructed Paint, so it reflects the process-wide default font
     * variation at the time of reading.
     */
    public String mFontVariationSettings;

    /**
     * Created as the last step of onCreate; onDestroy calls its onDestroy only if it was set.
     */
    public PluginHelp plugin = null;

    /**
     * 悬浮球是否已显示，防止重复添加
     */
    public boolean floatWindowShown = false;

    /**
     * Stops the service on any change reported for the global children_mode_on setting, whatever
     * its new value. The URI string comparison filters out other URIs, which can arrive because
     * registration asks for descendants too. Callbacks run on a Handler created while the service
     * object is constructed.
     */
    public ContentObserver childrenModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean isChange, android.net.Uri uri) {
            if (uri != null && Settings.Global.getUriFor("children_mode_on") != null) {
                if (uri.toString().equals(Settings.Global.getUriFor("children_mode_on").toString())) {
                    LogUtils.debug(TAG," childrenMode onChanged close service");
                    stopSelf();
                }
            }
        }
    };


    /**
     * Unlike the children-mode observer, this one reads the setting back and stops the service
     * only when focusmode_switch equals "1"; any other value, including an unset one, leaves it
     * running.
     */
    public ContentObserver focusModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean isChange, android.net.Uri uri) {
            if (uri != null && Settings.Secure.getUriFor("focusmode_switch") != null) {
                if (uri.toString().equals(Settings.Secure.getUriFor("focusmode_switch").toString())) {
                    // Calling equals on the literal means an unset (null) setting simply counts as
                    // off.
                    boolean focusMode = "1".equals(Settings.Secure.getString(getContentResolver(), "focusmode_switch"));
                    if (focusMode) {
                        LogUtils.debug(TAG, " focusMode switch ON  close service ");
                        stopSelf();
                    }
                }
            }
        }
    };

    /**
     * Applies the density adjustment as soon as a base context exists, so it is already in effect
     * when onCreate reads resources and builds views.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CalculatorUtils.applyDefaultDensity(this);
    }

    public class FloatWindowBinder extends Binder {
    }

    /**
     * Registers the "CalculatorFloatWindow" channel and points the builder at it. It returns
     * early, leaving the builder with no channel, if either argument is null or
     * isAlwaysSupported() is false. The channel is created at default importance and then raised
     * to high, with lights, vibration and sound turned off.
     */
    public final void createNotificationChannel(Context context, Notification.Builder builder) {

        if (context == null || builder == null) {
            return;
        }

        if (!CalculatorUtils.isAlwaysSupported()) {
            return;
        }

        String channelName = context.getResources().getString(R.string.calculator);

        NotificationChannel channel = new NotificationChannel("CalculatorFloatWindow", channelName, NotificationManager.IMPORTANCE_DEFAULT);

        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);

        // Lockscreen visibility is made public only when isEnabledByDefault() holds; otherwise the
        // channel keeps the platform default.
        if (CalculatorUtils.isEnabledByDefault()) {
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id is set on the builder even when the notification manager is null and the
        // channel itself is not registered.
        builder.setChannelId("CalculatorFloatWindow");

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * 启用状态栏可拖动的检测View
     */
    public final void addCheckStatusBarView() {
        // Adds a 0×0 overlay anchored at the top-left that cannot be focused or touched, so it
        // never intercepts input. Its on-screen y is read on every global layout by
        // updateStatusBarVisibility.
        Context appContext = getApplicationContext();
        checkStatusBarView = new View(appContext);
        WindowManager wm = getWindowManager(appContext);

        LayoutParams wmParams = new LayoutParams();
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.gravity = Gravity.START | Gravity.TOP;
        wmParams.height = 0;
        wmParams.width = 0;
        wmParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;

        wm.addView(checkStatusBarView, wmParams);
        ViewTreeObserver viewTreeObserver = checkStatusBarView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // Removing the listener before adding it keeps it registered only once, even if this
            // tree already holds it.
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * 构建前台服务通知
     */
    public final Notification buildForegroundNotification() {
        // Tapping the notification opens the system app-details screen for this package, through
        // an immutable PendingIntent with request code 0.
        String pkgName = getApplicationContext().getPackageName();
        String title = getString(R.string.app_running_notification_title,
                getString(com.heytap.reflect.R.string.app_name));
        String content = getResources().getString(R.string.app_running_notification_text);
        Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailsIntent.setData(Uri.parse("package:" + pkgName));
        PendingIntent appDetailPendingIntent =
                PendingIntent.getActivity(this, 0, appDetailsIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(appDetailPendingIntent);

        // The small icon is built from the app icon bitmap rather than from a drawable resource.
        builder.setSmallIcon(Icon.createWithBitmap(CalculatorUtils.getAppIconBitmap(FloatWindowService.this)));

        // Must run before build(), because it sets the channel id on the builder.
        createNotificationChannel(FloatWindowService.this, builder);

        return builder.build();
    }


    /**
     * Creates the WindowManager on first use and caches it. Later calls return the cached instance
     * and ignore the context passed in.
     */
    public final WindowManager getWindowManager(Context appContext) {
        if (windowManager == null) {
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 初始化悬浮球Layout2个WindowParams的参数，以存储悬浮球用
     */
    public final void initFloatWindowLayout() {
        // Each call creates new params, a new zoom view and a new FloatLayout, replacing any
        // earlier references. showFloatWindow calls it on every show, so the old windows must
        // already have been removed through removeFloatWindow.
        LogUtils.debug(TAG, "initFloatWindowLayout: ");
        Context appContext = getApplicationContext();
        floatParams = new WindowManager.LayoutParams();
        zoomViewParams = new WindowManager.LayoutParams();
        WindowManager wm = getWindowManager(appContext);
        windowManager = wm;
        floatZoomView = new RoundRectHighlightView(this);
        floatLayout = new FloatLayout(this);
        floatLayout.setFloatZoomView(floatZoomView);

        floatParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        zoomViewParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        floatParams.format = PixelFormat.RGBA_8888;
        // Not-touch-modal lets touches outside the layout's bounds reach the windows below.
        // Watch-outside-touch still reports those outside touches to the layout. Alt-focusable-IM
        // inverts the window's input-method focusability.
        floatParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        floatParams.gravity = Gravity.START | Gravity.TOP;  // 调整悬浮显示的起始位置
        floatParams.width = LayoutParams.WRAP_CONTENT;
        floatParams.height = LayoutParams.WRAP_CONTENT;
        // The WRAP_CONTENT size set here is overwritten with the saved size in showFloatWindow
        // before the window is added.
        floatLayout.setParams(floatParams);
        zoomViewParams.format = PixelFormat.RGBA_8888;
        // The zoom window fills the screen but takes neither focus nor touches, so input passes
        // through it to the float layout and the apps below.
        zoomViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE;
        zoomViewParams.gravity = Gravity.START | Gravity.TOP;  // 调整悬浮显示的起始位置
        zoomViewParams.width = LayoutParams.MATCH_PARENT;
        zoomViewParams.height = LayoutParams.MATCH_PARENT;
    }

    /**
     * 根据检测View在屏幕上的位置判断状态栏是否显示，并通知Controller
     */
    public final void updateStatusBarVisibility() {
        // The probe is anchored at the top-left, so a y of 0 gives setDragging(false) and any
        // other y, for example 80, gives setDragging(true). While no probe exists, the call does
        // nothing.
        if (checkStatusBarView != null) {
            int[] location = new int[2];
            checkStatusBarView.getLocationOnScreen(location);
            if (location[1] == 0) {
                FloatWindowServiceController.getInstance().setDragging(false);
            } else {
                FloatWindowServiceController.getInstance().setDragging(true);
            }
        }

    }

    public final void registerChildrenModeListener() {
        LogUtils.debug(TAG, " registerChildrenModeListener ");
        // Registered with notifyForDescendants set to true, which is why the observer compares the
        // incoming URI against the exact setting URI.
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("children_mode_on"), true, childrenModeObserver);

    }

    public final void registerFocusModeListener() {
        LogUtils.debug(TAG, " registerFocusModeListener ");
        // Also registered with notifyForDescendants set to true; the observer reads the current
        // value itself rather than trusting the callback.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("focusmode_switch"), true, focusModeObserver);

    }

    /**
     * 移除检测状态栏显示与否的View
     */
    public void removeCheckStatusBarVisibleView() {
        // Detaches the listener before removing the view, then nulls the field, so a repeated call
        // finds nothing to do.
        LogUtils.debug(TAG, "removeCheckStatusBarVisibleView: ");
        if (checkStatusBarView != null) {
            ViewTreeObserver viewTreeObserver = checkStatusBarView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
        if (windowManager != null && checkStatusBarView != null) {
            windowManager.removeView(checkStatusBarView);
            checkStatusBarView = null;
        }
    }

    /**
     * Acts only while floatLayout is attached to a window. It saves the expression first, then
     * removes both windows, drops the references and clears floatWindowShown so that
     * showFloatWindow can run again. If the layout is not attached, the references and the flag
     * are left unchanged.
     */
    public void removeFloatWindow() {
        LogUtils.debug(TAG, "removeFloatWindow: ");
        if (windowManager != null && floatLayout != null && floatZoomView != null) {
            if (floatLayout.isAttachedToWindow()) {
                floatLayout.saveExpression();
                windowManager.removeView(floatZoomView);
                windowManager.removeView(floatLayout);
                floatLayout = null;
                floatZoomView = null;
                floatWindowShown = false;
            }
        }
    }

    /**
     * 创建并显示悬浮球
     */
    public final void showFloatWindow() {
        // floatWindowShown stops a second add while the windows are up. The guard returns before
        // addCheckStatusBarView, so a repeated call adds no second probe.
        LogUtils.debug(TAG, "showFloatWindow: ");
        if (floatWindowShown) {
            LogUtils.debug(TAG, "float window is display");
            return;
        }
        addCheckStatusBarView();
        initFloatWindowLayout();
        if (windowManager != null && floatLayout != null && floatParams != null && zoomViewParams != null) {
            // 获取保存的位置，进行还原
            if (CalculatorUtils.isTablet(FloatWindowService.this)
                    && CalculatorUtils.getScreenOrientation(windowManager) == Configuration.ORIENTATION_LANDSCAPE) {
                // Tablets in landscape use separate saved keys. When nothing is saved in
                // float_window_sp, the position falls back to the helper's drag-range values.
                floatParams.x = PreferenceUtils.getIntPreference("float_window_sp", "last_land_position_x", (int) floatLayout.getFloatLayoutZoomHelper().getDragRangeX());
                floatParams.y = PreferenceUtils.getIntPreference("float_window_sp", "last_land_position_y", (int) floatLayout.getFloatLayoutZoomHelper().getDragRangeY());
            } else {
                floatParams.x = PreferenceUtils.getIntPreference("float_window_sp", "last_position_x", (int) floatLayout.getFloatLayoutZoomHelper().getDragRangeX());
                floatParams.y = PreferenceUtils.getIntPreference("float_window_sp", "last_position_y", (int) floatLayout.getFloatLayoutZoomHelper().getDragRangeY());
            }

            // Width falls back to the helper's minimum width and height to its window height. Both
            // then go through the helper's conversion below, not straight into the params.
            int width = PreferenceUtils.getIntPreference("float_window_sp", "last_width", (int) floatLayout.getFloatLayoutZoomHelper().getMinWidth());
            int height = PreferenceUtils.getIntPreference("float_window_sp", "last_height", (int) floatLayout.getFloatLayoutZoomHelper().getWindowHeight());
            // Saved sizes pass through toWindowWidth/toWindowHeight (clamped, padding added) rather than being used as stored.
            floatParams.width = floatLayout.getFloatLayoutZoomHelper().toWindowWidth(width);
            floatParams.height = floatLayout.getFloatLayoutZoomHelper().toWindowHeight(height);

            LogUtils.verbose(TAG, "mWmParams.width: "+ floatParams.width + "  mWmParams.height: " + floatParams.height);

            // The layout is added before the zoom view. Both are overlay windows, and the zoom
            // view's untouchable flag keeps it from blocking the layout.
            windowManager.addView(floatLayout, floatParams);
            windowManager.addView(floatZoomView, zoomViewParams);
            // Set only after both addView calls have returned, so a failed add leaves the flag
            // false.
            floatWindowShown = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The theme is set before any view is created, because showFloatWindow below builds views
        // from this service context.
        setTheme(R.style.calculator_theme);
        uiMode = getResources().getConfiguration().uiMode;
        mMaterialColor = COUIThemeOverlay.getInstance().getCOUITheme(getResources().getConfiguration());
        mFontVariationSettings = (new Paint()).getFontVariationSettings();
        LogUtils.debug(TAG, "onCreate uiMode:" + uiMode + " mMaterialColor:" + mMaterialColor + " mFontVariationSettings:" + mFontVariationSettings);
        orientation = getResources().getConfiguration().orientation;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //屏幕获取的方向的结果
        int rotation = display.getRotation();
        //当前为竖的则直接修改为竖屏方向
        boolean isPort = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        // A rotation of 0 or 180 forces portrait; at 90 or 270 the orientation reported by the
        // configuration is kept.
        if (isPort) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // The service enters the foreground before any overlay window is added.
        Notification notification = buildForegroundNotification();
        notification.flags |= 0x40;
        startForeground(101, notification);
        // The controller is marked hidden while this service runs; onDestroy sets it back to
        // false.
        FloatWindowServiceController.getInstance().setHidden(true);
        showFloatWindow();
        registerChildrenModeListener();
        registerFocusModeListener();
        plugin = DeviceUtils.createPluginHelp(this, false);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
         return super.onUnbind(intent);
    }

    /**
     * Does nothing before a layout exists or after removeFloatWindow has cleared it.
     */
    public final void setLandscapeMode(boolean flag) {
        if (floatLayout != null) {
            floatLayout.onScreenChanged(flag);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        long materialColor = COUIThemeOverlay.getInstance().getCOUITheme(newConfig);
        // A fresh Paint is read on every change. TextUtils.equals treats two null values as equal,
        // so a change from null to null does not count as a difference.
        String newVariationSettings = (new Paint()).getFontVariationSettings();
        if (uiMode != newConfig.uiMode || mMaterialColor != materialColor || !TextUtils.equals(mFontVariationSettings, newVariationSettings)) {
            LogUtils.debug(TAG, "onConfigurationChanged UIMode changed:old=" + uiMode + ",now=" + newConfig.uiMode
                    + " mMaterialColor changed:old=" + mMaterialColor + ",now=" + materialColor
                    + " mFontVariationSettings changed:old=" + mFontVariationSettings + ",now=" + newVariationSettings);
            mMaterialColor = materialColor;
            uiMode = newConfig.uiMode;
            mFontVariationSettings = newVariationSettings;
            // The density is re-applied, then the probe and float windows are removed and shown
            // again, so the new FloatLayout picks up the changed resources. The expression is
            // preserved because removeFloatWindow saves it.
            CalculatorUtils.applyDefaultDensity(this);
            removeCheckStatusBarVisibleView();
            removeFloatWindow();
            showFloatWindow();
        }

        LogUtils.debug(TAG, "onConfigurationChanged "+orientation + " mOrientation: "+newConfig.orientation);
        // Orientation is handled after any rebuild, so a rebuilt layout still receives the
        // landscape flag when the orientation also changed.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            setLandscapeMode(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the reverse of onCreate's setup: plugin, foreground state, controller
        // flag, windows, then observers.
        LogUtils.debug(TAG, "onDestroy");
        if ( plugin != null) {
            plugin.onDestroy();
        }
        stopForeground(true);
        FloatWindowServiceController.getInstance().setHidden(false);
        removeCheckStatusBarVisibleView();
        removeFloatWindow();
        unRegisterChildrenModeListener();
        unRegisterFocusModeListener();
        super.onDestroy();
    }


    /**
     * The field is nulled after unregistering, so a second call skips the unregister.
     */
    public final void unRegisterChildrenModeListener() {
        if (childrenModeObserver != null) {
            getContentResolver().unregisterContentObserver(childrenModeObserver);
            childrenModeObserver = null;
        }
        LogUtils.debug(TAG, " unRegisterChildrenModeListener ");
    }


    /**
     * Same pattern as the children-mode observer: the null check turns a repeated call into a
     * no-op.
     */
    public final void unRegisterFocusModeListener() {
        if (focusModeObserver != null) {
            getContentResolver().unregisterContentObserver(focusModeObserver);
            focusModeObserver = null;
        }
        LogUtils.debug(TAG, " unRegisterFocusModeListener ");
    }
}
