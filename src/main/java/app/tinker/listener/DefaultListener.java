/*
 * Implements Tinker's logging interface by sending each level to the matching android.util.Log
 * call after building the message from its format and arguments.
 */
package app.tinker.listener;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Tinker's log sink: writes Tinker's messages to logcat.
 */
public class DefaultListener implements TinkerLog.TinkerLogImp {

    /**
     * With no arguments the format string is used as is, so a message containing a literal % never
     * reaches String.format and cannot throw there; with arguments, ("patch %d", 3) gives "patch
     * 3".
     */
    private static String format(String fmt, Object... values) {
        return (values == null || values.length == 0) ? fmt : String.format(fmt, values);
    }

    @Override
    public void v(String tag, String fmt, Object... values) {
        Log.v(tag, format(fmt, values));
    }

    @Override
    public void i(String tag, String fmt, Object... values) {
        Log.i(tag, format(fmt, values));
    }

    @Override
    public void w(String tag, String fmt, Object... values) {
        Log.w(tag, format(fmt, values));
    }

    @Override
    public void d(String tag, String fmt, Object... values) {
        Log.d(tag, format(fmt, values));
    }

    @Override
    public void e(String tag, String fmt, Object... values) {
        Log.e(tag, format(fmt, values));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String fmt, Object... values) {
        // The stack trace is added after two spaces to the same error line instead of being passed
        // as Log's throwable parameter.
        Log.e(tag, format(fmt, values) + "  " + Log.getStackTraceString(tr));
    }
}
