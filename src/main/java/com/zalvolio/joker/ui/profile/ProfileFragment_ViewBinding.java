/*
 * Binds the profile screen's views into ProfileFragment's fields and hooks up its handlers. Clicks
 * on the picture container, the phone and email verify labels and the title back image go to
 * fragment methods, and the email and phone fields get text watchers. Each interactive view is
 * kept in its own field, along with any watcher it gets, so unbind can detach exactly what the
 * constructor attached. The watchers pass only onTextChanged's current text to the fragment; their
 * before and after callbacks do nothing. unbind nulls the target's fields, removes each listener
 * and watcher, and throws if it is called twice.
 */
package com.zalvolio.joker.ui.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  public ProfileFragment target;

  public View viewRlImage;

  public View viewEtEmail;

  public TextWatcher viewEtEmailTextWatcher;

  public View viewEtPhone;

  public TextWatcher viewEtPhoneTextWatcher;

  public View viewTvVerifyPhone;

  public View viewTvVerifyMail;

  public View viewImgTitleBack;

  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    // The one view found here becomes the rlImage field once castView confirms it is a
    // RelativeLayout, and it is also the click source for clickProfilePicture.
    view = Utils.findRequiredView(source, R.id.rl_image, "field 'rlImage' and method 'clickProfilePicture'");
    target.rlImage = Utils.castView(view, R.id.rl_image, "field 'rlImage'", RelativeLayout.class);
    viewRlImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickProfilePicture();
      }
    });
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.et_email, "field 'etEmail' and method 'onTextChangeEmail'");
    target.etEmail = Utils.castView(view, R.id.et_email, "field 'etEmail'", EditText.class);
    viewEtEmail = view;
    // The watcher is stored, not just added, because removeTextChangedListener needs the same
    // instance during unbind; each change calls onTextChangeEmail with the whole current text.
    viewEtEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangeEmail(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtEmailTextWatcher);
    // The phone EditText follows the same pattern as email, with its own watcher instance that
    // calls onTextChangePhone.
    view = Utils.findRequiredView(source, R.id.et_phone, "field 'etPhone' and method 'onTextChangePhone'");
    target.etPhone = Utils.castView(view, R.id.et_phone, "field 'etPhone'", EditText.class);
    viewEtPhone = view;
    viewEtPhoneTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChangePhone(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtPhoneTextWatcher);
    view = Utils.findRequiredView(source, R.id.tv_verify_phone, "field 'tvVerifyPhone' and method 'dialogVerifyPhone'");
    target.tvVerifyPhone = Utils.castView(view, R.id.tv_verify_phone, "field 'tvVerifyPhone'", TextView.class);
    viewTvVerifyPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialogVerifyPhone();
      }
    });
    target.tvVerifyPhoneDefault = Utils.findRequiredViewAsType(source, R.id.tv_verify_phone_default, "field 'tvVerifyPhoneDefault'", TextView.class);
    // The tv_verify_mail view fills tvVerifyEmail, and a click on it opens dialogEditEmail.
    view = Utils.findRequiredView(source, R.id.tv_verify_mail, "field 'tvVerifyEmail' and method 'dialogEditEmail'");
    target.tvVerifyEmail = Utils.castView(view, R.id.tv_verify_mail, "field 'tvVerifyEmail'", TextView.class);
    viewTvVerifyMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dialogEditEmail();
      }
    });
    target.tvVerifyEmailDefault = Utils.findRequiredViewAsType(source, R.id.tv_verify_mail_default, "field 'tvVerifyEmailDefault'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The back image is only clicked and never stored in the fragment, so unbind has no target
    // field to null for it.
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
    // Reading into a local before nulling this.target lets the rest of the method clear the
    // fragment's fields, while a repeated call throws.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.rlImage = null;
    target.etName = null;
    target.etEmail = null;
    target.etPhone = null;
    target.tvVerifyPhone = null;
    target.tvVerifyPhoneDefault = null;
    target.tvVerifyEmail = null;
    target.tvVerifyEmailDefault = null;
    target.tvTime = null;

    // Click views just get a null listener, but the two text fields need removeTextChangedListener
    // with the stored watcher before that watcher reference is dropped.
    viewRlImage.setOnClickListener(null);
    viewRlImage = null;
    ((TextView) viewEtEmail).removeTextChangedListener(viewEtEmailTextWatcher);
    viewEtEmailTextWatcher = null;
    viewEtEmail = null;
    ((TextView) viewEtPhone).removeTextChangedListener(viewEtPhoneTextWatcher);
    viewEtPhoneTextWatcher = null;
    viewEtPhone = null;
    viewTvVerifyPhone.setOnClickListener(null);
    viewTvVerifyPhone = null;
    viewTvVerifyMail.setOnClickListener(null);
    viewTvVerifyMail = null;
    viewImgTitleBack.setOnClickListener(null);
    viewImgTitleBack = null;
  }
}
