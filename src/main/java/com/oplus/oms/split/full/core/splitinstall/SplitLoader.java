package com.oplus.oms.split.full.core.splitinstall;

import android.content.Context;

import java.util.List;

/**
 * Implementations report load progress and outcome through the given changer.
 */
public interface SplitLoader {

    /**
     * @param context       component's context
     * @param modules       splits
     * @param changer       load results changer
     */
    void load(final Context context, final List modules, final SessionStatusChanger changer);

}
