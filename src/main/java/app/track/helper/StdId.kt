/*
 * Holds a pair of nullable identifiers, duid and ouid, as a value.
 */
package app.track.helper

public data class StdId(
    public val duid: String?,
    public val ouid: String?,
)
