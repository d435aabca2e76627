package app.client.core.tinker.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

/**
 * Receives Tinker's patching events (passed in TinkerInstaller.install's patch-reporter slot).
 */
public class LazyLoadListener extends DefaultPatchReporter {

    /**
     * Adds nothing to Tinker's DefaultPatchReporter beyond passing the context.
     */
    public LazyLoadListener(Context context) {
        super(context);
    }
}
