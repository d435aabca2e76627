/*
 * Connects an activity's WebView field to the view with id wv found under a given root view, and
 * later clears that field through the single allowed unbind call.
 */
package com.zalvolio.joker.controller;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class WvGrandTigerWebActivity_ViewBinding implements Unbinder {
  public WvGrandTigerWebActivity target;

  public WvGrandTigerWebActivity_ViewBinding(WvGrandTigerWebActivity target, View source) {
    this.target = target;

    // Butter Knife throws if no view with this id exists under source.
    target.wv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
  }

  @Override
  public void unbind() {
    WvGrandTigerWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind call throw instead of clearing twice.
    this.target = null;

    target.wv = null;
  }
}
