/*
 * Connects the payout screen's title back image to PayoutFragment.back through a debounced click
 * listener, and unbind detaches that listener and clears the stored view. A second unbind finds
 * target already null and throws IllegalStateException.
 */
package com.zalvolio.joker.ui.payout;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class PayoutFragment_ViewBinding implements Unbinder {
  public PayoutFragment target;

  public View viewImgTitleBack;

  public PayoutFragment_ViewBinding(final PayoutFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewImgTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the binding as spent for any later call.
    target = null;

    viewImgTitleBack.setOnClickListener(null);
    viewImgTitleBack = null;
  }
}
