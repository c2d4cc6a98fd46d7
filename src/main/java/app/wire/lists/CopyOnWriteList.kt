/*
 * Presents a list as mutable without copying it until the first write: reads go to the wrapped
 * list, and the first add, removeAt or set swaps current to a private ArrayList copy.
 */
package app.wire.lists

import java.io.Serializable
import java.util.RandomAccess

class CopyOnWriteList<E : Any?>(
        private val immutableList: List<E>,
) : AbstractMutableList<E>(), RandomAccess, Serializable {
    var current: List<E> = immutableList
        private set

    override fun add(index: Int, element: E) {
        // The identity check means only the first write copies; later writes go straight to the
        // copy.
        if (current === immutableList) {
            current = ArrayList(immutableList)
        }
        (current as ArrayList<E>).add(index, element)
    }

    override fun removeAt(index: Int): E {
        if (current === immutableList) {
            current = ArrayList(immutableList)
        }
        return (current as ArrayList<E>).removeAt(index)
    }

    override fun set(index: Int, element: E): E {
        if (current === immutableList) {
            current = ArrayList(immutableList)
        }
        return (current as ArrayList<E>).set(index, element)
    }

    override val size: Int
        get() = current.size

    override fun get(index: Int): E {
        return current[index]
    }
}
