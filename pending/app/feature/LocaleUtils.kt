package app.feature

import com.android.calculator2.CalculatorApplication
import java.util.Locale

object LocaleUtils {

    /**
     * The first locale of the application's current configuration, used to format the sizes and
     * times the plug-in dialogs show; the default locale when the configuration has none.
     */
    @JvmStatic
    fun getCurrentLocale(): Locale {
        val locales = CalculatorApplication.getAppContext().resources.configuration.locales
        return if (locales.isEmpty) Locale.getDefault() else locales.get(0)
    }
}
