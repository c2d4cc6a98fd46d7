/*
 * Builds an Android Bundle from string-keyed pairs by checking each value's runtime type and
 * calling the matching typed put method. Arrays of reference types are routed by their element
 * class. A value with no matching put method stops the call with an IllegalArgumentException.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

object BundleBuilder {

    /**
     * Returns a new [Bundle] with the given key/value pairs as elements.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun createBundle(vararg pairs: Pair<String, Any?>): Bundle {
        // Sized to the pair count. A key that appears twice keeps the value of its last pair,
        // because each put replaces the earlier entry.
        val bundle = Bundle(pairs.size)

        for ((first, second) in pairs) {
            val key = first
            val value = second

            // The first matching branch wins, so the order matters. A Bundle is caught before the
            // Parcelable branch, a String goes to putCharSequence, and object arrays reach the
            // Array branch before the Serializable one.
            when (value) {
                // A null value is stored through putString, so the key is still present and reads
                // back as null.
                null -> bundle.putString(key, null)
                is Boolean -> bundle.putBoolean(key, value)
                is Byte -> bundle.putByte(key, value)
                is Char -> bundle.putChar(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Short -> bundle.putShort(key, value)
                is Bundle -> bundle.putBundle(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)
                is Parcelable -> bundle.putParcelable(key, value)
                is BooleanArray -> bundle.putBooleanArray(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is CharArray -> bundle.putCharArray(key, value)
                is DoubleArray -> bundle.putDoubleArray(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is IntArray -> bundle.putIntArray(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                is Array<*> -> {

                    // This uses the array's runtime element class, not its contents. For example,
                    // arrayOf<Any>(someParcelable) has Object elements, matches none of the checks
                    // and fails the require below.
                    val componentType = value.javaClass.componentType!!
                    if (Parcelable::class.java.isAssignableFrom(componentType)) {
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    } else if (String::class.java.isAssignableFrom(componentType)) {
                        // Checked before CharSequence so that an Array<String> is stored as a
                        // string array.
                        bundle.putStringArray(key, value as Array<String>)
                    } else if (CharSequence::class.java.isAssignableFrom(componentType)) {
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    } else {
                        require(Serializable::class.java.isAssignableFrom(componentType)) { "Illegal value array type ${componentType.canonicalName} for key \"$key\"" }
                        bundle.putSerializable(key, value as Serializable)
                    }

                }
                is Serializable -> bundle.putSerializable(key, value)
                is IBinder -> bundle.putBinder(key, value)
                is Size -> bundle.putSize(key, value)
                is SizeF -> bundle.putSizeF(key, value)
                else -> {
                    // Any other type throws IllegalArgumentException, so one bad pair aborts the
                    // whole call and no bundle is returned.
                    require(false) { "Illegal value type ${value.javaClass.canonicalName} for key \"$key\"" }
                }
            }
        }
        return bundle
    }
}
