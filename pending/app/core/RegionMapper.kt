/*
 * Maps a region code string, by default the one from AppContextHolder, to a Region tracking area
 * and logs the chosen area's value.
 */
package app.core

import app.state.AppContextHolder

object RegionMapper {
    // Maps a region code to its tracking area; unknown codes fall back to SEA.
    fun fromRegion(region: String = AppContextHolder.getRegion()): Region {
        // Matching is exact and case-sensitive, so "cn" lands in SEA; "OC" also maps to CN and
        // "EUEX" counts as EU.
        return when (region) {
            "CN", "OC" -> Region.CN
            "RU" -> Region.RU
            "AT", "BA", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
            "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV",
            "MT", "NL", "NO", "PL", "PT", "RO", "RS", "SE", "SI", "SK", "TR", "EUEX" -> Region.EU
            "IN" -> Region.SA
            "US" -> Region.US
            else -> Region.SEA
        }.also {
            LogHelper.getLogger().info("Region", "track area code=[${it.value}]")
        }
    }
}
