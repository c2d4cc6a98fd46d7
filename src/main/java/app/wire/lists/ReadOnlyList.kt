/*
 * Holds a snapshot copy of the given list as a read-only, random-access, serializable list, so
 * later changes to the source are not seen.
 */
package app.wire.lists

import java.io.Serializable
import java.util.RandomAccess

class ReadOnlyList(
        list: List<Any?>,
) : AbstractList<Any?>(), RandomAccess, Serializable {
    private val items = ArrayList(list)

    override fun get(index: Int): Any? = items[index]

    override val size: Int
        get() = items.size

    public override fun toArray(): Array<Any?> = items.toTypedArray()
}
