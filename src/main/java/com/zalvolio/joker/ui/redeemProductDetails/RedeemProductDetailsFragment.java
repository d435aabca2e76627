/*
 * Shows one redeemable product with a quantity picker and a remark field, along with the signed-in
 * member's code, points and avatar, then hands the product, quantity and remark to the
 * confirmation screen. The product arrives as a Parcelable argument set by newInstance and read in
 * onCreate. Views are bound by ButterKnife in onCreateView and released in onDestroyView. The
 * member profile is read from UserPrefs in onViewCreated and displayed in onResume. apiPointNotice
 * posts an encrypted, hashed request and shows the returned title and HTML content in a dialog.
 */
package com.zalvolio.joker.ui.redeemProductDetails;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zalvolio.joker.ui.redeemConfirmation.RedeemConfirmationFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.model.Member;
import app.model.ParcelableItem;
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

public class RedeemProductDetailsFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the product
     * is not found.
     */
    private static final String ARGS_REDEEM_PRODUCT = "redeemProduct";
    public ImageView img;
    public TextView tvName;
    public TextView tvPoint;
    public EditText etQuantity;
    public EditText etRemark;
    public TextView tvQuantityLower;
    public TextView tvQuantityAdd;
    public ImageView imgProfile;
    public TextView tvMemberCode;
    public TextView tvMemberPoint;

    /**
     * Product being redeemed, assigned only from the fragment arguments in onCreate, so the
     * fragment must be created through newInstance.
     */
    public ParcelableItem redeemProduct;
    /**
     * Filled in onViewCreated, which runs before onResume reads it.
     */
    public Member member;
    /**
     * Returned by ButterKnife.bind; calling unbind in onDestroyView nulls the view fields and
     * detaches the click listeners.
     */
    public Unbinder unbinder;

    public RedeemProductDetailsFragment() {
    }

    /**
     * Puts the product in the arguments Bundle rather than a field, so it survives the system
     * recreating the fragment through the empty constructor.
     */
    public static RedeemProductDetailsFragment newInstance(ParcelableItem redeemProduct) {
        RedeemProductDetailsFragment fragment = new RedeemProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_REDEEM_PRODUCT, redeemProduct);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments redeemProduct stays null.
        if (getArguments() != null)
            redeemProduct = getArguments().getParcelable(ARGS_REDEEM_PRODUCT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redeem_product_details, container, false);
        // Fills the view fields and click handlers from the binding class; the returned Unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read each time the view is created, so a profile saved while this screen was on the back
        // stack shows on return.
        member = new UserPrefs(getContext()).loadProfile();
        Glide.with(getContext())
                .load(redeemProduct.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
        tvName.setText(redeemProduct.getName());
        // Strips every ".00" from the formatted text, so a value formatted as 1,250.00 shows as
        // 1,250.
        tvPoint.setText(AppUtils.formatMoney(redeemProduct.getPoint()).replace(".00", ""));
        // Replaces an emptied field with "1", so the parse in quantityLower, quantityAdd and next
        // never sees an empty string; deleting the last digit restores 1 at once.
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // never leave the quantity field empty
                if (s.toString().isEmpty()) {
                    etQuantity.setText("1");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void back() {
        // Returns to the previous screen by popping the top back-stack entry of the host activity.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views once the view hierarchy is gone, so the fragment holds no stale
        // views while it stays on the back stack.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the member's avatar URL when it is non-empty; a failed load also falls back to the
        // viplogo drawable. CenterCrop, RoundedCorners(1) and CircleCrop apply in that order, so
        // the final image is circular.
        if (member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
            Glide.with(getContext())
                    .load(member.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        } else {
            // The same transforms on the local drawable keep the fallback avatar circular like a
            // loaded photo.
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.viplogo))
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        }
        tvMemberCode.setText(member.getMemberCode());
        // Uses the same ".00" trimming as the product price, then adds the localized point label,
        // e.g. 300 followed by the point string.
        String point = AppUtils.formatMoney(member.getPoint()).replace(".00", "");
        tvMemberPoint.setText(point + " " + getString(R.string.point));
    }

    public void quantityLower() {
        // Decrements with a floor of 1: 3 becomes 2, while 1 becomes 0 and is raised back to 1.
        int quantity = Integer.parseInt(etQuantity.getText().toString());
        quantity = quantity - 1;
        // at least 1
        quantity = quantity <= 1 ? 1 : quantity;
        etQuantity.setText(String.valueOf(quantity));
    }

    public void quantityAdd() {
        // Increments with a ceiling of 10: 9 becomes 10, and 10 becomes 11, which is capped back
        // to 10. The cap applies only to this button.
        int quantity = Integer.parseInt(etQuantity.getText().toString());
        quantity = quantity + 1;
        // at most 10
        quantity = quantity >= 10 ? 10 : quantity;
        etQuantity.setText(String.valueOf(quantity));
    }

    /**
     * Builds JSON with memberId, lang and hash, encrypts it to Base64 and posts it as text/plain.
     * The loading dialog stays up until onFinish.
     */
    public void apiPointNotice() {
        try {
            AppPrefs prefs = new AppPrefs(getContext());
            String url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";
            ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", member.getId());
            jsonObject.put("lang", prefs.getLanguage());
            // The hash input is the member id followed directly by the language code, e.g. id 42
            // and language en give "42en", which sha256Concat combines with the member's secret
            // key.
            String message = String.valueOf(member.getId()) + prefs.getLanguage();
            jsonObject.put("hash", AppUtils.sha256Concat(message, member.getSecretKey()));

            // the request body is sent encrypted
            String decryptStr = AesCrypto.encryptToBase64(jsonObject.toString(), "ENCRYPTION_KEY_PLACEHOLDER");
            // decryptStr holds the encrypted Base64 text, which becomes the whole request body.
            AbstractHttpEntity entity = new StringEntity(decryptStr);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms, so the request may wait up to 90 seconds.
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response can arrive after the user has left; getString and getActivity
                    // need an attached fragment, so the callback does nothing once detached.
                    if (!isAdded()) return;
                    try {
                        String response = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing ResponseCode defaults to 0 and so falls into the error branch.
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");

                        new ArrayList<>();

                        if (responseCode == 200) {
                            JSONObject responseData = jsonObject.optJSONObject("ResponseData");
                            String title = responseData.optString("title", "");
                            String content = responseData.optString("content", "");
                            // Title and content default to empty strings when missing, and
                            // showAlert renders the content as HTML.
                            showAlert(title, content);
                        } else {
                            // A server message of the literal text "null" counts as absent, giving
                            // the generic text: error prefix, code, ": " and alert_error.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // An undecodable or non-JSON body ends here with a generic alert.
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // Status 408 gets the dedicated timeout text; any other status shows its
                    // number in the generic error message.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after either onSuccess or onFailure, so the loading dialog
                    // closes in both cases, even when the fragment is detached.
                    loading.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException
                | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | JSONException e) {
            // Reached when building the JSON or encrypting fails before any request is sent.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Shows a title and an HTML-formatted message in a custom text view inside an AlertDialog with
     * a single close button.
     */
    public void showAlert(String title, String message) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tv = view.findViewById(R.id.tv);
        tv.setText(Html.fromHtml(message));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(view);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void next() {
        // Only non-positive quantities are rejected. Otherwise the error marker is cleared and the
        // host, which must be a MainActivity2, swaps in the confirmation screen with product,
        // quantity and remark.
        int quantity = Integer.parseInt(etQuantity.getText().toString());
        String remark = etRemark.getText().toString();
        if (quantity <= 0) {
            etQuantity.setError(getString(R.string.amount));
        } else {
            etQuantity.setError(null);
            ((MainActivity2) getActivity()).replaceFragment(RedeemConfirmationFragment.newInstance(redeemProduct, quantity, remark));
        }
    }
}
