/*
 * Connects the fragment's annotated fields and click handlers to views in its inflated layout, and
 * undoes the connection on unbind. The constructor looks up each view by id, failing if a required
 * view is missing or of the wrong type, and assigns it to the target's field. It attaches
 * debounced listeners that call sendVerifyCode, apiChangePhoneNumber and back. unbind nulls every
 * field and listener, and a second call throws.
 */
package com.zalvolio.joker.ui.changePhoneNumber;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class ChangePhoneNumberFragment_ViewBinding implements Unbinder {
  public ChangePhoneNumberFragment target;

  /**
   * These view references are kept only so that unbind can detach their click listeners.
   */
  public View viewSendTac;

  public View viewSubmit;

  public View viewBack;

  @UiThread
  public ChangePhoneNumberFragment_ViewBinding(final ChangePhoneNumberFragment target,
      View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send_tac, "field 'tvSendTac' and method 'sendVerifyCode'");
    target.tvSendTac = Utils.castView(view, R.id.tv_send_tac, "field 'tvSendTac'", TextView.class);
    viewSendTac = view;
    // A debouncing listener drops repeated taps in quick succession, so one tap makes one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendVerifyCode();
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.etTacNumber = Utils.findRequiredViewAsType(source, R.id.et_tac_number, "field 'etTacNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'apiChangePhoneNumber'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiChangePhoneNumber();
      }
    });
    // The back image has no field on the fragment; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePhoneNumberFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.tvSendTac = null;
    target.tvTime = null;
    target.etTacNumber = null;
    target.tvSubmit = null;

    viewSendTac.setOnClickListener(null);
    viewSendTac = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
