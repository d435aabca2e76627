/*
 * Binds a TransactionHistoryFragment to its view. The constructor fills the list and the two date
 * text fields on the fragment and attaches four click listeners, and unbind reverses all of it.
 * Each lookup is a required one, so a layout missing any of these ids fails at bind time rather
 * than later.
 */
package com.zalvolio.joker.ui.transactionHistory;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class TransactionHistoryFragment_ViewBinding implements Unbinder {
  public TransactionHistoryFragment target;

  public View viewBack;

  public View viewDateFr;

  public View viewDateTo;

  public View viewSubmit;

  public TransactionHistoryFragment_ViewBinding(final TransactionHistoryFragment target,
      View source) {
    this.target = target;

    View view;
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.tvDateSelectFr = Utils.findRequiredViewAsType(source, R.id.tv_date_select_fr, "field 'tvDateSelectFr'", TextView.class);
    target.tvDateSelectTo = Utils.findRequiredViewAsType(source, R.id.tv_date_select_to, "field 'tvDateSelectTo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewBack = view;
    // DebouncingOnClickListener drops a repeat click that arrives in quick succession, which
    // limits double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Both date rows call the same clickDate method and pass the clicked view, so the fragment can
    // tell the start row from the end row by the view it receives.
    view = Utils.findRequiredView(source, R.id.rl_date_fr, "method 'clickDate'");
    viewDateFr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_date_to, "method 'clickDate'");
    viewDateTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'apiTransactionHistory'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.apiTransactionHistory();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so its fields can still be cleared after this.target
    // is set to null; a second call finds null and throws.
    TransactionHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.tvDateSelectFr = null;
    target.tvDateSelectTo = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewDateFr.setOnClickListener(null);
    viewDateFr = null;
    viewDateTo.setOnClickListener(null);
    viewDateTo = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
