/*
 * Binds a CustomerServiceChatFragment's view fields and click handlers to views found inside a
 * source view, and releases them again on unbind. The constructor looks up each required view by
 * id and assigns it to the fragment's field. It attaches debouncing click listeners that call the
 * fragment's handler methods. The clicked views are kept in this object's own fields so that
 * unbind can detach those listeners and null every reference. unbind may run only once.
 */
package com.zalvolio.joker.ui.csChat;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class CustomerServiceChatFragment_ViewBinding implements Unbinder {
  public CustomerServiceChatFragment target;

  /**
   * Holds a clicked view so that unbind can remove its listener. The upload, camera and send views
   * have no fragment field, so fields like this are the only references back to them.
   */
  public View viewImgReviewClose;

  public View viewBtnReview;

  public View viewImgUploadFile;

  public View viewImgCamera;

  public View viewFabSend;

  public CustomerServiceChatFragment_ViewBinding(final CustomerServiceChatFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has the wrong
    // type. The quoted description names the field in that error.
    target.rcv = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'rcv'", RecyclerView.class);
    target.etField = Utils.findRequiredViewAsType(source, R.id.et_field, "field 'etField'", EditText.class);
    target.rbRating = Utils.findRequiredViewAsType(source, R.id.rb_rating, "field 'rbRating'", RatingBar.class);
    target.rlCsReview = Utils.findRequiredViewAsType(source, R.id.rlCsReview, "field 'rlCsReview'", RelativeLayout.class);
    target.llMask = Utils.findRequiredViewAsType(source, R.id.ll_mask, "field 'llMask'", LinearLayout.class);
    // The view is looked up once, then both cast into the fragment field and wired for clicks, so
    // the field and the listener refer to the same view.
    view = Utils.findRequiredView(source, R.id.img_review_close, "field 'imgReviewClose' and method 'closeReview'");
    target.imgReviewClose = Utils.castView(view, R.id.img_review_close, "field 'imgReviewClose'", ImageView.class);
    viewImgReviewClose = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a fast
    // double tap calls closeReview only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeReview();
      }
    });
    target.etReview = Utils.findRequiredViewAsType(source, R.id.et_review, "field 'etReview'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_review, "field 'btnReview' and method 'submitReview'");
    target.btnReview = Utils.castView(view, R.id.btn_review, "field 'btnReview'", Button.class);
    viewBtnReview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitReview();
      }
    });
    // Only a click handler is bound here, with no fragment field, so the description mentions just
    // the method.
    view = Utils.findRequiredView(source, R.id.img_upload_file, "method 'openGalleyChooseImage'");
    viewImgUploadFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openGalleyChooseImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_camera, "method 'takePhoto'");
    viewImgCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_send, "method 'sendMsg'");
    viewFabSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMsg();
      }
    });
  }

  @Override
  public void unbind() {
    CustomerServiceChatFragment target = this.target;
    // A second unbind finds target already null and throws, rather than touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcv = null;
    target.etField = null;
    target.rbRating = null;
    target.rlCsReview = null;
    target.llMask = null;
    target.imgReviewClose = null;
    target.etReview = null;
    target.btnReview = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the fragment after unbinding.
    viewImgReviewClose.setOnClickListener(null);
    viewImgReviewClose = null;
    viewBtnReview.setOnClickListener(null);
    viewBtnReview = null;
    viewImgUploadFile.setOnClickListener(null);
    viewImgUploadFile = null;
    viewImgCamera.setOnClickListener(null);
    viewImgCamera = null;
    viewFabSend.setOnClickListener(null);
    viewFabSend = null;
  }
}
