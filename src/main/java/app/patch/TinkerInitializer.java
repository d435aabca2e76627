/*
 * Holds the process-wide Tinker state: the ApplicationLike, a single CrashHandler, and a flag that
 * makes install run at most once. install registers the patch and load listeners, the reporter,
 * TinkerPatchResultService and UpgradePatch with TinkerInstaller. setApplicationLike must be
 * called separately before setUpdateAllowed, because install does not fill that field.
 */
package app.patch;

import com.zalvolio.joker.tinker_patch.service.TinkerPatchResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import app.client.core.tinker.crash.CrashHandler;
import app.client.core.tinker.reporter.LazyLoadListener;
import app.client.core.tinker.reporter.LoadReporter;
import app.client.core.tinker.reporter.PatchListener;

/**
 * 对接 Tinker-SDK 与 Service 功能同时初始化
 */
public class TinkerInitializer {
    public static CrashHandler crashHandler  = null;
    public static ApplicationLike applicationLike;
    public static boolean installed = false;

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static void setApplicationLike(ApplicationLike applicationLike2) {
        applicationLike = applicationLike2;
    }

    public static void setUpdateAllowed(boolean allowed) {
        // Throws a NullPointerException if setApplicationLike has not been called yet.
        UpgradePatchRetry.getInstance(TinkerInitializer.applicationLike.getApplication()).setRetryEnable(allowed);
    }

    public static void installCrashHandler() {
        // Only the first call creates the handler and replaces the default uncaught handler for
        // all threads; later calls do nothing.
        if (TinkerInitializer.crashHandler == null) {
            TinkerInitializer.crashHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(TinkerInitializer.crashHandler);
        }
    }

    public static void install(ApplicationLike applicationLike) {
        if (installed) {
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but has installed, ignore");
            return;
        }
        // When Tinker already reports itself installed, the call to TinkerInstaller is skipped,
        // but installed is still set so later calls only log.
        if (!Tinker.isTinkerInstalled()) TinkerInstaller.install(applicationLike, new PatchListener(applicationLike.getApplication()), new LazyLoadListener(applicationLike.getApplication()), new LoadReporter(applicationLike.getApplication()), TinkerPatchResultService.class, new UpgradePatch());
        installed = true;
    }

}
