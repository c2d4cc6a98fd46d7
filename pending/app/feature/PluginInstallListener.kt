package app.feature

/**
 * Told by PluginHelp how a voice plug-in install ended: (true, false) when the first download was
 * installed, (false, true) when the install request itself failed.
 */
interface PluginInstallListener {
    fun onInstallResult(isDownloaded: Boolean, isRequest: Boolean)
}
