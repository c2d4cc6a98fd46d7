/*
 * Supplies the system settings search with this app's settings entries. queryRawData builds one
 * row per entry of the static key-to-title table and adds an extra screen-title alias column.
 * Titles are resolved through a context whose locale follows the system configuration.
 * queryNonIndexableKeys reports the voice-setting key, with a suffix that depends on feature flags
 * and plugin support. No XML resources are offered.
 */
package com.android.calculator2.search

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.SearchIndexablesContract
import android.provider.SearchIndexablesProvider
import com.coloros.calculator.R
import com.oplus.compat.app.ActivityManagerNative
import app.feature.DeviceUtils
import app.calculator.util.FeatureFlags
import app.calculator.util.LogUtils

class SettingsSearchIndexablesProvider : SearchIndexablesProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    override fun queryXmlResources(strings: Array<String?>?): Cursor? {
        return null
    }

    override fun queryRawData(projection: Array<String?>?): Cursor {
        LogUtils.debug(TAG, "queryRawData")
        // The alias column is appended after all standard raw columns, so the fixed indices in
        // buildRow still hit standard columns and the alias stays null.
        val columnList = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.toMutableList()
        columnList.add("screenTitleAlias")
        val indexColumns = columnList.toTypedArray()

        val mc: MatrixCursor = MatrixCursor(indexColumns)
        // The screen title is computed once and shared by every row.
        val title = buildScreenTitle(contextForQuery)

        // prefTitles is a HashMap, so the row order is not fixed.
        for (entry in prefTitles) {
            // Only the feedback entry is conditional; it is dropped when emptyRegionState is set.
            if (FeatureFlags.emptyRegionState && "pref_help_feedback" == entry.key) continue
            val row = buildRow(indexColumns, contextForQuery, entry, title)
            mc.addRow(row)
        }
        return mc
    }

    override fun queryNonIndexableKeys(projection: Array<String?>?): Cursor {
        LogUtils.debug(TAG, "queryNonIndexableKeys ")
        val mc = MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
        // The key ends in enable only when both the domestic flag and plugin support hold;
        // otherwise it ends in disable.
        if (FeatureFlags.domesticState
            && DeviceUtils.isPluginSupported(getContext())
        ) {
            mc.addRow(arrayOf<Any>("pref_voice_setting;enable"))
        } else {
            mc.addRow(arrayOf<Any>("pref_voice_setting;disable"))
        }
        return mc
    }

    private fun buildRow(
        columns: Array<out String?>,
        context: Context?,
        entry: MutableMap.MutableEntry<String?, Int?>,
        title: String?
    ): Array<Any?> {
        val result = arrayOfNulls<Any>(columns.size)

        // Column indices: 0 rank, 1 title, 6 screen title, 9 intent action, 10 target package, 12 key
        result[0] = 2
        // entry.value is a string resource id. With a null context the title becomes null instead
        // of failing.
        result[1] = context?.getString(entry.value!!)
        result[12] = entry.key
        result[6] = title
        result[9] = "oplus.intent.action.CALCULATOR_SETTING"
        result[10] = context?.packageName

        return result
    }

    /**
     * Joins the app name and the settings label with a semicolon, so labels A and B give "A;B".
     * With a null context each missing part is appended as the text null.
     */
    private fun buildScreenTitle(context: Context?): String {
        val builder = StringBuilder()
        val title = intArrayOf(
            com.heytap.reflect.R.string.app_name, R.string.setting
        )
        for (i in title.indices) {
            builder.append(context?.getString(title[i]))
            if (i != title.size - 1) {
                builder.append(";")
            }
        }
        return builder.toString()
    }

    // Context whose locale follows the system configuration
    private val contextForQuery: Context?
        get() {
            var queryContext: Context? = null
            // The return inside the inline lambda leaves the getter with null when the provider
            // has no context.
            val error = runCatching {
                val context = getContext() ?: return null

                val oldConfig = context.getResources().getConfiguration()
                val systemConfig = ActivityManagerNative.getConfiguration()
                val oldLocale = oldConfig.getLocales().get(0)
                val myLocale = systemConfig.locale
                // A configuration copy is built only when the provider's first locale differs from
                // the system locale, so titles follow the user's current language.
                queryContext = if (myLocale == oldLocale) {
                    context
                } else {
                    val newConfig = Configuration(oldConfig)
                    newConfig.setLocale(myLocale)
                    context.createConfigurationContext(newConfig)
                }
            }.exceptionOrNull()
            // Any failure falls back to the plain provider context.
            if (error != null) {
                LogUtils.error(TAG, "getContextForQuery exception: " + error.message)
                return getContext()
            }
            return queryContext
        }

    companion object {
        private const val TAG = "SettingsSearchIndexablesProvider"

        /**
         * Maps each preference key to the string resource used as its searchable title.
         */
        private val prefTitles: MutableMap<String?, Int?> = HashMap<String?, Int?>()

        init {
            prefTitles.put("pref_voice_setting", R.string.setting_voice_broadcast)
            prefTitles.put("pref_system_zoom_setting", R.string.setting_zoom_transparency)
            prefTitles.put("pref_version", R.string.calculator_version)
            prefTitles.put("pref_about", R.string.about_calculator)
            prefTitles.put("pref_privacy", R.string.privacy)
            prefTitles.put("pref_help_feedback", R.string.feedback)
        }
    }
}
