package app.format

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** Parses a date in [patternOld] and formats it in the default locale's long date style. */
fun formatDate(originalDateString: String, patternOld: String = "yyyy-MM-dd"): String {
    val originalFormat = SimpleDateFormat(patternOld, Locale.getDefault())
    val date = originalFormat.parse(originalDateString)
    val formatNew = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
    return date?.let { formatNew.format(it) } ?: ""
}
