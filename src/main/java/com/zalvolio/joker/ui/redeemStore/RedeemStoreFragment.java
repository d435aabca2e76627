/*
 * Shows the VIP redeem store: the member's picture, code and points, then either a list of
 * redeemable products or a single slot game voucher card, depending on the server's reply. On each
 * resume the saved profile is reloaded and loadProductList() posts a hashed request, encrypted
 * with AesCrypto. Its callback either fills the RecyclerView adapter through setProductList() or
 * fills the slot card with a button that opens RedeemSlotLaunchFragment. Tapping the point views
 * runs apiPointNotice(), which fetches a notice and shows it in a dialog. Both requests need
 * memberInfo from onResume() and views bound in onCreateView() and onViewCreated().
 */
package com.zalvolio.joker.ui.redeemStore;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RedeemProductAdapter;
import app.model.Member;
import app.model.ParcelableItem;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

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
import com.zalvolio.joker.ui.redeemProductDetails.RedeemProductDetailsFragment;
import com.zalvolio.joker.ui.redeemSlotlaunch.RedeemSlotLaunchFragment;
import com.zalvolio.joker.ui.vipBenefits.VIPBenefisFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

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

public class RedeemStoreFragment extends Fragment {
    /**
     * Set in onCreateView and used in onDestroy; stays null if no view was ever created.
     */
    public Unbinder unbinder;

    /**
     * rcv, imgProfile, tvMemberCode and tvMemberPoint are filled by
     * RedeemStoreFragment_ViewBinding and nulled by its unbind(), so they are usable only between
     * onCreateView and onDestroy.
     */
    public RecyclerView rcv;
    public ImageView imgProfile;
    public TextView tvMemberCode;
    public TextView tvMemberPoint;

    /**
     * Found by hand in onViewCreated rather than by the binding; loadProductList() shows at most
     * one of the two layouts, and both stay hidden while a request runs or after a 404 or error.
     */
    public RelativeLayout storeListLayout;
    public RelativeLayout slotGameLayout;
    public ImageView slotGameImage;
    public TextView slotGameTitle;
    public TextView slotGameMsg;
    public TextView slotGameViewBtn;

    /**
     * Created in onViewCreated, so it exists before onResume reaches loadProductList(), which
     * clears it.
     */
    public RedeemProductAdapter productAdapter;
    /**
     * Null until the first onResume().
     */
    public Member memberInfo;

    /**
     * Callback handed to RedeemProductAdapter; this fragment's implementation opens the details
     * screen for the tapped item.
     */
    public interface OnProductClickListener {
        void onProductClick(ParcelableItem product);
    }

    public RedeemStoreFragment() {
    }

    public static RedeemStoreFragment newInstance() {
        RedeemStoreFragment fragment = new RedeemStoreFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_redeem_store, container, false);
        // Runs the generated binding, which sets rcv and the profile views; onViewCreated relies
        // on this having happened.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        storeListLayout = view.findViewById(R.id.rl_redeem_store_list);

        slotGameLayout = view.findViewById(R.id.rl_redeem_slot_game);
        slotGameImage = view.findViewById(R.id.img_redeem_slot_game);
        slotGameTitle = view.findViewById(R.id.tv_redeem_slot_game_title);
        slotGameMsg = view.findViewById(R.id.tv_redeem_slot_game_msg);
        slotGameViewBtn = view.findViewById(R.id.tv_redeem_slot_view_btn);

        productAdapter = new RedeemProductAdapter(new OnProductClickListener() {
            @Override
            public void onProductClick(ParcelableItem product) {
                // The host must be a MainActivity2; the cast throws ClassCastException for any
                // other activity.
                MainActivity2 mainActivity = (MainActivity2) getActivity();
                mainActivity.replaceFragment(RedeemProductDetailsFragment.newInstance(product));
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout puts item 0 at the bottom and starts the list from there, so items A, B,
        // C in the adapter appear top to bottom as C, B, A.
        llm.setReverseLayout(true);
        // Tells the RecyclerView that adapter changes never alter its own size, so updates skip a
        // relayout of its parent.
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(llm);
        rcv.setAdapter(productAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate(), which the other code here does not call, so the slot bar is hidden once
        // per creation of this fragment.
        getArguments();
        MainActivity2 mainActivity = (MainActivity2) getActivity();
        // a screen rebuilt after the phone turned is created before the activity has its views
        if (mainActivity.rlTopBroadcastMsgBar != null) mainActivity.hideRedeemSlotBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserPrefs userPrefsMgr = new UserPrefs(getContext());
        // The profile is reloaded on every resume, so point and code changes made elsewhere show
        // when returning here. apiPointNotice() and loadProductList() read id and secret key from
        // this field, so they need onResume() to have run first.
        memberInfo = userPrefsMgr.loadProfile();

        // A null or empty URL skips the network load and shows viplogo directly, with the same
        // crop chain.
        if (memberInfo.getImageUrl() != null && !memberInfo.getImageUrl().isEmpty()) {
            // viplogo is shown while loading and when the load fails; the transforms run in order:
            // center crop, a 1 px corner rounding, then a circle crop.
            Glide
                    .with(getContext())
                    .load(memberInfo.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        }
        else {
            Glide
                    .with(getContext())
                    .load(Integer.valueOf(R.drawable.viplogo))
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgProfile);
        }

        tvMemberCode.setText(memberInfo.getMemberCode());
        String formattedPoint = AppUtils.formatMoney(memberInfo.getPoint());
        // Strips a trailing ".00" so whole numbers show without decimals; if formatMoney gave
        // "1,250.00", the view reads "1,250" plus the point string, while "1,250.50" keeps its
        // decimals.
        formattedPoint = formattedPoint.replace(".00", "");
        tvMemberPoint.setText(formattedPoint + " " + getString(R.string.point));

        // Runs after the profile load because the request hashes memberInfo's id with its secret
        // key; the list is therefore refetched on every return to this screen.
        loadProductList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here nulls the ButterKnife fields. A network callback that arrives later
        // returns at once, as the fragment is no longer added. A screen rebuilt under another
        // one (the phone turned) can go without ever having a view.
        if (unbinder != null) unbinder.unbind();

        MainActivity2 mainActivity = (MainActivity2) getActivity();
        // Pairs with the hideRedeemSlotBar() call in onCreate; it needs getActivity() to still
        // return the MainActivity2 host at this point.
        mainActivity.updateTopBroadcastBar();
    }

    public void back() {
        // With an empty back stack, the VIP benefits screen is put into the nav host, so back
        // never leaves an empty container. Otherwise it pops once.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            VIPBenefisFragment frag = VIPBenefisFragment.newInstance();
            // flag 1: pop inclusive
            fm.popBackStack((String) null, 1);
            // The fade animations apply only to this replace transaction.
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
            ft.replace(R.id.nav_host_fragment, frag);
            ft.commit();
        }
        else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Invoked by taps on the point and header notice views through the binding. It posts memberId
     * and lang with a keyed hash; a 200 reply opens the notice dialog, and any other code shows
     * the server's message or a code-based alert.
     */
    public void apiPointNotice() {
        try {
            AppPrefs sharedPrefsMgr = new AppPrefs(getContext());

            String API_URL = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";

            // Dismissed in onFinish, which runs after either onSuccess or onFailure.
            final ProgressDialog loadingProgressDialog = AppUtils.createLoadingDialog(getActivity());
            loadingProgressDialog.show();

            JSONObject jObjRequestData = new JSONObject();
            jObjRequestData.put("memberId", memberInfo.getId());
            jObjRequestData.put("lang", sharedPrefsMgr.getLanguage());
            // The hash input is the id followed directly by the language code, with no separator:
            // id 42 and lang "en" give "42en", which is hashed with the member's secret key.
            String hashText = String.valueOf(memberInfo.getId()) + sharedPrefsMgr.getLanguage();
            String hash = AppUtils.sha256Concat(hashText, memberInfo.getSecretKey());
            jObjRequestData.put("hash", hash);

            // The whole JSON, hash included, goes through AesCrypto.encryptToBase64, and only its
            // result is posted as the body.
            String encryptedData = AesCrypto.encryptToBase64(String.valueOf(jObjRequestData), "ENCRYPTION_KEY_PLACEHOLDER");

            AbstractHttpEntity httpEntity = new StringEntity(encryptedData);
            httpEntity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90 seconds, given in milliseconds.
            client.setTimeout(90 * 1000);
            client.post(getContext(), API_URL, httpEntity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Drops the reply if the fragment was removed while the request ran, because
                    // getString() on a detached fragment throws IllegalStateException.
                    if (!isAdded()) return;
                    try {
                        String responseString = new String(responseBody, "UTF-8");

                        JSONObject jObjResult = new JSONObject(responseString);

                        // A missing ResponseCode reads as 0 and falls through to the alert
                        // branches.
                        int respCode = jObjResult.optInt("ResponseCode", 0);
                        String respMessage = jObjResult.optString("ResponseMsg", "");
                        if (respCode == 200) {
                            JSONObject dataObj = jObjResult.optJSONObject("ResponseData");
                            String title = dataObj.optString("title", "");
                            String content = dataObj.optString("content", "");

                            showContentDialog(title, content);
                        }
                        else if (respMessage != null && !respMessage.isEmpty() && !respMessage.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), respMessage);
                        }
                        else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(respCode) + ": " + getString(R.string.alert_error));
                        }
                    }
                    catch (UnsupportedEncodingException | JSONException e) {
                        // An undecodable body or invalid JSON ends here with the generic alert.
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // 408 gets the timeout text; every other status is shown by number in the
                    // alert.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    }
                    else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingProgressDialog.dismiss();
                }
            });
        }
        catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the request end here with the security_error
            // alert, and nothing is posted.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Sends the member id to fetch the redeem products and resets both layouts first, so old
     * content does not show while the request runs. A 200 reply fills the list, 201 shows one slot
     * game voucher card instead, 404 shows the no-data toast, and any other code or a failure also
     * empties the list and shows an alert.
     */
    public void loadProductList() {
        try {
            productAdapter.clear();

            slotGameLayout.setVisibility(View.GONE);
            storeListLayout.setVisibility(View.GONE);
            slotGameMsg.setText("");
            slotGameTitle.setText("");
            // Removing the old listener keeps the button of a previous voucher from opening its
            // old id.
            slotGameViewBtn.setOnClickListener(null);

            String API_URL = ApiConfig.baseUrl + "/Member/VipBenefits/Redeem/ProductList2";

            final ProgressDialog loadingProgressDialog = AppUtils.createLoadingDialog(getActivity());
            loadingProgressDialog.show();

            JSONObject jObjRequestData = new JSONObject();
            jObjRequestData.put("memberId", memberInfo.getId());
            // The hash covers only the member id, unlike apiPointNotice, which also appends the
            // language.
            String hashText = String.valueOf(memberInfo.getId());
            String hash = AppUtils.sha256Concat(hashText, memberInfo.getSecretKey());
            jObjRequestData.put("hash", hash);

            String encryptedData = AesCrypto.encryptToBase64(String.valueOf(jObjRequestData), "ENCRYPTION_KEY_PLACEHOLDER");

            AbstractHttpEntity httpEntity = new StringEntity(encryptedData);
            httpEntity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000);
            client.post(getContext(), API_URL, httpEntity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String responseString = new String(responseBody, "UTF-8");

                        JSONObject jObjResult = new JSONObject(responseString);

                        int respCode = jObjResult.optInt("ResponseCode", 0);
                        String respMessage = jObjResult.optString("ResponseMsg", "");
                        ArrayList<ParcelableItem> productList = new ArrayList<>();
                        if (respCode == 200) {
                            JSONArray products = jObjResult.optJSONArray("ResponseData");

                            slotGameLayout.setVisibility(View.GONE);
                            // The list layout is shown even when the array turns out to be empty.
                            storeListLayout.setVisibility(View.VISIBLE);

                            slotGameMsg.setText("");
                            slotGameTitle.setText("");
                            slotGameViewBtn.setOnClickListener(null);

                            // An empty array leaves the adapter cleared without the no-data toast,
                            // because setProductList is called only when there is at least one
                            // product.
                            if (products.length() > 0) {
                                for (int i = 0; i < products.length(); i++) {
                                    JSONObject obj = products.getJSONObject(i);

                                    ParcelableItem item = new ParcelableItem();
                                    item.setId(obj.optInt("Id"));
                                    item.setName(obj.optString("Name"));
                                    item.setImageUrl(obj.optString("ImageUrl"));
                                    // Point is read as a string and parsed, so both 150 and
                                    // "150.5" in the JSON give a float.
                                    item.setPoint(Float.parseFloat(obj.optString("Point")));

                                    productList.add(item);
                                }
                                // Called once after the loop, so the adapter receives the whole
                                // list in one addItems call.
                                setProductList(productList);
                            }
                        }
                        else if (respCode == 201) {
                            // A 201 reply carries a single object instead of an array and switches
                            // the screen from the list to the slot game card.
                            JSONObject obj = jObjResult.optJSONObject("ResponseData");

                            slotGameLayout.setVisibility(View.VISIBLE);
                            storeListLayout.setVisibility(View.GONE);

                            String title = obj.optString("Name");
                            // Final so the click listener can capture it; read as a string even
                            // when the JSON holds a number.
                            final String nameId = obj.optString("Id");
                            String msg = obj.optString("ProductMsg");
                            String imgUrl = obj.optString("ImgUrl");
                            // Defaults to -1 when Status is missing, which leads to the
                            // empty-message branch.
                            int status = obj.optInt("Status", -1);

                            Glide
                                    .with(getContext())
                                    .load(imgUrl)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(slotGameImage);

                            slotGameTitle.setText(title);
                            // A non-empty ProductMsg wins; only when it is empty does Status
                            // choose the text: 0 gives not_use_yet with a "use" button, 1 gives
                            // not_withdraw with a "view" button, and anything else clears the
                            // message and leaves the button text unchanged.
                            if (msg.isEmpty()) {
                                if (status == 0) {
                                    // not use yet.
                                    slotGameMsg.setText(getString(R.string.redeem_slot_game_voucher_not_use_yet));
                                    slotGameViewBtn.setText(R.string.use);
                                }
                                else if (status == 1) {
                                    slotGameMsg.setText(getString(R.string.redeem_slot_game_voucher_not_withdraw));
                                    slotGameViewBtn.setText(R.string.view);
                                }
                                else {
                                    slotGameMsg.setText("");
                                }
                            }
                            else {
                                slotGameMsg.setText(msg);
                            }

                            // The button opens the launch screen whatever the status, passing the
                            // Id string from this reply.
                            slotGameViewBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    navigateToSlotLaunch(nameId);
                                }
                            });
                        }
                        else if (respCode == 404) {
                            // no redeem product
                            setProductList(null);
                        }
                        else {
                            // no redeem product
                            setProductList(null);
                            // Shows the server message when there is one; otherwise the code, so
                            // code 500 reads as the error string, then "500: ", then alert_error.
                            if (respMessage != null && !respMessage.isEmpty() && !respMessage.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), respMessage);
                            }
                            else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(respCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    }
                    catch (UnsupportedEncodingException | JSONException e) {
                        // no redeem product
                        setProductList(null);
                        // Here the list has already been emptied, so the no-data toast appears
                        // together with the alert.
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Unlike apiPointNotice, a failure here also clears the list and shows the
                    // no-data toast before the alert.
                    if (!isAdded()) return;
                    // no redeem product
                    setProductList(null);
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    }
                    else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the dialog shown before the post is
                    // always closed once a reply or error arrives.
                    loadingProgressDialog.dismiss();
                }
            });
        }
        catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the request are only logged here; no alert is
            // shown, unlike in apiPointNotice.
            e.printStackTrace();
        }
    }

    /**
     * Called from the slot card's button with the Id string from the 201 reply.
     */
    public final void navigateToSlotLaunch(String slotGameId) {
        MainActivity2 mainActivity = (MainActivity2) getActivity();
        mainActivity.replaceFragment(RedeemSlotLaunchFragment.newInstance(slotGameId));
    }

    public final void setProductList(ArrayList<ParcelableItem> list) {
        // Clears first, so each call replaces the list rather than appending; a null or empty list
        // shows a centered no_data toast instead.
        productAdapter.clear();

        if ((list != null) && (list.size() > 0)) {
            productAdapter.addItems(list);
        }
        else {
            Toast toast = Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Content is parsed as HTML, so tags in the notice text are rendered as styled text in the
     * dialog.
     */
    public void showContentDialog(String title, String content) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog hosts the view.
        View dialogView = inflater.inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tvContent = dialogView.findViewById(R.id.tv);
        Spanned text = Html.fromHtml(content);
        tvContent.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(dialogView);
        // Only a neutral close button is added; it just dismisses the dialog.
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
