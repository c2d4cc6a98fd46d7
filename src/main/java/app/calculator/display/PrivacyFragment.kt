/*
 * Privacy settings sub-page on top of BaseSettingsFragment. After the base onCreateView has added
 * the privacy preference XML and the toolbar, it sets the title, binds the privacy entry to this
 * fragment's click handler and initialises the zoom switch. A click on the privacy entry opens the
 * statement page through CalculatorUtils. The zoom switch writes its state through
 * ZoomTransparencySettings, the same way AboutFragment does.
 */
package app.calculator.display

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import com.coloros.calculator.R
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import app.calculator.util.CalculatorUtils
import app.calculator.util.LogUtils
import app.calculator.util.ZoomTransparencySettings

class PrivacyFragment : BaseSettingsFragment(), OnPreferenceClickListener {
    override val preferenceResId: Int
        get() = R.xml.calculator_settings_privacy

    /**
     * Keys with no COUIPreference on the screen are skipped silently.
     */
    private fun bindPreferenceClick(preferenceKey: String) {
        val preference = findPreference<COUIPreference>(preferenceKey)
        preference?.onPreferenceClickListener = this
    }

    private fun initZoomPreference() {
        val switchPreference = findPreference<COUISwitchPreference>(KEY_ZOOM_SETTING)
        // The switch is refreshed from the stored setting every time the view is created.
        switchPreference?.isChecked = ZoomTransparencySettings.isZoomTransparencyOpen(appActivity)
        // Returns true after saving the switch's current checked state, so the click counts as
        // handled.
        switchPreference?.onPreferenceClickListener = OnPreferenceClickListener {
            LogUtils.debug(TAG, "switchPreference isChecked = ${switchPreference.isChecked}")
            ZoomTransparencySettings.setZoomTransparencyEnabled(appActivity, switchPreference.isChecked)
            true
        }
    }

    /**
     * Relies on preferences already added by the base onCreateView; called only from onCreateView
     * after super.
     */
    private fun initPreferences() {
        bindPreferenceClick(KEY_PREF_OPEN_PRIVACY)
        updateTitle()
        initZoomPreference()
    }

    fun setToolbarShown(show: Boolean) {
        if (show) {
            setToolbarVisibility(View.VISIBLE)
        } else {
            setToolbarVisibility(View.GONE)
        }
        LogUtils.debug(TAG, "changeToolbar")
    }

    private fun updateTitle() {
        val title: String = appActivity!!.resources
            .getString(R.string.privacy)
        // An empty title leaves the activity title as it was.
        if (!TextUtils.isEmpty(title)) appActivity!!.title = title
    }

    private fun openPrivacyPage() {
        CalculatorUtils.openStatementPage(appActivity)
    }

    /**
     * Every non-null preference gets true; only the privacy key has an action.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val result = true
        if (preference == null) {
            LogUtils.error(TAG, "onPreferenceClick param error ! ")
            return false
        }

        val preferenceKey = preference!!.key
        when (preferenceKey) {
            KEY_PREF_OPEN_PRIVACY -> openPrivacyPage()
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Must follow super so findPreference can see the inflated preferences and appActivity is
        // set.
        initPreferences()
        return rootView
    }

    companion object {
        private const val TAG = "PrivacyFragment"
        private const val KEY_PREF_OPEN_PRIVACY = "pref_open_privacy"
        private const val KEY_ZOOM_SETTING = "pref_zoom_setting"
    }
}
