/*
 * Shows a confirmation screen for redeeming one product with member points and sends the redeem
 * request to the server. onCreate reads the product, quantity and remark from the arguments.
 * onViewCreated then loads the member from UserPrefs and computes totalPoint, and onResume fills
 * the avatar and point header. The click handlers wired by the ViewBinding call back() and the two
 * API methods, and these rely on member and totalPoint already being set. Each request encrypts a
 * JSON body with AesCrypto and posts it as text with a loading dialog that onFinish dismisses. A
 * successful redeem saves the new point and wallet balances and opens the wallet page.
 */
package com.zalvolio.joker.ui.redeemConfirmation;

import android.app.AlertDialog;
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

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.UserPrefs;
import app.session.AppPrefs;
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

/**
 * Confirmation screen for redeeming a product with member points. It shows the product, quantity,
 * total and member details, and posts the redeem request. Views are bound by
 * RedeemConfirmationFragment_ViewBinding and cleared again in onDestroy().
 */
public class RedeemConfirmationFragment extends Fragment {

        /**
         * Member header labels, filled in by the ViewBinding from the inflated layout and set back
         * to null by its unbind().
         */
        public TextView tvName;
        public TextView tvPhone;
        public TextView tvCurrentPoint;

        public ImageView img;
        public TextView tvProductName;
        public TextView tvProductPoint;
        public TextView tvQuantity;
        public TextView tvTotalPoint;
        public TextView tvRemark;

        /**
         * Profile labels that onResume fills, not onViewCreated; tvMemberPoint also opens the
         * point notice when tapped.
         */
        public ImageView imgProfile;
        public TextView tvMemberCode;
        public TextView tvMemberPoint;

    /**
     * Returned by ButterKnife.bind in onCreateView and released once in onDestroy.
     */
    public Unbinder unbinder;

     /**
      * Set from the arguments in onCreate and sent unchanged in the redeem request body.
      */
     public ParcelableItem product;
     public int quantity;
     public String remark;
     /**
      * Loaded from UserPrefs in onViewCreated; apiConfirmRedeem updates its point and wallet and
      * saves it back.
      */
     public Member member;
     /**
      * Product point times quantity, set in onViewCreated and checked against the member balance
      * before a redeem is sent.
      */
     public float totalPoint;

    /**
     * Kept as a field so apiConfirmRedeem can save the updated profile through the same UserPrefs.
     */
    public UserPrefs sessionManager;

    public RedeemConfirmationFragment() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments, product stays null and quantity stays 0, so the product lines in
            // onViewCreated would throw.
            if (getArguments() != null) {
                // These keys match the ones written in newInstance; getInt returns 0 when
                // "quantity" is absent.
                product = getArguments().getParcelable("redeemProduct");
                quantity = getArguments().getInt("quantity");
                remark = getArguments().getString("remark");
            }
        }

        /**
         * Use this instead of the constructor so the arguments survive when the fragment is
         * recreated. The keys must match the ones read back in onCreate(Bundle).
         */
        public static RedeemConfirmationFragment newInstance(ParcelableItem product, int quantity, String remark) {
            RedeemConfirmationFragment fragment = new RedeemConfirmationFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("redeemProduct", product);
            bundle.putInt("quantity", quantity);
            bundle.putString("remark", remark);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_redeem_confirmation, container, false);
            // Binding here fills every view field before onViewCreated and onResume write to them.
            unbinder = ButterKnife.bind(this, view);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            sessionManager = new UserPrefs(getContext());
            // Every later step reads this member: the header in onResume, the balance check and
            // both request bodies.
            member = sessionManager.loadProfile();

            Glide.with(getContext())
                    .load(product.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);

            tvName.setText(product.getName());
            // Only the plus sign is removed, so "+123456" is shown as "123456".
            tvPhone.setText(member.getPhone().replace("+", ""));
            // Every ".00" in the formatted text is removed, so if formatMoney gives "1,200.00" the
            // label shows "1,200".
            tvCurrentPoint.setText(AppUtils.formatMoney(member.getPoint()).replace(".00", ""));
            tvProductPoint.setText(AppUtils.formatMoney(product.getPoint()).replace(".00", ""));
            // For example, a 150-point product with quantity 3 gives totalPoint 450.
            totalPoint = product.getPoint() * quantity;
            tvTotalPoint.setText(AppUtils.formatMoney(totalPoint).replace(".00", ""));
            tvProductName.setText(product.getName());
            tvQuantity.setText(String.valueOf(quantity));
            tvRemark.setText(remark);

        }

        /**
         * The avatar and point header are refreshed in onResume() rather than at view creation. This way
         * the header is redrawn every time onResume() runs, not only when the view is built.
         */
        @Override
        public void onResume() {
            super.onResume();

            // A null or empty URL skips the network load and shows the bundled logo with the same
            // round transform.
            if (member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
                // The logo serves as placeholder while loading and as fallback if the URL fails.
                Glide.with(getContext())
                        .load(member.getImageUrl())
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

            tvMemberCode.setText(member.getMemberCode());
            String point = AppUtils.formatMoney(member.getPoint()).replace(".00", "");
            // The localized "point" word is appended after a space, for example "1,200 " followed
            // by the string resource.
            tvMemberPoint.setText(point + " " + getString(R.string.point));


        }

        public void back() {
            // Pops the top entry of the activity's back stack, which returns to the previous
            // screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }


        /**
         * Fetches a point notice title and HTML text from the server and shows them in
         * showHtmlDialog. It is called by both the member point label and the header notice view.
         */
        public void apiPointNotice() {
            try {
                AppPrefs sessionLang = new AppPrefs(getContext());

                String url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";

                final ProgressDialog loadingDialog = AppUtils.createLoadingDialog(getActivity());
                loadingDialog.show();

                final JSONObject jsonBody = new JSONObject();
                jsonBody.put("memberId", member.getId());
                jsonBody.put("lang", sessionLang.getLanguage());
                // The hash input is the member id followed directly by the language code, keyed
                // with the member's secret key; both values are also sent in the body.
                jsonBody.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()) + sessionLang.getLanguage(), member.getSecretKey()));

                String jsonObjectString = String.valueOf(jsonBody);

                // The whole JSON text is encrypted and Base64-encoded, and the encoded string is
                // posted as the plain-text request body.
                final String encryptedBody = AesCrypto.encryptToBase64(jsonObjectString, "<ENCRYPTION_KEY>");

                final StringEntity entity = new StringEntity(encryptedBody);
                entity.setContentType("UTF-8");

                AsyncHttpClient client = new AsyncHttpClient();
                // The timeout is in milliseconds, so a request may wait up to 90 seconds.
                client.setTimeout(90000);
                client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // getString and getActivity need the fragment to be attached, so replies
                        // that arrive after it is removed are dropped.
                        if (!isAdded()) return;

                        // Status 408 gets the timeout message; any other failure shows the status
                        // code inside the generic error text.
                        if (statusCode == 408) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the loading dialog is
                        // closed on every path.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!isAdded()) return;

                        try {

                            String s = new String(responseBody, "UTF-8");
                            JSONObject responseObject = new JSONObject(s);
                            // A missing ResponseCode defaults to 0, which falls into the error
                            // branch.
                            int responseCode = responseObject.optInt("ResponseCode", 0);
                            String responseMsg = responseObject.optString("ResponseMsg", "");
                            new ArrayList<>();
                            if (responseCode == 200) {

                                JSONObject jsonObject = responseObject.optJSONObject("ResponseData");
                                String title = jsonObject.optString("title", "");
                                String content = jsonObject.optString("content", "");

                                showHtmlDialog(title, content);

                            } else {
                                // optString turns a JSON null into the text "null", so that case
                                // is caught here and shown with the generic coded error instead.
                                if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                                } else {
                                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                                }

                            }

                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            // An unreadable body or malformed JSON ends in the generic alert and
                            // not the security alert.
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                        }
                    }
                });

            } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
                e.printStackTrace();
                // Reached only when building or encrypting the request fails, before anything is
                // sent.
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));

            }
        }

        /**
         * Renders the detail text as HTML in a custom layout, titled with the given text, with one
         * Close button.
         */
        public void showHtmlDialog(String title, String detail) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(R.layout.layout_alert_dialog_content_text, null);
            TextView textViewContent = (TextView) dialog.findViewById(R.id.tv);
            textViewContent.setText(Html.fromHtml(detail));

            androidx.appcompat.app.AlertDialog.Builder safeBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            safeBuilder.setTitle(title);
            safeBuilder.setView(dialog);
            safeBuilder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            safeBuilder.show();

        }


    /**
     * Posts the redeem of quantity units of the product after a local balance check, then saves
     * the new balances and shows the success dialog.
     */
    public void apiConfirmRedeem() {
        try {

            // Uses the member loaded in onViewCreated, which may lag behind the server balance.
            if (totalPoint > member.getPoint()) {
                // For example, totalPoint 450 against a balance of 400 shows this alert and sends
                // no request.
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.point_not_enought_to_redeem));
            } else {

                String url = ApiConfig.baseUrl + "/Member/VipBenefits/Redeem/Confirm";

                final ProgressDialog loadingDialog;
                loadingDialog = AppUtils.createLoadingDialog(getActivity());
                loadingDialog.show();


                final JSONObject jsonBody = new JSONObject();
                jsonBody.put("memberId", member.getId());
                jsonBody.put("productId", product.getId());
                jsonBody.put("quantity", quantity);
                jsonBody.put("remark", remark);

                // The three ids are joined with no separator, so member 12, product 7 and quantity
                // 3 hash the text "1273" with the secret key.
                jsonBody.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()) + String.valueOf(product.getId()) + String.valueOf(quantity), member.getSecretKey()));

                String jsonObjectString = String.valueOf(jsonBody);

                final String encryptedBody = AesCrypto.encryptToBase64(jsonObjectString, "<ENCRYPTION_KEY>");

                final StringEntity entity = new StringEntity(encryptedBody);
                entity.setContentType("UTF-8");

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(90000);
                client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (!isAdded()) return;

                        if (statusCode == 408) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!isAdded()) return;

                        try {

                            String s = new String(responseBody, "UTF-8");

                            JSONObject responseObject = new JSONObject(s);
                            String responseMsg = responseObject.optString("ResponseMsg");


                            int responseCode = responseObject.optInt("ResponseCode", 0);
                            new ArrayList<>();
                            if (responseCode == 200) {

                                JSONObject jsonObject = responseObject.optJSONObject("ResponseData");

                                // Both balances arrive as strings; if either field is missing,
                                // getString throws JSONException, which the catch below turns into
                                // the generic alert.
                                member.setPoint(Float.parseFloat(jsonObject.getString("CurrentPoint")));
                                member.setWalletCash(Float.parseFloat(jsonObject.getString("CurrentWallet")));
                                // Saving the profile lets any later loadProfile, such as the one
                                // on the wallet page, see the balance left after the redeem.
                                sessionManager.saveProfile(member);

                                showRedeemSuccessDialog();

                            } else if (responseCode == 400) {
                                // For code 400 the server message is shown exactly as received,
                                // with no "null" or empty check.
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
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
                });
            }
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Unlike apiPointNotice, a failure here while building the request only logs the stack
            // trace and shows no alert.
            e.printStackTrace();

        }

    }

    public void showRedeemSuccessDialog() {
        // Builds the platform AlertDialog, not the AppCompat builder used in showHtmlDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.redeem_successful);
        // The dialog cannot be cancelled, so OK is the only way out, and it always leads to the
        // wallet page.
        builder.setCancelable(false);
        // OK closes the dialog and asks MainActivity2 to show the wallet page; the cast assumes
        // the host activity is a MainActivity2.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((MainActivity2) getActivity()).navigateTo(MainActivity2.NavPage.WalletPage);
            }
        });

        builder.show();
    }


        /**
         * Releases the ButterKnife bindings. Calling it twice would throw in the binding's unbind().
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Nulls the view fields and removes the click listeners set by the ViewBinding.
            unbinder.unbind();
        }

}
