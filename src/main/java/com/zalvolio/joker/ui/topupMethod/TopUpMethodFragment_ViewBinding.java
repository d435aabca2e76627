/*
 * Connects the title back image in a TopUpMethodFragment's view to its back method through a
 * debouncing click listener, and removes that link on unbind.
 */
package com.zalvolio.joker.ui.topupMethod;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class TopUpMethodFragment_ViewBinding implements Unbinder {
  public TopUpMethodFragment target;

  public View viewBack;

  public TopUpMethodFragment_ViewBinding(final TopUpMethodFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind has already run, so unbind works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
