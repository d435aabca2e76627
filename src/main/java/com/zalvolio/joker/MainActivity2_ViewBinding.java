/*
 * Fills MainActivity2's bottom-navigation, badge and broadcast-banner fields from a source view
 * when constructed, and undoes this on unbind. The wallet tab and the four RelativeLayout tabs are
 * each looked up once. Each is stored both on the target and in a field here, and gets a
 * DebouncedClickListener that calls target.clickMenuTab. The nav*View fields let unbind detach
 * those listeners after it nulls the target's fields.
 */
package com.zalvolio.joker;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import app.click.DebouncedClickListener;

import com.zalvolio.joker.view.MarqueeTextView;

public class MainActivity2_ViewBinding implements Unbinder {
    public MainActivity2 target;

    /**
     * Held only so that unbind can remove the click listeners from these views.
     */
    public View navWalletView;
    public View navGameView;
    public View navCsView;
    public View navNewsView;
    public View navAccView;

    public MainActivity2_ViewBinding(MainActivity2 target, View source) {
        this.target = target;

        target.imgBottomNavGame = Utils.findRequiredViewAsType(source, R.id.img_bottom_nav_game, "field 'imgBottomNavGame'", ImageView.class);
        target.imgBottomNavCs = Utils.findRequiredViewAsType(source, R.id.img_bottom_nav_cs, "field 'imgBottomNavCs'", ImageView.class);
        target.imgBottomNavNews = Utils.findRequiredViewAsType(source, R.id.img_bottom_nav_news, "field 'imgBottomNavNews'", ImageView.class);
        target.imgBottomNavAcc = Utils.findRequiredViewAsType(source, R.id.img_bottom_nav_acc, "field 'imgBottomNavAcc'", ImageView.class);
        // The view is first fetched untyped so that one reference can be cast into the field and
        // also receive the listener; castView then checks that it really is an ImageView.
        View view = Utils.findRequiredView(source, R.id.img_nav_wallet, "field 'imgNavWallet' and method 'clickMenuTab'");
        target.imgNavWallet = Utils.castView(view, R.id.img_nav_wallet, "field 'imgNavWallet'", ImageView.class);
        navWalletView = view;
        // DebouncedClickListener keeps its enabled flag in a static field, so all five tabs share
        // it. For example, if the user taps wallet and then game before the reset posted on the
        // wallet view has run, only the wallet tap reaches clickMenuTab.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // This uses the captured constructor parameter, not this.target, so clearing
                // this.target in unbind does not stop the call; only removing the listener does.
                target.clickMenuTab(view);
            }
        });
        // The local view is reused for each tab, so its value must be copied into the matching
        // nav*View field before the next lookup replaces it.
        view = Utils.findRequiredView(source, R.id.rl_nav_game, "field 'rl_nav_game' and method 'clickMenuTab'");
        target.rl_nav_game = Utils.castView(view, R.id.rl_nav_game, "field 'rl_nav_game'", RelativeLayout.class);
        navGameView = view;
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                target.clickMenuTab(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_cs, "field 'rl_nav_cs' and method 'clickMenuTab'");
        target.rl_nav_cs = Utils.castView(view, R.id.rl_nav_cs, "field 'rl_nav_cs'", RelativeLayout.class);
        navCsView = view;
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                target.clickMenuTab(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_news, "field 'rl_nav_news' and method 'clickMenuTab'");
        target.rl_nav_news = Utils.castView(view, R.id.rl_nav_news, "field 'rl_nav_news'", RelativeLayout.class);
        navNewsView = view;
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                target.clickMenuTab(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nav_acc, "field 'rl_nav_acc' and method 'clickMenuTab'");
        target.rl_nav_acc = Utils.castView(view, R.id.rl_nav_acc, "field 'rl_nav_acc'", RelativeLayout.class);
        navAccView = view;
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                target.clickMenuTab(view);
            }
        });
        // The badge and banner views are typed lookups with no listener, so unbind needs no stored
        // reference for them.
        target.badge_cs = Utils.findRequiredViewAsType(source, R.id.img_badge_cs, "field 'badge_cs'", ImageView.class);
        target.badge_news = Utils.findRequiredViewAsType(source, R.id.img_badge_news, "field 'badge_news'", ImageView.class);
        target.tvBadgeCs = Utils.findRequiredViewAsType(source, R.id.tv_badge_cs, "field 'tvBadgeCs'", TextView.class);
        // The cast fails if the view at this id is not a MarqueeTextView.
        target.tvTopBroadcastMsg = Utils.findRequiredViewAsType(source, R.id.tv_top_broadcast_msg, "field 'tvTopBroadcastMsg'", MarqueeTextView.class);
        target.rlTopBroadcastMsg = Utils.findRequiredViewAsType(source, R.id.rl_top_broadcast_msg, "field 'rlTopBroadcastMsg'", RelativeLayout.class);
        target.rlTopBroadcastMsgClose = Utils.findRequiredViewAsType(source, R.id.rl_top_broadcast_msg_close, "field 'rlTopBroadcastMsgClose'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity2 target = this.target;
        // A second call to unbind fails here, because the first call has already set this.target
        // to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgBottomNavGame = null;
        target.imgBottomNavCs = null;
        target.imgBottomNavNews = null;
        target.imgBottomNavAcc = null;
        target.imgNavWallet = null;
        target.rl_nav_game = null;
        target.rl_nav_cs = null;
        target.rl_nav_news = null;
        target.rl_nav_acc = null;
        target.badge_cs = null;
        target.badge_news = null;
        target.tvBadgeCs = null;
        target.tvTopBroadcastMsg = null;
        target.rlTopBroadcastMsg = null;
        target.rlTopBroadcastMsgClose = null;

        // Removing each listener drops the anonymous DebouncedClickListener, and with it its
        // captured reference to the activity; the field is cleared afterwards.
        navWalletView.setOnClickListener(null);
        navWalletView = null;
        navGameView.setOnClickListener(null);
        navGameView = null;
        navCsView.setOnClickListener(null);
        navCsView = null;
        navNewsView.setOnClickListener(null);
        navNewsView = null;
        navAccView.setOnClickListener(null);
        navAccView = null;
    }
}
