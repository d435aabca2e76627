/*
 * Wires the login screen's views into a LoginActivity instance and routes their clicks back to it,
 * in the ButterKnife binding style. The constructor looks up each required view in the source
 * layout, stores it in the activity's fields, and attaches debounced click listeners that call the
 * activity's handler methods. Views that only carry a listener are also kept in this object's own
 * fields. unbind() reverses the work: it nulls the activity's view fields and detaches every
 * listener, and it may run only once per binding.
 */
package com.zalvolio.joker.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null here marks the binding as already cleared.
   */
  public LoginActivity target;

  /**
   * This and the following view fields exist only so unbind() can remove the listeners attached in
   * the constructor.
   */
  public View viewSendTac;

  public View viewWhatsapp;

  public View viewTelegram;

  public View viewSubmit;

  public View viewSubmit2;

  public View viewForgotPassword;

  public View viewLoginViaPassword;

  public View viewLoginViaTac;

  public View viewBack;

  /**
   * Every lookup uses the "required" helpers, so a layout without one of these ids throws while
   * the activity is being built rather than leaving a null field behind.
   */
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.spnLang = Utils.findRequiredViewAsType(source, R.id.spn_lang, "field 'spnLang'", Spinner.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    // Found once as a plain View and then cast, because the same view is needed both as the typed
    // field and as the holder of the sendVerifyCode listener.
    view = Utils.findRequiredView(source, R.id.tv_send_tac, "field 'tvSendTac' and method 'sendVerifyCode'");
    target.tvSendTac = Utils.castView(view, R.id.tv_send_tac, "field 'tvSendTac'", TextView.class);
    viewSendTac = view;
    // DebouncingOnClickListener swallows rapid repeat taps, so a quick double tap does not trigger
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendVerifyCode();
      }
    });
    target.etVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_tac_number, "field 'etVerifyCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.imgTitle = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'imgTitle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_whatsapp, "field 'imgWhatsapp' and method 'openWhatsapp'");
    target.imgWhatsapp = Utils.castView(view, R.id.img_whatsapp, "field 'imgWhatsapp'", ImageView.class);
    viewWhatsapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openWhatsapp();
      }
    });
    // The field name imgTtelegram must match the activity's field exactly, so the spelling is kept
    // here as well.
    view = Utils.findRequiredView(source, R.id.img_telegram, "field 'imgTtelegram' and method 'openTelegram'");
    target.imgTtelegram = Utils.castView(view, R.id.img_telegram, "field 'imgTtelegram'", ImageView.class);
    viewTelegram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTelegram();
      }
    });
    target.llSectionTac = Utils.findRequiredViewAsType(source, R.id.ll_section_tac, "field 'llSectionTac'", LinearLayout.class);
    target.llSectionPassword = Utils.findRequiredViewAsType(source, R.id.ll_section_password, "field 'llSectionPassword'", LinearLayout.class);
    target.rlBottomSection1 = Utils.findRequiredViewAsType(source, R.id.rl_bottom_section1, "field 'rlBottomSection1'", RelativeLayout.class);
    target.rlBottomSection2 = Utils.findRequiredViewAsType(source, R.id.rl_bottom_section2, "field 'rlBottomSection2'", RelativeLayout.class);
    target.rlBottomSection3 = Utils.findRequiredViewAsType(source, R.id.rl_bottom_section3, "field 'rlBottomSection3'", RelativeLayout.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // This is a method-only binding, so the view is stored just in viewSubmit and the activity
    // gets no field for it.
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'btnSubmit'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSubmit();
      }
    });
    // A second submit view is routed to the same btnSubmit handler, so both buttons start the same
    // action.
    view = Utils.findRequiredView(source, R.id.tv_submit2, "method 'btnSubmit'");
    viewSubmit2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "method 'NextForgotPasswordPage'");
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.NextForgotPasswordPage();
      }
    });
    // This view, tv_login_via_tac and tv_back all share switchLayout, which receives the clicked
    // view so it can tell which of the three was pressed.
    view = Utils.findRequiredView(source, R.id.tv_login_via_password, "method 'switchLayout'");
    viewLoginViaPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchLayout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_via_tac, "method 'switchLayout'");
    viewLoginViaTac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchLayout(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'switchLayout'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchLayout(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied into a local before the field is nulled, so the clearing below still has the activity
    // to work on.
    LoginActivity target = this.target;
    if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
    // Clearing the field before anything else means a second unbind() call hits the check above
    // and throws.
    this.target = null;

    target.tvTime = null;
    target.spnLang = null;
    target.etPhone = null;
    target.tvSendTac = null;
    target.etVerifyCode = null;
    target.etPassword = null;
    target.imgTitle = null;
    target.imgWhatsapp = null;
    target.imgTtelegram = null;
    target.llSectionTac = null;
    target.llSectionPassword = null;
    target.rlBottomSection1 = null;
    target.rlBottomSection2 = null;
    target.rlBottomSection3 = null;
    target.tvVersion = null;

    // Each anonymous listener captures target, so removing the listeners drops the views'
    // references to the activity.
    viewSendTac.setOnClickListener(null);
    viewSendTac = null;
    viewWhatsapp.setOnClickListener(null);
    viewWhatsapp = null;
    viewTelegram.setOnClickListener(null);
    viewTelegram = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewSubmit2.setOnClickListener(null);
    viewSubmit2 = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewLoginViaPassword.setOnClickListener(null);
    viewLoginViaPassword = null;
    viewLoginViaTac.setOnClickListener(null);
    viewLoginViaTac = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
