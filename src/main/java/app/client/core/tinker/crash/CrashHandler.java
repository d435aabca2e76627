package app.client.core.tinker.crash;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Process-wide handler for uncaught exceptions: logs the crash, then hands it to the handler that
 * was installed before it, so the system still reports it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Tinker.CrashHandler";

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        // This captures whatever handler is the default at construction time. Create this instance
        // before installing it as the default.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.e(TAG, "uncaughtException:" + ex.getMessage());
        // With no previous handler, the crash is only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
