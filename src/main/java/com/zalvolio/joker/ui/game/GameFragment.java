/*
 * Shows a games menu screen. A floating button fans out shortcut buttons to the slot list, live
 * casino and football screens, and the football shortcut waits for the user to agree to the rules
 * dialog first. Tiles wired by GameFragment_ViewBinding open bet history, payout, report, results,
 * terms and the web games. Opening a web game checks the saved profile for a member code and both
 * external credentials. If any is missing, loadMemberAndOpen fetches the profile with an
 * encrypted, hashed request, saves it, and hands off to launchGameActivity, which checks again
 * before starting the web activity. The member field is loaded in onCreateView and later supplies
 * the secret key for that request, so the view must be created before any fetch.
 */
package com.zalvolio.joker.ui.game;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.Result4DActivity;
import com.zalvolio.joker.controller.WebViewActivity;
import com.zalvolio.joker.controller.Wv4DJokerWebActivity;
import com.zalvolio.joker.controller.WvGrandTigerWebActivity;
import com.zalvolio.joker.ui.bethistroy.BetHistoryFragment;
import com.zalvolio.joker.ui.report4D.Report4DFragment;
import com.zalvolio.joker.ui.termcondition.TermConditionFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends Fragment {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroy.
     */
    public Unbinder unbinder;

    /**
     * Profile snapshot taken when the view is built; loadMemberAndOpen reads its secret key, while
     * the click paths reload a fresh profile from UserPrefs.
     */
    public Member member;

    // Floating Button
    public FloatingActionButton fab4d;
    public FloatingActionButton fabFootball;
    public FloatingActionButton fabCasino;
    public FloatingActionButton fabSlot;
    public FloatingActionButton fabCancel;
    public FloatingActionButton mainFab;

    public ImageView grantTigerBetImage;
    /**
     * Chooses which web activity launchGameActivity starts.
     */
    public enum WebTarget {Web_4D,Grant_Tiger}

    public static GameFragment newInstance() {
        GameFragment fragment = new GameFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is not called, so the help menu would
        // not appear.
        setHasOptionsMenu(true);

        member = new UserPrefs(getContext()).loadProfile();
        AppPrefs appPrefs = new AppPrefs(getActivity());
        appPrefs.setGamePageFlag(1);
        String lang = appPrefs.getLanguage();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        // Runs GameFragment_ViewBinding, which attaches the tile click handlers; it throws if any
        // of its required views is missing from fragment_game.
        unbinder = ButterKnife.bind(this, view);

        mainFab= view.findViewById(R.id.fbtnfloatingActionButton);

        fab4d = view.findViewById(R.id.fbtnspin4d);
        fabSlot = view.findViewById(R.id.fbtnspinseven);
        fabFootball = (FloatingActionButton) view.findViewById(R.id.fbtfootball);

        grantTigerBetImage=view.findViewById(R.id.img_gt_bet);


        // Only "zh" gets its own drawable; every other language ends up with float_more_game.
        if (lang.equals("zh")) {
            mainFab.setImageResource(R.drawable.float_more_game_zh);
        } else if (lang.equals("ms")) {
            mainFab.setImageResource(R.drawable.float_more_game);
        } else {
            mainFab.setImageResource(R.drawable.float_more_game);
        }

        // Each shortcut records a label with saveUserCache and then swaps nav_host_fragment's
        // content; the transaction is not added to the back stack, so Back does not reverse it.
        fabSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.saveUserCache(getContext(),"Slot Game");
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, new SlotListFragment());
                transaction.commit();
            }
        });

        fabCasino =  view.findViewById(R.id.fbtnspin);
        fabCasino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.saveUserCache(getContext(),"Live Casino");
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, new LiveGameFragment());
                transaction.commit();
            }
        });

        // The football screen opens only from the dialog's agree button; since the dialog is
        // cancelable, dismissing it leaves this screen in place and records nothing.
        fabFootball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(R.string.soccer_rules);
                alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.soccer_rules_content)));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setNegativeButton(getString(R.string.soccer_rules_agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.saveUserCache(getContext(),"Soccer Game");
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.nav_host_fragment, new FootballFragment());
                        transaction.commit();
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        fabCancel = (FloatingActionButton) view.findViewById(R.id.fbtncancel);
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
            }
        });

        // The main button only expands the menu; fabCancel is the one that collapses it.
        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandFabMenu();
            }
        });

        // The profile is read again here rather than from member. Without access, rl_gt is removed
        // from its parent instead of hidden, so it takes no space in the layout.
        if(new UserPrefs(getContext()).loadProfile().isGrandTigerAccess()) {
            RelativeLayout rl_gt = view.findViewById(R.id.rl_gt);
            rl_gt.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout rl_gt = view.findViewById(R.id.rl_gt);
            ((ViewGroup) rl_gt.getParent()).removeView(rl_gt);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same decision as openJoker, with Grant_Tiger as the target and a different cache label.
        // An empty member code or a missing external credential fetches the profile first;
        // otherwise the activity starts directly.
        grantTigerBetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Member member = new UserPrefs(getContext()).loadProfile();
                WebTarget targetWeb=WebTarget.Grant_Tiger;
                if (member.getMemberCode().isEmpty()) {
                    int id = member.getId();
                    loadMemberAndOpen(id,targetWeb);
                } else {
                    if (!member.getExtPwd().isEmpty() && member.getExtPwd() != null
                            && !member.getExtSecCode().isEmpty() && member.getExtSecCode() != null) {
                        AppUtils.saveUserCache(getContext(),"Grand Tiger Lottery");
                        launchGameActivity(targetWeb);
                    } else {
                        int id = member.getId();
                        loadMemberAndOpen(id,targetWeb);
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding's unbind throws IllegalStateException if called twice, so this must stay the
        // only call.
        unbinder.unbind();
    }

    // When open JOKER
    public void openJoker(View view) {
        // Called by the binding for img_4d_bet; targetWeb is Web_4D on every path through the
        // check below.
        Member member = new UserPrefs(getContext()).loadProfile();
        GameFragment.WebTarget targetWeb=WebTarget.Web_4D;
        if (view.getId() == R.id.img_4d_bet) {
            targetWeb=WebTarget.Web_4D;
        }

        if (member.getMemberCode().isEmpty()) {
            int id = member.getId();
            loadMemberAndOpen(id,targetWeb);
        } else {
            if (!member.getExtPwd().isEmpty() && member.getExtPwd() != null
                    && !member.getExtSecCode().isEmpty() && member.getExtSecCode() != null) {
                AppUtils.saveUserCache(getContext(),"4DWeb");
                launchGameActivity(targetWeb);
            } else {
                int id = member.getId();
                loadMemberAndOpen(id,targetWeb);
            }
        }
    }

    /**
     * Builds {"memberId": id, "hash": sha256Concat(String.valueOf(id), secret key)}, encrypts it
     * with AES to Base64 and posts it as text/plain. For id 42 the hash input is "42" with
     * member's key. On a 200 reply the returned profile is saved and the web target is launched.
     * The member field must already be loaded, or reading its secret key fails.
     */
    public void loadMemberAndOpen(int id,WebTarget webTarget) {
        try {
            String url = ApiConfig.baseUrl + "/Member/Get";
            final ProgressDialog progress = AppUtils.createLoadingDialog(getActivity());
            // Shown before the request is built; onFinish is what dismisses it once the call ends.
            progress.show();
            JSONObject json = new JSONObject();
            json.put("memberId", id);
            String CODE=AppUtils.sha256Concat(String.valueOf(id),member.getSecretKey());
            json.put("hash",CODE);

            String jsonString = json.toString();
            String body = AesCrypto.encryptToBase64(jsonString, "<ENCRYPTION_KEY>");
            AbstractHttpEntity entity = new StringEntity(body);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90 × 1000 = 90000 ms for the whole request.
            client.setTimeout(90 * 1000); // in milliseconds
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // After the fragment is detached, getString and getActivity cannot be relied
                    // on, so a late reply is dropped without any alert.
                    if (!isAdded()) return;
                    // A 408 gets the timeout text; any other code is shown in the message, e.g.
                    // 500 becomes error text + "500: " + alert_error.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String result = new String(responseBody,"UTF-8");
                        JSONObject json = new JSONObject(result);
                        // A missing ResponseCode defaults to 0, so it falls into the error branch
                        // rather than being treated as success.
                        int responseCode = json.optInt("ResponseCode", 0);
                        String responseMessage = json.optString("ResponseMsg", "");
                        if (responseCode == 200) {
                            // The server profile replaces the saved one before launching, because
                            // launchGameActivity reloads from UserPrefs. If the new profile still
                            // lacks credentials, the user sees the invalid-member-code alert and
                            // no web activity opens.
                            JSONObject jsonData = json.optJSONObject("ResponseData");
                            Member member = new Member(jsonData);
                            new UserPrefs(getContext()).saveProfile(member);
                            launchGameActivity(webTarget);
                        } else {
                            // An empty message or the literal text "null" is replaced by a generic
                            // message that includes the response code.
                            if (responseMessage == null || responseMessage.isEmpty() || responseMessage.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMessage);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                // Runs after both success and failure, so the dialog is dismissed on either path.
                public void onFinish() {
                    super.onFinish();
                    progress.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Re-reads the saved profile and starts a web activity only if the member code and both
     * external credentials are non-empty; either failure shows the same invalid-member-code alert.
     */
    public void launchGameActivity(WebTarget webTarget) {
        Member member = new UserPrefs(getContext()).loadProfile();
        if (member.getMemberCode().isEmpty()) {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
        } else {
            if (!member.getExtPwd().isEmpty() && member.getExtPwd() != null
                    && !member.getExtSecCode().isEmpty() && member.getExtSecCode() != null) {
                // Web_4D maps to Wv4DJokerWebActivity and Grant_Tiger to WvGrandTigerWebActivity;
                // the default branch does nothing.
                switch (webTarget){
                    case Web_4D:
                        startActivity(new Intent(getActivity(), Wv4DJokerWebActivity.class));
                        break;
                    case Grant_Tiger:
                        startActivity(new Intent(getActivity(),WvGrandTigerWebActivity.class));
                        break;
                    default:
                        break;
                }
            } else {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
            }
        }
    }

    public void directBetHistory() {
        AppUtils.saveUserCache(getContext(),"4D Bet History");
        // The cast assumes the host is MainActivity2 and throws ClassCastException under any other
        // activity; the same holds in the other direct* methods and term.
        MainActivity2 mainActivity= (MainActivity2) getActivity();
        Fragment fragment=BetHistoryFragment.newInstance();
        mainActivity.replaceFragment(fragment);
    }

    public void directPayout() {
        AppUtils.saveUserCache(getContext(),"Payout");
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // WebViewActivity receives the int 7 under the key "URL"; the screen it stands for is
        // chosen inside that activity.
        int id = 7;
        intent.putExtra("URL", id);
        MainActivity2 mainActivity= (MainActivity2) getActivity();
        mainActivity.startActivity(intent);
    }

    public void directReport() {
        AppUtils.saveUserCache(getContext(),"4D Report");
        MainActivity2 mainActivity= (MainActivity2) getActivity();
        Fragment fragment=Report4DFragment.newInstance();
        mainActivity.replaceFragment(fragment);
    }

    public void directResult4D() {
        AppUtils.saveUserCache(getContext(),"4D Result History");
        Intent intent = new Intent(getActivity(), Result4DActivity.class);
        MainActivity2 mainActivity= (MainActivity2) getActivity();
        mainActivity.startActivity(intent);
    }

    /**
     * Unlike the other direct* methods, this one records no cache label.
     */
    public void term() {
        MainActivity2 mainActivity= (MainActivity2) getActivity();
        Fragment fragment=TermConditionFragment.newInstance();
        mainActivity.replaceFragment(fragment);
    }

    /**
     * Hides the main button, shows cancel, and moves each of the four shortcuts up and left by
     * negative dimension offsets. Repeated animate() calls on one view return the same animator,
     * so its X and Y moves run together.
     */
    public final void expandFabMenu() {
        mainFab.hide();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.INVISIBLE);
        fabCancel.show();
        fabFootball.animate().translationY(-getResources().getDimension(R.dimen.fab_4d_y));
        fabFootball.animate().translationX(-getResources().getDimension(R.dimen.fab_4d_x));
        fabSlot.animate().translationY(-getResources().getDimension(R.dimen.fab_slot_y));
        fabSlot.animate().translationX(-getResources().getDimension(R.dimen.fab_slot_x));
        fabCasino.animate().translationY(-getResources().getDimension(R.dimen.fab_casino_y));
        fabCasino.animate().translationX(-getResources().getDimension(R.dimen.fab_casino_x));
        fab4d.animate().translationY(-getResources().getDimension(R.dimen.fab_football_y));
        fab4d.animate().translationX(-getResources().getDimension(R.dimen.fab_football_x));
    }

    /**
     * Undoes expandFabMenu by returning every shortcut's translation to 0. requireView throws if
     * the fragment's view is already gone.
     */
    public final void collapseFabMenu() {
        mainFab.show();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.VISIBLE);
        fabCancel.hide();
        fab4d.animate().translationY(0);
        fabSlot.animate().translationY(0);
        fabCasino.animate().translationY(0);
        fabFootball.animate().translationY(0);
        fab4d.animate().translationX(0);
        fabSlot.animate().translationX(0);
        fabCasino.animate().translationX(0);
        fabFootball.animate().translationX(0);
    }

}
