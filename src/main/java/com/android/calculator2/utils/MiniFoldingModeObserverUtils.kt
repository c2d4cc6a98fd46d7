/*
 * Watches one global system setting and calls a callback whenever it changes, tied to a lifecycle
 * owner. Construction adds this object as a lifecycle observer; onCreate registers it for the
 * setting's URI, and onDestroy unregisters it and detaches it from the lifecycle. The callback
 * receives this object, so it can read isFoldingModeEnabled for the current value.
 */
package com.android.calculator2.utils

import android.content.ContentResolver
import android.database.ContentObserver
import android.provider.Settings
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.calculator2.CalculatorApplication
import functions.UnaryFunction
import app.calculator.util.LogUtils

class MiniFoldingModeObserverUtils(
    lifecycleOwner: LifecycleOwner,
    private val onFoldingModeChange: UnaryFunction<Any, Unit>
) : ContentObserver(null), DefaultLifecycleObserver {
    private var contentResolver: ContentResolver

    /**
     * The resolver is set before addObserver, because an owner already past CREATED calls onCreate
     * during addObserver.
     */
    init {
        this.contentResolver = CalculatorApplication.getContext().getContentResolver()
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Only a stored value of 1 counts as enabled; an absent setting reads as -1 and gives false.
     */
    val isFoldingModeEnabled: Boolean
        get() {
            return Settings.Global.getInt(this.contentResolver, "oplus_system_folding_mode", -1) == 1
        }

    override fun onChange(selfChange: Boolean) {
        onFoldingModeChange.invoke(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        LogUtils.info("MiniFoldingModeUtils", "onCreate")
        // A failed registration is only logged, and onChange then never runs.
        kotlin.runCatching {
            this.contentResolver.registerContentObserver(
                Settings.Global.getUriFor("oplus_system_folding_mode"),
                false,
                this
            )
        }.onFailure { LogUtils.error("MiniFoldingModeUtils", it.toString()) }
    }

    override fun onStart(owner: LifecycleOwner) {
        LogUtils.info("MiniFoldingModeUtils", "onStart")
    }

    override fun onResume(owner: LifecycleOwner) {
        LogUtils.info("MiniFoldingModeUtils", "onResume")
    }

    override fun onPause(owner: LifecycleOwner) {
        LogUtils.info("MiniFoldingModeUtils", "onPause")
    }

    override fun onStop(owner: LifecycleOwner) {
        LogUtils.info("MiniFoldingModeUtils", "onStop")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        LogUtils.info("MiniFoldingModeUtils", "onDestroy")
        this.contentResolver.unregisterContentObserver(this)
        owner.lifecycle.removeObserver(this)
    }
}
