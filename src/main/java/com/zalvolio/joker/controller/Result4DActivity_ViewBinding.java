/*
 * Connects Result4DActivity to its layout for ButterKnife. The constructor finds the list and the
 * refresh layout and writes them into the activity's fields. It then wires eight buttons to the
 * activity's matching scroll methods through debouncing click listeners. unbind reverses all of
 * this. It may run only once per binding; a second call throws.
 */
package com.zalvolio.joker.controller;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class Result4DActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  public Result4DActivity target;

  /**
   * The button views are kept only so unbind can remove their listeners later.
   */
  public View btnToto;

  public View btnMagnum;

  public View btnDaMaCai;

  public View btnSABAH88;

  public View btnSCW;

  public View btnGD;

  public View btnSG;

  public View btnSANDAKAN;

  public Result4DActivity_ViewBinding(final Result4DActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or has another view type. The quoted text names
    // the field in that error.
    target.rv = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv'", RecyclerView.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_toto, "method 'Toto'");
    this.btnToto = view;
    // DebouncingOnClickListener ignores further taps that arrive in quick succession, so one burst
    // of taps triggers a single scroll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Toto();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMagnum, "method 'Magnum'");
    this.btnMagnum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Magnum();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDaMaCai, "method 'DaMaCai'");
    this.btnDaMaCai = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.DaMaCai();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSABAH88, "method 'SABAH88'");
    this.btnSABAH88 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SABAH88();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSCW, "method 'SCW'");
    this.btnSCW = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SCW();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGD, "method 'GD'");
    this.btnGD = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.GD();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSG, "method 'SG'");
    this.btnSG = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SG();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSANDAKAN, "method 'SANDAKAN'");
    this.btnSANDAKAN = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SANDAKAN();
      }
    });
  }

  @Override
  public void unbind() {
    Result4DActivity target = this.target;
    // Reading target into a local first lets the activity's fields be cleared after the binding's
    // own reference is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that touches rv or srl sees null.
    target.rv = null;
    target.srl = null;

    this.btnToto.setOnClickListener(null);
    this.btnToto = null;
    this.btnMagnum.setOnClickListener(null);
    this.btnMagnum = null;
    this.btnDaMaCai.setOnClickListener(null);
    this.btnDaMaCai = null;
    this.btnSABAH88.setOnClickListener(null);
    this.btnSABAH88 = null;
    this.btnSCW.setOnClickListener(null);
    this.btnSCW = null;
    this.btnGD.setOnClickListener(null);
    this.btnGD = null;
    this.btnSG.setOnClickListener(null);
    this.btnSG = null;
    this.btnSANDAKAN.setOnClickListener(null);
    this.btnSANDAKAN = null;
  }
}
