/*
 * Single top-level function that chains three replace calls, each skipped through the safe call
 * when the text is null.
 */
package app.format

/**
 * Removes the grouping separators a formatted amount may carry (commas, spaces and narrow
 * no-break spaces) and keeps the decimal point: "1,234.5" gives "1234.5". Null stays null.
 */
fun stripSeparators(text: String?): String? {
    return text?.replace(",", "")?.replace("\u202f", "")?.replace(" ", "")
}
