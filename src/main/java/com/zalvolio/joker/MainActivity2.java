package com.zalvolio.joker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.controller.Result4DActivity;
import com.zalvolio.joker.controller.Wv4DJokerWebActivity;
import com.zalvolio.joker.controller.WvGrandTigerWebActivity;
import com.zalvolio.joker.controller.WvLiveCasinoActivity;
import com.zalvolio.joker.controller.WvTeslaWebActivity;
import com.zalvolio.joker.receiver.BottomNavigationBarReceiver;
import com.zalvolio.joker.receiver.StdBroadcastReceiver;
import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.csChat.CustomerServiceChatFragment;
import com.zalvolio.joker.ui.downlineplayer.DownlinePlayerFragment;
import com.zalvolio.joker.ui.game.GameFragment;
import com.zalvolio.joker.ui.home.HomeFragment;
import com.zalvolio.joker.ui.news.NewsFragment;
import com.zalvolio.joker.ui.redeemSlotlaunch.RedeemSlotLaunchFragment;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;
import com.zalvolio.joker.ui.slotitem.SlotItemFragment;
import com.zalvolio.joker.ui.slotlaunch.SlotLaunchFragment;
import com.zalvolio.joker.ui.wallet.WalletFragment;
import com.zalvolio.joker.view.MarqueeTextView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.BaseActivity;
import app.model.Category;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.football.ui.FootballFragment;
import app.ui.live.LiveGameFragment;
import app.ui.slot.SlotListFragment;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends BaseActivity {

    public FragmentManager fragmentManager;

    /**
     * HomePage has no bottom icon of its own, so selecting it highlights no tab.
     */
    public enum NavPage {
        HomePage, GamePage, CsPage, WalletPage, NewsPage, AccountPage;
    }

    public BottomNavigationBarReceiver bottomNavReceiver = new BottomNavigationBarReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) handleBottomNavBroadcast(intent);
        }

    };

    public StdBroadcastReceiver stdReceiver = new StdBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getStringExtra("action");

                if (action != null) switch (action) {
                    case "announcement":
                        onAnnouncement(MainActivity2.this);
                        break;
                }
            }
        }

    };

    public void handleBottomNavBroadcast(Intent intent) {
        String action = intent.getStringExtra("action");
        // A missing or empty action is ignored. A badge is only raised when the user is not
        // already on that tab.
        if (action != null && !action.isEmpty()) {
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);

            switch (action) {
                case "csChatUnread":
                    if (!(currentFragment instanceof CustomerServiceChatFragment)) {
                        setCsBadge(true);
                    }
                    break;
                case "newsUpdate":
                    if (!(currentFragment instanceof NewsFragment)) {
                        setNewsBadge(true);
                    }
                    break;
            }
        }
    }


    @BindView(R.id.img_bottom_nav_game)
    public ImageView imgBottomNavGame;

    @BindView(R.id.img_bottom_nav_cs)
    public ImageView imgBottomNavCs;

    @BindView(R.id.img_nav_wallet)
    public ImageView imgNavWallet;

    @BindView(R.id.img_bottom_nav_news)
    public ImageView imgBottomNavNews;

    @BindView(R.id.img_bottom_nav_acc)
    public ImageView imgBottomNavAcc;

    @BindView(R.id.badge_cs)
    public ImageView badge_cs;

    @BindView(R.id.badge_news)
    public ImageView badge_news;

    @BindView(R.id.tv_badge_cs)
    public TextView tvBadgeCs;

    @BindView(R.id.rl_nav_game)
    public RelativeLayout rl_nav_game;

    @BindView(R.id.rl_nav_cs)
    public RelativeLayout rl_nav_cs;

    @BindView(R.id.rl_nav_news)
    public RelativeLayout rl_nav_news;

    @BindView(R.id.rl_nav_acc)
    public RelativeLayout rl_nav_acc;

    @BindView(R.id.rl_top_broadcast_msg)
    public RelativeLayout rlTopBroadcastMsg;

    @BindView(R.id.tv_top_broadcast_msg)
    public MarqueeTextView tvTopBroadcastMsg;

    @BindView(R.id.rl_top_broadcast_msg_close)
    public RelativeLayout rlTopBroadcastMsgClose;


    public Member session;

    public MarqueeTextView topBroadcastMsgView;

    public RelativeLayout rlTopBroadcastMsgBar;

    public RelativeLayout rlTopBroadcastMsgButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        ButterKnife.bind(this);

        topBroadcastMsgView = findViewById(R.id.tv_top_broadcast_msg2);
        rlTopBroadcastMsgBar = findViewById(R.id.rl_top_broadcast_msg2);
        rlTopBroadcastMsgButton = findViewById(R.id.rl_top_broadcast_msg_button2);


        // Both receivers are registered here and unregistered in onDestroy. The two must stay
        // paired.
        registerReceiver(bottomNavReceiver, new IntentFilter("receiver.bottomNavigationBar"));
        registerReceiver(stdReceiver, new IntentFilter("receiver.std"));


        String quit_game_flag = getIntent().getStringExtra("quitGameFlag");

        session = new UserPrefs(this).loadProfile();
        AppPrefs appPrefs = new AppPrefs(this);
        appPrefs.setLastLoginPhoneNumber(session.getPhone());
        // The game page flag is set back to 1 on every create, so the first Game tab tap after
        // launch opens GameFragment.
        appPrefs.setGamePageFlag(1);


        fragmentManager = getSupportFragmentManager();


        // main screen
        navigateTo(NavPage.HomePage);

        // The home page is already in place at this point. A non-empty quitGameFlag reopens a
        // screen on top of it. A missing or empty flag falls through to the intent's "action"
        // extra instead.
        if (quit_game_flag != null) {

            if (!quit_game_flag.isEmpty()) {


                // quitGameFlag is split on a literal pipe (escaped because split takes a regex).
                // The first field picks the branch, e.g. "GAME_SLOT|p|12|Name|CODE|0" gives six
                // fields and the type "GAME_SLOT".
                String[] param = quit_game_flag.split("\\|");
                String type = param[0];


                if (type.equals("WEB_VIEW")) {

                    // WEB_VIEW needs exactly two fields. An unrecognised web type matches no case
                    // and nothing is opened.
                    if (param.length == 2) {

                        String webType = param[1];

                        switch (webType) {
                            case "4D_WEB":
                                Intent webIntent = new Intent(this, Wv4DJokerWebActivity.class);
                                webIntent.putExtra("isFromLastPageFlag", true);
                                startActivity(webIntent);
                                break;
                            case "GRAND_TIGER":

                                Intent grandTigerIntent = new Intent(this, WvGrandTigerWebActivity.class);
                                grandTigerIntent.putExtra("isFromLastPageFlag", true);
                                startActivity(grandTigerIntent);

                                break;

                            case "TESLA":


                                Intent teslaIntent = new Intent(MainActivity2.this, WvTeslaWebActivity.class);
                                teslaIntent.putExtra("isFromLastPageFlag", true);
                                startActivity(teslaIntent);

                                break;
                        }

                    }
                } else if (type.equals("GAME_SLOT")) {
                    // GAME_SLOT needs exactly six fields, and any other count leaves the home page
                    // showing. Field 2 goes through Integer.parseInt and field 5 through
                    // Float.parseFloat, so non-numeric text there throws NumberFormatException.
                    if (param.length == 6) {
                        String parent_gameId = param[1];
                        String gameID = param[2];
                        String game_name = param[3];
                        String game_code = param[4];
                        String game_maintenace_status = param[5];

                        float gamecode_float = Float.parseFloat(game_maintenace_status);

                        Category item = new Category();
                        item.setId(Integer.parseInt(gameID));
                        item.setName(game_name);
                        item.setCode(game_code);


                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft.replace(R.id.nav_host_fragment, SlotLaunchFragment.newInstance(parent_gameId, item, gamecode_float));
                        ft.commit();
                        highlightTab(NavPage.GamePage);

                    }


                } else if (type.equals("LIVE_CASINO")) {

                    String liveCasinoGameID = param[2];

                    Intent liveIntent = new Intent(MainActivity2.this, WvLiveCasinoActivity.class);
                    liveIntent.putExtra("isFromLastPageFlag", true);
                    liveIntent.putExtra("id", liveCasinoGameID);
                    startActivity(liveIntent);


                } else if (type.equals("REDEEM_SLOT_GAME")) {
                    String gameId = param[1];

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                    ft.replace(R.id.nav_host_fragment, RedeemSlotLaunchFragment.newInstance(gameId));
                    ft.commit();
                    highlightTab(NavPage.AccountPage);
                }
            } else {

                dispatchAction(getIntent());
            }


        } else {

            dispatchAction(getIntent());
        }
        // Closing the bar clears both the stored message and the timestamp, so later refreshes
        // keep it hidden.
        rlTopBroadcastMsgClose.setOnClickListener(v -> {
            rlTopBroadcastMsg.setVisibility(View.GONE);
            appPrefs.setAnnouncementBarMsg("");
            appPrefs.setAnnouncementBarMsgLastTime(0L);
        });

    }

    public static void onAnnouncement(MainActivity2 self) {

        self.refreshTopBroadcastMsg();

    }

    public static FragmentManager fragmentManagerOf(MainActivity2 self) {
        return self.fragmentManager;
    }
   /**
    * The tapped tab is made unclickable and the others are re-enabled. The wallet icon always
    * stays clickable, so a repeat tap reloads the wallet.
    */
   public void clickMenuTab(View v){
        switch (v.getId()){
            case R.id.rl_nav_game:
                navigateTo(NavPage.GamePage);

                rl_nav_game.setClickable(false);
                rl_nav_cs.setClickable(true);
                rl_nav_news.setClickable(true);
                imgNavWallet.setClickable(true);

                rl_nav_acc.setClickable(true);


                break;
            case R.id.rl_nav_cs:
                navigateTo(NavPage.CsPage);


                rl_nav_game.setClickable(true);
                rl_nav_cs.setClickable(false);
                rl_nav_news.setClickable(true);
                imgNavWallet.setClickable(true);


                rl_nav_acc.setClickable(true);

                break;
            case R.id.rl_nav_news:
                navigateTo(NavPage.NewsPage);

                rl_nav_game.setClickable(true);
                rl_nav_cs.setClickable(true);
                imgNavWallet.setClickable(true);

                rl_nav_news.setClickable(false);
                rl_nav_acc.setClickable(true);

                break;
            case R.id.rl_nav_acc:
                navigateTo(NavPage.AccountPage);

                rl_nav_game.setClickable(true);
                rl_nav_cs.setClickable(true);
                imgNavWallet.setClickable(true);

                rl_nav_news.setClickable(true);
                rl_nav_acc.setClickable(false);

                break;

            case R.id.img_nav_wallet:
                navigateTo(NavPage.WalletPage);

                rl_nav_game.setClickable(true);
                rl_nav_cs.setClickable(true);
                imgNavWallet.setClickable(true);
                rl_nav_news.setClickable(true);
                rl_nav_acc.setClickable(true);

                break;



        }
    }

    /**
     * replaceFragment and swapFragment run the same steps, so a change to one belongs in both.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        ft.replace(R.id.nav_host_fragment, fragment);
        ft.addToBackStack((String)null);
        ft.commit();
    }



    public void swapFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        ft.replace(R.id.nav_host_fragment, fragment);
        ft.addToBackStack((String)null);
        ft.commit();
    }

    public void popBackStack() {
        fragmentManager.popBackStack();
    }

    /**
     * A num of zero or less pops nothing.
     */
    public void popBackStackTimes(int num) {
        for (int i = 0; i < num; i++) fragmentManager.popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);

        // On the slot launch, downline and redeem slot screens, back is handed to the fragment and
        // the stack is left alone. This lets the withdraw flow run before leaving.
        if (currentFragment instanceof SlotLaunchFragment) { // 老虎機接回收流程
            SlotLaunchFragment fragment = (SlotLaunchFragment) currentFragment;
            fragment.apiWithdraw();
        } else if (currentFragment instanceof DownlinePlayerFragment) {
            ((DownlinePlayerFragment) currentFragment).back();
        }
        else if (currentFragment instanceof RedeemSlotLaunchFragment) {
            ((RedeemSlotLaunchFragment) currentFragment).showWithdrawDialog();
        }


        else {
            // The exit dialog only appears when the back stack is empty. Otherwise back just
            // pops it.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.exit));
                builder.setMessage(getString(R.string.exit_msg));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int i) {
                        dialog.dismiss();
                        finish();
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bottomNavReceiver);
        unregisterReceiver(stdReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchAction(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs appPrefs = new AppPrefs(this);

        // 客服
        if (appPrefs.getChatUnreadCount() > 0) {
            setCsBadge(true);
        }

        // 公告
        if (appPrefs.getNewsUnreadCount() > 0) {

            setNewsBadge(true);
        }


        refreshTopBroadcastMsg();
        checkUnusedRedeemSlot();

    }

    public void checkUnusedRedeemSlot() {
        try {
            String url = ApiConfig.baseUrl + "/RedeemSlotGame/GetUnused";

            JSONObject postData = new JSONObject();
            postData.put("memberId", session.getId());
            // The hash joins the member id with the secret key. The id and the hash are then sent
            // together inside the encrypted body.
            postData.put("hash", AppUtils.sha256Concat(String.valueOf(session.getId()), session.getSecretKey()));
            String encrypted = AesCrypto.encryptToBase64(String.valueOf(postData),
                    "<api-encryption-key>");


            AbstractHttpEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms means the request waits up to 90 seconds before onFailure hides the bar.
            client.setTimeout(90000);
            client.post(this, url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRedeemBar(false, "");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String response = new String(bytes, "UTF-8");
                        JSONObject resp = new JSONObject(response);
                        int resp_code = resp.optInt("ResponseCode");
                        // Only ResponseCode 200 shows the bar. A missing code reads as 0 and hides
                        // it. A missing ProductName becomes an empty string in the message.
                        if (resp_code == 200) {
                            JSONObject data = resp.optJSONObject("ResponseData");
                            String productName = data.optString("ProductName", "");
                            setRedeemBar(true, productName);
                        } else {
                            setRedeemBar(false, "");
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        setRedeemBar(false, "");
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public final void refreshTopBroadcastMsg() {
        AppPrefs appPrefs = new AppPrefs(this);

        // The bar needs three things: a non-empty message, a timestamp above zero, and less than
        // three days since that timestamp. For a timestamp T in milliseconds, it stays visible
        // until T plus 259200000 ms.
        if (!appPrefs.getAnnouncementBarMsg().isEmpty()) {
            if (appPrefs.getAnnouncementBarMsgLastTime() > 0L) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(appPrefs.getAnnouncementBarMsgLastTime()));
                calendar.add(Calendar.DAY_OF_YEAR, 3);

                // the message stays visible for three days after it was received
                if (calendar.getTime().getTime() > System.currentTimeMillis()) {
                    tvTopBroadcastMsg.setText(appPrefs.getAnnouncementBarMsg());
                    rlTopBroadcastMsg.setVisibility(View.VISIBLE);
                } else {
                    rlTopBroadcastMsg.setVisibility(View.GONE);
                }
            } else {
                rlTopBroadcastMsg.setVisibility(View.GONE);
            }
        } else {
            rlTopBroadcastMsg.setVisibility(View.GONE);
        }

    }

    public void updateTopBroadcastBar() {
        // The second bar follows its own text first, then the redeem check may show or hide it
        // again when the response arrives.
        if (!topBroadcastMsgView.getText().toString().equals("")) {
            rlTopBroadcastMsgBar.setVisibility(View.VISIBLE);
        } else {
            rlTopBroadcastMsgBar.setVisibility(View.GONE);
        }

        checkUnusedRedeemSlot();
    }

    /**
     * Showing the bar installs the tap handler. Hiding it removes the handler, so a hidden bar
     * never reacts. [PRODUCT_NAME] in the string resource is replaced with the product name.
     */
    public void setRedeemBar(boolean show, String productName) {
        if (show) {
            String message = getString(R.string.top_bc_msg_unused_redeem_slot_game).replace("[PRODUCT_NAME]", productName);
            rlTopBroadcastMsgBar.setVisibility(View.VISIBLE);
            topBroadcastMsgView.setText(message);
            rlTopBroadcastMsgButton.setOnClickListener(v -> {
                Fragment currentFragment = fragmentManagerOf(MainActivity2.this).findFragmentById(R.id.nav_host_fragment);

                // Tapping the bar does not open the store when a slot, store or redeem screen is
                // already in front.
                if (!(currentFragment instanceof SlotItemFragment)
                        && !(currentFragment instanceof SlotLaunchFragment)
                        && !(currentFragment instanceof RedeemStoreFragment)
                        && !(currentFragment instanceof RedeemSlotLaunchFragment)) {
                    replaceFragment(RedeemStoreFragment.newInstance());
                }
            });
        } else {
            rlTopBroadcastMsgBar.setVisibility(View.GONE);
            topBroadcastMsgView.setText("");
            rlTopBroadcastMsgButton.setOnClickListener(null);
        }
    }


    public final void dispatchAction(Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("action");

            if (action != null && !action.isEmpty()) {
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);

                // Notification actions are ignored while a slot or redeem screen is in front, so
                // those screens are never replaced from here.
                if (!(currentFragment instanceof SlotLaunchFragment)
                        && !(currentFragment instanceof SlotItemFragment)
                        && !(currentFragment instanceof RedeemSlotLaunchFragment)) {
                    switch (action) {
                        case "csChat":
                            openCsFromNotification(intent);
                            break;
                        case "wallet":
                            openWalletFromNotification(intent);
                            break;
                        case "result4DUpdate":
                            handleResult4DUpdate(intent);
                            break;
                    }

                }
            }
        }
    }

    public final void openWalletFromNotification(Intent intent) {
        if (intent != null) {
            // This only navigates when the extra is true. A missing extra defaults to false and
            // does nothing.
            boolean isClickedFromNotification = intent.getBooleanExtra("isClickedFromNotification", false);
            if (isClickedFromNotification) {
                navigateTo(NavPage.WalletPage);
            }
        }
    }


    /**
     * Each array holds the normal icon at index 0 and the selected icon at index 1. HomePage falls
     * to default and leaves every icon unselected.
     */
    public final void highlightTab(NavPage navPage) {
        int[] resGame;
        int[] resCs;
        int[] resWallet;
        int[] resNews;
        int[] resAcc;

        resGame = new int[] { R.drawable.bottom_nav_game, R.drawable.bottom_nav_game_seleted };
        resCs = new int[] { R.drawable.bottom_nav_cs, R.drawable.bottom_nav_cs_selected };
        resWallet = new int[] { R.drawable.bottom_nav_wallet, R.drawable.bottom_nav_wallet_seleceted };
        resNews = new int[] { R.drawable.bottom_nav_news, R.drawable.bottm_nav_news_selected };
        resAcc = new int[] { R.drawable.bottom_nav_acc, R.drawable.bottom_nav_acc_selected };

        switch (navPage) {
            case GamePage:
                setNavIcon(true, imgBottomNavGame, resGame);
                setNavIcon(false, imgBottomNavCs, resCs);
                setNavIcon(false, imgNavWallet, resWallet);
                setNavIcon(false, imgBottomNavNews, resNews);
                setNavIcon(false, imgBottomNavAcc, resAcc);
                break;
            case CsPage:
                setNavIcon(false, imgBottomNavGame, resGame);
                setNavIcon(true, imgBottomNavCs, resCs);
                setNavIcon(false, imgNavWallet, resWallet);
                setNavIcon(false, imgBottomNavNews, resNews);
                setNavIcon(false, imgBottomNavAcc, resAcc);
                break;
            case WalletPage:
                setNavIcon(false, imgBottomNavGame, resGame);
                setNavIcon(false, imgBottomNavCs, resCs);
                setNavIcon(true, imgNavWallet, resWallet);
                setNavIcon(false, imgBottomNavNews, resNews);
                setNavIcon(false, imgBottomNavAcc, resAcc);
                break;
            case NewsPage:
                setNavIcon(false, imgBottomNavGame, resGame);
                setNavIcon(false, imgBottomNavCs, resCs);
                setNavIcon(false, imgNavWallet, resWallet);
                setNavIcon(true, imgBottomNavNews, resNews);
                setNavIcon(false, imgBottomNavAcc, resAcc);
                break;
            case AccountPage:
                setNavIcon(false, imgBottomNavGame, resGame);
                setNavIcon(false, imgBottomNavCs, resCs);
                setNavIcon(false, imgNavWallet, resWallet);
                setNavIcon(false, imgBottomNavNews, resNews);
                setNavIcon(true, imgBottomNavAcc, resAcc);
                break;
            default: // 主頁
                setNavIcon(false, imgBottomNavGame, resGame);
                setNavIcon(false, imgBottomNavCs, resCs);
                setNavIconState(false, imgNavWallet, resWallet);
                setNavIcon(false, imgBottomNavNews, resNews);
                setNavIcon(false, imgBottomNavAcc, resAcc);
                break;
        }
    }

    public void navigateTo(NavPage navPage) {
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.nav_host_fragment);

        // While a slot launch or redeem slot launch screen is in front, navigateTo does nothing at
        // all, not even the tab highlight.
        if (!(currentFragment instanceof SlotLaunchFragment)
                && !(currentFragment instanceof RedeemSlotLaunchFragment)) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            highlightTab(navPage);
            switch (navPage) {
                case HomePage: {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                    ft.replace(R.id.nav_host_fragment, HomeFragment.newInstance());
                    ft.commit();


                    break;
                }

                case GamePage: //遊戲頁
                    AppPrefs game_page_appPrefs = new AppPrefs(this);
                    // Flag values 1 to 4 choose the game screen. Any other value falls back to
                    // GameFragment, the same as 1.
                    if (game_page_appPrefs.getGamePageFlag() ==1){
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft.replace(R.id.nav_host_fragment, GameFragment.newInstance());
                        ft.commit();

                    }else if (game_page_appPrefs.getGamePageFlag() == 2){
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft.replace(R.id.nav_host_fragment, SlotListFragment.newInstance());
                        ft.commit();
                    }
                    else if (game_page_appPrefs.getGamePageFlag() == 3){
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft.replace(R.id.nav_host_fragment, LiveGameFragment.newInstance());
                        ft.commit();
                    }
                    else if (game_page_appPrefs.getGamePageFlag() == 4){
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft.replace(R.id.nav_host_fragment, FootballFragment.newInstance());
                        ft.commit();
                    }else{
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft.replace(R.id.nav_host_fragment, GameFragment.newInstance());
                        ft.commit();
                    }


                    break;
                case CsPage: //打開客服頁面

                    // 即時通
                    AppUtils.saveUserCache(this, "Customer Service JokerApp");
                    FragmentTransaction ft1 = fragmentManager.beginTransaction();
                    ft1.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                    ft1.replace(R.id.nav_host_fragment, CustomerServiceChatFragment.newInstance());
                    ft1.commit();

                    break;
                case WalletPage:
                    // Tapping Wallet while it is already shown reloads the member data instead of
                    // replacing the fragment.
                    if (currentFragment instanceof WalletFragment) {
                        ((WalletFragment) currentFragment).loadMember();
                    } else {
                        FragmentTransaction ft2 = fragmentManager.beginTransaction();
                        ft2.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                        ft2.replace(R.id.nav_host_fragment, WalletFragment.newInstance());
                        ft2.commit();
                    }

                    break;
                case NewsPage://消息公告
                    AppUtils.saveUserCache(this, "News");
                    FragmentTransaction ft3 = fragmentManager.beginTransaction();
                    ft3.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                    ft3.replace(R.id.nav_host_fragment, NewsFragment.newInstance());
                    ft3.commit();
                    break;
                case AccountPage://會員帳號
                    FragmentTransaction ft4 = fragmentManager.beginTransaction();
                    ft4.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
                    ft4.replace(R.id.nav_host_fragment, AccountFragment.newInstance());
                    ft4.commit();
                    break;
            }

        }
    }

    public final void openCsFromNotification(Intent intent) {
        if (intent != null) {
            boolean isClickedFromNotification = intent.getBooleanExtra("isClickedFromNotification", false);

            if (isClickedFromNotification) {
                navigateTo(NavPage.CsPage);
            }
        }
    }

    /**
     * The game tab is selected before Result4DActivity starts, so returning from it lands on the
     * game tab.
     */
    public final void handleResult4DUpdate(Intent intent) {
        if (intent != null) {
            NotificationManagerCompat.from(this).cancel(0);

            boolean isClickedFromNotification = intent.getBooleanExtra("isClickedFromNotification", false);

            if (isClickedFromNotification) {
                navigateTo(NavPage.GamePage);
                startActivity(new Intent(this, Result4DActivity.class));
            }
        }
    }

    public void hideRedeemSlotBar() {
        rlTopBroadcastMsgBar.setVisibility(View.GONE);
    }


    /**
     * iconList must have at least two entries, since index 1 is read when selected.
     */
    public void setNavIcon(boolean isSelected, ImageView imgIconBottom, int[] iconList) {
        if (isSelected) {
            imgIconBottom.setImageResource(iconList[1]);
        } else {
            imgIconBottom.setImageResource(iconList[0]);
        }
    }

    public void setCsBadge(boolean isShow) {
        badge_cs.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (isShow) {
            AppPrefs appPrefs = new AppPrefs(this);
            // The badge number is read from prefs at call time, so it shows the stored count, not
            // a count carried by the broadcast.
            tvBadgeCs.setText(String.valueOf(appPrefs.getChatUnreadCount()));
        } else {
            tvBadgeCs.setText("");
        }
    }


    public void setNavIconState(boolean isSelected, ImageView imgIconBottom, int[] iconList) {
        if (isSelected) {
            imgIconBottom.setImageResource(iconList[1]);
        } else {
            imgIconBottom.setImageResource(iconList[0]);
        }
    }

    public void setNewsBadge(boolean isShow) {
        badge_news.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
