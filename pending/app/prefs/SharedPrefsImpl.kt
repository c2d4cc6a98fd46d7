/*
 * Implements PrefsStore over the platform's per-app SharedPreferences for the given file name. If
 * opening the file throws, the error is logged and an EmptySharedPreferences object takes its
 * place, so construction still succeeds. Puts write through one shared editor and apply each value
 * straight away. Gets read directly with the supplied default.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.core.logger

class SharedPrefsImpl(context: Context, fileName: String) : PrefsStore {
    /**
     * Any Exception from getSharedPreferences is caught, so callers never see it; from then on
     * reads and writes go to the fallback object.
     */
    private val prefs: SharedPreferences = try {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    } catch (e: Exception) {
        logger.d("SharePreferenceImpl", e.toString())
        EmptySharedPreferences()
    }
    /**
     * The editor comes from whichever preferences object was chosen above, so writes follow the
     * same fallback.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    override fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    override fun putString(key: String, value: String?) {
        editor.putString(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        editor.putLong(key, value).apply()
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    override fun getString(key: String, defValue: String?): String? {
        return prefs.getString(key, defValue)
    }

    companion object
}
