/*
 * Creates an unstarted thread for each runnable, every one named split_copy_thread.
 */
package split.install;

import java.util.concurrent.ThreadFactory;

public final class SplitCopyThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "split_copy_thread");
    }
}
