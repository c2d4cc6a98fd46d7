/*
 * Exposes a PrefsStore backed by the MultiProcessSharedPreferences instance that j.b returns for
 * the file name in private mode. Every put goes through one editor created at construction and is
 * applied right away, one key at a time. Every get reads the preferences object directly with the
 * caller's default.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.oplus.nearx.track.internal.storage.sp.MultiProcessSharedPreferences

class MultiProcessPrefs(context: Context, fileName: String) : PrefsStore {
    /**
     * The cast throws ClassCastException if j.b returns some other type, so construction fails
     * instead of yielding a store.
     */
    private val prefs: MultiProcessSharedPreferences =
        MultiProcessSharedPreferences.j.b(context, fileName, Context.MODE_PRIVATE) as MultiProcessSharedPreferences
    /**
     * One editor is shared by all puts, and each put applies only its own change.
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
}
