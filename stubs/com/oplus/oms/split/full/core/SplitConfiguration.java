// Stand-in for the split framework's configuration: how modules are confirmed, downloaded,
// updated and loaded. The stand-in uses the confirmation screen and the downloader; the other
// settings are kept as given.
package com.oplus.oms.split.full.core;

import com.oplus.ocs.oms.downloader.OmsDownloader;
import com.oplus.ocs.oms.downloader.SplitUpdateManager;

import java.util.List;

public class SplitConfiguration {

    private final Class<?> obtainUserConfirmationClass;
    private final OmsDownloader downloader;
    private final SplitUpdateManager updateManager;
    private final int netWorkingType;
    private final boolean queryStartUp;
    private final int splitLoadMode;
    private final List<String> workProcesses;
    private final boolean localFirst;
    private final int updateTimeByHours;
    private final Object customProvider;

    private SplitConfiguration(Builder builder) {
        obtainUserConfirmationClass = builder.obtainUserConfirmationClass;
        downloader = builder.downloader;
        updateManager = builder.updateManager;
        netWorkingType = builder.netWorkingType;
        queryStartUp = builder.queryStartUp;
        splitLoadMode = builder.splitLoadMode;
        workProcesses = builder.workProcesses;
        localFirst = builder.localFirst;
        updateTimeByHours = builder.updateTimeByHours;
        customProvider = builder.customProvider;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The activity (an ObtainUserConfirmationDialog) that asks the user before a download. */
    public Class<?> getObtainUserConfirmationClass() {
        return obtainUserConfirmationClass;
    }

    public OmsDownloader getDownloader() {
        return downloader;
    }

    public SplitUpdateManager getUpdateManager() {
        return updateManager;
    }

    public int getNetWorkingType() {
        return netWorkingType;
    }

    public int getSplitLoadMode() {
        return splitLoadMode;
    }

    public int getUpdateTimeByHours() {
        return updateTimeByHours;
    }

    public static class Builder {
        private Class<?> obtainUserConfirmationClass;
        private OmsDownloader downloader;
        private SplitUpdateManager updateManager;
        private int netWorkingType;
        private boolean queryStartUp;
        private int splitLoadMode;
        private List<String> workProcesses;
        private boolean localFirst;
        private int updateTimeByHours;
        private Object customProvider;

        Builder() {
        }

        public Builder obtainUserConfirmationClass(Class<? extends ObtainUserConfirmationDialog> value) {
            obtainUserConfirmationClass = value;
            return this;
        }

        public Builder downloader(OmsDownloader value) {
            downloader = value;
            return this;
        }

        public Builder updateManager(SplitUpdateManager value) {
            updateManager = value;
            return this;
        }

        public Builder netWorkingType(int value) {
            netWorkingType = value;
            return this;
        }

        public Builder queryStartUp(boolean value) {
            queryStartUp = value;
            return this;
        }

        public Builder splitLoadMode(int value) {
            splitLoadMode = value;
            return this;
        }

        /** Processes the modules load in; null for all. */
        public Builder workProcesses(List<String> value) {
            workProcesses = value;
            return this;
        }

        public Builder localFirst(boolean value) {
            localFirst = value;
            return this;
        }

        public Builder updateTimeByHours(int value) {
            updateTimeByHours = value;
            return this;
        }

        public Builder customProvider(Object value) {
            customProvider = value;
            return this;
        }

        public SplitConfiguration build() {
            return new SplitConfiguration(this);
        }
    }
}
