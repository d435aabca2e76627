/*
 * Static helpers around Tinker patching: installPatch hands a patch file path to TinkerInstaller,
 * checkPatchEnvironment decides whether a patch may be applied, and getSafeStackTrace with
 * stripNonAscii builds an ASCII-only trace of a failure's root cause. Two static flags, background
 * and xposed, are kept here for other code to read, and hasXposedTrace checks a throwable's frames
 * for the Xposed bridge class. PatchRestartPrompt waits once for the screen to turn off and then
 * calls back.
 */
package app.patch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class PatchInstaller {
    /**
     * Read through isXposed; nothing in this class assigns it.
     */
    public static boolean xposed = false;
    private static boolean background = false;

    public static boolean isBackground() {
        return background;
    }

    public static void setBackground(boolean back) {
        background = back;
    }

    /** Hands a downloaded patch file to Tinker, which applies it and reports to TinkerPatchResultService. */
    public static void installPatch(Context context, String patchFilePath) {
        TinkerInstaller.onReceiveUpgradePatch(context, patchFilePath);
    }

    public static boolean isXposed() {
        return xposed;
    }

    /**
     * Returns true at the first frame whose class name contains the XposedBridge class name, and
     * false when no frame matches.
     */
    public static boolean hasXposedTrace(Throwable thr) {
        for (StackTraceElement trace : thr.getStackTrace()) {
            String clsName = trace.getClassName();
            if (clsName != null && clsName.contains("de.robv.android.xposed.XposedBridge")) {
                return true;
            }
        }
        return false;
    }

    // -20: blocked build, -22: value below 45, -21: not enough free storage, 0: ok
    public static int checkPatchEnvironment(long patchSize, int limitVersion) {
        // Checks run in this order, so a blocked build returns -20 even when storage is short;
        // with limitVersion 44 the result is -22 without touching storage.
        if (isTestBuild()) {
            return -20;
        }
        if (limitVersion < 45) {
            return -22;
        }
        if (!hasEnoughSpace(patchSize)) {
            return -21;
        }
        return 0;
    }

    @Deprecated
    public static boolean hasEnoughSpace(long patchSize) {
        long available = 0;
        long total = 0;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            available = ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
            total = ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
        } catch (Exception e) {
        }
        if (total == 0 || available <= patchSize) {
            return false;
        }
        return true;
    }

    /**
     * Only the innermost cause is printed, so a wrapper exception's own frames never appear in the
     * result.
     */
    public static String getSafeStackTrace(Throwable e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        try {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            cause.printStackTrace(ps);
            return stripNonAscii(baos.toString());
        } finally {
            try {
                baos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    // cuts the text at the first non-ASCII character
    public static String stripNonAscii(String origin) {
        boolean needStrip = false;
        if (origin == null) {
            return null;
        }
        char[] chars = origin.toCharArray();
        if (chars == null) {
            return null;
        }
        int i = 0;
        while (true) {
            if (i >= chars.length) {
                break;
            } else if (chars[i] > 127) {
                // Example: "abcé" stops at index 3 and returns "abc"; text with no character above
                // 127 comes back unchanged.
                chars[i] = 0;
                needStrip = true;
                break;
            } else {
                i++;
            }
        }
        if (needStrip) {
            return new String(chars, 0, i);
        }
        return origin;
    }

    /**
     * Registers a receiver as soon as it is constructed; the receiver unregisters itself after the
     * first broadcast it gets, so the callback fires at most once, and a null callback is allowed.
     */
    public static class PatchRestartPrompt {

        public interface RestartCallback {
            void onScreenOff();
        }

        public PatchRestartPrompt(Context context, final RestartCallback callback) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("android.intent.action.SCREEN_OFF");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent compares as an empty action and does not match.
                    if ("android.intent.action.SCREEN_OFF".equals(intent == null ? "" : intent.getAction())) {
                        if (callback != null) {
                            callback.onScreenOff();
                        }
                    }
                    context.unregisterReceiver(this);
                }
            }, iFilter);
        }
    }

    /**
     * Always false here, so checkPatchEnvironment never returns -20.
     */
    public static boolean isTestBuild() {
        return false;
    }

}
