/*
 * Builds the calculator settings screen from a preference XML and routes each entry to its action.
 * About and privacy open new activities, in a flexible window where one is supported. Feedback and
 * system zoom settings run once the keyguard is out of the way. The zoom and voice switches store
 * their state through ZoomTransparencySettings. Turning on the voice switch drives a plugin
 * install through a PluginHelp instance, which reports back through this fragment's
 * PluginInstallListener callback, held weakly and cleared in onDestroy. When a search key arrives,
 * a HighlightAdapter marks the matching row, and an adapter observer, attached between
 * onBindPreferences and onUnbindPreferences, reapplies that mark whenever the list data changes.
 */
package app.calculator.display

import android.app.ActivityOptions
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView

import app.adapter.HighlightAdapter
import app.feature.FeedbackChannelHolder
import app.feature.PluginHelpManager
import app.feature.PluginInstallListener
import app.feature.DeviceUtils
import app.feature.VoiceDialogManager
import app.calculator.util.CalculatorUtils
import app.calculator.util.FeatureFlags
import app.calculator.util.LayoutListenerDetacher
import app.calculator.util.LogUtils
import app.calculator.util.NetworkUtils
import app.calculator.util.NotifyPermissionHelper
import app.calculator.util.ZoomTransparencySettings
import app.calculator.util.ZoomWindowSupport

import com.android.calculator2.CalculatorApplication
import com.android.calculator2.activity.AboutActivity
import com.android.calculator2.activity.PrivacyActivity
import com.android.calculator2.activity.SettingActivity
import com.android.calculator2.plugin.PluginHelp
import com.android.calculator2.ui.widget.SettingTalkbackPreference
import com.coloros.calculator.R
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.flexiblewindow.FlexibleWindowManager

import java.lang.ref.WeakReference

/**
 * Serves as the shared click listener for four keyed entries and as the callback target for plugin
 * install outcomes.
 */
class SettingsFragment : BaseSettingsFragment(), PluginInstallListener, Preference.OnPreferenceClickListener {
    /**
     * Set in initVoiceSetting and null before that, so every use goes through a safe call.
     */
    private var talkbackPreference: SettingTalkbackPreference? = null
    /**
     * Assigned only when the domestic flag and device plugin support both hold; otherwise it stays
     * null, and install, download and failure calls do nothing.
     */
    private var pluginHelp: PluginHelp? = null
    /**
     * Created on the first failed install in onPluginInstallSuccess and reused for later failures.
     */
    private var installDialog: VoiceDialogManager? = null
    /**
     * Created and attached in onCreate, before any view exists, so bindHideBlock can use it later.
     */
    private var hideController: NotifyPermissionHelper? = null
    /**
     * Main-looper handler used only for the one-second delay in postInstallFailure.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Guards registration so the observer is added at most once per bind and removed only if it
     * was added.
     */
    private var listenerRegistered = false
    /**
     * Handed to HighlightAdapter so a row already highlighted before recreation keeps that state.
     */
    private var highlighted = false
    /**
     * Holds the exact adapter the observer was added to, so unregistering targets that instance
     * even if listView.adapter changes later.
     */
    private var observedAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Non-null only when onCreateAdapter received a search key.
     */
    private var highlightAdapter: HighlightAdapter? = null

    /**
     * Any data change can shift row positions, so every callback kind re-applies the highlight
     * decoration.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateHighlightDecoration()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = updateHighlightDecoration()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = updateHighlightDecoration()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateHighlightDecoration()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateHighlightDecoration()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = updateHighlightDecoration()
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created; the result goes to onPluginInstallResult.
     */
    private val installResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPluginInstallResult(it)
        }

    override val preferenceResId: Int
        get() = R.xml.calculator_settings

    /**
     * The base class calls this when preferences are bound to the list, which is the point where
     * listView.adapter exists to observe.
     */
    override fun onBindPreferences() {
        registerAdapterObserver()
    }

    override fun onUnbindPreferences() {
        unregisterAdapterDataObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read only on recreation; on a first launch the flag stays false.
        if (savedInstanceState != null) {
            highlighted = savedInstanceState.getBoolean("android:preference_highlighted")
        }
        hideController = NotifyPermissionHelper().also {
            it.attachFragment(this)
        }
    }

    // A search key from the arguments or the launching intent selects the highlighting adapter
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        // Arguments take priority over the activity intent, and an empty string counts as missing.
        // For example, no argument plus an intent extra "pref_about" gives a HighlightAdapter
        // keyed on "pref_about".
        var highlightKey = arguments?.getString(":settings:fragment_args_key")
        if (highlightKey.isNullOrEmpty()) {
            highlightKey = activity?.intent?.extras?.getString(":settings:fragment_args_key")
        }
        return if (highlightKey.isNullOrEmpty()) {
            // The !! asserts that the base adapter is non-null, because this override's return
            // type is non-nullable.
            super.onCreateAdapter(preferenceScreen)!!
        } else {
            HighlightAdapter(preferenceScreen, highlightKey, highlighted).also { highlightAdapter = it }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // After the base view is built, preferences are configured, the version summary is filled,
        // and this fragment is attached as the click listener.
        val rootView = super.onCreateView(inflater, parent, savedInstanceState)
        initPreferences()
        setVersionSummary()
        bindClickListeners()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val oldRect = Rect()
        val newRect = Rect()
        // On each layout pass oldRect receives the current bounds and newRect the previous ones.
        // The toolbar icon is recomputed only when they differ, for example after a resize, and
        // not on every relayout.
        val listener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            oldRect.set(left, top, right, bottom)
            newRect.set(oldLeft, oldTop, oldRight, oldBottom)
            if (oldRect != newRect) updateToolbarNavigation()
        }
        view.addOnLayoutChangeListener(listener)
        view.addOnAttachStateChangeListener(LayoutListenerDetacher(view, listener))
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the highlight on each resume, since the list may have been rebuilt while
        // paused.
        updateHighlightDecoration()
    }

    override fun onDestroy() {
        // Clears the weak callback so PluginHelp stops reporting to a destroyed fragment.
        pluginHelp?.settingImp = null
        super.onDestroy()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference == null) {
            LogUtils.error("SettingFragment", "onPreferenceClick param error ! ")
            return false
        }
        // Only four keys are routed. Any other key falls through and still returns true, so the
        // click counts as handled.
        val key = preference.key
        key?.let {
            when (it) {
                "pref_about" -> startAboutActivity()
                "pref_privacy" -> startPrivacyActivity()
                "pref_help_feedback",
                "pref_system_zoom_setting" -> runAfterUnlock(it)
            }
        }
        return true
    }

    override fun onPluginInstallSuccess(isDownloaded: Boolean, isRequest: Boolean) {
        LogUtils.debug("SettingFragment", "pluginInstallSuccess  state = $isDownloaded")
        // Returns early when there is no host activity, since every branch below reads settings
        // through it.
        getAppActivity() == null && return
        // There are three outcomes. If downloaded, the switch mirrors the stored preference. If
        // not downloaded but the plugin is present, the same happens with an open title. Otherwise
        // the switch and stored preference go off and a failure dialog appears.
        if (isDownloaded) {
            val isOn = ZoomTransparencySettings.isVoicePreferenceOn(getAppActivity())
            talkbackPreference?.isChecked = isOn
            updateVoiceTitle(isOn)
            return
        }
        if (ZoomTransparencySettings.hasPluginDownload(getAppActivity())) {
            talkbackPreference?.isChecked = ZoomTransparencySettings.isVoicePreferenceOn(getAppActivity())
            updateVoiceTitle(true)
            return
        }
        talkbackPreference?.isChecked = isDownloaded
        ZoomTransparencySettings.setVoicePreference(getAppActivity(), false)
        updateVoiceTitle(false)
        if (installDialog == null) {
            installDialog = VoiceDialogManager()
        }
        // Passes isRequest through. The first lambda dismisses the dialog; the second reruns the
        // network check and install.
        installDialog?.showDownloadFailDialog(
            isRequest,
            { dismissInstallDialog() },
            { retryPluginInstall() }
        )
    }

    private fun initPreferences() {
        // The feedback entry is hidden when the region flag is set, whatever the XML says.
        if (FeatureFlags.emptyRegionState) {
            findPreference<COUIPreference>("pref_help_feedback")?.isVisible = false
        }
        setPageTitle()
        updateZoomPreferences()
        initVoiceSetting()
    }

    fun updateToolbarNavigation() {
        val actionBar = getAppActivity()?.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Shows a cancel icon only when the flexible layout fits the configuration and flash-card
        // zoom is off; otherwise a back arrow.
        if (CalculatorUtils.isFlexibleSuitable(resources.configuration) && !CalculatorUtils.isFlashCardZoom(getAppActivity())) {
            actionBar?.setHomeAsUpIndicator(R.drawable.coui_menu_ic_cancel)
        } else {
            actionBar?.setHomeAsUpIndicator(R.drawable.coui_back_arrow)
        }
    }

    private fun setupZoomPreference() {
        val zoomPreference = findPreference<SettingTalkbackPreference>("pref_zoom_setting")
        // When zoom is unsupported, the switch is hidden and gets no click listener.
        if (!ZoomWindowSupport.isZoomSupported()) {
            zoomPreference?.isVisible = false
            return
        }
        // The content description follows the stored on/off state so accessibility services
        // announce the current value.
        val isOpen = ZoomTransparencySettings.isZoomTransparencyOpen(getAppActivity())
        zoomPreference?.isChecked = isOpen
        if (isOpen) {
            zoomPreference?.setContentDescription(getString(R.string.setting_zoom_transparency_open))
        } else {
            zoomPreference?.setContentDescription(getString(R.string.setting_zoom_transparency_close))
        }
        if (zoomPreference != null) {
            // The lambda captures zoomPreference itself, so the handler reads that switch rather
            // than the preference passed to the click.
            zoomPreference.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onZoomPreferenceClick(zoomPreference, it) }
        }
    }

    private fun onZoomPreferenceClick(zoomPreference: SettingTalkbackPreference, it: Preference): Boolean {
        LogUtils.debug("SettingFragment", "switchPreference isChecked = ${zoomPreference.isChecked}")
        // Stores whatever isChecked reads at click time, then updates the spoken description to
        // match.
        ZoomTransparencySettings.setZoomTransparencyEnabled(getAppActivity(), zoomPreference.isChecked)
        if (zoomPreference.isChecked) {
            zoomPreference.setContentDescription(getString(R.string.setting_zoom_transparency_open))
        } else {
            zoomPreference.setContentDescription(getString(R.string.setting_zoom_transparency_close))
        }
        (activity as SettingActivity).refreshLayout()
        return true
    }

    fun initVoiceSetting() {
        talkbackPreference = findPreference<SettingTalkbackPreference>("pref_voice_setting")
        // The voice switch appears only with both the domestic flag and plugin support; otherwise
        // it is hidden with no listener.
        if (FeatureFlags.domesticState && DeviceUtils.isPluginSupported(getAppActivity())) {
            pluginHelp = PluginHelpManager.ensurePluginHelp()
            pluginHelp?.bindHideBlock { bindHideBlock() }
            // Both conditions are needed: a stored "on" without a downloaded plugin still shows
            // the switch off.
            val isOpen = ZoomTransparencySettings.isVoicePreferenceOn(getAppActivity()) &&
                ZoomTransparencySettings.hasPluginDownload(getAppActivity())
            talkbackPreference?.isChecked = isOpen
            LogUtils.debug("SettingFragment", "switchPreference isChecked = $isOpen")
            updateVoiceTitle(isOpen)
            // A weak reference keeps PluginHelp from holding this fragment alive after it is gone.
            pluginHelp?.settingImp = WeakReference<PluginInstallListener>(this)
            talkbackPreference?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onVoiceSettingClick(it) }
            return
        }
        talkbackPreference?.isVisible = false
    }

    private fun bindHideBlock() {
        // Starts the notification permission flow; its callback then starts the background
        // download.
        hideController?.launchNotifyPermission {
            startDownloadOnHide()
        }
    }

    private fun onVoiceSettingClick(it: Preference?): Boolean {
        // Turning on without the plugin reverts the switch to off and defers to
        // checkNetworkAndInstall. The real outcome arrives later in onPluginInstallSuccess.
        if (talkbackPreference?.isChecked == true) {
            if (!ZoomTransparencySettings.hasPluginDownload(getAppActivity())) {
                talkbackPreference?.isChecked = false
                LogUtils.debug("SettingFragment", "oms NetWorkUtils.hasNetWork(it)=${NetworkUtils.isNetworkAvailable(getAppActivity())}")
                checkNetworkAndInstall()
                return true
            }
            talkbackPreference?.let {
                val isChecked = it.isChecked
                ZoomTransparencySettings.setVoicePreference(getAppActivity(), isChecked)
                updateVoiceTitle(isChecked)
                // With the plugin active, network use is disallowed and the Wi-Fi install state is
                // reset after the switch is turned on.
                if (PluginHelpManager.isPluginActive(requireContext())) {
                    PluginHelpManager.setNetworkAllowed(requireContext(), false)
                    pluginHelp?.resetWifiInstall()
                }
            }
        } else {
            // Turning off stores the switch's now-false state and sets the closed description.
            talkbackPreference?.let {
                ZoomTransparencySettings.setVoicePreference(getAppActivity(), it.isChecked)
            }
            updateVoiceTitle(false)
        }
        return true
    }

    fun checkNetworkAndInstall() {
        val activity = getAppActivity()
        if (activity != null) {
            // With no network, only a snackbar shows. Otherwise the preference is stored as on
            // before installing, so a later success callback reads it as on.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showNoNetworkSnackBar()
            } else {
                ZoomTransparencySettings.setVoicePreference(getAppActivity(), true)
                pluginHelp?.install()
            }
        }
    }

    private fun dismissInstallDialog() {
        (installDialog?.getDownloadFailDialog()?.get() as AlertDialog?)?.dismiss()
    }

    private fun retryPluginInstall() = checkNetworkAndInstall()

    fun getPluginHelp() = pluginHelp

    fun setPageTitle() {
        // The !! requires an attached activity; the title is changed only when the string is
        // non-empty.
        val title = getAppActivity()!!.resources.getString(R.string.setting)
        if (!TextUtils.isEmpty(title)) {
            getAppActivity()!!.title = title
        }
    }

    fun registerAdapterObserver() {
        // Moves the observer to the current listView adapter, then applies the highlight at once
        // rather than waiting for a data change.
        if (!listenerRegistered) {
            observedAdapter?.unregisterAdapterDataObserver(adapterObserver)
            observedAdapter = listView.adapter
            observedAdapter?.registerAdapterDataObserver(adapterObserver)
            listenerRegistered = true
            updateHighlightDecoration()
        }
    }

    fun unregisterAdapterDataObserver() {
        if (listenerRegistered) {
            observedAdapter?.unregisterAdapterDataObserver(adapterObserver)
            observedAdapter = null
            listenerRegistered = false
        }
    }

    fun updateHighlightDecoration() {
        // Observer callbacks can arrive while the fragment is not added; they are ignored then.
        if (!isAdded) {
            return
        }
        val rootView = view
        if (rootView != null) {
            // Only a HighlightAdapter draws anything; with the base adapter this does nothing.
            highlightAdapter?.applyDecoration(rootView, listView)
        }
    }

    fun setClickListenerFor(key: String) {
        // A key with no matching preference is silently skipped.
        findPreference<COUIPreference>(key)?.onPreferenceClickListener = this
    }

    fun changeToolbar(visible: Boolean) {
        if (visible) {
            setToolbarVisibility(View.VISIBLE)
        } else {
            setToolbarVisibility(View.GONE)
        }
        LogUtils.debug("SettingFragment", "changeToolbar")
    }

    fun bindClickListeners() {
        setClickListenerFor("pref_privacy")
        setClickListenerFor("pref_about")
        setClickListenerFor("pref_help_feedback")
        setClickListenerFor("pref_system_zoom_setting")
    }

    fun setVersionSummary() {
        findPreference<COUIPreference>("pref_version")?.summary = CalculatorUtils.getVersionName(getAppActivity())
    }

    fun updateZoomPreferences() {
        val zoomPreference = findPreference<SettingTalkbackPreference>("pref_zoom_setting")
        val systemZoomPreference = findPreference<COUIJumpPreference>("pref_system_zoom_setting")
        when {
            // If the flag is off, the in-app zoom switch is set up and the system entry hidden. If
            // the flag is on and either the brand differs or the config string is exactly "true",
            // the in-app switch is hidden and the system entry shown. With the brand matching and
            // any other config value, neither branch runs and XML visibility stays.
            !FeatureFlags.systemAlphaAdjustState -> run {
                setupZoomPreference()
                systemZoomPreference?.isVisible = false
            }
            !isRealmeDevice() || "true" == FeatureFlags.configFunFlagState -> {
                zoomPreference?.isVisible = false
                systemZoomPreference?.isVisible = true
            }
        }
    }

    fun startAboutActivity() {
        val action = Intent(getAppActivity(), AboutActivity::class.java)
        if (CalculatorUtils.isCompactLayout(getAppActivity())) {
            // In compact layout the host's state is passed as the forced orientation; the cast
            // requires a SettingActivity host.
            action.putExtra("oslo_force_orientation", (getActivity() as SettingActivity).state)
        }
        try {
            if (CalculatorUtils.isFlexFlexibleWindowSupported()) {
                val options = ActivityOptions.makeBasic()
                val flexibleBundle = Bundle().also {
                    it.putBoolean("androidx.activity.StartFlexibleActivity", true)
                    it.putBoolean("androidx.activity.FlexibleDescendant", false)
                    // The position value is 2 for left-to-right layouts and 1 for right-to-left.
                    it.putInt("androidx.activity.FlexiblePosition", if (!CalculatorUtils.isRtl()) 2 else 1)
                }
                startActivity(action, FlexibleWindowManager.getInstance().setExtraBundle(options, flexibleBundle))
            } else {
                startActivity(action)
            }
        } catch (e: Throwable) {
            // Any failure in the flexible launch falls back to a plain start of the same intent;
            // that retry is outside the try.
            LogUtils.debug("SettingFragment", "startAboutActivity exception ${e.message}")
            startActivity(action)
        }
    }

    fun startPrivacyActivity() {
        // Same launch path as startAboutActivity, differing only in target activity and log text.
        val action = Intent(getAppActivity(), PrivacyActivity::class.java)
        if (CalculatorUtils.isCompactLayout(getAppActivity())) {
            action.putExtra("oslo_force_orientation", (getActivity() as SettingActivity).state)
        }
        try {
            if (CalculatorUtils.isFlexFlexibleWindowSupported()) {
                val options = ActivityOptions.makeBasic()
                val flexibleBundle = Bundle().also {
                    it.putBoolean("androidx.activity.StartFlexibleActivity", true)
                    it.putBoolean("androidx.activity.FlexibleDescendant", false)
                    it.putInt("androidx.activity.FlexiblePosition", if (!CalculatorUtils.isRtl()) 2 else 1)
                }
                startActivity(action, FlexibleWindowManager.getInstance().setExtraBundle(options, flexibleBundle))
            } else {
                startActivity(action)
            }
        } catch (e: Throwable) {
            LogUtils.debug("SettingFragment", "startPrivacyActivity exception ${e.message}")
            startActivity(action)
        }
    }

    /**
     * Exact, case-sensitive comparison of Build.BRAND with a fixed lowercase string.
     */
    fun isRealmeDevice() = "realme" == Build.BRAND

    // On a locked screen the keyguard is dismissed first, then the action runs
    fun runAfterUnlock(key: String) {
        // Unlocked, the action runs directly. With the device locked, the action runs only after the
        // keyguard is dismissed; cancel and error just log.
        if (CalculatorUtils.isDeviceLocked(getAppActivity())) {
            // "keyguard" is the Context.KEYGUARD_SERVICE name; requestDismissKeyguard needs API 26
            // or higher.
            getAppActivity()?.let { activity ->
                (getAppActivity()?.getSystemService("keyguard") as? KeyguardManager)?.requestDismissKeyguard(
                    activity,
                    object : KeyguardManager.KeyguardDismissCallback() {
                        override fun onDismissCancelled() {
                            super.onDismissCancelled()
                            LogUtils.debug("SettingFragment", "onDismissCancelled()")
                        }

                        override fun onDismissError() {
                            super.onDismissError()
                            LogUtils.debug("SettingFragment", "onDismissError()")
                        }

                        override fun onDismissSucceeded() {
                            super.onDismissSucceeded()
                            LogUtils.debug("SettingFragment", "onDismissSucceeded()")
                            // The key captured when the lock check ran is dispatched once the
                            // keyguard is dismissed.
                            dispatchPreferenceAction(key)
                        }
                    },
                )
            }
        } else {
            dispatchPreferenceAction(key)
        }
    }

    fun dispatchPreferenceAction(key: String) {
        // Only these two keys have actions here; any other key does nothing.
        if ("pref_help_feedback" == key) {
            openFeedback()
        } else if ("pref_system_zoom_setting" == key) {
            startSystemZoomSettings()
        }
    }

    fun startSystemZoomSettings() {
        try {
            val action = Intent().apply {
                // Launches by action rather than class. The extra uses the same search-key name
                // this fragment reads in onCreateAdapter, asking the target screen to highlight
                // one entry.
                this.action = "oplus.intent.action.ZOOM_SETTINGS_ACTIVITY"
                putExtras(Bundle().apply { putString(":settings:fragment_args_key", "alpha_adjust_behavior") })
            }
            startActivity(action)
        } catch (e: ActivityNotFoundException) {
            // A missing target activity is logged only, and the user stays on this screen.
            LogUtils.error("SettingFragment", "jump to SystemZoomSetting failed\uff01")
        }
    }

    fun updateVoiceTitle(isChecked: Boolean) {
        if (isChecked) {
            // Resolves strings through the application context, so this works even without an
            // attached activity.
            talkbackPreference?.setContentDescription(CalculatorApplication.getContext().resources.getString(R.string.voice_setting_title_open))
        } else {
            talkbackPreference?.setContentDescription(CalculatorApplication.getContext().resources.getString(R.string.voice_setting_title_close))
        }
    }

    fun openFeedback() {
        // A tablet that is not fullscreen passes the host's state as orientation; everything else
        // passes -1.
        val orientation = if (CalculatorUtils.isTabletNotFullscreen(getAppActivity())) {
            (getActivity() as SettingActivity).state
        } else {
            -1
        }
        // The !! requires an attached activity at the moment feedback opens.
        FeedbackChannelHolder.getChannel().openFeedback(getAppActivity()!!, orientation)
    }

    fun startBackgroundDownload() {
        pluginHelp?.startBackGroundDownload()
    }

    private fun startDownloadOnHide() {
        // Used as the completion step of the notification permission flow started in
        // bindHideBlock.
        startBackgroundDownload()
    }

    fun postInstallFailure(duration: Long, reason: Int) {
        // Runs on the main looper after 1000 ms and looks up pluginHelp only when it runs, so a
        // null value at that point skips the failure report.
        handler.postDelayed({
            getPluginHelp()?.onStartInstallFail(duration, reason)
        }, 1000L)
    }

    private fun onPluginInstallResult(result: ActivityResult) {
        // -1 is Activity.RESULT_OK. The result must be OK and carry data; then no network stores
        // the voice preference off, and a network starts the install.
        if (result.data != null && result.resultCode == -1) {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                ZoomTransparencySettings.setVoicePreference(getAppActivity(), false)
            } else {
                pluginHelp?.install()
            }
        }
    }

    private fun openSystemSettings(view: View) {
        try {
            LogUtils.debug("SettingFragment", "start")
            // Opens the wireless settings; any failure is printed and logged, and the snackbar
            // simply closes.
            NetworkUtils.showWirelessSettings(getAppActivity())
        } catch (e: Throwable) {
            e.printStackTrace()
            LogUtils.debug("SettingFragment", "to settting app fails reason: ${Unit}")
        }
    }

    fun showNoNetworkSnackBar() {
        val currentActivity = getAppActivity()
        currentActivity?.let { activity ->
            val message = getString(R.string.no_network_connect)
            val actionLabel = getString(R.string.setting)
            // The snackbar is anchored to the window's decor view and lasts 5000 ms. Its action,
            // labelled with the settings string, opens wireless settings.
            COUISnackBar.make(activity.window.decorView, message, 5000).apply {
                setOnAction(actionLabel) { viewVal -> openSystemSettings(viewVal) }
            }.show()
        }
    }

    companion object {
    }
}
