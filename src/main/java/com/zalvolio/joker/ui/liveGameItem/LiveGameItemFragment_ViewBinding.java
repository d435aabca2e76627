/*
 * Wires the two back controls of a LiveGameItemFragment layout to its back method and detaches
 * them again. The constructor looks up both views in the given source, stores them and installs
 * debounced click listeners. unbind must run only once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.zalvolio.joker.ui.liveGameItem;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class LiveGameItemFragment_ViewBinding implements Unbinder {
  public LiveGameItemFragment target;

  public View viewImgTitleBack;

  public View viewTvCancel;

  public LiveGameItemFragment_ViewBinding(final LiveGameItemFragment target, View source) {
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
    // The cancel text calls the same target method as the title back image, so both controls
    // behave identically.
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'back'");
    viewTvCancel = view;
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
    target = null;

    viewImgTitleBack.setOnClickListener(null);
    viewImgTitleBack = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
