package app.bundle

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

/**
 * A class that offers utility methods to check Android or SDK Extension version currently
 * available on device. Note that version checks like
 * [Build.VERSION.SDK_INT] are not check Android version codenames and
 * extension SDK versions.
 */
object VersionCheck {

    /**
     * Baseline extension SDK version.
     */
    @JvmField
    val extBaseVersion: Int = ExtensionVersionReader.extensionVersion(Build.VERSION_CODES.R)

    /**
     * S extension SDK version.
     */
    @Suppress("unused")
    @JvmField
    val extSVersion: Int = ExtensionVersionReader.extensionVersion(Build.VERSION_CODES.S)

    /**
     * T extension SDK version.
     */
    @JvmField
    val extTVersion: Int = ExtensionVersionReader.extensionVersion(Build.VERSION_CODES.TIRAMISU)

    /**
     * AdServices SDK Extension version.
     */
    @JvmField
    val adServicesVersion: Int = ExtensionVersionReader.extensionVersion(1000000)

    /**
     * Returns 'true' if underlying android version is at least at the level of Tiramisu, 'false'
     * otherwise.
     */
    @JvmStatic
    val isAtLeastTiramisu: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true
        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU - 1)) {
            // An SDK_INT one below TIRAMISU can be a preview of the next release, so the build
            // codename decides.
            isPreReleaseAtLeast("Tiramisu", Build.VERSION.CODENAME)
        } else {
            false
        }

    /**
     * Return 'true' when running at, or later than, current target baseline.
     */
    @JvmStatic
    val isAtLeastBaseline: Boolean
        get() = true

    /**
     * Returns 'true' if [buildCodename] is a pre-release codename at or after [codename].
     */
    @JvmStatic
    fun isPreReleaseAtLeast(codename: String, buildCodename: String): Boolean {
        // "REL" marks a final release, so it never counts as pre-release. Otherwise the uppercased
        // names are compared alphabetically: any codename sorting at or after "TIRAMISU" passes.
        return "REL" != buildCodename && buildCodename.uppercase(Locale.ROOT)
            .compareTo(codename.uppercase(Locale.ROOT)) >= 0
    }

    /**
     * Helper class for reading extension version for a given extension ID.
     */
    object ExtensionVersionReader {
        /**
         * Checks and returns device's extension version for a given extension ID.
         *
         * @param extensionId an int to represent version check of interest (e.g. S,
         *                    [Build.VERSION_CODES.S])
         * @return an int to represent the version of the extension SDK
         */
        fun extensionVersion(extensionId: Int): Int {
            // Runs once for each extension field when VersionCheck is first initialised, so every
            // field holds the value read at that moment.
            return SdkExtensions.getExtensionVersion(extensionId)
        }
    }
}
