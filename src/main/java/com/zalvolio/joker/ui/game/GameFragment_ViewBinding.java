/*
 * Binds six tiles in GameFragment's layout to the fragment's methods, using ButterKnife debouncing
 * click listeners that drop repeat taps. Each found view is kept in a field so unbind can detach
 * its listener and drop the reference. Only the img_4d_bet handler passes the clicked view on,
 * because openJoker takes a View argument. unbind nulls target first, so a second call throws
 * instead of touching views that are already cleared.
 */
package com.zalvolio.joker.ui.game;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class GameFragment_ViewBinding implements Unbinder {
  public GameFragment target;

  public View view4dBet;

  public View view4ddResult;

  public View viewBetHistory;

  public View viewPayout;

  public View viewTermCondition;

  public View view4ddReport;

  public GameFragment_ViewBinding(final GameFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the inflated layout lacks the id; the quoted method name appears
    // in that error.
    view = Utils.findRequiredView(source, R.id.img_4d_bet, "method 'openJoker'");
    view4dBet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The view passed here is the one openJoker compares against R.id.img_4d_bet.
        target.openJoker(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_4dd_result, "method 'directResult4D'");
    view4ddResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directResult4D();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_bethistory, "method 'directBetHistory'");
    viewBetHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directBetHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_payout, "method 'directPayout'");
    viewPayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directPayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.term_condition, "method 'term'");
    viewTermCondition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.term();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_4dd_report, "method 'directReport'");
    view4ddReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.directReport();
      }
    });
  }

  @Override
  public void unbind() {
    // This guard makes a repeated unbind fail fast, before any view field is read while null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view4dBet.setOnClickListener(null);
    view4dBet = null;
    view4ddResult.setOnClickListener(null);
    view4ddResult = null;
    viewBetHistory.setOnClickListener(null);
    viewBetHistory = null;
    viewPayout.setOnClickListener(null);
    viewPayout = null;
    viewTermCondition.setOnClickListener(null);
    viewTermCondition = null;
    view4ddReport.setOnClickListener(null);
    view4ddReport = null;
  }
}
