/*
 * Wires the fragment's clickable views to its methods: the title back image calls back(), and both
 * the date text and the next label call clickDate(). Each view is required, so a layout missing
 * any of these ids fails at binding time.
 */
package com.zalvolio.joker.ui.bethistroy;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class BetHistoryFragment_ViewBinding implements Unbinder {
  public BetHistoryFragment target;

  public View backView;

  public View datePickerView;

  public View nextView;

  public BetHistoryFragment_ViewBinding(final BetHistoryFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    backView = view;
    // DebouncingOnClickListener ignores clicks that arrive again before the current one finishes,
    // so a double tap runs the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDatePicker, "method 'clickDate'");
    datePickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNext, "method 'clickDate'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDate();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding may happen only once; a second call throws because target was set to null by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
    datePickerView.setOnClickListener(null);
    datePickerView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
