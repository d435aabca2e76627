/*
 * Shows the signed-in member's commission summary: avatar, member code, point balance and downline
 * statistics fetched from the server. onViewCreated loads the stored profile into member and
 * starts fetchTotalDownline, whose success callback fills the statistic views. onResume then draws
 * the avatar and points from the same member. Both network methods put a hash from
 * AppUtils.sha256Concat over member fields and the secret key into a JSON body, encrypt it to
 * Base64 and post it as text/plain. A loading dialog stays up until each request finishes, and the
 * binding class routes taps to back, next and apiPointNotice.
 */
package com.zalvolio.joker.ui.commisionsummary;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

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
import com.zalvolio.joker.ui.downlineplayer.DownlinePlayerFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.model.Member;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.score.vm.ScoreViewModel;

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

public class CommissionSummaryFragment extends Fragment {

    public CommissionSummaryFragment() {
        new ArrayList<>();
    }

    /**
     * Returns a fragment with no arguments; all member data is read later from UserPrefs in
     * onViewCreated.
     */
    public static CommissionSummaryFragment createInstance() {
        return new CommissionSummaryFragment();
    }
    /**
     * Looked up in onCreateView; the statistic views stay empty until fetchTotalDownline gets a
     * response with ResponseCode 200.
     */
    public TextView memberCodeText , memberPointText , accountText , positionText , totalDownlinePlayerText
    , newAddedTodayText , activeTodayText , qualifiedActiveMemberText;
    public ImageView profileImage;
    /**
     * Set in onViewCreated and read without null checks by onResume, next and both request
     * methods, so none of them may run before onViewCreated.
     */
    public Member member;
    /**
     * Parsed as an int from TotalDownLineCount in a 200 response; it stays 0 until one arrives.
     */
    public int totalDownLineCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission_summary, container, false);
        // Wires the click listeners through CommissionSummaryFragment_ViewBinding; the view fields
        // are assigned by the findViewById calls below.
        ButterKnife.bind(this, view);
        accountText = (TextView) view.findViewById(R.id.tv_account);
        positionText = (TextView) view.findViewById(R.id.tv_position);
        totalDownlinePlayerText = (TextView) view.findViewById(R.id.tv_total_downline_player);
        newAddedTodayText = (TextView) view.findViewById(R.id.tv_new_add_today);
        activeTodayText = (TextView) view.findViewById(R.id.tv_active_today);
        qualifiedActiveMemberText = (TextView) view.findViewById(R.id.tv_qualified_active_member);
        profileImage = (ImageView) view.findViewById(R.id.img_profile);
        memberCodeText = (TextView) view.findViewById(R.id.tv_member_code);
        memberPointText = (TextView) view.findViewById(R.id.tv_member_point);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ScoreViewModel viewModel = new ViewModelProvider(this).get(ScoreViewModel.class);
    }

    /**
     * Pops the activity's fragment back stack, returning to the previous screen; the title back
     * image calls it.
     */
    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
    @Override
    public void onResume() {
        super.onResume();
        // A non-empty URL is loaded with the logo as placeholder and error image; otherwise the
        // logo itself is drawn. Both branches circle-crop the image and use full disk caching.
        if (member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
            Glide.with(getContext())
                    .load(member.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImage);
        } else {
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.viplogo))
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImage);
        }
        memberCodeText.setText(member.getMemberCode());
        // getPoint must hold a number, or Float.valueOf throws; if formatMoney yields "1,500.00",
        // the label shows "1,500".
        String point = AppUtils.formatMoney(Float.valueOf(member.getPoint())).replace(".00", "");
        memberPointText.setText(point + " " + getString(R.string.point));
    }

    public void next() {
        // Stores "Commission Report" in the user cache before the screen changes.
        AppUtils.saveUserCache(getContext(), "Commission Report");
        // DownlinePlayerFragment receives one-element lists with this member's code and id, plus
        // two empty strings. The cast below requires the host activity to be a MainActivity2, or
        // it throws ClassCastException.
        ArrayList<String> code = new ArrayList<>();
        code.add(member.getMemberCode());
        ArrayList<Integer> id = new ArrayList<>();
        id.add(member.getId());
        ((MainActivity2) getActivity()).replaceFragment(DownlinePlayerFragment.newInstance(code, id, "", ""));
    }

    public final void fetchTotalDownline() {
        try {
            // Shown before the request and dismissed in onFinish, which the handler calls after
            // both success and failure.
            final android.app.ProgressDialog alertDialog = AppUtils.createLoadingDialog(getActivity());
            alertDialog.show();
            String URL = ApiConfig.baseUrl + "/Member/TotalDownLine";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", member.getId());
            // The hash input is the member id as decimal text; for id 42 the string "42" is
            // combined with the secret key.
            jsonObject.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()), member.getSecretKey()));
            // The encrypted Base64 text forms the entire request body.
            String postData = AesCrypto.encryptToBase64(String.valueOf(jsonObject), "YOUR_ENCRYPTION_KEY");
            StringEntity entity = new StringEntity(postData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 90000 ms, that is 90 seconds.
            client.setTimeout(90000);
            client.post(getContext(), URL, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    alertDialog.dismiss();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(response);
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        // Only code 200 updates the views; any other code, including 0 when
                        // ResponseCode is absent, changes nothing and shows no alert. If a field
                        // read with getString or getInt is missing, a JSONException is thrown,
                        // which leads to the generic error alert below.
                        if (responseCode == 200) {
                            JSONObject dataJsonObject = jsonObject.optJSONObject("ResponseData");
                            positionText.setText(dataJsonObject.getString("Position"));
                            accountText.setText(dataJsonObject.getString("MemberCode"));
                            totalDownlinePlayerText.setText(dataJsonObject.getString("TotalDownLineCount"));
                            newAddedTodayText.setText(dataJsonObject.getString("TodayMemberNewAddedCount"));
                            activeTodayText.setText(dataJsonObject.getString("TotalDownLineCount"));
                            qualifiedActiveMemberText.setText(dataJsonObject.getString("QualifiedActiveMember"));
                            totalDownLineCount = dataJsonObject.getInt("TotalDownLineCount");
                        }
                        alertDialog.dismiss();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    // Status 408 shows the timeout text; any other status, such as 500, shows the
                    // error string followed by "500: " and the generic error text.
                    if (i == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(i) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile must be loaded before the fetch, since the request and onResume both read member.
        member = new UserPrefs(getContext()).loadProfile();
        fetchTotalDownline();
    }

    public void apiPointNotice() {
        try {
            // The language setting is sent as a field and is also part of the hashed string.
            AppPrefs appPrefs = new AppPrefs(getContext());
            final String URL = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";
            final ProgressDialog alertDialog = AppUtils.createLoadingDialog(getActivity());
            alertDialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", member.getId());
            jsonObject.put("lang", appPrefs.getLanguage());
            // The id and language are joined with no separator, so id 42 with "en" hashes "42en".
            jsonObject.put("hash", AppUtils.sha256Concat(
                    member.getId() + appPrefs.getLanguage(),
                    member.getSecretKey()));

            String postData = AesCrypto.encryptToBase64(String.valueOf(jsonObject), "YOUR_ENCRYPTION_KEY");
            final StringEntity entity = new StringEntity(postData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), URL, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    alertDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = "";
                    try {
                        response = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(response);
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");
                        new ArrayList<>();
                        // Code 200 opens the notice dialog with the server's title and HTML
                        // content. Otherwise the server message is shown, unless it is empty or
                        // the literal text "null", in which case the generic error with the
                        // response code is shown.
                        if (responseCode == 200) {
                            JSONObject dataJsonObject = jsonObject.optJSONObject("ResponseData");
                            String title = dataJsonObject.optString("title", "");
                            String content = dataJsonObject.optString("content", "");
                            showAlertDialog(title, content);
                        } else if (responseMsg == null || responseMsg.isEmpty() || responseMsg.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);

                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                    if (i == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(i) + ": " + getString(R.string.alert_error));
                    }
                }
            });

        } catch (UnsupportedEncodingException | NoSuchPaddingException | InvalidKeyException | JSONException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Renders content as HTML inside a custom layout; the dialog has a single Close button, which
     * only dismisses it.
     */
    public void showAlertDialog(String title, String content) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView messageTextView = dialogView.findViewById(R.id.tv);
        messageTextView.setText(Html.fromHtml(content));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(dialogView);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
