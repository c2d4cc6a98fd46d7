package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.base.RandomProvider

/**
 * A [RandomProvider] that directly uses a [ThreadLocalRandom] instance.
 */
class ThreadLocalRandomSource : RandomProvider() {

    override fun getImpl(): Random = ThreadLocalRandom.current()

    /**
     * Fetched on every call so each thread uses its own generator; from must be less than until.
     */
    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)
}
