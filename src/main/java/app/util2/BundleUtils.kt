/*
 * Wraps Bundle getters in runCatching, so any exception while reading yields null, or the given
 * default for the int and long getters.
 */
package app.util2

import android.os.Bundle

/**
 * A missing key also yields null here.
 */
fun Bundle.getStringSafely(key: String?): String? = runCatching {
  getString(key)
}.getOrNull()

fun Bundle.getIntSafely(key: String?, default: Int=0): Int = runCatching {
  getInt(key, default)
}.getOrDefault(default)

fun Bundle.getLongSafely(key: String?, default: Long=0): Long = runCatching {
  getLong(key, default)
}.getOrDefault(default)

fun Bundle.getStringArrayListSafely(key: String?): ArrayList<String>? = runCatching {
  getStringArrayList(key)
}.getOrNull()

fun Bundle.getLongArraySafely(key: String?): LongArray? = runCatching {
	getLongArray(key)
}.getOrNull()
