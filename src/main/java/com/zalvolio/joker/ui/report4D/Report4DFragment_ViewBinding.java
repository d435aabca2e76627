/*
 * Connects Report4DFragment to its inflated layout: finds the required views by id, stores them in
 * the fragment's fields and attaches debounced click handlers. Both the date label and the next
 * arrow open clickDate, and the title back image calls back. unbind reverses this by nulling the
 * fragment's view fields and removing the three listeners.
 */
package com.zalvolio.joker.ui.report4D;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class Report4DFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call sees the null and throws IllegalStateException.
   */
  public Report4DFragment target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  public View viewTitleBack;

  public View viewNext;

  public View viewDatePicker;

  public Report4DFragment_ViewBinding(final Report4DFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the field if the layout has no view with
    // this id.
    view = Utils.findRequiredView(source, R.id.tvDatePicker, "field 'tvDate' and method 'clickDate'");
    target.tvDate = Utils.castView(view, R.id.tvDatePicker, "field 'tvDate'", TextView.class);
    viewDatePicker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDate();
      }
    });
    // The arrow opens the same date picker as the label; it does not step to the next day.
    view = Utils.findRequiredView(source, R.id.tvNext, "field 'tvNext' and method 'clickDate'");
    target.tvNext = Utils.castView(view, R.id.tvNext, "field 'tvNext'", ImageView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDate();
      }
    });
    target.tvTotalBuy = Utils.findRequiredViewAsType(source, R.id.tv_total_buy, "field 'tvTotalBuy'", TextView.class);
    target.tvTotalWin = Utils.findRequiredViewAsType(source, R.id.tv_total_win, "field 'tvTotalWin'", TextView.class);
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    Report4DFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast instead of running twice.
    this.target = null;

    target.tvDate = null;
    target.tvNext = null;
    target.tvTotalBuy = null;
    target.tvTotalWin = null;
    target.rcv = null;

    // Removing the listeners drops the anonymous classes that hold a reference to the fragment.
    viewDatePicker.setOnClickListener(null);
    viewDatePicker = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
  }
}
