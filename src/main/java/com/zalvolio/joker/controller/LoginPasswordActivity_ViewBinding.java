/*
 * Connects the login password screen's layout to a LoginPasswordActivity: ten digit keys, six
 * password slots, a version label and four action views. The constructor looks up each view under
 * the given root and stores the TextViews in the activity's fields. It attaches click listeners
 * that forward to the activity's handlers. All ten digit keys share numberClick, which receives
 * the tapped view. Clickable views are also kept in this object's fields so that unbind can later
 * detach their listeners. unbind is valid once after construction: it drops the activity reference
 * first, then clears the activity's view fields and each listener.
 */
package com.zalvolio.joker.controller;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class LoginPasswordActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives views and clicks; unbind sets it to null, which is how a repeat
   * unbind is detected.
   */
  public LoginPasswordActivity target;

  /**
   * The clickable views are held here, apart from the activity's fields, so unbind can remove
   * their listeners even though it nulls the activity's fields first.
   */
  public View viewTv1;

  public View viewTv2;

  public View viewTv3;

  public View viewTv4;

  public View viewTv5;

  public View viewTv6;

  public View viewTv7;

  public View viewTv8;

  public View viewTv9;

  public View viewTv0;

  public View viewBackspace;

  public View viewClear;

  public View viewForgotPassword;

  public View viewLogout;

  /**
   * source is the root searched for every id. Each required lookup throws if the id is absent, and
   * castView throws if the view is not a TextView; the quoted description names the field or
   * method in that error.
   */
  public LoginPasswordActivity_ViewBinding(final LoginPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each digit key is found once as a plain View, cast for the activity's field, and that same
    // instance gets the listener and is remembered in its viewTv field.
    view = Utils.findRequiredView(source, R.id.tv_1, "field 'tv1' and method 'numberClick'");
    target.tv1 = Utils.castView(view, R.id.tv_1, "field 'tv1'", TextView.class);
    viewTv1 = view;
    // The debouncing listener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view is passed on, so numberClick can tell which of the ten keys fired.
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_2, "field 'tv2' and method 'numberClick'");
    target.tv2 = Utils.castView(view, R.id.tv_2, "field 'tv2'", TextView.class);
    viewTv2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_3, "field 'tv3' and method 'numberClick'");
    target.tv3 = Utils.castView(view, R.id.tv_3, "field 'tv3'", TextView.class);
    viewTv3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_4, "field 'tv4' and method 'numberClick'");
    target.tv4 = Utils.castView(view, R.id.tv_4, "field 'tv4'", TextView.class);
    viewTv4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_5, "field 'tv5' and method 'numberClick'");
    target.tv5 = Utils.castView(view, R.id.tv_5, "field 'tv5'", TextView.class);
    viewTv5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_6, "field 'tv6' and method 'numberClick'");
    target.tv6 = Utils.castView(view, R.id.tv_6, "field 'tv6'", TextView.class);
    viewTv6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_7, "field 'tv7' and method 'numberClick'");
    target.tv7 = Utils.castView(view, R.id.tv_7, "field 'tv7'", TextView.class);
    viewTv7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_8, "field 'tv8' and method 'numberClick'");
    target.tv8 = Utils.castView(view, R.id.tv_8, "field 'tv8'", TextView.class);
    viewTv8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_9, "field 'tv9' and method 'numberClick'");
    target.tv9 = Utils.castView(view, R.id.tv_9, "field 'tv9'", TextView.class);
    viewTv9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_0, "field 'tv0' and method 'numberClick'");
    target.tv0 = Utils.castView(view, R.id.tv_0, "field 'tv0'", TextView.class);
    viewTv0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.numberClick(v);
      }
    });
    // The password slots and the version label get no listener and no field here, so unbind only
    // nulls them on the activity.
    target.tvPassword1 = Utils.findRequiredViewAsType(source, R.id.tv_password1, "field 'tvPassword1'", TextView.class);
    target.tvPassword2 = Utils.findRequiredViewAsType(source, R.id.tv_password2, "field 'tvPassword2'", TextView.class);
    target.tvPassword3 = Utils.findRequiredViewAsType(source, R.id.tv_password3, "field 'tvPassword3'", TextView.class);
    target.tvPassword4 = Utils.findRequiredViewAsType(source, R.id.tv_password4, "field 'tvPassword4'", TextView.class);
    target.tvPassword5 = Utils.findRequiredViewAsType(source, R.id.tv_password5, "field 'tvPassword5'", TextView.class);
    target.tvPassword6 = Utils.findRequiredViewAsType(source, R.id.tv_password6, "field 'tvPassword6'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // Backspace is bound only for its click: the activity has no field for it, so the view is kept
    // in viewBackspace alone.
    view = Utils.findRequiredView(source, R.id.ll_backspace, "method 'backspace'");
    viewBackspace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backspace();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear, "method 'clear'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clear();
      }
    });
    // Forgot-password and logout, like clear, call handlers that take no arguments, so the tapped
    // view is not passed.
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "method 'NextForgotPasswordPage'");
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.NextForgotPasswordPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'logout'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the activity reachable for the clearing below after the field itself is
    // set to null.
    LoginPasswordActivity target = this.target;
    // A second call finds target already null and throws, before it can touch views that were
    // already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.tv5 = null;
    target.tv6 = null;
    target.tv7 = null;
    target.tv8 = null;
    target.tv9 = null;
    target.tv0 = null;
    target.tvPassword1 = null;
    target.tvPassword2 = null;
    target.tvPassword3 = null;
    target.tvPassword4 = null;
    target.tvPassword5 = null;
    target.tvPassword6 = null;
    target.tvVersion = null;

    // Each listener is removed before its view is dropped; the anonymous listeners capture the
    // activity, so a view left attached would keep calling it.
    viewTv1.setOnClickListener(null);
    viewTv1 = null;
    viewTv2.setOnClickListener(null);
    viewTv2 = null;
    viewTv3.setOnClickListener(null);
    viewTv3 = null;
    viewTv4.setOnClickListener(null);
    viewTv4 = null;
    viewTv5.setOnClickListener(null);
    viewTv5 = null;
    viewTv6.setOnClickListener(null);
    viewTv6 = null;
    viewTv7.setOnClickListener(null);
    viewTv7 = null;
    viewTv8.setOnClickListener(null);
    viewTv8 = null;
    viewTv9.setOnClickListener(null);
    viewTv9 = null;
    viewTv0.setOnClickListener(null);
    viewTv0 = null;
    viewBackspace.setOnClickListener(null);
    viewBackspace = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
