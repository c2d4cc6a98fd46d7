/*
 * Exposes device, region and settings flags as JVM-static read-only properties. Each private
 * backing value is a lazy delegate over a matching private getter, so its package-manager feature,
 * system property or per-user setting is read once on first access and then cached. Only
 * isChildrenMode skips the cache and queries the global setting on every call. Some lazies chain:
 * indiaRegion and euexRegion initialize regionCode first, and emptyRegion initializes rateAddress
 * first.
 */
package app.calculator.util

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.android.calculator2.CalculatorApplication
import com.oplus.wrapper.os.SystemProperties
import settings.SettingsHelper

object FeatureFlags {


    /**
     * Reading indiaRegion or euexRegion forces regionCode's lazy first, so the region lookup below
     * runs at most once however many flags use it.
     */
    private val indiaRegion: Boolean by lazy { readIndiaRegion }
    private val domesticRegion: Boolean by lazy { readDomesticRegion }
    private val regionCode: String by lazy { readRegionCode }

    private val systemAlphaAdjust: Boolean by lazy { isSystemAlphaAdjust }

    private val screenStickingSupport: Boolean by lazy { isScreenStickingSupported }

    private val emptyRegion: Boolean by lazy { readEmptyRegion }

    /**
     * The cached per-user rate address, read once; emptyRegion is derived from this value, not
     * from the region code.
     */
    private val rateAddress: String by lazy { readRateAddress }

    private val euexRegion: Boolean by lazy { readEuexRegion }

    private val onePlusBrand: Boolean by lazy { readOnePlusBrand }

    private val configFunFlag: String by lazy { readConfigFunFlag }

    private val lightOsSupport: Boolean by lazy { readLightOsSupport }

    private val enabledFlag: Boolean by lazy { readEnabledFlag }

    private val disabledFeature: Boolean by lazy { readDisabledFeature }

    private val reservedFeature: Boolean by lazy { readReservedFeature }

    @JvmStatic
    val isChildrenMode: Boolean get() {
            // Returns false when the global setting is absent (default 0), holds any value other
            // than 1, or reading it throws SecurityException; for example, a stored 2 yields
            // false.
            var inChildrenMode = false
            try {
                val value: Int = Settings.Global.getInt(CalculatorApplication.getAppContext().contentResolver,
                    "children_mode_on", 0)
                inChildrenMode = (value == 1)
                LogUtils.debug(TAG, "Get children mode state: inChildrenMode: $inChildrenMode")
            } catch (securityException: SecurityException) {
                // do nothing
            }
            return inChildrenMode
        }

    @JvmStatic
    val onePlusState: Boolean
        get() = onePlusBrand

    @JvmStatic
    val emptyRegionState: Boolean
        get() = emptyRegion

    @JvmStatic
    val enabledFlagState: Boolean
        get() = enabledFlag

    @JvmStatic
    val lightOsState: Boolean
        get() = lightOsSupport

    @JvmStatic
    val configFunFlagState: String
        get() = configFunFlag

    @JvmStatic
    val domesticState: Boolean
        get() = domesticRegion

    @JvmStatic
    val regionCodeState: String
        get() = regionCode

    @JvmStatic
    val rateAddressState: String
        get() = rateAddress

    @JvmStatic
    val screenStickingState: Boolean
        get() = screenStickingSupport

    @JvmStatic
    val systemAlphaAdjustState: Boolean
        get() = systemAlphaAdjust

    @JvmStatic
    val euexState: Boolean
        get() = euexRegion

    @JvmStatic
    val appPackage: String
        get() = "com.coloros.calculator"

    @JvmStatic
    fun isDisabledFeature(): Boolean {
        return disabledFeature
    }

    /**
     * Tag passed to LogUtils.debug by the children-mode and region lookups.
     */
    private const val TAG: String = "FeatureOption"

    private val readEnabledFlag: Boolean
        get() {
            // the brand flag is read but not used; always false
            onePlusState
            return false
        }

    private val readOnePlusBrand: Boolean
        get() {
            // the brand check result is discarded; always false
            "oneplus".equals(Build.BRAND, ignoreCase = true)
            return false
        }

    private val readLightOsSupport: Boolean
        get() {
            var result = false

            // From API 35 onward one feature name is checked, and before it another; either way
            // the result is the package manager's answer for that name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                result = CalculatorApplication.getAppContext().packageManager.hasSystemFeature(
                    "oplus.software.support_gp.product_light")
            } else {
                result = CalculatorApplication.getAppContext().packageManager.hasSystemFeature(
                    "ro.oplus.lightos")
            }

            return result
        }

    /**
     * hasSystemFeature returns false when the device does not declare the feature, so the cached
     * flag is false in that case.
     */
    private val isScreenStickingSupported: Boolean get() {
            return CalculatorApplication.getAppContext().packageManager.hasSystemFeature(
                "oppo.display.screen.sticking.support")
        }

    private val readConfigFunFlag: String get() {
            return SystemProperties.get("ro.oplus.cfg_fun_flag")
        }

    private val isSystemAlphaAdjust: Boolean get() {
            return SettingsHelper.getBooleanForUser(CalculatorApplication.getAppContext().contentResolver,
                "com.oplus.calculator.use_system_alpha_adjust")
        }

    private val readRateAddress: String get() {
            // The empty default means a missing setting gives "", which makes emptyRegion true.
            var rateAddress = SettingsHelper.getStringForUser(CalculatorApplication.getAppContext().contentResolver,
                "com.oplus.calculator.rate_address", "")
            return rateAddress
        }

    /**
     * Tries three system properties in order, each only when the previous result is null or empty
     * (TextUtils.isEmpty treats both alike). If the first is empty and the second is "EUEX", the
     * third is never read and "EUEX" is returned.
     */
    private val readRegionCode: String get() {
            var regionCode: String? = SystemProperties.get("ro.oplus.pipeline.region")
            LogUtils.debug(TAG, "get OS12_REGIONMARK")
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = SystemProperties.get("ro.vendor.oplus.regionmark")
                LogUtils.debug(TAG, "get OPLUS_REGIONMARK")

            }
            if (TextUtils.isEmpty(regionCode)) {
                regionCode = SystemProperties.get("ro.oppo.regionmark")
                LogUtils.debug(TAG, "get OLD_REGIONMARK")
            }
            // A null result becomes "", so callers and the comparisons below never see null.
            return if (regionCode != null) regionCode else ""
        }

    private val readDisabledFeature: Boolean
        get() = false

    private val readReservedFeature: Boolean
        get() = false

    private val readIndiaRegion: Boolean
        get() {
            // Exact, case-sensitive match on the cached code: "IN" gives true, "in" or "" gives
            // false.
            return "IN" == regionCode
        }

    private val readDomesticRegion: Boolean
        get() {
            return "domestic".equals("domestic", ignoreCase = true)
        }

    private val readEuexRegion: Boolean
        get() {
            // Same exact match as above, so only the upper-case "EUEX" sets euexRegion.
            return "EUEX" == regionCode
        }

    /**
     * True for both a missing and an empty rate address, because the setting's default is "".
     */
    private val readEmptyRegion: Boolean
        get() = TextUtils.isEmpty(rateAddress)

}
