/*
 * Binds the fragment's layout for ButterKnife.bind. The constructor finds each view by id, assigns
 * the fragment's three view fields, and attaches debounced click listeners that call
 * apiPointNotice, back or directWebView on the fragment. Each clicked view is kept in a field so
 * that unbind can detach its listener and drop the references. unbind can run only once per
 * instance.
 */
package com.zalvolio.joker.ui.vipBenefits;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class VIPBenefisFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, which marks this binding as released.
   */
  public VIPBenefisFragment target;

  /**
   * Each of these view fields exists only so unbind can remove the listener it set.
   */
  public View viewTvMemberPoint;

  public View viewImgTitleBack;

  public View viewTvHeaderPointNotice;

  public View viewLl4dFuture;

  public View viewLlLuckySpin;

  public View viewLlRedeemStore;

  public View viewLl4dCommissionStore;

  public View viewLlHistory;

  public VIPBenefisFragment_ViewBinding(final VIPBenefisFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws IllegalStateException, and the message names
    // this field.
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'imgProfile'", ImageView.class);
    target.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);
    // The point text is both a field and a click target, so it is looked up once as a View and
    // then cast.
    view = Utils.findRequiredView(source, R.id.tv_member_point, "field 'tvMemberPoint' and method 'apiPointNotice'");
    target.tvMemberPoint = Utils.castView(view, R.id.tv_member_point, "field 'tvMemberPoint'", TextView.class);
    viewTvMemberPoint = view;
    // The debouncing listener drops further clicks until the main thread re-enables them, so a
    // quick double tap starts only one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewImgTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // The header notice starts the same request as tapping the point balance.
    view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
    viewTvHeaderPointNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
    // Five rows share directWebView, which tells them apart with v.getId().
    view = Utils.findRequiredView(source, R.id.ll_4d_future, "method 'directWebView'");
    viewLl4dFuture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directWebView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_lucky_spin, "method 'directWebView'");
    viewLlLuckySpin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directWebView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_redeem_store, "method 'directWebView'");
    viewLlRedeemStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directWebView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_4d_commission_store, "method 'directWebView'");
    viewLl4dCommissionStore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directWebView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_history, "method 'directWebView'");
    viewLlHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directWebView(v);
      }
    });
  }

  @Override
  public void unbind() {
    VIPBenefisFragment target = this.target;
    // A second unbind call on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the fragment no longer holds views from a destroyed layout.
    target.imgProfile = null;
    target.tvMemberCode = null;
    target.tvMemberPoint = null;

    // Removing each listener breaks the link from the view back to the fragment.
    viewTvMemberPoint.setOnClickListener(null);
    viewTvMemberPoint = null;
    viewImgTitleBack.setOnClickListener(null);
    viewImgTitleBack = null;
    viewTvHeaderPointNotice.setOnClickListener(null);
    viewTvHeaderPointNotice = null;
    viewLl4dFuture.setOnClickListener(null);
    viewLl4dFuture = null;
    viewLlLuckySpin.setOnClickListener(null);
    viewLlLuckySpin = null;
    viewLlRedeemStore.setOnClickListener(null);
    viewLlRedeemStore = null;
    viewLl4dCommissionStore.setOnClickListener(null);
    viewLl4dCommissionStore = null;
    viewLlHistory.setOnClickListener(null);
    viewLlHistory = null;
  }
}
