/*
 * Makes the activity draw behind a transparent status bar and sets the navigation bar color from a
 * resource. When RomVersionUtil reports version 0 or 6 and above, it also chooses light or dark
 * system-bar icons from night mode and a resource flag.
 */
package app.calculator.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.coloros.calculator.R
import com.garberex.appcompat.darkmode.COUIDarkModeUtil

object StatusBarHelper {
    @JvmStatic
    fun setupStatusBar(mActivity: Activity) {
        val window: Window = mActivity.getWindow()
        val decorView = mActivity.getWindow().getDecorView()
        // This call replaces all visibility flags. The value is read back later so that the icon
        // bits are added on top of layout-fullscreen.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.setStatusBarColor(Color.TRANSPARENT)
        window.setNavigationBarColor(mActivity.getResources().getColor(R.color.float_window_pad_start_color))
        var flags = decorView.getSystemUiVisibility()
        val colorOSVersion: Int = RomVersionUtil.getColorOsVersionCode()
        val isResConfigStatusBarWhite: Boolean = mActivity.getResources()
            .getBoolean(R.bool.is_status_white)
        // Version 0 is treated the same as 6 and above.
        if (colorOSVersion >= 6 || colorOSVersion == 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (COUIDarkModeUtil.isNightMode(mActivity as Context?)) {
                // Night mode clears both light-bar bits, so status and navigation icons are drawn
                // light.
                flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                flags = flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            } else {
                if (!isResConfigStatusBarWhite) {
                    flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    // When the resource asks for a white status bar, only LAYOUT_STABLE is added,
                    // and the light status bit stays as it was read.
                    flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
            decorView.setSystemUiVisibility(flags)
        }
    }
}
