/*
 * Connects the terms screen's title back image to TermConditionFragment.back, using a listener
 * that filters rapid repeated taps, and removes that listener on unbind.
 */
package com.zalvolio.joker.ui.termcondition;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class TermConditionFragment_ViewBinding implements Unbinder {
  public TermConditionFragment target;

  public View backView;

  public TermConditionFragment_ViewBinding(final TermConditionFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first makes any later unbind fail at once with IllegalStateException.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
