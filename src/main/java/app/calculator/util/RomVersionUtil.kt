/*
 * Reads the first property and, when it is empty, the second. It then strips leading V or v and
 * parses the leading digits, so "v12" gives 12, while "" or "beta" gives 0. A run of digits too
 * long for an Int also gives 0.
 */
package app.calculator.util

/**
 * Major version of the device's OS skin, read from the ROM version property (e.g. "V13.1" -> 13).
 * 0 when the property is missing or has no leading number.
 */
object RomVersionUtil {
    @JvmStatic
    fun getColorOsVersionCode(): Int {
        var version = CompatUtils.getSystemProperty("ro.build.version.oplusrom")
        if (version.isNullOrEmpty()) {
            version = CompatUtils.getSystemProperty("ro.build.version.opporom")
        }
        val digits = version.orEmpty().trimStart('V', 'v').takeWhile { it.isDigit() }
        return digits.toIntOrNull() ?: 0
    }
}
