/*
 * Attaches click handlers for SlotItemFragment without storing any of its views in fields. The
 * title back image and the cancel label both call back(), and the username and password rows both
 * call copy with the clicked view cast to TextView. unbind removes the four listeners and drops
 * the stored views and the fragment reference.
 */
package com.zalvolio.joker.ui.slotitem;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class SlotItemFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the binding as cleared and makes a repeat unbind throw.
   */
  public SlotItemFragment target;

  /**
   * Each stored view is kept only so its listener can be removed in unbind.
   */
  public View viewTitleBack;

  public View viewCancel;

  public View viewCopyUsername;

  public View viewCopyPassword;

  public SlotItemFragment_ViewBinding(final SlotItemFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    viewTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Cancel goes through the same back() path as the title back image.
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'back'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_copy_username, "method 'copy'");
    viewCopyUsername = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to TextView, so copy receives the row that was tapped
        // rather than a fixed field.
        target.copy(Utils.castParam(v, "doClick", 0, "copy", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_copy_password, "method 'copy'");
    viewCopyPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copy(Utils.castParam(v, "doClick", 0, "copy", 0, TextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    SlotItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only listeners are cleared below, since this binding assigns no fields on the fragment.
    this.target = null;


    viewTitleBack.setOnClickListener(null);
    viewTitleBack = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewCopyUsername.setOnClickListener(null);
    viewCopyUsername = null;
    viewCopyPassword.setOnClickListener(null);
    viewCopyPassword = null;
  }
}
