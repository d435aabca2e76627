/*
 * Shows one slot game's screen: its title, an APK download button, the wallet balance, a spinner
 * of the member's logins for that game, and actions to copy, reset, delete or create a login and
 * to move credit into the game. Each server call builds a JSON body with the member id, the game
 * code and a hash from AppUtils.sha256Concat keyed with the member's secret key, encrypts it to
 * Base64 with AesCrypto, and posts it as text/plain. Replies are JSON with ResponseCode,
 * ResponseMsg and ResponseData. The fetched list goes into gameLogins, buildAccountSpinner turns
 * it into entries, and the selected entry becomes gameLogin, which reset, delete, copy and
 * transfer read. On view creation a stored last-withdraw time decides whether transfer is locked
 * by a 15-second countdown, and a successful transfer replaces this screen with the launch screen.
 */
package com.zalvolio.joker.ui.slotitem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.slotlaunch.SlotLaunchFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.model.Category;
import app.model.Member;
import app.model.SlotItem;
import app.ui.slot.SlotListFragment;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view references and state live in public fields shared by the lifecycle methods, click
 * handlers, spinner listener and the HTTP callbacks. The callbacks write gameLogins, gameLogin and
 * walletCash, and the handlers read them later.
 */
public class SlotItemFragment extends Fragment {
    public TextView titleView, downloadView, cashView, passwordView, transferView;
    public EditText transferAmountInput;
    public Spinner accountSpinner;
    public LinearLayout downloadButton, transferButton;
    public RelativeLayout resetPasswordLayout, deletePlayerLayout;

    /**
     * Profile loaded from UserPrefs in onViewCreated. Its id and secret key go into every request
     * hash, and its stored wallet cash is shown before the first reply arrives.
     */
    public Member member;

    // For spinner base on game login data
    public ArrayList<Category> gameLogins;
    /**
     * Game shown on this screen, read from the arguments in onCreate. Its code is sent as gameType
     * in every request and is part of every hash text.
     */
    public SlotItem slotItem;
    /**
     * Preferences store used to load the profile and to cache the balance from each login list
     * reply under the key "walletCash".
     */
    public UserPrefs memberStore;
    /**
     * Login currently chosen in the spinner. It is null until bindGameLogin runs and is set back
     * to null when the "add new player" entry is chosen, so copy, reset, delete and transfer each
     * check it or depend on a click handler that does.
     */
    public Category gameLogin;
    public ProgressDialog progressDialog;
    /**
     * Holds the amount last passed to showWalletCash. transferCredit then overwrites it with the
     * amount typed into the input, and that value is hashed, sent and handed to the launch screen.
     */
    public float walletCash = 0;
    /**
     * Read from the "isFromSlotItemFragment" argument with a default of false, and replaced from
     * the result extra in onActivityResult for request code 0.
     */
    public boolean fromSlotItem = false;
    /**
     * Timer behind the transfer lock, created only by startTransferCountdown. onDestroyView
     * cancels it and clears it so no tick writes to transferView after the view is gone.
     */
    public CountDownTimer countDownTimer;

    /**
     * Login count at which buildAccountSpinner stops adding the "add new player" entry. Below this
     * count the spinner has one extra entry, and at exactly this count every entry is a login.
     */
    public int maxPlayers = 20;

    /**
     * Cleared by the countdown's onFinish.
     */
    public boolean transferInProgress;

    /**
     * Stores the game as a Parcelable under "slotItem", the key onCreate reads back. It does not
     * set "isFromSlotItemFragment", so fromSlotItem starts false unless a caller adds that key.
     */
    public static SlotItemFragment newInstance(SlotItem slotItem) {
        SlotItemFragment fragment = new SlotItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("slotItem", slotItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance or be given a bundle that holds "slotItem".
        slotItem = getArguments().getParcelable("slotItem");
        fromSlotItem = getArguments().getBoolean("isFromSlotItemFragment", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        final View v = inflater.inflate(R.layout.fragment_slot_item, container, false);
        // Every field below is then set again by findViewById, so the fields do not depend on what
        // the ButterKnife binding does.
        ButterKnife.bind(this, v);
        titleView = v.findViewById(R.id.tv_title);
        cashView = v.findViewById(R.id.tv_cash);
        transferAmountInput = v.findViewById(R.id.et_transfer_amount);
        accountSpinner = v.findViewById(R.id.spn_game_acc);
        downloadView = v.findViewById(R.id.tvDownload);
        downloadButton = v.findViewById(R.id.btnDownload);
        passwordView = v.findViewById(R.id.tv_game_password);
        transferButton = v.findViewById(R.id.ll_transfer_btn);
        resetPasswordLayout = v.findViewById(R.id.rl_reset_password);
        deletePlayerLayout = v.findViewById(R.id.rl_delete_player);
        transferView = v.findViewById(R.id.tvTransfer);
        // The decimal limit is applied before showWalletCash first writes a formatted amount into
        // the field.
        AppUtils.limitDecimalInput(transferAmountInput);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The list starts empty, so the size checks in the reset and delete handlers fail quietly
        // until a reply fills it.
        gameLogins = new ArrayList<>();
        memberStore = new UserPrefs(getContext());
        // The profile must be loaded here, before any request, because every request reads the
        // member id and secret key from it.
        member = memberStore.loadProfile();

        titleView.setText(slotItem.getName());
        downloadView.setText(slotItem.getName() + " " + getString(R.string.download));

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the game's APK address with whatever app handles ACTION_VIEW for that URI.
                Uri Weburi = Uri.parse(slotItem.getApkUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, Weburi);
                startActivity(intent);
            }
        });

        // Reset needs a chosen login. The confirm dialog names it, and only the "yes" button calls
        // resetPassword.
        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gameLogin is dereferenced below, so nothing happens until the spinner has bound
                // a login.
                if (gameLogins.size() > 0 && gameLogin != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder
                            .setMessage(getString(R.string.content_reset_pwd_player) + " " + gameLogin.getName() + " ?");
                    alertDialogBuilder.setCancelable(true);

                    alertDialogBuilder.setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // resetPassword starts its request and shows its own loading
                                    // dialog before this confirm dialog is cancelled.
                                    resetPassword();
                                    dialog.cancel();
                                }
                            });

                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                }
            }
        });

        // Same confirm flow as reset, but "yes" calls deletePlayerAccount, whose reply replaces
        // the whole login list.
        deletePlayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameLogins.size() > 0 && gameLogin != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder
                            .setMessage(getString(R.string.content_delete_player) + " " + gameLogin.getName() + " ?");
                    alertDialogBuilder.setCancelable(true);

                    alertDialogBuilder.setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    deletePlayerAccount();
                                    dialog.cancel();
                                }
                            });

                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                }
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request so a second tap cannot start a second
                // transfer. transferCredit re-enables it on each early return, and the request's
                // onFinish re-enables it afterwards.
                transferButton.setClickable(false);
                transferCredit();
            }
        });

        // keep transfer locked until 15s have passed since the last recorded withdrawal
        AppPrefs appPrefs = new AppPrefs(getActivity());
        // Zero means no withdrawal time is stored, and then the else branch loads the list without
        // touching the button. Example: a withdrawal 6000 ms ago gives an elapsed time of 6000, a
        // 9000 ms countdown and a grey button. A withdrawal 20000 ms ago starts no countdown, and
        // the refresh reply re-enables the button if the balance is positive.
        if(appPrefs.getLastWithdrawGameTime() != 0) {
            long lastWithdrawTime = appPrefs.getLastWithdrawGameTime();
            long currentTime = new Date().getTime();
            long elapsedTime = currentTime - lastWithdrawTime;

            // Only elapsed times strictly between 0 and 15000 ms start a timer. Any other value
            // returns without changing the button.
            startTransferCountdown(elapsedTime);
            // The elapsed time is passed on so the refresh reply can re-enable transfer once more
            // than 15000 ms have passed and the server balance is positive.
            refreshGameLogin(elapsedTime);
            // The cached profile balance is shown at once, and the refresh reply overwrites it
            // with the server's value.
            showWalletCash(member.getWalletCash());

            // At exactly 15000 ms nothing here, in startTransferCountdown or in the refresh reply
            // changes the button, because they test below 15000, below 15000 and above 15000 in
            // turn.
            if(elapsedTime < 15000) {
                transferButton.setClickable(false);
                transferButton.setBackgroundResource(R.drawable.btn_gray_shadow);
            }
        }
        else {
            // With no withdrawal time stored, the list is loaded without any countdown or lock.
            fetchGameLogin();
            showWalletCash(member.getWalletCash());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With an empty back stack there is nothing to pop, so the host container is replaced by a new
     * slot list with fade animations. Otherwise the top back stack entry is popped.
     */
    public void back() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
            ft.replace(R.id.nav_host_fragment, SlotListFragment.newInstance());
            ft.commit();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Copies the chosen login's name for the username id or its password for the password id. Any
     * other view id leaves the text empty and copies "". With no login chosen it returns before
     * touching the clipboard.
     */
    public void copy(TextView tv) {
        if (gameLogin == null) {
            return;
        }

        String text = "";
        switch (tv.getId()) {
            case R.id.rl_copy_username:
                text = gameLogin.getName();
                break;
            case R.id.rl_copy_password:
                text = gameLogin.getCode();
                break;
        }

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT);
        // The toast is centered on screen rather than shown at its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Loads the member's logins for this game together with the wallet balance. The hash text is
     * the member id followed by the game code: member 42 and code "ABC" give "42ABC", which
     * sha256Concat combines with the member's secret key. A reply with code 200 replaces
     * gameLogins and rebuilds the spinner.
     */
    public final void fetchGameLogin() {
        try {
            // show loading progressDialog
            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            // The endpoint path is appended to ApiConfig.baseUrl, so the host comes from that
            // setting.
            String URL = ApiConfig.baseUrl + "/Game/GetGameLogin";


            // prepare hash
            String ht = String.valueOf(member.getId()) + slotItem.getCode();
            String hash = AppUtils.sha256Concat(ht, member.getSecretKey());

            // generate params
            JSONObject p = new JSONObject();
            p.put("memberId", member.getId());
            p.put("gameType", slotItem.getCode());
            p.put("hash", hash);

            // The JSON text is encrypted and Base64-encoded with AesCrypto, and that text, not the
            // JSON itself, becomes the request body. The media type text/plain is given in the
            // post call below.
            String st = String.valueOf(p);
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            String enc = AesCrypto.encryptToBase64(st, key);

            StringEntity se = new StringEntity(enc);
            se.setContentType("UTF-8");

            // start http request
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90s
            // AsyncHttpResponseHandler calls onSuccess for a 2xx status and onFailure otherwise,
            // then onFinish in both cases, so the loading dialog is dismissed on either path.
            client.post(getContext(), URL, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    //dismiss loading dialog first
                    dialog.dismiss();
                    try {
                        String jsonData = new String(response, "UTF-8");
                        JSONObject j = new JSONObject(jsonData);
                        // ResponseCode in the JSON body is separate from the HTTP status. A
                        // missing code defaults to 0 and falls through to the generic alert
                        // branch.
                        int responseCode = j.optInt("ResponseCode", 0);
                        String responseMsg = j.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject d = j.optJSONObject("ResponseData");
                            // A 200 reply must carry ResponseData and arrLoginInfo, because both
                            // are used below without a null check.
                            JSONArray a = d.optJSONArray("arrLoginInfo");
                            // The balance is read as text with a default of "0" and parsed with
                            // Float.valueOf, so the reply must hold a numeric string there.
                            float amt = Float.valueOf(d.optString("WalletCashBalance", "0"));

                            memberStore.putFloat("walletCash", amt);

                            showWalletCash(amt);

                            // A new list replaces the old one. Each entry becomes a Category whose
                            // id is Id, whose name is the Username and whose code is the Password.
                            gameLogins = new ArrayList<>();
                            // Parsing json
                            for (int i = 0; i < a.length(); i++) {
                                JSONObject o = a.optJSONObject(i);
                                Category g = new Category();
                                g.setId(o.optInt("Id"));
                                g.setName(o.optString("Username"));
                                g.setCode(o.optString("Password"));
                                gameLogins.add(g);
                            }
                            // Rebuilding puts the selection at position 0. With an empty list that
                            // position is the "add new player" entry, whose selection calls
                            // createGameLogin.
                            buildAccountSpinner();
                        } else if (responseCode == 404) {
                            // do nothing
                        } else {
                            // The server's message is shown only when it is present and is not the
                            // literal text "null". Otherwise a generic alert names the code, for
                            // example 500 gives the error text, "500: " and the alert_error text.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    // HTTP 408 gets the timeout text. Every other failing status is shown in the
                    // generic error form with its number.
                    if (statusCode == 408) {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // This catch covers failures while hashing, encrypting or building the JSON, which all
            // happen before post is called, and shows the security_error text.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Asks the server to create a new login for this game. It uses the same hash text as
     * fetchGameLogin: member id plus game code. Only the spinner listener calls it, when the "add
     * new player" entry is chosen. On a 200 reply the new login is added, the spinner is rebuilt
     * and the new entry is selected by id.
     */
    public final void createGameLogin() {
        try {
            // show loading progressDialog
            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String URL = ApiConfig.baseUrl + "/Game/CreateGameLogin";


            // prepare hash
            String ht = String.valueOf(member.getId()) + slotItem.getCode();
            String hash = AppUtils.sha256Concat(ht, member.getSecretKey());

            // generate params
            JSONObject p = new JSONObject();
            p.put("memberId", member.getId());
            p.put("gameType", slotItem.getCode());
            p.put("hash", hash);

            String st = String.valueOf(p);
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            String enc = AesCrypto.encryptToBase64(st, key);

            StringEntity se = new StringEntity(enc);
            se.setContentType("UTF-8");

            // start http request
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90s
            client.post(getContext(), URL, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // The loading dialog is dismissed only here, after either outcome, since
                    // onSuccess does not dismiss it in this method.
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String jsonData = new String(response, "UTF-8");
                        JSONObject j = new JSONObject(jsonData);
                        int responseCode = j.optInt("ResponseCode", 0);
                        String responseMsg = j.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject d = j.optJSONObject("ResponseData");
                            // Parsing json
                            Category g = new Category();
                            g.setId(d.optInt("Id"));
                            g.setName(d.optString("Username"));
                            g.setCode(d.optString("Password"));
                            // The new login is appended, not swapped in for the list, so earlier
                            // logins keep their positions in the spinner.
                            gameLogins.add(g);

                            // Rebuilding resets the selection to 0, and the loop below then moves
                            // it to the new login. Example: 3 existing logins plus the new one put
                            // it at index 3, and since 4 is below 20 the "add" entry sits at index
                            // 4.
                            buildAccountSpinner();

                            // Matching is by id only. If more than one entry shares that id, the
                            // last match wins the selection.
                            for(int i=0; i<gameLogins.size(); i++) {
                                if(g.getId() == gameLogins.get(i).getId()) {
                                    accountSpinner.setSelection(i);
                                }
                            }
                        } else if (responseCode == 11000) {
                            // Reply code 11000 gets a fixed "please try again" text instead of the
                            // server's message.
                            AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.pls_try_again));
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Shows the login's password and makes the login current for copy, reset, delete and transfer.
     * The spinner listener is its only caller.
     */
    public final void bindGameLogin(Category g) {
        passwordView.setText(g.getCode());
        gameLogin = g;
    }

    /**
     * Replaces the password of the chosen login. gameLogin must be non-null; the reset click
     * handler checks this before its dialog offers this call. The hash text is member id, login id
     * and game code: 42, 7 and "ABC" give "427ABC".
     */
    public final void resetPassword() {
        try {
            // show loading progressDialog
            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            // The body adds extGameLoginId to the fields that fetch sends, and that id is also
            // part of the hash text.
            String URL = ApiConfig.baseUrl + "/Game/SlotGameResetPassword";


            // prepare hash
            String ht = String.valueOf(member.getId()) + String.valueOf(gameLogin.getId()) + slotItem.getCode();
            String hash = AppUtils.sha256Concat(ht, member.getSecretKey());

            // generate params
            JSONObject p = new JSONObject();
            p.put("memberId", member.getId());
            p.put("extGameLoginId", gameLogin.getId());
            p.put("gameType", slotItem.getCode());
            p.put("hash", hash);

            String st = String.valueOf(p);
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            String enc = AesCrypto.encryptToBase64(st, key);

            StringEntity se = new StringEntity(enc);
            se.setContentType("UTF-8");

            // start http request
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90s
            client.post(getContext(), URL, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    //dismiss loading dialog first
                    dialog.dismiss();
                    try {
                        String jsonData = new String(response, "UTF-8");
                        JSONObject j = new JSONObject(jsonData);
                        int responseCode = j.optInt("ResponseCode", 0);
                        String responseMsg = j.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject d = j.optJSONObject("ResponseData");
                            // Parsing json
                            Category g = new Category();
                            g.setId(d.optInt("Id"));
                            g.setName(d.optString("Username"));
                            g.setCode(d.optString("Password"));

                            // The new password is written into the list entry with the same id.
                            // gameLogin points at that same list object after binding, so copy
                            // reads the new password too.
                            for(int i=0; i<gameLogins.size(); i++) {
                                if(g.getId() == gameLogins.get(i).getId()) {
                                    gameLogins.get(i).setCode(g.getCode());
                                }
                            }

                            // The visible password is updated directly, and the spinner is not
                            // rebuilt, so the current selection stays.
                            passwordView.setText(g.getCode());
                        } else if (responseCode == -1) {
                            // Reply code -1 shows the coming_soon text with an empty title.
                            AppUtils.showAlert(getActivity(),"", getString(R.string.coming_soon));
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Deletes the chosen login on the server, with the same body and hash text as resetPassword. A
     * 200 reply carries the remaining logins and the balance, like fetchGameLogin, so the list is
     * rebuilt from the reply instead of one entry being removed locally.
     */
    public final void deletePlayerAccount() {
        try {
            // show loading progressDialog
            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String URL = ApiConfig.baseUrl + "/Game/DeletePlayerAccount";


            // prepare hash
            String ht = String.valueOf(member.getId()) + String.valueOf(gameLogin.getId()) + slotItem.getCode();
            // Hash text example: member 42, login 7 and game "ABC" give "427ABC", the same text a
            // reset of that login would use, while the URL tells the two apart.
            String hash = AppUtils.sha256Concat(ht, member.getSecretKey());

            // generate params
            JSONObject p = new JSONObject();
            p.put("memberId", member.getId());
            p.put("extGameLoginId", gameLogin.getId());
            p.put("gameType", slotItem.getCode());
            p.put("hash", hash);

            String st = String.valueOf(p);
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            String enc = AesCrypto.encryptToBase64(st, key);

            StringEntity se = new StringEntity(enc);
            se.setContentType("UTF-8");

            // start http request
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90s
            client.post(getContext(), URL, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    //dismiss loading dialog first
                    dialog.dismiss();
                    try {
                        String jsonData = new String(response, "UTF-8");
                        JSONObject j = new JSONObject(jsonData);
                        int responseCode = j.optInt("ResponseCode", 0);
                        String responseMsg = j.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            gameLogins.clear();
                            JSONObject d = j.optJSONObject("ResponseData");
                            JSONArray a = d.optJSONArray("arrLoginInfo");
                            float amt = Float.valueOf(d.optString("WalletCashBalance", "0"));

                            // The balance from the delete reply is cached and shown the same way
                            // as after a fetch.
                            memberStore.putFloat("walletCash", amt);

                            showWalletCash(amt);


                            gameLogins = new ArrayList<>();
                            // Parsing json
                            for (int i = 0; i < a.length(); i++) {
                                JSONObject o = a.optJSONObject(i);
                                Category g = new Category();
                                g.setId(o.optInt("Id"));
                                g.setName(o.optString("Username"));
                                g.setCode(o.optString("Password"));
                                gameLogins.add(g);
                            }
                            // When no logins remain, the spinner holds only the "add" entry.
                            buildAccountSpinner();
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Checks the selection and the typed amount, then asks the server to move that amount into the
     * chosen login. Each early return re-enables the button that the click handler disabled. On a
     * 200 reply it opens SlotLaunchFragment with the game, the login and the amount, and sets this
     * fragment as its target with request code 0.
     */
    public final void transferCredit() {
        try {
            // Without a chosen login there is no extGameLoginId to send, so the member is asked to
            // pick one.
            if (gameLogin == null) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_pls_select_game_id));
                transferButton.setClickable(true);
                return;
            }

            // An empty field stops here with an error on the input. Any other text goes on to
            // parseFloat.
            if (transferAmountInput.getText().toString().isEmpty()) {
                transferAmountInput.setError(getString(R.string.error_amout_cannot_less_zero));
                transferButton.setClickable(true);
                return;
            }

            // From here on walletCash holds the requested amount, not the balance. The launch
            // screen and any later refresh check see this value.
            walletCash = Float.parseFloat(transferAmountInput.getText().toString());

            if (!(walletCash <= 0)) {
                member.getWalletCash();
            }

            // show loading progressDialog
            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String URL = ApiConfig.baseUrl + "/Game/TransferCreditToGame";


            // prepare hash
            String ht = String.valueOf(member.getId()) + String.valueOf(gameLogin.getId()) + slotItem.getCode() + String.valueOf(walletCash);
            String hash = AppUtils.sha256Concat(ht, member.getSecretKey());

            // generate params
            JSONObject p = new JSONObject();
            p.put("memberId", member.getId());
            p.put("extGameLoginId", gameLogin.getId());
            p.put("gameType", slotItem.getCode());
            p.put("amount", String.valueOf(walletCash));
            p.put("hash", hash);

            String st = String.valueOf(p);
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            String enc = AesCrypto.encryptToBase64(st, key);

            StringEntity se = new StringEntity(enc);
            se.setContentType("UTF-8");

            // start http request
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90s
            String.valueOf(p);
            // This handler also overrides onStart, but it only calls the parent method.
            client.post(getContext(), URL, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The button is re-enabled and the loading dialog dismissed after either
                    // outcome, so a failed transfer can be tried again.
                    transferButton.setClickable(true);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String jsonData = new String(response, "UTF-8");
                        JSONObject j = new JSONObject(jsonData);
                        int responseCode = j.optInt("ResponseCode", 0);
                        String responseMsg = j.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            transferButton.setClickable(true);
                            // The amount passed on is the one just transferred, read from
                            // walletCash after parsing.
                            Fragment f = SlotLaunchFragment.newInstance(slotItem, gameLogin, walletCash);
                            // Request code 0 here matches the only case handled in
                            // onActivityResult.
                            f.setTargetFragment(SlotItemFragment.this, 0);
                            ((MainActivity2) getActivity()).replaceFragment(f);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                transferButton.setClickable(true);
                                progressDialog.dismiss();
                            }

                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.getMessage();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            transferButton.setClickable(true);
                            progressDialog.dismiss();
                        }

                        AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.alert_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    error.getMessage();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        transferButton.setClickable(true);
                        progressDialog.dismiss();
                    }

                    if (statusCode == 408) {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 0 updates fromSlotItem, and in that case data must be
        // non-null because its extra is read without a check.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The extra defaults to false when the result does not carry it.
                    fromSlotItem = data.getBooleanExtra("isFromSlotItemFragment", false);
                    break;
            }
        }
    }

    /**
     * Fills the spinner with login names. Below maxPlayers an "add new player" entry is appended
     * as the last item. Example: 3 logins give 4 entries, and index 3 creates a login. At 20
     * logins there are 20 entries and none creates. An empty list gives only the "add" entry.
     */
    public final void buildAccountSpinner() {
        if (gameLogins != null) {
            String[] accNames;
            // Below maxPlayers the array is one longer than the list, so its last slot can hold
            // the "add new player" text.
            if(gameLogins.size() < maxPlayers) {
                accNames = new String[gameLogins.size() + 1];
                for (int i = 0; i < gameLogins.size(); i++) {
                    accNames[i] = gameLogins.get(i).getName();
                }
                accNames[accNames.length - 1] = getString(R.string.add_new_player);
            }
            else {
                accNames = new String[gameLogins.size()];
                for (int i = 0; i < gameLogins.size(); i++) {
                    accNames[i] = gameLogins.get(i).getName();
                }
            }

            // accNames is a local captured by the listener below, so each rebuild's listener tests
            // against its own array length.
            ArrayAdapter ad = new ArrayAdapter<String>(getContext(), R.layout.spn_dropdown_std, accNames);
            ad.setDropDownViewResource(R.layout.spn_dropdown_item_std);
            accountSpinner.setAdapter(ad);

            // Each rebuild returns to the first entry, and callers that want another entry, like
            // createGameLogin, select it afterwards.
            accountSpinner.setSelection(0);
            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This test mirrors the one used to build the array. Below maxPlayers the last
                    // position is the "add" entry, and at exactly maxPlayers every position maps
                    // to a login.
                    if(gameLogins.size() != maxPlayers) {
                        if (position == accNames.length - 1) {
                            // gameLogin is cleared before the create request, so the copy, reset,
                            // delete and transfer checks treat nothing as chosen until a login is
                            // bound again.
                            gameLogin = null;
                            createGameLogin();
                        } else {
                            // Positions before the last map straight to list indexes because the
                            // names were filled in list order.
                            bindGameLogin(gameLogins.get(position));
                        }
                    }
                    else {
                        bindGameLogin(gameLogins.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Sends the same request as fetchGameLogin, used when a withdrawal time is stored. Its reply
     * also decides whether transfer is unlocked: the button is re-enabled only when the server
     * balance is positive and more than 15000 ms passed since that withdrawal. Example: 20000 ms
     * and a balance of 30 unlock it, while 6000 ms leave it to the countdown.
     */
    public final void refreshGameLogin(long elapsedTime) {
        try {
            // show loading progressDialog
            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String URL = ApiConfig.baseUrl + "/Game/GetGameLogin";


            // prepare hash
            String ht = String.valueOf(member.getId()) + slotItem.getCode();
            String hash = AppUtils.sha256Concat(ht, member.getSecretKey());

            // generate params
            JSONObject p = new JSONObject();
            p.put("memberId", member.getId());
            p.put("gameType", slotItem.getCode());
            p.put("hash", hash);

            String st = String.valueOf(p);
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            String enc = AesCrypto.encryptToBase64(st, key);

            StringEntity se = new StringEntity(enc);
            se.setContentType("UTF-8");

            // start http request
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90s
            client.post(getContext(), URL, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    //dismiss loading dialog first
                    dialog.dismiss();
                    try {
                        String jsonData = new String(response, "UTF-8");
                        JSONObject j = new JSONObject(jsonData);
                        int responseCode = j.optInt("ResponseCode", 0);
                        String responseMsg = j.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject d = j.optJSONObject("ResponseData");
                            JSONArray a = d.optJSONArray("arrLoginInfo");
                            float amt = Float.valueOf(d.optString("WalletCashBalance", "0"));

                            memberStore.putFloat("walletCash", amt);

                            // showWalletCash sets walletCash before the check below, so the test
                            // uses the balance from this reply.
                            showWalletCash(amt);

                            if(walletCash > 0 && (elapsedTime > 15000)) {
                                transferButton.setClickable(true);
                                // Restores the active background that the lock in onViewCreated
                                // replaced with the grey one.
                                transferButton.setBackgroundResource(R.drawable.bg_yellow_rectangle_small_bar);
                            }

                            gameLogins = new ArrayList<>();
                            // Parsing json
                            for (int i = 0; i < a.length(); i++) {
                                JSONObject o = a.optJSONObject(i);
                                Category g = new Category();
                                g.setId(o.optInt("Id"));
                                g.setName(o.optString("Username"));
                                g.setCode(o.optString("Password"));
                                gameLogins.add(g);
                            }
                            // Same rebuild as after a fetch, so position 0 is selected again.
                            buildAccountSpinner();
                        } else if (responseCode == 404) {
                            // do nothing
                        } else {
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(
                                getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }
    /**
     * Stores the amount in walletCash, shows it after an "RM " prefix, and prefills the transfer
     * input with the full amount to two decimals. Example: 12.5 prefills "12.50". String.format
     * uses the default locale, so the decimal separator in the input follows it.
     */
    public final void showWalletCash(float amt) {
        walletCash = amt;
        String walletAmt = AppUtils.formatMoney(walletCash);
        // replace drops every ".00" substring in the formatted text, so a whole amount is shown
        // without decimals.
        walletAmt = walletAmt.replace(".00", "");
        cashView.setText("RM " + walletAmt);
        transferAmountInput.setText(String.format("%.2f", amt));
    }

    /**
     * Locks transfer for the rest of a 15-second window. startTime is the time already passed
     * since the last withdrawal, and only values strictly between 0 and 15000 ms start a timer.
     * Example: 6000 gives a 9000 ms timer with 1000 ms ticks, so the label counts down from
     * "(9s)".
     */
    public final void startTransferCountdown(long startTime) {
        if(startTime < 15000 && startTime > 0) {
            // The long is cast to int, and the range check above keeps it below 15000, so the cast
            // keeps the value.
            countDownTimer = new CountDownTimer(15000 - (int) startTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors the time left, so 8999 ms shows as 8 seconds.
                    int seconds = (int) (millisUntilFinished / 1000);
                    transferView.setText(getText(R.string.transfer) + "(" + String.valueOf(seconds) + "s)");
                    if (seconds <= 0) {
                        countDownTimer.onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    // The plain label is restored once the lock ends.
                    transferView.setText(getText(R.string.transfer));
                    // The button is re-enabled only when the stored profile balance is above zero.
                    // A zero or negative balance leaves it grey and unclickable.
                    if (!(memberStore.loadProfile().getWalletCash() <= 0 )) {
                        transferButton.setClickable(true);
                        transferButton.setBackgroundResource(R.drawable.bg_yellow_rectangle_small_bar);
                    }
                    transferInProgress = false;

                }
            }.start();

            // Grey and unclickable are set right after the timer starts, and they stay until
            // onFinish re-enables the button.
            transferButton.setBackgroundResource(R.drawable.btn_gray_shadow);
            transferButton.setClickable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled with the view, and the field is set to null so a later check sees
        // no timer.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }
}
