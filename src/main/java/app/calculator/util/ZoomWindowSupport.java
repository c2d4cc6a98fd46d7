/*
 * Reports whether zoom-window mode is supported for this app. It asks OplusZoomWindowManager once
 * through a Kotlin lazy and returns that first answer on every later call.
 */
package app.calculator.util;

import android.os.Bundle;
import android.system.Os;

import com.android.calculator2.CalculatorApplication;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ZoomWindowSupport {
    public static final ZoomWindowSupport INSTANCE = new ZoomWindowSupport();
    public static final Lazy supportCheck = LazyKt.lazy(() -> checkZoomSupport());

    /**
     * 获取缩放窗口支持状态
     *
     * @return 是否支持缩放窗口
     */
    public static final boolean isZoomSupported() {
        return (Boolean) supportCheck.getValue();
    }

    public static final boolean checkZoomSupport() {
        // Os.geteuid() / 100000 gives the Android user id, because each user's uids span 100000;
        // for example, uid 1010123 gives user 10.
        return OplusZoomWindowManager.getInstance()
                .isSupportZoomMode(CalculatorApplication.getContext().getPackageName(),
                        Os.geteuid() / 100000,
                        CalculatorApplication.getContext().getPackageName(),
                        new Bundle());
    }
}
