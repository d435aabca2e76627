/*
 * Shows the member's lucky spin screen and runs each spin against the server. onCreateView
 * inflates and binds the layout and attaches the history adapter. onResume reloads the profile,
 * fills the header and asks for today's history. apiSpin posts the spin request, saves the new
 * point balance, and hands the returned segment to spinWheel. When the wheel animation ends,
 * spinWheel re-enables the spin button, shows the prize and reloads the history. Every request
 * body is an encrypted JSON holding memberId and a hash, and each response callback checks isAdded
 * before touching views.
 */
package com.zalvolio.joker.ui.luckySpin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.LuckySpinHistoryAdapter;
import app.model.ConfigEntry;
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
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP lucky spin: header with avatar, member code and points, a prize wheel that the spin button
 * turns, and today's prizes with how often each was won. The server draws the prize and takes the
 * points; the wheel only shows where it landed.
 */
public class LuckySpinFragment extends Fragment {

    // The wheel is divided into this many equal prize segments, numbered clockwise from the top.
    public static final int WHEEL_SEGMENTS = 8;
    /**
     * Number of whole turns added before the wheel lands, so every spin rotates at least 5 × 360 =
     * 1800 degrees on top of the segment offset.
     */
    public static final int WHEEL_TURNS = 5;

    public RecyclerView rcv;
    public ImageView imgProfile;
    public TextView tvMemberCode;
    public TextView tvMemberPoint;
    public View vLamp;
    public ImageView imgLuckySpinWheel;
    public ImageView imgSpin;

    /**
     * Released in onDestroyView, which unbinds the views of this fragment.
     */
    public Unbinder unbinder;
    public Member member;
    /**
     * Created anew in each onCreateView and cleared before every history reload.
     */
    public LuckySpinHistoryAdapter historyAdapter;
    /**
     * Kept as a field so that both the wheel's end listener and onDestroyView can stop the
     * endlessly repeating lamp blink; each spin replaces it.
     */
    public ObjectAnimator lampAnimator;

    public static LuckySpinFragment newInstance() {
        return new LuckySpinFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lucky_spin, container, false);
        // Binding happens before rcv is used on the following lines.
        unbinder = ButterKnife.bind(this, view);

        historyAdapter = new LuckySpinHistoryAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rcv.setLayoutManager(linearLayoutManager);
        rcv.setAdapter(historyAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded on every resume so that point changes saved elsewhere are shown.
        member = new UserPrefs(getContext()).loadProfile();

        // A null or empty image URL shows the bundled logo directly; otherwise the URL is loaded
        // with the logo as placeholder and as error image. Both paths use the same center-crop,
        // rounded-corner and circle-crop transform.
        if (member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
            Glide.with(this)
                    .load(member.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        } else {
            Glide.with(this)
                    .load(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        }

        tvMemberCode.setText(member.getMemberCode());
        showPoint(member.getPoint());

        // History is fetched on every resume, as well as after each spin.
        loadTodayHistory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The infinite lamp animator is cancelled before unbinding, so it stops before the view it
        // animates is released.
        if (lampAnimator != null) lampAnimator.cancel();
        unbinder.unbind();
    }

    public void showPoint(float point) {
        // Only the exact text ".00" is removed. If formatMoney returns "1250.00" the label shows
        // "1250 " plus the point word, while "12.50" keeps its decimals.
        String pointStr = AppUtils.formatMoney(point).replace(".00", "");
        tvMemberPoint.setText(pointStr + " " + getString(R.string.point));
    }

    // Sends memberId and hash(id) encrypted like every other call of the VIP screens.
    public void post(String apiName, AsyncHttpResponseHandler handler) throws JSONException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        JSONObject postbody = new JSONObject();
        postbody.put("memberId", member.getId());
        // The hash input is the member id as text, for example "57", together with the member's
        // secret key.
        postbody.put("hash", AppUtils.sha256Concat(member.getId() + "", member.getSecretKey()));

        String encryptedPostBody = AesCrypto.encryptToBase64(postbody + "", "YOUR_ENCRYPTION_KEY");
        StringEntity entity = new StringEntity(encryptedPostBody);
        entity.setContentType("UTF-8");

        AsyncHttpClient client = new AsyncHttpClient();
        // 90 seconds.
        client.setTimeout(90 * 1000);
        // apiName is appended directly to the base URL, so callers pass a path beginning with "/".
        client.post(getContext(), ApiConfig.baseUrl + apiName, entity, "text/plain", handler);
    }

    public void showFailure(int statusCode) {
        // Status 408 gets the timeout text; every other status, including 0, gets the generic
        // error with the code.
        if (statusCode == 408) {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
        } else {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
        }
    }

    public void showError(int responseCode, String responseMsg) {
        // As in the other VIP calls, an empty message or the literal "null" counts as missing and
        // is replaced by the code with a generic error.
        if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
        } else {
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + responseCode + ": " + getString(R.string.alert_error));
        }
    }

    /**
     * Asks the server to draw a prize. The answer holds the prize name, its segment on the wheel
     * and the member's new point balance; the wheel then turns to that segment.
     */
    public void apiSpin() {
        // The button is disabled before the request. Every failure path enables it again; on
        // success it stays disabled until the wheel animation ends, so the member cannot start a
        // second spin while one is running.
        imgSpin.setEnabled(false);
        try {
            final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();
            post("/Member/VipBenefits/LuckySpin/SpinResult", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // When the fragment is no longer attached, nothing is shown and the view is
                    // not touched.
                    if (!isAdded()) return;
                    imgSpin.setEnabled(true);
                    showFailure(statusCode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The loading dialog is dismissed after success or failure, even when the
                    // fragment has left.
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject dataObj = jsonObject.getJSONObject("ResponseData");
                            // If the reply has no Point, the member's current points are kept.
                            float pointBalance = (float) dataObj.optDouble("Point", member.getPoint());

                            // The new balance is kept so the header and the other VIP screens show it.
                            new UserPrefs(getContext()).putFloat("point", pointBalance);
                            member.setPoint(pointBalance);
                            showPoint(pointBalance);

                            // A missing Index lands on segment 0 and a missing Name shows an empty
                            // prize name.
                            spinWheel(dataObj.optInt("Index", 0), dataObj.optString("Name", ""));
                        } else {
                            imgSpin.setEnabled(true);
                            showError(responseCode, responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        imgSpin.setEnabled(true);
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            imgSpin.setEnabled(true);
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Turns the wheel a few whole turns and stops it with the given segment under the pointer at
     * the top, blinking the lamp meanwhile; then shows the prize and refreshes the history.
     */
    public void spinWheel(int index, final String prizeName) {
        // With 8 segments each one spans 45 degrees.
        float segmentAngle = 360f / WHEEL_SEGMENTS;
        // The current rotation is reduced to one turn, so a previous end of 2025 starts the next
        // spin at 225 instead of growing without bound.
        float start = imgLuckySpinWheel.getRotation() % 360;
        // Turning the wheel clockwise by 360 minus k × 45 degrees brings segment k to the top. For
        // index 3 this gives (360 − 135) % 360 = 225 and an end of 1800 + 225 = 2025. Index 0
        // gives 1800, and index 10 wraps to segment 2, giving 2070. Because start is below 360 and
        // end is at least 1800, the wheel always turns forward.
        float end = WHEEL_TURNS * 360 + (360 - (index % WHEEL_SEGMENTS) * segmentAngle) % 360;

        // Fades the lamp between full and 20% opacity every 200 ms, reversing endlessly until it
        // is cancelled.
        lampAnimator = ObjectAnimator.ofFloat(vLamp, View.ALPHA, 1f, 0.2f);
        lampAnimator.setDuration(200);
        lampAnimator.setRepeatCount(ValueAnimator.INFINITE);
        lampAnimator.setRepeatMode(ValueAnimator.REVERSE);
        lampAnimator.start();

        ObjectAnimator wheelAnimator = ObjectAnimator.ofFloat(imgLuckySpinWheel, View.ROTATION, start, end);
        wheelAnimator.setDuration(4000);
        // The decelerate curve makes the wheel slow down as it nears the chosen segment over the 4
        // seconds.
        wheelAnimator.setInterpolator(new DecelerateInterpolator());
        wheelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (imgSpin == null) return; // the view is gone
                lampAnimator.cancel();
                // Cancelling can leave the lamp part-way through a fade, so full opacity is
                // restored.
                vLamp.setAlpha(1f);
                // Enabling the button here, rather than in onSuccess, is what blocks a new spin
                // while the wheel is still turning.
                imgSpin.setEnabled(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.lucky_spin);
                builder.setMessage(getString(R.string.label_lucky_spin_prize) + " " + prizeName);
                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

                // The history is reloaded once the prize is shown, so the list includes the prize
                // just won.
                loadTodayHistory();
            }
        });
        wheelAnimator.start();
    }

    /**
     * Fills the list with today's prizes, each with how many times it was won.
     */
    public void loadTodayHistory() {
        try {
            post("/Member/VipBenefits/LuckySpin/TodayHistory", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // On a network failure the list is emptied rather than left showing earlier
                    // data.
                    historyAdapter.clear();
                    showFailure(statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");

                        // The list is cleared before every code is checked, so a 404 leaves it
                        // empty without an alert.
                        historyAdapter.clear();
                        if (responseCode == 200) {
                            JSONArray dataArr = jsonObject.getJSONArray("ResponseData");
                            ArrayList<ConfigEntry> entries = new ArrayList<>();
                            for (int i = 0; i < dataArr.length(); i++) {
                                ConfigEntry entry = new ConfigEntry();
                                // Each row's prize name becomes the entry key and its win count
                                // the value; a missing Name gives "" and a missing Count gives 0.
                                entry.setKey(dataArr.getJSONObject(i).optString("Name"));
                                entry.setValue(dataArr.getJSONObject(i).optInt("Count"));
                                entries.add(entry);
                            }
                            historyAdapter.addItems(entries);
                        } else if (responseCode != 404) { // 404: nothing won today
                            showError(responseCode, responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    public void showHtmlDialog(String title, String content) {
        View customLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tv = customLayout.findViewById(R.id.tv);
        // The server content is rendered as HTML, so its markup shows as formatting in the dialog
        // text.
        tv.setText(Html.fromHtml(content));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(customLayout);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void apiPointNotice() {
        try {
            AppPrefs appPrefs = new AppPrefs(getContext());
            String url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";

            final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();

            JSONObject postbody = new JSONObject();
            postbody.put("memberId", member.getId());
            postbody.put("lang", appPrefs.getLanguage());
            // Unlike post, this hash covers the member id followed by the language code, for
            // example "57en", with the secret key.
            postbody.put("hash", AppUtils.sha256Concat(member.getId() + appPrefs.getLanguage(), member.getSecretKey()));

            String encryptedPostBody = AesCrypto.encryptToBase64(postbody + "", "YOUR_ENCRYPTION_KEY");
            StringEntity entity = new StringEntity(encryptedPostBody);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    showFailure(statusCode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");

                        if (responseCode == 200) {
                            JSONObject dataObj = jsonObject.getJSONObject("ResponseData");
                            // Missing title or content fields show as empty text.
                            showHtmlDialog(dataObj.optString("title", ""), dataObj.optString("content", ""));
                        } else {
                            showError(responseCode, responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }
}
