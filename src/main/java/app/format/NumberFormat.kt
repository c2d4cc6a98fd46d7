package app.format

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Counts the digits after the decimal point in the value's string form.
 */
fun countDecimalPlaces(d: Double?): Int {
    val nums = d?.toString()
    val dotIndex = nums?.indexOf('.') ?: -1
    return if (dotIndex == -1) 0 else (nums?.length ?: 0) - dotIndex - 1
}

fun removePatternMatches(s: String?): String? {
    return s?.replace("".toRegex(), "")
}

fun trimFractionZeros(d: Double): String {
    var s = d.toString()
    val dotIndex = s.indexOf('.')
    if (dotIndex == -1) {
        return s
    }
    val dec = s.substring(dotIndex + 1)
    for (i in dec.indices) {
        if (dec[i] != '0') {
            return s
        }
    }
    s = s.substring(0, dotIndex)
    return s
}

fun valueOrDefault(
    d: Double?,
    defaultDouble: Double
): Double {
    val result = d?.takeIf { it != 0.0 } ?: defaultDouble
    return result
}

fun isEven(n: Int): Boolean {
    return n % 2 == 0
}


/** Converts to BigDecimal rounded to two decimal places using HALF_UP, or zero for null. */
fun toRoundedBigDecimal(d: Double?): BigDecimal {
    return roundToBigDecimal(d) ?: BigDecimal(0)
}

/** Returns the rounded value as a Double, or 0.0 for null. */
fun roundToDouble(d: Double?, scale: Int = 2): Double {
    return roundToBigDecimal(d, scale)?.toDouble() ?: 0.0
}

/** Returns the rounded value as a plain string, normalized by [normalizeDecimalString]. */
fun formatRounded(d: Double?, scale: Int = 2): String {
    val value = roundToBigDecimal(d, scale)
    return normalizeDecimalString(value?.toPlainString())
}

/**
 * Rounds to the given scale using HALF_UP. A value whose decimal text ends in 5
 * is built from that text rather than from its binary value.
 */
fun roundToBigDecimal(d: Double?, scale: Int = 2): BigDecimal? {
    if (d == null) return null

    val dString = d.toString()
    val treatAsStringDecimal =
        dString.contains(".") &&
        dString.indexOf('.') < dString.length - 1 &&
        dString.last() == '5'

    val source = if (treatAsStringDecimal) BigDecimal(dString) else BigDecimal(d)
    return source.setScale(scale, RoundingMode.HALF_UP)
}

/**
 * Rounds to 4 decimal places, then again to 3, and returns the plain string
 * without trailing zeros, or "" for null.
 */
fun formatDisplay(d: Double?): String {
    return roundToBigDecimal(d, 4)
        ?.let { roundToBigDecimal(it.toDouble(), 3) }
        ?.stripTrailingZeros()
        ?.toPlainString()
        ?: ""
}

fun ensureLeadingZero(value: String): String {
    if (!value.contains('.')) return value.trimStart('0').ifEmpty { "0" }
    val parts = value.split('.')
    val intPart = parts[0].trimStart('0').ifEmpty { "0" }
    return "$intPart.${parts[1]}"
}

fun normalizeDecimalString(value: String?): String {
    value ?: return "0"
    if (!value.contains('.')) {
        return value.trimStart('0').ifEmpty { "0" }
    }

    val parts = value.split('.')
    val intPart = parts[0].trimStart('0').ifEmpty { "0" }
    // An all-zero fraction is dropped, any other fraction is kept as it is.
    val fracPart = if (parts[1].all { it == '0' }) "" else parts[1]
    return if (fracPart.isEmpty()) {
        intPart
    } else {
        "$intPart.$fracPart"
    }
}
