/*
 * Pairs an integer track type with a system property string, which is empty by default.
 */
package app.track.helper

public data class TrackTypeBean(
    val trackType: Int,
    val systemProperty: String = ""
)
