/*
 * Attaches WithdrawFragment's views the same way. The amount field and the list are fields only.
 * The add-account and submit views are fields and also click sources for AddAccount and submit.
 * unbind nulls the fields, removes the three listeners and throws if it is called again.
 */
package com.zalvolio.joker.ui.withdraw;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class WithdrawFragment_ViewBinding implements Unbinder {
  public WithdrawFragment target;

  public View viewAddAccount;

  public View viewSubmit;

  public View viewBack;

  public WithdrawFragment_ViewBinding(final WithdrawFragment target, View source) {
    this.target = target;

    View view;
    // If the layout lacks et_amount, lookup fails at once with the field name.
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'etAmount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_add_account, "field 'tvAddAccount' and method 'AddAccount'");
    target.tvAddAccount = Utils.castView(view, R.id.tv_add_account, "field 'tvAddAccount'", TextView.class);
    viewAddAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.AddAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'submit'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    // The back image gets no field on the target, only a listener kept in viewBack so unbind can
    // remove it.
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
  public void unbind() {
    final WithdrawFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAmount = null;
    target.tvAddAccount = null;
    target.tvSubmit = null;
    target.rcv = null;

    // Removing the listeners breaks the references from the views back to the fragment.
    viewAddAccount.setOnClickListener(null);
    viewAddAccount = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
