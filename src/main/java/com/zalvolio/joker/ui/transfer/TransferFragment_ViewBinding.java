/*
 * Binds a TransferFragment to its view. The constructor fills the three input fields and the
 * submit label on the fragment and routes the submit and title back clicks to submit and back.
 * unbind clears those fields and listeners, and a second unbind throws IllegalStateException.
 */
package com.zalvolio.joker.ui.transfer;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class TransferFragment_ViewBinding implements Unbinder {
  public TransferFragment target;

  public View viewSubmit;

  public View viewBack;

  public TransferFragment_ViewBinding(final TransferFragment target, View source) {
    this.target = target;

    View view;
    target.etTransferId = Utils.findRequiredViewAsType(source, R.id.et_transfer_id, "field 'etTransferId'", EditText.class);
    target.etTransferAmount = Utils.findRequiredViewAsType(source, R.id.et_transfer_amount, "field 'etTransferAmount'", EditText.class);
    target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
    // The tv_submit view is looked up once and used twice: it is cast to TextView for the tvSubmit
    // field and given the click listener that calls submit.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'submit'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading the target into a local before clearing this.target lets the field clearing below
    // still reach the fragment.
    TransferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTransferId = null;
    target.etTransferAmount = null;
    target.etRemark = null;
    target.tvSubmit = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
