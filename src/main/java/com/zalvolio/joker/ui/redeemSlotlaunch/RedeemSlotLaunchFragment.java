/*
 * Drives the voucher screen through encrypted posts that share memberInfo and gameId, each signed
 * with a hash keyed by the member's secret key. onViewCreated loads the saved profile and calls
 * loadGameDetails(). That call fills the views, stores the appPackageName and apkUrl that launch()
 * and showAppNotFoundDialog() later use, and sets detailsLoaded. showWithdrawDialog() reads that
 * flag to choose between leaving at once and asking before apiWithdraw(). A successful
 * apiWithdraw() saves the new wallet balance and calls leave(). apiPointNotice() follows the same
 * request pattern to show an HTML notice.
 */
package com.zalvolio.joker.ui.redeemSlotlaunch;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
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

/**
 * Launch screen of a redeemed slot-game voucher (the 201 card of the redeem store, or the
 * "REDEEM_SLOT_GAME|id" quit flag after login). It shows the voucher game's login and credit,
 * launches the game app (or offers its APK), and on quit or back moves the credit back to the
 * wallet before leaving. MainActivity2 blocks tab navigation and plain back while this screen is in
 * front, so leaving always goes through showWithdrawDialog().
 */
public class RedeemSlotLaunchFragment extends Fragment {
    /**
     * Released in onDestroyView and bound again each time the view is created.
     */
    public Unbinder unbinder;

    public ImageView imgProfile;
    public TextView tvMemberCode;
    public TextView tvMemberPoint;

    public ImageView gameImage;
    public TextView titleText;
    public TextView gameUidText;
    public TextView gamePasswordText;
    public TextView creditText;

    /**
     * Loaded from UserPrefs in onViewCreated. Every request and onResume read it, and apiWithdraw
     * updates and saves its wallet cash.
     */
    public Member memberInfo;
    /** Id of the redeemed slot voucher, as given by the store card or the quit flag. */
    public String gameId;
    /**
     * Empty until the details arrive; launch() does nothing while it is empty.
     */
    public String appPackageName = "";
    /**
     * Empty unless the details carried ApkUrl. While it is empty, the not-found dialog offers no
     * download button.
     */
    public String apkUrl = "";
    /** Set once the voucher details arrived; before that there is no credit in the game to move. */
    public boolean detailsLoaded = false;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; newInstance is
     * the way to pass the voucher id.
     */
    public RedeemSlotLaunchFragment() {
    }

    /**
     * Puts the id in the arguments bundle, which is restored when the fragment is recreated,
     * unlike a plain field.
     */
    public static RedeemSlotLaunchFragment newInstance(String gameId) {
        RedeemSlotLaunchFragment fragment = new RedeemSlotLaunchFragment();
        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gameId = getArguments().getString("gameId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_redeem_slot_launch, container, false);
        // The binding wires the two point-notice views; the rest is looked up here.
        unbinder = ButterKnife.bind(this, v);

        imgProfile = v.findViewById(R.id.img_profile);
        tvMemberCode = v.findViewById(R.id.tv_member_code);
        tvMemberPoint = v.findViewById(R.id.tv_member_point);
        gameImage = v.findViewById(R.id.img);
        titleText = v.findViewById(R.id.tv_title);
        gameUidText = v.findViewById(R.id.tv_game_uid);
        gamePasswordText = v.findViewById(R.id.tv_game_password);
        creditText = v.findViewById(R.id.tv_transfer_amount);

        v.findViewById(R.id.ll_btn_launch).setOnClickListener(view -> launch());
        v.findViewById(R.id.ll_btn_quit).setOnClickListener(view -> showWithdrawDialog());
        v.findViewById(R.id.img_title_back).setOnClickListener(view -> showWithdrawDialog());
        // Tapping the login or the password copies it to the clipboard so it can be pasted into
        // the game app.
        gameUidText.setOnClickListener(view -> copy(gameUidText));
        gamePasswordText.setOnClickListener(view -> copy(gamePasswordText));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile is read before loadGameDetails, which needs its id and secret key. onResume,
        // which runs after this, also reads it.
        memberInfo = new UserPrefs(getContext()).loadProfile();
        loadGameDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or empty image URL falls back to the bundled logo; both paths crop the image
        // to a circle.
        if (memberInfo.getImageUrl() != null && !memberInfo.getImageUrl().isEmpty()) {
            Glide.with(getContext())
                    .load(memberInfo.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        } else {
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.viplogo))
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        }
        tvMemberCode.setText(memberInfo.getMemberCode());
        // A trailing .00 is removed, so if formatMoney gives 1,250.00 the text is 1,250 followed
        // by the point label, while 1,250.50 is kept.
        String point = AppUtils.formatMoney(memberInfo.getPoint()).replace(".00", "");
        tvMemberPoint.setText(point + " " + getString(R.string.point));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the views bound in onCreateView once the view is gone.
        unbinder.unbind();
    }

    /**
     * Posts memberId and the voucher id to /RedeemSlotGame/GetDetails; a 200 reply carries the
     * voucher game {Name, ImgUrl, Username, Password, Amount, AppPackageName, ApkUrl}.
     */
    public void loadGameDetails() {
        try {
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            String url = ApiConfig.baseUrl + "/RedeemSlotGame/GetDetails";
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", memberInfo.getId());
            jsonParams.put("redeemSlotGameId", gameId);
            // The hash input is the member id followed by the voucher id; for example, 57 and 12
            // give 5712, keyed with the member's secret key. apiWithdraw signs the same way.
            jsonParams.put("hash", AppUtils.sha256Concat("" + memberInfo.getId() + gameId, memberInfo.getSecretKey()));

            // The JSON is encrypted to Base64 text and posted as text/plain.
            String encrypted = AesCrypto.encryptToBase64(String.valueOf(jsonParams), "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the loading dialog always
                    // closes.
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String message = jsonObject.optString("ResponseMsg", "");
                        JSONObject data = jsonObject.optJSONObject("ResponseData");

                        // Success needs both code 200 and a ResponseData object. Otherwise
                        // detailsLoaded stays false and quitting will not try to move credit.
                        if (responseCode == 200 && data != null) {
                            titleText.setText(data.optString("Name"));
                            gameUidText.setText(data.optString("Username"));
                            gamePasswordText.setText(data.optString("Password"));
                            // Amount is shown in RM with a trailing .00 dropped; a missing Amount
                            // counts as 0.
                            creditText.setText("RM " + AppUtils.formatMoney(data.optDouble("Amount", 0D)).replace(".00", ""));
                            appPackageName = data.optString("AppPackageName", "");
                            apkUrl = data.optString("ApkUrl", "");
                            Glide.with(getContext())
                                    .load(data.optString("ImgUrl"))
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(gameImage);
                            // Set last, after every view and both app fields are filled.
                            detailsLoaded = true;
                        } else if (message != null && !message.isEmpty() && !message.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 408 gets the timeout text; any other status is shown with its number.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Opens the game app when it is installed, otherwise offers its APK; nothing happens until the
     * details have given a package name.
     */
    public void launch() {
        if (!appPackageName.isEmpty()) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, which leads to the not-found dialog.
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(appPackageName);
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                showAppNotFoundDialog();
            }
        }
    }

    public void showAppNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_not_found_title);
        builder.setMessage(R.string.app_not_found_msg);
        // Without an APK URL the dialog shows only its title and message.
        if (!apkUrl.isEmpty()) {
            builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast toast = Toast.makeText(getActivity(), R.string.downloading, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The APK address is handed to whatever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                }
            });
        }
        builder.show();
    }

    public void copy(TextView textView) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Service.CLIPBOARD_SERVICE);
        // Copies the view's current text, so copying before the details arrive copies the layout's
        // initial text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textView.getText().toString()));
        Toast toast = Toast.makeText(getContext(), getString(R.string.copied), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Called by the quit button, the title back arrow and MainActivity2's back press. Asks before
     * moving the credit back; without loaded details there is nothing to move and the screen just
     * closes.
     */
    public void showWithdrawDialog() {
        // For example, a failed details request leaves detailsLoaded false, so quitting closes the
        // screen without a transfer call.
        if (!detailsLoaded) {
            leave();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.quit);
        builder.setMessage(R.string.redeem_slot_game_quit_msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Yes starts the transfer; the screen stays until the reply succeeds.
                apiWithdraw();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No keeps the user here, with the credit still in the game.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts memberId and the voucher id to /RedeemSlotGame/TransferCreditFromGame; a 200 reply
     * carries the new wallet balance, which is saved before the screen closes.
     */
    public void apiWithdraw() {
        try {
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            String url = ApiConfig.baseUrl + "/RedeemSlotGame/TransferCreditFromGame";
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", memberInfo.getId());
            jsonParams.put("redeemSlotGameId", gameId);
            // Uses the same id-plus-voucher hash as loadGameDetails.
            jsonParams.put("hash", AppUtils.sha256Concat("" + memberInfo.getId() + gameId, memberInfo.getSecretKey()));

            String encrypted = AesCrypto.encryptToBase64(String.valueOf(jsonParams), "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String message = jsonObject.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            // ResponseData is the new wallet balance as a number, narrowed to
                            // float; a missing value becomes 0.
                            memberInfo.setWalletCash((float) jsonObject.optDouble("ResponseData", 0D));
                            // Saved before leaving so that screens reading UserPrefs later see the
                            // new balance.
                            new UserPrefs(getContext()).saveProfile(memberInfo);
                            // Only a successful transfer leaves. Any error keeps the screen open
                            // so the user can try quitting again.
                            leave();
                        } else if (message != null && !message.isEmpty() && !message.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Goes back to the screen that opened this one (the redeem store); when it was opened from the
     * quit flag there is none, so the redeem store takes its place.
     */
    public void leave() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping reverses the last back-stack transaction, returning to whatever this screen
            // replaced.
            fm.popBackStack();
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            // Puts a fresh store into nav_host_fragment with a fade, since there is nothing to pop
            // back to.
            ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
            ft.replace(R.id.nav_host_fragment, RedeemStoreFragment.newInstance());
            ft.commit();
        }
    }

    /**
     * Fetches the VIP point notice in the app language and shows it; wired by the binding to the
     * point text and the header notice.
     */
    public void apiPointNotice() {
        try {
            AppPrefs appPrefs = new AppPrefs(getContext());
            String url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", memberInfo.getId());
            jsonObject.put("lang", appPrefs.getLanguage());
            // The hash input is the member id followed by the language code; for example, 57 and
            // ms give 57ms.
            jsonObject.put("hash", AppUtils.sha256Concat(String.valueOf(memberInfo.getId()) + appPrefs.getLanguage(), memberInfo.getSecretKey()));

            String encrypted = AesCrypto.encryptToBase64(String.valueOf(jsonObject), "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encrypted);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject respObj = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = respObj.optInt("ResponseCode", 0);
                        String message = respObj.optString("ResponseMsg", "");
                        if (responseCode == 200) {
                            JSONObject data = respObj.optJSONObject("ResponseData");
                            // Title and content default to empty text when absent.
                            showHtmlDialog(data.optString("title", ""), data.optString("content", ""));
                        } else if (message != null && !message.isEmpty() && !message.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public void showHtmlDialog(String title, String content) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tv = dialogView.findViewById(R.id.tv);
        // content is HTML and is rendered as styled text, not shown as raw tags.
        tv.setText(Html.fromHtml(content));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(dialogView);
        // A single Close button, since the notice asks for no choice.
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
