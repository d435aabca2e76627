/*
 * Connects the sign-up screen's layout to a RegisterActivity. The constructor finds the four
 * inputs, the submit button and the referral row under the given root and stores them in the
 * activity's fields. It routes clicks on submit to next and clicks on the back arrow to back.
 * unbind, valid once, nulls those fields and detaches both listeners.
 */
package com.zalvolio.joker.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  public RegisterActivity target;

  /**
   * The two clickable views are kept here so unbind can remove their listeners.
   */
  public View viewSubmit;

  public View viewTitleBack;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the requested type.
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etPassword2 = Utils.findRequiredViewAsType(source, R.id.et_password2, "field 'etPassword2'", EditText.class);
    target.etMail = Utils.findRequiredViewAsType(source, R.id.et_mail, "field 'etMail'", EditText.class);
    target.etRef = Utils.findRequiredViewAsType(source, R.id.et_ref, "field 'etRef'", EditText.class);
    // Submit is both a field on the activity and a click target, and the same view instance serves
    // both.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'next'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    target.llRef = Utils.findRequiredViewAsType(source, R.id.ll_referral, "field 'llRef'", LinearLayout.class);
    // The back arrow is bound only for its click and has no field on the activity.
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A repeat call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPassword = null;
    target.etPassword2 = null;
    target.etMail = null;
    target.etRef = null;
    target.tvSubmit = null;
    target.llRef = null;

    // Listeners capture the activity, so they are detached before the views are dropped.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
  }
}
