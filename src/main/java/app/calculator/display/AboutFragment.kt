/*
 * Settings sub-page built from the about preference XML; it sets the activity title, wires an
 * open-source entry and a zoom switch. BaseSettingsFragment.onCreateView adds the preferences and
 * the toolbar, and only afterwards does this class look up and bind its preferences. Clicks on the
 * open-source entry come back through onPreferenceClick, which opens the notice activity. The zoom
 * switch has its own listener that writes its checked state through ZoomTransparencySettings.
 */
package app.calculator.display

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import com.android.calculator2.activity.AboutActivity
import com.android.calculator2.activity.OpenSourceNoticeActivity
import com.coloros.calculator.R
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.calculator.util.ZoomTransparencySettings

class AboutFragment : BaseSettingsFragment(), OnPreferenceClickListener {
    override val preferenceResId: Int
        get() = R.xml.calculator_settings_about

    /**
     * Needs the preference screen already inflated, so it must only run after the base
     * onCreateView; a missing key is skipped through the safe calls.
     */
    private fun initPreferences() {
        bindPreferenceClick(KEY_PREF_OPEN_SOURCE)
        updateTitle()
        initZoomPreference()
    }

    private fun bindPreferenceClick(preferenceKey: String) {
        val preference = findPreference<COUIPreference>(preferenceKey)
        preference?.onPreferenceClickListener = this
    }

    /**
     * Only changes the toolbar that setupToolbar found in the base class, so calling it before the
     * view exists does nothing.
     */
    fun setToolbarShown(show: Boolean) {
        if (show) {
            setToolbarVisibility(View.VISIBLE)
        } else {
            setToolbarVisibility(View.GONE)
        }
        LogUtils.debug(TAG, "changeToolbar")
    }

    private fun initZoomPreference() {
        val switchPreference = findPreference<COUISwitchPreference>(KEY_ZOOM_SETTING)
        // The switch starts from the stored setting each time the view is created, not from any
        // saved preference value.
        switchPreference?.isChecked = ZoomTransparencySettings.isZoomTransparencyOpen(appActivity)
        // The listener writes the switch's current checked state back to ZoomTransparencySettings
        // and returns true to mark the click as handled.
        switchPreference?.onPreferenceClickListener = OnPreferenceClickListener {
            LogUtils.debug(TAG, "switchPreference isChecked = ${switchPreference.isChecked}")
            ZoomTransparencySettings.setZoomTransparencyEnabled(appActivity, switchPreference.isChecked)
            true
        }
    }

    private fun updateTitle() {
        val title: String = appActivity!!.resources
            .getString(R.string.about_calculator)
        // An empty string leaves the activity's existing title in place.
        if (!TextUtils.isEmpty(title)) appActivity!!.title = title
    }

    private fun openOpenSourceNotice() {
        val intent = Intent(appActivity, OpenSourceNoticeActivity::class.java)
        // In compact layout the hosting activity has to be an AboutActivity, because its state is
        // read and sent to the notice screen as an extra.
        if (CalculatorUtils.isCompactLayout(appActivity)) {
            intent.putExtra(
                "oslo_force_orientation",
                (activity as AboutActivity).state
            )
        }
        startActivity(intent)
    }

    /**
     * Returns true for any non-null preference, even one whose key matches no case. Only the
     * open-source key triggers an action.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val result = true
        if (preference == null) {
            LogUtils.error(TAG, "onPreferenceClick param error ! ")
            return false
        }

        val preferenceKey = preference!!.key
        when (preferenceKey) {
            KEY_PREF_OPEN_SOURCE -> {
                openOpenSourceNotice()
            }
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super so the preferences and toolbar set up by the base class already exist.
        initPreferences()
        return rootView
    }

    companion object {
        private const val TAG = "AboutFragment"
        private const val KEY_ZOOM_SETTING = "pref_zoom_setting"
        private const val KEY_PREF_OPEN_SOURCE = "pref_open_source"
    }
}
