/*
 * Wires click handling for six views of the fragment's layout, each through a
 * DebouncingOnClickListener: launch, the Telegram and WhatsApp links, copy, and apiWithdraw, which
 * is shared by quit and back. unbind removes the listeners and drops every reference, and can run
 * only once.
 */
package com.zalvolio.joker.ui.slotlaunch;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class SlotLaunchFragment_ViewBinding implements Unbinder {
  public SlotLaunchFragment target;

  public View launchView;

  public View telegramView;

  public View whatsappView;

  public View copyUsernameView;

  public View quitView;

  public View backView;

  /**
   * findRequiredView throws if an id is missing from the layout; the description string names the
   * bound method in that error.
   */
  public SlotLaunchFragment_ViewBinding(final SlotLaunchFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_btn_launch, "method 'launch'");
    launchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launch();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_telegram, "method 'openTelegram'");
    telegramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTelegram();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_whatsapp, "method 'openWhatsapp'");
    whatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWhatsapp();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_copy_username, "method 'copy'");
    copyUsernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView before copy receives it, and throws if the
        // clicked view is not a TextView.
        target.copy(Utils.castParam(p0, "doClick", 0, "copy", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_btn_quit, "method 'apiWithdraw'");
    quitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.apiWithdraw();
      }
    });
    // The back arrow calls apiWithdraw just like quit, so going back also requests the transfer
    // first.
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'apiWithdraw'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.apiWithdraw();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared right after this check, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    launchView.setOnClickListener(null);
    launchView = null;
    telegramView.setOnClickListener(null);
    telegramView = null;
    whatsappView.setOnClickListener(null);
    whatsappView = null;
    copyUsernameView.setOnClickListener(null);
    copyUsernameView = null;
    quitView.setOnClickListener(null);
    quitView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
