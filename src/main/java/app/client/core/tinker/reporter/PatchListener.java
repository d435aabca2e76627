package app.client.core.tinker.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

/**
 * Receives Tinker's patch-loading events (passed in TinkerInstaller.install's load-reporter slot).
 */
public class PatchListener extends DefaultLoadReporter {

    /**
     * DefaultLoadReporter's handling of load events applies unchanged.
     */
    public PatchListener(Context context) {
        super(context);
    }
}
