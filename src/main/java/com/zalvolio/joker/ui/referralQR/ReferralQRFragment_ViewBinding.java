/*
 * Connects ReferralQRFragment to its inflated layout: it looks up the save text and the QR image
 * by id, stores them in the fragment's public fields, and routes clicks on the save text and the
 * back icon to save() and back(). unbind() undoes each step, and a second call throws
 * IllegalStateException because target is already null.
 */
package com.zalvolio.joker.ui.referralQR;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class ReferralQRFragment_ViewBinding implements Unbinder {
    public ReferralQRFragment target;

    public View saveView;
    public View backView;

    public ReferralQRFragment_ViewBinding(final ReferralQRFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the description string
        // names the field and method for that error message.
        view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'save'");
        target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
        saveView = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap does not
        // start two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
        target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'imgQrCode'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        ReferralQRFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSave = null;
        target.imgQrCode = null;

        // Listeners are removed before the view references are dropped, so the views no longer
        // point back at the fragment.
        saveView.setOnClickListener(null);
        saveView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
