/*
 * Carries an enable flag plus a nullable Android Configuration, set only by the two-argument
 * constructor.
 */
package config

import android.content.res.Configuration

class ConfigWrapper(val enabled: Boolean) {
    var config: Configuration? = null

    constructor(enabled: Boolean, newConfig: Configuration) : this(enabled) {
        config = newConfig
    }
}
