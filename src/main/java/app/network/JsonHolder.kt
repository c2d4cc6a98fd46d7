/*
 * Wraps an org.json object created only through parse, and reads fields with fallback values
 * instead of exceptions.
 */
package app.network

import org.json.JSONException
import org.json.JSONObject

class JsonHolder private constructor(private val jsonObject: JSONObject) {
    fun getInt(name: String): Int {
        // An absent key, a JSON null or a non-numeric value all give 0, so a real zero cannot be
        // told apart from these cases.
        try {
            if (!isMissing(name)) {
                return jsonObject.getInt(name)
            }
        } catch (_: JSONException) {
        }
        return 0
    }

    fun getString(name: String): String? {
        return if (isMissing(name)) null else jsonObject.optString(name)
    }

    override fun toString(): String {
        return jsonObject.toString()
    }

    fun isMissing(name: String): Boolean {
        return jsonObject.isNull(name) || jsonObject.opt(name) == null
    }

    companion object {
        @Throws(JSONException::class)
        fun parse(jsonString: String): JsonHolder {
            return JsonHolder(JSONObject(jsonString))
        }
    }
}
