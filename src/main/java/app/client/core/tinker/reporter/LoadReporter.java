package app.client.core.tinker.reporter;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * Checks a received patch file before Tinker applies it (passed in TinkerInstaller.install's
 * patch-listener slot).
 */
public class LoadReporter extends DefaultPatchListener {

    /**
     * No checks of its own; DefaultPatchListener's checks apply unchanged.
     */
    public LoadReporter(Context context) {
        super(context);
    }
}
