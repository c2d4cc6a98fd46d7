/*
 * Holds up to ten integer settings by index and reports which ones are present, with fixed
 * fallbacks for a few indices and a merge from another instance.
 */
package http2

// Setting values stored by index; bit i of present marks index i as set.
class Settings2 {
    private var present: Int = 0
    private val values: IntArray = IntArray(10)

    fun set(i: Int, value: Int): Settings2 {
        // Indices outside 0..9 are ignored, yet the call still returns this for chaining.
        if (i in values.indices) {
            present = present or (1 shl i)
            values[i] = value
        }
        return this
    }

    fun isSet(i: Int): Boolean = (present and (1 shl i)) != 0

    /**
     * There is no presence check, so an unset index reads 0.
     */
    operator fun get(i: Int): Int = values[i]

    /**
     * Counts the set entries; for example, set(1) followed by set(4) gives 2.
     */
    val size: Int
        get() = Integer.bitCount(present)

    fun getHeaderTableSize(): Int = if ((present and (1 shl 1)) != 0) {
        values[1]
    } else {
        -1
    }

    fun getMaxConcurrentStreams(): Int = if ((present and (1 shl 4)) != 0) {
        values[4]
    } else {
        Int.MAX_VALUE
    }

    fun getMaxFrameSize(default: Int): Int = if ((present and (1 shl 5)) != 0) {
        values[5]
    } else {
        default
    }

    fun getInitialWindowSize(): Int = if ((present and (1 shl 7)) != 0) {
        values[7]
    } else {
        65535
    }

    /**
     * Only entries set in other overwrite this instance; the rest keep their own values.
     */
    fun merge(other: Settings2) {
        for (i in values.indices) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    companion object
}
