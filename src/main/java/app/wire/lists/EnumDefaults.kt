/*
 * Finds the Wire enum constant whose value is 0, or null when none.
 */
package app.wire.lists

import com.squareup.wire.WireEnum

fun Class<*>.findZeroValueEnum(): WireEnum? {
    return this.enumConstants
        .asSequence()
        .map { it as WireEnum }
        .find { @Suppress("DEPRECATION") it.value == 0 }
}
