/*
 * Injects TopUpFragment's amount field, bank list container and mention text from the inflated
 * view, and sends clicks on the upload area to uploadReceipt. A lookup throws if the layout lacks
 * a required id. unbind undoes all of this and leaves the fragment's injected fields null.
 */
package com.zalvolio.joker.ui.topup;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class TopUpFragment_ViewBinding implements Unbinder {
  public TopUpFragment target;

  public View uploadView;

  public TopUpFragment_ViewBinding(final TopUpFragment target, View source) {
    this.target = target;

    View view;
    target.etAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'etAmount'", EditText.class);
    target.llBankList = Utils.findRequiredViewAsType(source, R.id.ll_bank_list, "field 'llBankList'", LinearLayout.class);
    target.tvTopupMention = Utils.findRequiredViewAsType(source, R.id.tv_topup_mention, "field 'tvTopupMention'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_upload, "method 'uploadReceipt'");
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploadReceipt();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy of target lets the fields be cleared after this.target is nulled, and a second
    // call throws.
    TopUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAmount = null;
    target.llBankList = null;
    target.tvTopupMention = null;

    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}
