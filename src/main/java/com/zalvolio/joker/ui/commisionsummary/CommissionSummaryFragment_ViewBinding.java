/*
 * Connects four views in the fragment's layout to CommissionSummaryFragment's back, next and
 * apiPointNotice methods through debounced click listeners, and removes those listeners in unbind.
 * The point label and the point-notice header both call apiPointNotice.
 */
package com.zalvolio.joker.ui.commisionsummary;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class CommissionSummaryFragment_ViewBinding implements Unbinder {
  public CommissionSummaryFragment target;

  public View backView;

  public View nextDownlineView;

  public View memberPointView;

  public View headerPointNoticeView;

  /**
   * findRequiredView throws if an id is absent from the layout; the string names the bound method
   * in that error. DebouncingOnClickListener ignores clicks that arrive in quick succession.
   */
  public CommissionSummaryFragment_ViewBinding(final CommissionSummaryFragment target,
      View source) {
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
    view = Utils.findRequiredView(source, R.id.next_downline, "method 'next'");
    nextDownlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_member_point, "method 'apiPointNotice'");
    memberPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
    headerPointNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clears each listener and drops each view reference, so the views no longer reach the
    // fragment.
    backView.setOnClickListener(null);
    backView = null;
    nextDownlineView.setOnClickListener(null);
    nextDownlineView = null;
    memberPointView.setOnClickListener(null);
    memberPointView = null;
    headerPointNoticeView.setOnClickListener(null);
    headerPointNoticeView = null;
  }
}
