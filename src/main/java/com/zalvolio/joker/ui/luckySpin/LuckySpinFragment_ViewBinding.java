/*
 * Binds the lucky-spin screen's views into the public fields of a LuckySpinFragment and routes
 * clicks to its point-notice and spin methods. The constructor fills the target's fields from the
 * source view and keeps the three clickable views in its own fields so unbind can remove their
 * listeners. The member-point text and the header notice are separate views that both trigger
 * apiPointNotice. unbind clears the target's fields and listeners and may run only once.
 */
package com.zalvolio.joker.ui.luckySpin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class LuckySpinFragment_ViewBinding implements Unbinder {
  public LuckySpinFragment target;

  public View viewTvMemberPoint;

  public View viewImgSpin;

  public View viewTvHeaderPointNotice;

  public LuckySpinFragment_ViewBinding(final LuckySpinFragment target, View source) {
    this.target = target;

    View view;
    target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
    target.imgProfile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'imgProfile'", ImageView.class);
    target.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView before it is stored.
    view = Utils.findRequiredView(source, R.id.tv_member_point, "field 'tvMemberPoint' and method 'apiPointNotice'");
    target.tvMemberPoint = Utils.castView(view, R.id.tv_member_point, "field 'tvMemberPoint'", TextView.class);
    viewTvMemberPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
    target.vLamp = Utils.findRequiredView(source, R.id.v_lamp, "field 'vLamp'");
    target.imgLuckySpinWheel = Utils.findRequiredViewAsType(source, R.id.img_lucky_spin_wheel, "field 'imgLuckySpinWheel'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_spin, "field 'imgSpin' and method 'apiSpin'");
    target.imgSpin = Utils.castView(view, R.id.img_spin, "field 'imgSpin'", ImageView.class);
    viewImgSpin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiSpin();
      }
    });
    // The header notice is only clicked, never stored on the fragment, so unbind has no target
    // field to clear for it.
    view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
    viewTvHeaderPointNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.apiPointNotice();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local lets the target's fields be cleared after this.target is nulled, so a
    // repeated call throws instead of clearing again.
    LuckySpinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.imgProfile = null;
    target.tvMemberCode = null;
    target.tvMemberPoint = null;
    target.vLamp = null;
    target.imgLuckySpinWheel = null;
    target.imgSpin = null;

    // Removing each listener drops the reference that the anonymous click class holds to the
    // fragment.
    viewTvMemberPoint.setOnClickListener(null);
    viewTvMemberPoint = null;
    viewImgSpin.setOnClickListener(null);
    viewImgSpin = null;
    viewTvHeaderPointNotice.setOnClickListener(null);
    viewTvHeaderPointNotice = null;
  }
}
