/*
 * Shows the member's profile picture, member code and point balance, and opens the related
 * screens. onCreateView inflates the layout and binds it through ButterKnife, which fills
 * imgProfile, tvMemberCode and tvMemberPoint and routes clicks to apiPointNotice, back and
 * directWebView. onViewCreated then loads the member from UserPrefs and fills those views, so the
 * member field is set before any click can reach apiPointNotice. apiPointNotice posts an
 * encrypted, hashed request and shows the returned HTML notice in a dialog. The unbinder made in
 * onCreateView is released in onDestroy.
 */
package com.zalvolio.joker.ui.vipBenefits;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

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
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.commisionsummary.CommissionSummaryFragment;
import com.zalvolio.joker.ui.luckySpin.LuckySpinFragment;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;
import com.zalvolio.joker.ui.vipBenefitsHistory.VIPBenefitsHistoryFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.model.Member;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPBenefisFragment extends Fragment {

    /**
     * Returns a fragment with no arguments; everything it shows is read from UserPrefs once its
     * view exists.
     */
    public static VIPBenefisFragment newInstance() {
        VIPBenefisFragment fragment = new VIPBenefisFragment();
        new Bundle();
        return fragment;
    }

    /**
     * Set in onCreateView and released in onDestroy; it stays null if no view was ever created.
     */
    public Unbinder unbinder;
    /**
     * Loaded in onViewCreated; apiPointNotice reads its id and secret key, so it must not run
     * before the view is created.
     */
    public Member member;
    public UserPrefs userPrefs;

    /**
     * These three views are assigned by the binding class and set back to null by its unbind.
     */
    public ImageView imgProfile;
    public TextView tvMemberCode;
    public TextView tvMemberPoint;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a screen rebuilt under another one (the phone turned) can go without ever having a view
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vip_benefis, container, false);
        // Must run before onViewCreated, which writes straight into imgProfile, tvMemberCode and
        // tvMemberPoint.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Runs when the point text or the header notice is tapped; it builds a JSON request, encrypts
     * it, posts it and shows the notice on a 200 response code inside the body.
     */
    public void apiPointNotice() {
        try {
            AppPrefs appPrefs = new AppPrefs(getContext());

            String url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";
            // Shown before the post and dismissed only in onFinish.
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            JSONObject req = new JSONObject();
            req.put("memberId", member.getId());
            req.put("lang", appPrefs.getLanguage());
            // The first argument is plain string concatenation, so member id 42 with language "en"
            // hashes the text "42en" together with the member's secret key.
            req.put("hash", AppUtils.sha256Concat(member.getId() + appPrefs.getLanguage(), member.getSecretKey()));
            // The whole JSON text is encrypted and sent as Base64 in a text/plain body.
            String encStr = AesCrypto.encryptToBase64(req.toString(), "AES_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encStr);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            // 90 × 1000 = 90,000 ms, a 90-second timeout.
            client.setTimeout(90 * 1000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The reply can arrive after the fragment has left its activity; getString
                    // would then throw IllegalStateException, so the callback stops here.
                    if (!isAdded()) return;
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject jo = new JSONObject(result);
                        // A body without ResponseCode defaults to 0 and takes the error branch.
                        int responseCode = jo.optInt("ResponseCode",0);
                        String responseMsg = jo.optString("ResponseMsg","");
                        new ArrayList<>();
                        if (responseCode == 200) {
                            JSONObject itemJo = jo.optJSONObject("ResponseData");
                            String title = itemJo.optString("title","");
                            String content = itemJo.optString("content","");
                            showHtmlDialog(title, content);
                        } else {
                            // optString turns a JSON null into the text "null", so that text is
                            // treated like an empty message. In that case the alert falls back to
                            // the error prefix plus the code, e.g. "…500: " followed by the
                            // generic error text.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // Reached when the body is not UTF-8 text or not a JSON object.
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // A 408 gets the timeout text; any other status is shown with its number.
                    if (statusCode == 408)
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    else
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both onSuccess and onFailure, so the loading dialog closes
                    // either way.
                    progressDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // These failures happen while the request is being built, before anything is sent.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Pops the top entry of the host activity's back stack and returns to the previous screen.
     */
    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses an action by the clicked view's id. Four rows record a label with saveUserCache and
     * then swap in their screen through MainActivity2. The host must be a MainActivity2, or the
     * cast throws ClassCastException. ll_4d_future only shows a centred "coming soon" toast.
     */
    public void directWebView(View v) {
        switch (v.getId()) {
            case R.id.ll_history:
                AppUtils.saveUserCache(getContext(), "VIP Benefit History");
                ((MainActivity2) getActivity()).replaceFragment(VIPBenefitsHistoryFragment.newInstance());
                break;
            case R.id.ll_4d_commission_store:
                AppUtils.saveUserCache(getContext(), "Commission Summary");
                ((MainActivity2) getActivity()).replaceFragment(CommissionSummaryFragment.createInstance());
                break;
            case R.id.ll_4d_future:
                Toast toast = Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case R.id.ll_lucky_spin:
                AppUtils.saveUserCache(getContext(), "Lucky Spin");
                ((MainActivity2) getActivity()).replaceFragment(LuckySpinFragment.newInstance());
                break;
            case R.id.ll_redeem_store:
                AppUtils.saveUserCache(getContext(), "Redeem Store");
                ((MainActivity2) getActivity()).replaceFragment(RedeemStoreFragment.newInstance());
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The profile is read again each time the view is built, so the balance matches what is
        // stored at that moment.
        userPrefs = new UserPrefs(getContext());
        member = userPrefs.loadProfile();

        // With a non-empty URL, the remote image loads with the logo as placeholder and as error
        // image. Otherwise the logo itself goes through the same crop transforms, so both cases
        // show the same circular shape.
        if(member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
            Glide
                    .with(getContext())
                    .load(member.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        } else {
            Glide
                    .with(getContext())
                    .load(Integer.valueOf(R.drawable.viplogo))
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        }

        tvMemberCode.setText(member.getMemberCode());
        // Formats the points as money and then removes ".00"; if formatMoney gives "1,250.00" the
        // text becomes "1,250", while "12.50" is left as it is.
        String point = AppUtils.formatMoney(Float.valueOf(member.getPoint())).replace(".00", "");
        tvMemberPoint.setText(point + " " + getString(R.string.point));
    }

    /**
     * Renders the server's HTML as styled text inside a custom dialog layout; the single neutral
     * button only closes the dialog.
     */
    public void showHtmlDialog(String title, String html) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tv = dialogContent.findViewById(R.id.tv);
        tv.setText(Html.fromHtml(html));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(dialogContent);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
