/*
 * Generated ButterKnife binding that fills the activity's wv field from the layout view with id wv
 * during ButterKnife.bind, and clears it on unbind.
 */
package com.zalvolio.joker.controller;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class WvSurePayActivity_ViewBinding implements Unbinder {
    public WvSurePayActivity target;

    public WvSurePayActivity_ViewBinding(WvSurePayActivity target, View source) {
        this.target = target;

        // Throws if the layout has no view with id wv or it is not a WebView, so onCreate fails
        // early.
        target.wv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
    }

    @Override
    public void unbind() {
        WvSurePayActivity target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wv = null;
    }
}
