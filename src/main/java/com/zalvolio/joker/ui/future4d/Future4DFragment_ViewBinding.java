/*
 * Binds a Future4DFragment's layout so that a tap on either tv_member_point or
 * tv_header_point_notice calls the fragment's apiPointNotice. Both views use ButterKnife
 * debouncing listeners, which drop repeat taps that arrive in quick succession. Both views are
 * kept in fields so unbind can later remove their listeners. unbind clears the target first, so a
 * second call throws.
 */
package com.zalvolio.joker.ui.future4d;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class Future4DFragment_ViewBinding implements Unbinder {
  public Future4DFragment target;

  public View viewMemberPoint;

  public View viewHeaderPointNotice;

  public Future4DFragment_ViewBinding(final Future4DFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the quoted method name goes into
    // that error message.
    view = Utils.findRequiredView(source, R.id.tv_member_point, "method 'apiPointNotice'");
    viewMemberPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
    viewHeaderPointNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewMemberPoint.setOnClickListener(null);
    viewMemberPoint = null;
    viewHeaderPointNotice.setOnClickListener(null);
    viewHeaderPointNotice = null;
  }
}
