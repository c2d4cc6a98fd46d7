/*
 * Process-wide holder for one SplitLoader; setLoader stores only the first non-null loader given,
 * and getLoader returns null until then.
 */
package com.oplus.oms.split.full.core.splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SplitLoaderHolder {

    public static final AtomicReference<SplitLoader> instance = new AtomicReference<>();

    public static SplitLoader getLoader() {
        return instance.get();
    }

    public static void setLoader(SplitLoader loader) {
        instance.compareAndSet(null, loader);//only set once
    }

}
