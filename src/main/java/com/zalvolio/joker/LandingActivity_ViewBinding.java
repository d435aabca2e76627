/*
 * Fills LandingActivity's two TextView fields from a source view when constructed, and sets them
 * back to null on unbind.
 */
package com.zalvolio.joker;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LandingActivity_ViewBinding implements Unbinder {
    public LandingActivity target;

    public LandingActivity_ViewBinding(LandingActivity target, View source) {
        this.target = target;

        // Each view is looked up by id and cast; the quoted text names the field in the error when
        // a view is missing or of another type.
        target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        LandingActivity target = this.target;
        // This check makes unbind a one-time call: the first call clears this.target, so a second
        // one throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvText = null;
        target.tvVersion = null;
    }
}
