/*
 * Runs a block only in the main process or a debuggable build.
 */
@file:JvmName("FeatureGate")

package app.state

fun runIfEnabled(block: () -> Unit) {
    if (AppContextHolder.isMainProcess() || AppContextHolder.isDebuggable()) {
        block.invoke()
    }
}
