/*
 * A single callback carrying both outcome flags; the listener decides what each combination means.
 */
package app.feature

/**
 * Screen told about the voice plug-in's install outcome: isDownloaded when the plug-in is now
 * on the device, isRequest when the outcome answers a request the user made.
 */
interface PluginInstallListener {
    fun onPluginInstallSuccess(isDownloaded: Boolean, isRequest: Boolean)
}
