/*
 * Connects AccountFragment to its inflated layout. The constructor looks up each required view by
 * id, stores four TextViews into the fragment's fields and attaches debounced click listeners that
 * call the fragment's handlers, keeping each clickable view in a field of its own. unbind reverses
 * this by nulling the fragment's fields, detaching every listener and dropping the stored views,
 * and it may run only once. A missing id makes the lookup throw, and the description string naming
 * the field or method appears in the message.
 */
package com.zalvolio.joker.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it and uses null to detect a second call.
   */
  public AccountFragment target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  public View viewRank;

  public View viewVipIcon;

  public View viewEditProfile;

  public View viewChangePhoneNumber;

  public View viewChangePassword;

  public View viewLanguage;

  public View viewVipBenefits;

  public View viewDescription;

  public View viewLogout;

  public View viewCopy;

  public View viewQrCode;

  public View viewShare;

  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    // Looks up and casts in one step; the description text is used only in the error when the view
    // is missing or of the wrong type.
    target.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);
    target.tvRefLink = Utils.findRequiredViewAsType(source, R.id.tv_ref_link, "field 'tvRefLink'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // tv_rank is both a field and a click target, so it is looked up once as a View and then cast.
    view = Utils.findRequiredView(source, R.id.tv_rank, "field 'tvRank' and method 'switchTableStar'");
    target.tvRank = Utils.castView(view, R.id.tv_rank, "field 'tvRank'", TextView.class);
    viewRank = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap does not replace the fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchTableStar();
      }
    });
    // vip_icon has no field and opens the same ranking screen as the rank text.
    view = Utils.findRequiredView(source, R.id.vip_icon, "method 'switchTableStar'");
    viewVipIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchTableStar();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_edit_profile, "method 'switchFragmentEditProfile'");
    viewEditProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchFragmentEditProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change_phone_number, "method 'switchFragmentChangePhoneNumber'");
    viewChangePhoneNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchFragmentChangePhoneNumber();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_change_password, "method 'switchFragmentChangePassword'");
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchFragmentChangePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_language, "method 'switchFragmentLanguage'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchFragmentLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip_benefits, "method 'switchFragmentVipBenefits'");
    viewVipBenefits = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.switchFragmentVipBenefits();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_description, "method 'nextWebViewHelp'");
    viewDescription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.nextWebViewHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_logout, "method 'logout'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_copy, "method 'copy'");
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.copy();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_qr_code, "method 'qrcode'");
    viewQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.qrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_share, "method 'shareLinkTo'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareLinkTo();
      }
    });
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // Guards against a second unbind, which would otherwise fail on the already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that touches these views gets null instead of a detached view.
    target.tvMemberCode = null;
    target.tvRefLink = null;
    target.tvVersion = null;
    target.tvRank = null;

    // Each listener captures the fragment, so it is removed before the view reference is dropped
    // to stop the views from holding the fragment.
    viewRank.setOnClickListener(null);
    viewRank = null;
    viewVipIcon.setOnClickListener(null);
    viewVipIcon = null;
    viewEditProfile.setOnClickListener(null);
    viewEditProfile = null;
    viewChangePhoneNumber.setOnClickListener(null);
    viewChangePhoneNumber = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewVipBenefits.setOnClickListener(null);
    viewVipBenefits = null;
    viewDescription.setOnClickListener(null);
    viewDescription = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewQrCode.setOnClickListener(null);
    viewQrCode = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
