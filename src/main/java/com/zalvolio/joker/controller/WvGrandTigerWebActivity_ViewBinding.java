package com.zalvolio.joker.controller;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import c.c.c_2;

import com.zalvolio.joker.R;

public class WvGrandTigerWebActivity_ViewBinding implements Unbinder {
  public WvGrandTigerWebActivity target;

  public WvGrandTigerWebActivity_ViewBinding(WvGrandTigerWebActivity target, View source) {
    this.target = target;

    target.wv = c_2.b(source, R.id.wv, "field 'wv'", WebView.class);
  }

  @Override
  public void a() {
    WvGrandTigerWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv = null;
  }
}
