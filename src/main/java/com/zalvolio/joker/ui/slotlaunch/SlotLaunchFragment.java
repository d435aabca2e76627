/*
 * Shows one slot game's account name, transfer amount and title, and lets the user launch the
 * game's app, download its APK, copy a text and open the Telegram or WhatsApp contact links.
 * onCreate reads the arguments, onCreateView loads the member profile and finds the views, and
 * onViewCreated starts a 15-second countdown that locks the quit and back buttons. onViewCreated
 * then either fills the views from the given slot item or fetches the details by game code.
 * Quitting goes through apiWithdraw, which posts a credit transfer out of the game and, on
 * success, calls back() to leave the screen. Both requests build a JSON body with a hash from
 * AppUtils.sha256Concat over the joined fields and the member's secret key, encrypt it with
 * AesCrypto.encryptToBase64, and post it as text/plain.
 */
package com.zalvolio.joker.ui.slotlaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.slotitem.SlotItemFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Category;
import app.model.Member;
import app.model.SlotItem;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SlotLaunchFragment extends Fragment {

    /**
     * Found by R.id.ll_btn_quit in onCreateView; its clickability is switched together with
     * backButton's.
     */
    public LinearLayout quitButton;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both the quit and the back button are bound to this method, so leaving through either one
     * first requests the credit transfer. The buttons are disabled before anything else so that a
     * second tap cannot start a second request while one is running.
     */
    public void apiWithdraw() {
        try {
            backButton.setClickable(false);
            quitButton.setClickable(false);

            // Both buttons were disabled above. While counting down, the timer's onFinish restores
            // them. When withdrawal is blocked, they are restored before returning.
            if (isCountingDown) {
                return;
            }

            // canWithdraw is cleared only by the failure paths of loadGameSlotDetails, so after a
            // failed lookup a tap only re-enables the buttons.
            if (!canWithdraw) {
                backButton.setClickable(true);
                quitButton.setClickable(true);
                return;
            }

            // This local dialog is the one the handler's onFinish dismisses.
            ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            String url = ApiConfig.baseUrl + "/Game/TransferCreditFromGame";
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", memberInfo.getId());
            jsonParams.put("extGameLoginId", gameSlotAccount.getId());
            jsonParams.put("gameType", slotItem.getCode());

            // The hash input is the three request fields joined with no separator, in JSON order.
            // For example, member 12, login 34 and code "JK" give "1234JK". The leading empty
            // string makes the whole + chain string concatenation even if the ids are numeric.
            String uncoded = "" + memberInfo.getId() + gameSlotAccount.getId() + slotItem.getCode();
            String hash = AppUtils.sha256Concat(uncoded, memberInfo.getSecretKey());
            jsonParams.put("hash", hash);
            String jsonString = String.valueOf(jsonParams);

            // The JSON text is sent only in encrypted Base64 form, as a text/plain body.
            String encrypted = AesCrypto.encryptToBase64(jsonString, "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90 seconds for timeout
            // The post is asynchronous: apiWithdraw returns at once, and the handler's callbacks
            // run later. In this library onFinish runs after onSuccess or onFailure.
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // Runs for every outcome, so the buttons are always re-enabled and the dialog
                    // is always dismissed once the request ends.
                    super.onFinish();
                    backButton.setClickable(true);
                    quitButton.setClickable(true);

                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String responseString = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(responseString);

                        // Success is judged by the ResponseCode field in the body, not by the HTTP
                        // status. If the field is missing, the default of 0 sends the reply to the
                        // failure branch.
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String message = jsonObject.optString("ResponseMsg", "");

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // On success
                            memberInfo.setWalletCash((float) jsonObject.optDouble("ResponseData", 0D));
                            back();
                        } else { // On failure
                            backButton.setClickable(true);
                            quitButton.setClickable(true);

                            if (SlotLaunchFragment.this.progressDialog != null && SlotLaunchFragment.this.progressDialog.isShowing()) {
                                SlotLaunchFragment.this.progressDialog.dismiss();
                            }

                            // A JSON null ResponseMsg arrives here as the text "null", so it is
                            // treated like an empty message. In that case the code is shown with
                            // withdrawErrorMessage, whose game name updateViews has already filled
                            // in.
                            if (message != null && !message.isEmpty() && !message.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + withdrawErrorMessage);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        backButton.setClickable(true);
                        quitButton.setClickable(true);

                        if (SlotLaunchFragment.this.progressDialog != null && SlotLaunchFragment.this.progressDialog.isShowing()) {
                            SlotLaunchFragment.this.progressDialog.dismiss();
                        }

                        AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.alert_error));
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    backButton.setClickable(true);
                    quitButton.setClickable(true);

                    if (SlotLaunchFragment.this.progressDialog != null && SlotLaunchFragment.this.progressDialog.isShowing()) {
                        SlotLaunchFragment.this.progressDialog.dismiss();
                    }

                    // 408 is the client-timeout status; it gets its own message, while any other
                    // status is shown with its number.
                    if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Reached when building or encrypting the request throws. Nothing has been sent at
            // that point, and only a security alert is shown.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Leaves this screen after a successful transfer, and records the current time as the last
     * withdraw time in both branches. With an empty back stack, a new SlotItemFragment for the
     * same item replaces the host container. Otherwise, RESULT_OK and an Intent carrying
     * isFromSlotItemFragment go straight to the target fragment's onActivityResult, and the back
     * stack is popped.
     */
    public void back() {
        Intent data = new Intent();
        data.putExtra("isFromSlotItemFragment", true);

        long timeMilli = new Date().getTime();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (fm.getBackStackEntryCount() == 0){
            new AppPrefs(getActivity()).setLastWithdrawGameTime(timeMilli);

            Fragment fragment = SlotItemFragment.newInstance(slotItem);
            // Puts the same flag the Intent carries in the other branch into the new fragment's
            // arguments.
            fragment.getArguments().putBoolean("isFromSlotItemFragment", true);

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
            ft.replace(R.id.nav_host_fragment, fragment);
            ft.commit();
        } else {
            new AppPrefs(getActivity()).setLastWithdrawGameTime(timeMilli);

            // The target fragment and request code are whatever the caller set on this fragment.
            // The result is delivered before the pop removes this fragment.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The first resume after onCreate only sets the flag. Any later resume, such as returning from
     * an activity started by launch or by the contact links, hides the amount views. onCreate
     * resets the flag, so a recreated fragment starts the count again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (hasResumed) {
            amountTitleText.setVisibility(View.GONE);
            transferAmountText.setVisibility(View.GONE);
        } else {
            hasResumed = true;
        }
    }

    /**
     * Receives the clicked view from the binding and copies its current text under the clip label
     * "text", then shows a centered toast.
     */
    public void copy(TextView textView) {
        String text = textView.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Service.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void launch() {
        // With an empty package name nothing happens. getLaunchIntentForPackage returns null when
        // the package is not installed or has no launcher activity, and that case shows the
        // download dialog.
        if (!slotItem.getAppPackageName().isEmpty()) { // If app package name is found
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(slotItem.getAppPackageName());
            if (launchIntent != null) {
                startActivity(launchIntent); // Launches app
            } else {
                showAppNotFoundDialog();
            }
        }
    }

    public void openTelegram() {
        // telegramUrl is read from AppPrefs in onViewCreated; ACTION_VIEW hands it to whatever app
        // handles that URI.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(telegramUrl));
        startActivity(intent);
    }

    public void openWhatsapp() {
        // Same as openTelegram, using the WhatsApp contact read in onViewCreated.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(whatsappUrl));
        startActivity(intent);
    }

    /**
     * Runs for 15 seconds with a tick every second, and keeps isCountingDown set until it
     * finishes. The label counts its own ticks instead of using millisUntilFinished. The first
     * tick fires on start, so the label shows "(15s)", then "(14s)", and so on, until onFinish
     * restores the plain quit label.
     */
    public final void startCountdown() {
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {

            int secondsLeft = 15;

            @Override
            public void onTick(long millisUntilFinished) {
                quitText.setText(getText(R.string.quit) + "(" + String.valueOf(secondsLeft) + "s" + ")");
                secondsLeft--;
            }

            @Override
            public void onFinish() {
                // The buttons go back on, the quit bar gets its active background, and the cleared
                // flag lets apiWithdraw proceed.
                backButton.setClickable(true);
                quitButton.setClickable(true);

                quitText.setText(getText(R.string.quit));
                quitText.setEnabled(true);
                quitButton.setBackgroundResource(R.drawable.bg_yellow_rectangle_small_bar);
                isCountingDown = false;
            }

        }.start();

        // The flag is set right after start(). The timer's callbacks are posted to this thread's
        // looper, so onFinish cannot clear it before this line runs.
        quitText.setEnabled(false);
        isCountingDown = true;
    }

    public void showAppNotFoundDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle(R.string.app_not_found_title);
        alertDialogBuilder.setMessage(R.string.app_not_found_msg);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        // The download button is added only when an APK URL exists. Without one, the dialog has
        // only its title and message and is closed by cancelling.
        if (!slotItem.getApkUrl().isEmpty()) {
            alertDialogBuilder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Uri uri = Uri.parse(slotItem.getApkUrl());
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);

                    // The toast is shown before ACTION_VIEW hands the APK URL to another app.
                    Toast toast = Toast.makeText(getActivity(), R.string.downloading, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    startActivity(downloadIntent);
                }
            });
        }

        alertDialogBuilder.show();
    }

    /**
     * These views are assigned in onCreateView with findViewById.
     */
    public TextView titleText;
    public TextView gameUidText;
    public TextView transferAmountText;
    public TextView amountTitleText;
    public TextView quitText;
    public ImageView backButton;

    /**
     * Needs slotItem and gameSlotAccount to be set. The amount text drops ".00", so if formatMoney
     * gives "50.00" the view shows "RM 50", while "50.50" stays as it is. The placeholder replace
     * acts on the stored message, so later calls find no placeholder left.
     */
    public void updateViews() {
        gameUidText.setText(gameSlotAccount.getName());
        transferAmountText.setText("RM " + AppUtils.formatMoney(amount).replace(".00", ""));
        titleText.setText(slotItem.getName());

        withdrawErrorMessage = withdrawErrorMessage.replace("[GAME_NAME]", slotItem.getName().toUpperCase());
    }

    /**
     * Starts true and is only ever set false, by the failure paths of loadGameSlotDetails.
     */
    public boolean canWithdraw = true;
    /**
     * True from startCountdown until the timer's onFinish.
     */
    public boolean isCountingDown;
    public boolean hasResumed;
    public Member memberInfo;
    public SlotItem slotItem;
    /**
     * Read from the arguments; its id is sent as extGameLoginId, and its name is shown as the game
     * user id.
     */
    public Category gameSlotAccount;
    /**
     * Set only by the game-code newInstance; with the other factory it is null.
     */
    public String gameCode;
    /**
     * Used only for the displayed transfer amount.
     */
    public float amount;

    public String telegramUrl;
    public String whatsappUrl;

    /**
     * Loaded from resources in onCreate, given the game name in updateViews, and shown by
     * apiWithdraw when a failed reply carries no message.
     */
    public String withdrawErrorMessage = "";
    public ProgressDialog progressDialog;
    /**
     * Kept so onDestroyView can cancel it.
     */
    private CountDownTimer countDownTimer;

    // Constructor
    public SlotLaunchFragment() { }

    // Creates the fragment for a slot item
    public static SlotLaunchFragment newInstance(SlotItem item, Category category, float amount) {
        SlotLaunchFragment fragment = new SlotLaunchFragment();

        // Set arguments
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads. No gameCode is stored here, so onCreate
        // reads null and onViewCreated fills the views straight from this item.
        args.putParcelable("slotItem", item);
        args.putParcelable("gameSlotAccount", category);
        args.putFloat("amount", amount);
        fragment.setArguments(args);

        return fragment;
    }

    // Creates the fragment for a game code
    public static SlotLaunchFragment newInstance(String gameCode, Category category, float amount){
        SlotLaunchFragment fragment = new SlotLaunchFragment();

        // Set arguments
        Bundle args = new Bundle();
        // No slotItem is stored here, so onCreate reads null and onViewCreated fetches the slot
        // details by this code.
        args.putString("gameCode", gameCode);
        args.putParcelable("gameSlotAccount", category);
        args.putFloat("amount", amount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments Bundle that both newInstance methods set.
        gameSlotAccount = getArguments().getParcelable("gameSlotAccount");
        amount = getArguments().getFloat("amount");
        slotItem = getArguments().getParcelable("slotItem");

        gameCode = getArguments().getString("gameCode");
        hasResumed = false;
        // Loaded here because updateViews fills its placeholder later and apiWithdraw may show it.
        withdrawErrorMessage = getString(R.string.alert_error_withdraw);
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops its callbacks from touching quitText and the buttons after
        // the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slot_launch, container, false);
        // ButterKnife attaches the click listeners through SlotLaunchFragment_ViewBinding. The
        // view fields below are looked up by hand.
        ButterKnife.bind(this, v);

        UserPrefs userPrefs = new UserPrefs(getContext());
        // The profile supplies the member id and secret key for both requests, so it must be
        // loaded before either one can run.
        memberInfo = userPrefs.loadProfile();

        titleText = v.findViewById(R.id.tv_title);
        quitButton = v.findViewById(R.id.ll_btn_quit);
        gameUidText = v.findViewById(R.id.tv_game_uid);
        amountTitleText = v.findViewById(R.id.tv_amount_title);
        transferAmountText = v.findViewById(R.id.tv_transfer_amount);
        quitText = v.findViewById(R.id.tv_quit);
        backButton = v.findViewById(R.id.img_title_back);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started on every new view, so each time the view is created quitting is locked for 15
        // seconds.
        startCountdown();

        AppPrefs appPrefs = new AppPrefs(getContext());
        telegramUrl = appPrefs.getTelegramContact();
        whatsappUrl = appPrefs.getWhatsAppContact();

        // A given slot item takes precedence over a game code. If neither is present, the views
        // stay unfilled.
        if (slotItem != null) {
            updateViews();
        } else if (gameCode != null && !gameCode.isEmpty()) {
            // Load the slot details by game code and hide the amount
            loadGameSlotDetails(gameCode);

            // With the game-code path, no amount was passed meaningfully, so the amount views are
            // hidden.
            amountTitleText.setVisibility(View.GONE);
            transferAmountText.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a lookup by game code. On success, it builds slotItem from the reply and refreshes the
     * views. Every failure path in the handler clears canWithdraw, so the quit and back buttons
     * stop requesting a transfer. The hash input is the member id followed by the code, for
     * example 12 and "JK" give "12JK".
     */
    public void loadGameSlotDetails(String code){
        try {
            ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            String url = ApiConfig.baseUrl + "/Game/GetGameSlotDetails";
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", memberInfo.getId());
            jsonParams.put("gameCode", code);

            String uncoded = "" + memberInfo.getId() + code;

            String hash = AppUtils.sha256Concat(uncoded, memberInfo.getSecretKey());
            jsonParams.put("hash", hash);

            String jsonString = String.valueOf(jsonParams);
            String encrypted = AesCrypto.encryptToBase64(jsonString, "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000); // 90 seconds for timeout

            String local = String.valueOf(jsonParams);
            local = local + memberInfo.getSecretKey();

            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismisses this request's local dialog for every outcome.
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String responseString = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(responseString);

                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String message = jsonObject.optString("ResponseMsg", "");

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // optJSONObject gives null when ResponseData is missing or not an
                            // object, and that case is handled as an error below.
                            JSONObject dataJsonObject = jsonObject.optJSONObject("ResponseData");

                            if (dataJsonObject != null) {
                                // A new slot item is built from the reply. Its code is the game
                                // type that apiWithdraw later sends.
                                slotItem = new SlotItem();
                                // optString without a default gives "" for a missing key. So
                                // launch does nothing when AppPackageName is absent, and the
                                // download button is left out when ApkUrl is absent.
                                slotItem.setAppPackageName(dataJsonObject.optString("AppPackageName"));
                                slotItem.setApkUrl(dataJsonObject.optString("ApkUrl"));
                                slotItem.setImgUrl(dataJsonObject.optString("ImgUrl"));
                                slotItem.setCode(dataJsonObject.optString("Code"));
                                slotItem.setName(dataJsonObject.optString("Name"));

                                // Update the views with the loaded slot item
                                updateViews();
                            } else {// If data is missing

                                AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.alert_error));
                                canWithdraw = false;
                            }
                        } else { // On failure
                            if (message != null && !message.isEmpty() && !message.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }

                            canWithdraw = false;
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        AppUtils.showAlert(getContext(), getString(R.string.alert), getString(R.string.alert_error));
                        e.printStackTrace();
                        canWithdraw = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A 408 timeout gets its own message; any other status is shown with its
                    // number.
                    if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }

                    canWithdraw = false;
                }

            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Reached when building or encrypting the request throws. canWithdraw is left
            // unchanged on this path.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }
}
