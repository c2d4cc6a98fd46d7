// Stand-in for the split framework's entry point, which the app calls from its Application and
// to reach a module's code. It records the configuration for the install service stand-in
// (SplitInstallSupervisor), hands out an installed module's class loader (loading the module on
// first use) and removes modules. The stand-in modules bring no resources, so the app's
// resources are left as they are.
package com.oplus.oms.split.full.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.oplus.oms.split.full.core.splitinstall.SplitInstallSupervisor;
import com.oplus.oms.split.full.core.splitload.LocalSplitLoader;

public class Oms {

    public static void onAttachBaseContext(Context base, SplitConfiguration configuration) {
        SplitInstallSupervisor.get(base).setConfiguration(configuration);
    }

    public static void onApplicationCreate(Application application) {
        SplitInstallSupervisor.get(application);
    }

    /** Adds the loaded modules' resources to the app's; the stand-in modules have none. */
    public static void onApplicationGetResources(Resources resources) {
    }

    /** The class loader of an installed module, loading it if needed; null when not installed. */
    public static ClassLoader getSplitClassLoader(String moduleName) {
        SplitInstallSupervisor supervisor = SplitInstallSupervisor.peek();
        if (supervisor == null) {
            return null;
        }
        LocalSplitLoader loader = supervisor.getLoader();
        loader.loadSplit(supervisor.getContext(), moduleName);
        return loader.loadClassLoader(moduleName);
    }

    /** Removes an installed module. */
    public static void unloadSplit(Context context, String moduleName) {
        SplitInstallSupervisor.get(context).uninstall(moduleName);
    }
}
