/*
 * Holds the module names for an install request; the list is kept by reference, so later changes
 * or null show through getModuleNames and toString.
 */
package com.oplus.oms.split.full.core.splitinstall;

import java.util.List;

public class OplusSplitInstallRequest {

    public final List moduleNames;

    public OplusSplitInstallRequest(List<String> moduleNames) {
        this.moduleNames = moduleNames;
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    @Override
    public String toString() {
        return "SplitInstallRequest{modulesNames=" + moduleNames + "}";
    }

}
