/*
 * Connects LanguageFragment to its inflated layout. The constructor looks up five views by id,
 * stores three of them as the fragment's TextView fields, and gives every one a debounced click
 * listener that calls the matching fragment method. The views are kept here so that unbind can
 * detach each listener and null the fragment's fields. Setting target to null marks the binding as
 * cleared.
 */
package com.zalvolio.joker.ui.language;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class LanguageFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind, which uses it to detect a repeated call.
   */
  public LanguageFragment target;

  public View enView;

  public View msView;

  public View zhView;

  public View backView;

  public View submitView;

  @UiThread
  public LanguageFragment_ViewBinding(final LanguageFragment fragment, View source) {
    this.target = fragment;

    View view;
    // findRequiredView throws if the id is missing, and the description string is used in that
    // error message.
    view = Utils.findRequiredView(source, R.id.tv_en, "field 'tvEn' and method 'langClickEn'");
    // castView fails if the found view is not a TextView.
    fragment.tvEn = Utils.castView(view, R.id.tv_en, "field 'tvEn'", TextView.class);
    enView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap calls
    // langClickEn only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.langClickEn();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ms, "field 'tvMs' and method 'langClickMs'");
    fragment.tvMs = Utils.castView(view, R.id.tv_ms, "field 'tvMs'", TextView.class);
    msView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.langClickMs();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_zh, "field 'tvZh' and method 'langClickZh'");
    fragment.tvZh = Utils.castView(view, R.id.tv_zh, "field 'tvZh'", TextView.class);
    zhView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.langClickZh();
      }
    });
    // back and submit need only a click handler, so no fragment field is assigned for them.
    view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageFragment target = this.target;
    // A second call throws instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEn = null;
    target.tvMs = null;
    target.tvZh = null;

    // Clearing each listener drops the anonymous listener that holds a reference to the fragment.
    enView.setOnClickListener(null);
    enView = null;
    msView.setOnClickListener(null);
    msView = null;
    zhView.setOnClickListener(null);
    zhView = null;
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
