/*
 * Lazily creates one shared FeedbackChannelImpl, checking again under a lock on the class object
 * so racing first callers build only one instance.
 */
package app.feature

object FeedbackChannelHolder {
    private var channel: FeatureSetter? = null

    @JvmStatic // java中称[FeedbackChannelHolder.getChannel]的话，需要加上这个
    fun getChannel() =
        channel ?: synchronized(javaClass) {
            channel ?: FeedbackChannelImpl().also { channel = it }
        }
}
