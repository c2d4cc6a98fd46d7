// Stand-in for the split framework's install service, in the app's own process. It keeps the
// install sessions (as split.install.SplitInstallSessionState2 records) and moves each through
// the states a real install goes through, telling the registered listeners on the main thread:
// REQUIRES_USER_CONFIRMATION when the configuration names a confirmation screen, then PENDING,
// DOWNLOADING with byte counts, DOWNLOADED, INSTALLING and INSTALLED; or FAILED with an error
// code (no network, not enough storage), or CANCELING and CANCELED. Modules already installed
// go straight to INSTALLED. The download is the configured OmsDownloader's; installing records
// the module in LocalSplitLoader, after which its code can be loaded.
package com.oplus.oms.split.full.core.splitinstall;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.oplus.ocs.oms.downloader.OmsDownloader;
import com.oplus.oms.split.full.core.SplitConfiguration;
import com.oplus.oms.split.full.core.splitload.LocalSplitLoader;
import com.oplus.oms.split.full.splitdownload.DownloadCallback;
import com.oplus.oms.split.full.splitdownload.DownloadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import split.install.SessionStatusListener;
import split.install.SplitInstallSessionState2;

public final class SplitInstallSupervisor {

    // Session states and error codes, as Play Core numbers them.
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOADED = 3;
    public static final int STATUS_INSTALLING = 4;
    public static final int STATUS_INSTALLED = 5;
    public static final int STATUS_FAILED = 6;
    public static final int STATUS_CANCELED = 7;
    public static final int STATUS_REQUIRES_USER_CONFIRMATION = 8;
    public static final int STATUS_CANCELING = 9;

    public static final int ERROR_ACTIVE_SESSIONS_LIMIT_EXCEEDED = -1;
    public static final int ERROR_MODULE_UNAVAILABLE = -2;
    public static final int ERROR_INVALID_REQUEST = -3;
    public static final int ERROR_SESSION_NOT_FOUND = -4;
    public static final int ERROR_INSUFFICIENT_STORAGE = -10;

    /** Extras of the confirmation screen's intent. */
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_TOTAL_BYTES = "total_bytes_to_download";
    public static final String EXTRA_MODULE_NAMES = "module_names";

    private static SplitInstallSupervisor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, SplitInstallSessionState2> sessions = new HashMap<>();
    private Context context;
    private SplitConfiguration configuration;
    private OmsDownloader defaultDownloader;
    private int lastSessionId;

    private SplitInstallSupervisor(Context context) {
        this.context = context;
    }

    public static synchronized SplitInstallSupervisor get(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new SplitInstallSupervisor(appContext);
        } else {
            instance.context = appContext;
        }
        return instance;
    }

    /** The supervisor if one was made, else null. */
    public static synchronized SplitInstallSupervisor peek() {
        return instance;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setConfiguration(SplitConfiguration configuration) {
        this.configuration = configuration;
    }

    public synchronized SplitConfiguration getConfiguration() {
        return configuration;
    }

    public LocalSplitLoader getLoader() {
        return LocalSplitLoader.getInstance();
    }

    public void addStatusListener(SessionStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStatusListener(SessionStatusListener listener) {
        listeners.remove(listener);
    }

    public synchronized SplitInstallSessionState2 getSession(int sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * Opens a session for the modules and returns its id; the states follow on the main thread.
     * Refuses an empty request, a module the app does not declare and a second session while one
     * is still running.
     */
    public synchronized int startInstall(List<String> moduleNames) {
        if (moduleNames == null || moduleNames.isEmpty()) {
            throw new OplusSplitInstallException(ERROR_INVALID_REQUEST);
        }
        LocalSplitLoader loader = getLoader();
        for (String name : moduleNames) {
            if (!loader.isAvailable(name)) {
                throw new OplusSplitInstallException(ERROR_MODULE_UNAVAILABLE);
            }
        }
        for (SplitInstallSessionState2 session : sessions.values()) {
            if (isActive(session.status)) {
                throw new OplusSplitInstallException(ERROR_ACTIVE_SESSIONS_LIMIT_EXCEEDED);
            }
        }
        final int sessionId = ++lastSessionId;
        ArrayList<String> names = new ArrayList<>(moduleNames);
        final SplitInstallSessionState2 session = new SplitInstallSessionState2(sessionId, names,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        long total = 0;
        for (String name : names) {
            if (!loader.isInstalled(context, name)) {
                total += loader.getModuleSize(name);
            }
        }
        session.totalBytesToDownload = total;
        sessions.put(sessionId, session);
        for (SessionStatusListener listener : listeners) {
            listener.onSessionModules(sessionId, Collections.unmodifiableList(names));
        }
        // Two hops, so the caller's task listeners, added once this returns, hear the session id
        // before the first state.
        handler.post(() -> handler.post(() -> firstStep(session)));
        return sessionId;
    }

    private void firstStep(SplitInstallSessionState2 session) {
        synchronized (this) {
            if (session.status != 0) {
                return;
            }
        }
        if (session.totalBytesToDownload == 0) {
            install(session);
            return;
        }
        SplitConfiguration config = getConfiguration();
        Class<?> confirmation = config != null ? config.getObtainUserConfirmationClass() : null;
        if (confirmation != null) {
            Intent intent = new Intent(context, confirmation);
            intent.putExtra(EXTRA_SESSION_ID, session.sessionId);
            intent.putExtra(EXTRA_TOTAL_BYTES, session.totalBytesToDownload);
            intent.putStringArrayListExtra(EXTRA_MODULE_NAMES, new ArrayList<String>(session.moduleNames));
            session.userConfirmationIntent = PendingIntent.getActivity(context, session.sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            report(session, STATUS_REQUIRES_USER_CONFIRMATION);
        } else {
            download(session);
        }
    }

    /** The user agreed on the confirmation screen: the download starts. */
    public void confirm(int sessionId) {
        SplitInstallSessionState2 session = getSession(sessionId);
        if (session != null && session.status == STATUS_REQUIRES_USER_CONFIRMATION) {
            handler.post(() -> download(session));
        }
    }

    /** The user declined on the confirmation screen: the session is canceled. */
    public void decline(int sessionId) {
        SplitInstallSessionState2 session = getSession(sessionId);
        if (session != null && session.status == STATUS_REQUIRES_USER_CONFIRMATION) {
            handler.post(() -> {
                if (session.status == STATUS_REQUIRES_USER_CONFIRMATION) {
                    report(session, STATUS_CANCELED);
                }
            });
        }
    }

    public void cancelInstall(int sessionId) {
        final SplitInstallSessionState2 session = getSession(sessionId);
        if (session == null) {
            throw new OplusSplitInstallException(ERROR_SESSION_NOT_FOUND);
        }
        if (!isActive(session.status)) {
            return;
        }
        downloader().cancel(sessionId);
        handler.post(() -> {
            if (isActive(session.status)) {
                report(session, STATUS_CANCELING);
                report(session, STATUS_CANCELED);
            }
        });
    }

    /** Removes an installed module; its code can no longer be loaded. */
    public void uninstall(String moduleName) {
        getLoader().uninstall(context, moduleName);
    }

    private void download(final SplitInstallSessionState2 session) {
        // Only a new session or one waiting for the user starts downloading, and only once.
        if (session.status != 0 && session.status != STATUS_REQUIRES_USER_CONFIRMATION) {
            return;
        }
        session.userConfirmationIntent = null;
        if (context.getFilesDir().getUsableSpace() < session.totalBytesToDownload) {
            fail(session, ERROR_INSUFFICIENT_STORAGE);
            return;
        }
        report(session, STATUS_PENDING);
        LocalSplitLoader loader = getLoader();
        List<DownloadRequest> requests = new ArrayList<>();
        String version = appVersion();
        for (Object name : session.moduleNames) {
            String module = (String) name;
            if (!loader.isInstalled(context, module)) {
                requests.add(new DownloadRequest(module, version, loader.getModuleSize(module), null));
            }
        }
        downloader().startDownload(context, session.sessionId, requests, new DownloadCallback() {
            @Override
            public void onStart(long totalBytes) {
                if (isActive(session.status)) {
                    session.setBytesDownloaded(0);
                    report(session, STATUS_DOWNLOADING);
                }
            }

            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                if (isActive(session.status)) {
                    session.setBytesDownloaded(bytesDownloaded);
                    report(session, STATUS_DOWNLOADING);
                }
            }

            @Override
            public void onCompleted() {
                if (isActive(session.status)) {
                    session.setBytesDownloaded(session.totalBytesToDownload);
                    report(session, STATUS_DOWNLOADED);
                    install(session);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (isActive(session.status)) {
                    fail(session, errorCode);
                }
            }
        });
    }

    private void install(SplitInstallSessionState2 session) {
        report(session, STATUS_INSTALLING);
        LocalSplitLoader loader = getLoader();
        int versionCode = appVersionCode();
        for (Object name : session.moduleNames) {
            if (!loader.isInstalled(context, (String) name)) {
                loader.install(context, (String) name, versionCode);
            }
        }
        report(session, STATUS_INSTALLED);
    }

    private void fail(SplitInstallSessionState2 session, int errorCode) {
        session.errorCode = errorCode;
        report(session, STATUS_FAILED);
    }

    private void report(SplitInstallSessionState2 session, int status) {
        synchronized (this) {
            session.setStatus(status);
        }
        for (SessionStatusListener listener : listeners) {
            listener.onSessionUpdated(session.sessionId, session);
        }
    }

    private static boolean isActive(int status) {
        return status != STATUS_INSTALLED && status != STATUS_FAILED && status != STATUS_CANCELED
                && status != STATUS_CANCELING;
    }

    private synchronized OmsDownloader downloader() {
        if (configuration != null && configuration.getDownloader() != null) {
            return configuration.getDownloader();
        }
        if (defaultDownloader == null) {
            defaultDownloader = new OmsDownloader(0L, true);
        }
        return defaultDownloader;
    }

    /** The app's "versionName@versionCode"; its modules are built with it. */
    private String appVersion() {
        PackageInfo info = packageInfo();
        String name = info != null && info.versionName != null ? info.versionName : "1.0";
        return name + "@" + appVersionCode();
    }

    private int appVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? (int) info.getLongVersionCode() : 0;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
