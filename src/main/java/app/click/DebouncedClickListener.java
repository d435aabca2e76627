package app.click;

import android.view.View;

/**
 * Ignores further clicks on any view until the reset posted by the first click has run.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Static and shared by all instances, so one click blocks every debounced view until the
     * posted reset runs.
     */
    public static boolean enabled = true;

    public static final Runnable resetRunnable = () -> enabled = true;

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        if (enabled) {
            enabled = false;
            v.post(resetRunnable);
            onDebouncedClick(v);
        }
    }
}
