/*
 * Attaches WalletFragment's layout views to its public fields and click handlers, and detaches
 * them again. The constructor finds each required id, casts it to the field's widget type and
 * stores it on the target. Each clickable view is also kept here so its listener can be removed
 * later. The four tiles call nextPage with the clicked view; the wallet card calls clickWallet.
 * unbind clears all of this and may run only once.
 */
package com.zalvolio.joker.ui.wallet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class WalletFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and a second unbind call detects this.
   */
  public WalletFragment target;

  public View viewTopUp;

  public View viewWallet;

  public View viewTransactionHistory;

  public View viewTransfer;

  public View viewWithdraw;

  public WalletFragment_ViewBinding(final WalletFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong widget type fails here, and the message names the field and method.
    view = Utils.findRequiredView(source, R.id.ll_top_up, "field 'llTopUp' and method 'nextPage'");
    target.llTopUp = Utils.castView(view, R.id.ll_top_up, "field 'llTopUp'", LinearLayout.class);
    viewTopUp = view;
    // The debouncing listener drops a rapid repeat click, so a double tap does not run nextPage
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so nextPage can switch on its id.
        target.nextPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_withdraw, "field 'llWithdraw' and method 'nextPage'");
    target.llWithdraw = Utils.castView(view, R.id.ll_withdraw, "field 'llWithdraw'", LinearLayout.class);
    viewWithdraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_transfer, "field 'llTransfer' and method 'nextPage'");
    target.llTransfer = Utils.castView(view, R.id.ll_transfer, "field 'llTransfer'", LinearLayout.class);
    viewTransfer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextPage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_transaction_history, "field 'llTransactionHistory' and method 'nextPage'");
    target.llTransactionHistory = Utils.castView(view, R.id.ll_transaction_history, "field 'llTransactionHistory'", LinearLayout.class);
    viewTransactionHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextPage(v);
      }
    });
    // Only the balance label is bound without a listener.
    target.tvWalletCredit = Utils.findRequiredViewAsType(source, R.id.tv_wallet_credit, "field 'tvWalletCredit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_wallet, "field 'llWallet' and method 'clickWallet'");
    target.llWallet = Utils.castView(view, R.id.ll_wallet, "field 'llWallet'", RelativeLayout.class);
    viewWallet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWallet();
      }
    });
  }

  @Override
  public void unbind() {
    final WalletFragment target = this.target;
    // Calling unbind a second time throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTopUp = null;
    target.llWithdraw = null;
    target.llTransfer = null;
    target.llTransactionHistory = null;
    target.tvWalletCredit = null;
    target.llWallet = null;

    // The listeners capture target, so they are removed to drop the views' references to the
    // fragment.
    viewTopUp.setOnClickListener(null);
    viewTopUp = null;
    viewWithdraw.setOnClickListener(null);
    viewWithdraw = null;
    viewTransfer.setOnClickListener(null);
    viewTransfer = null;
    viewTransactionHistory.setOnClickListener(null);
    viewTransactionHistory = null;
    viewWallet.setOnClickListener(null);
    viewWallet = null;
  }
}
