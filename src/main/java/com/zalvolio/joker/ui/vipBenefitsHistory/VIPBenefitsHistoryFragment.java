/*
 * Shows a member's VIP benefits history for a chosen date range and can open a points notice
 * dialog. The view is bound in onCreateView, and onViewCreated then loads the stored member
 * profile, sets both dates to today and requests the history at once. apiHistory and
 * apiPointNotice each build a JSON body signed with a SHA-256 hash keyed by the member's secret
 * key, encrypt it to Base64 with AES and post it as plain text. A history reply is parsed into
 * ItemDetail rows and handed to showHistory, which fills the list adapter, while a notice reply
 * goes to showHtmlDialog. The member loaded in initViews is shared state that both requests and
 * onResume read, so initViews must run first.
 */
package com.zalvolio.joker.ui.vipBenefitsHistory;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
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

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.adapter.VipBenefitsAdapter;
import app.model.ResultCallback;
import app.model.Member;
import app.model.ItemDetail;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPBenefitsHistoryFragment extends Fragment {

    /**
     * The two date views hold the range as yyyy-MM-dd text; apiHistory sends this text unchanged
     * and clickDateFr parses it back, so anything written here must keep that format.
     */
    public TextView tvDateFr;
    public TextView tvDateTo;
    public RecyclerView rcv;
    public ImageView imgProfile;
    public TextView tvMemberCode;
    public TextView tvMemberPoint;
    public TextView tvProduct;

    /**
     * Set in onCreateView by ButterKnife.bind and released in onDestroy; all bound view fields are
     * null outside that span.
     */
    public Unbinder unbinder;

    /**
     * Loaded from UserPrefs in initViews; its id and secret key sign every request, and onResume
     * shows its image, code and points.
     */
    public Member member;
    public VipBenefitsAdapter adapter;
    /**
     * Sent as productId and folded into the history hash; nothing in this file changes it, and
     * initViews labels the product view "All" for this value 0.
     */
    public int productId = 0;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * newInstance passes no arguments.
     */
    public VIPBenefitsHistoryFragment() {
        // Required empty public constructor
        new ArrayList<>();
    }

    public static VIPBenefitsHistoryFragment newInstance()  {
        return new VIPBenefitsHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_benefits_history, container, false);
        // Runs the generated binding, which fills the view fields and attaches the click handlers
        // before onViewCreated uses them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: apiHistory reads the member, the date texts and the adapter that
        // initViews sets up.
        initViews();
        apiHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding throws IllegalStateException if unbind is called a second time.
        unbinder.unbind();
    }

    public final void initViews() {
        member = new UserPrefs(getContext()).loadProfile();

        // Locale.US keeps the digits ASCII on any device locale, so the server and clickDateFr
        // both see the same yyyy-MM-dd text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tvDateFr.setText(sdf.format(new Date()));
        tvDateTo.setText(sdf.format(new Date()));

        adapter = new VipBenefitsAdapter();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // A reversed vertical layout draws adapter position 0 at the bottom, so rows appear in the
        // opposite order to the server's array.
        llm.setReverseLayout(true);

        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(llm);
        rcv.setAdapter(adapter);

        ArrayList<ResultCallback> liProduct = new ArrayList<>();
        ResultCallback item = new ResultCallback();
        item.onIntValue(0);
        item.onStringValue("All");
        liProduct.add(item);
        tvProduct.setText("All");
    }

    /**
     * Posts the current member, product and date range to the history endpoint and replaces the
     * list with the result; the submit button calls it again after the dates change.
     */
    public void apiHistory() {
        try {
            final String dTmp1 = tvDateFr.getText().toString();
            final String dTmp2 = tvDateTo.getText().toString();

            String URL = ApiConfig.baseUrl + "/Member/VipBenefits/History";
            final ProgressDialog pDialog = AppUtils.createLoadingDialog(getActivity());

            pDialog.show();

            JSONObject data = new JSONObject();
            data.put("memberId", member.getId());
            data.put("productId", productId);
            data.put("dateFrom", dTmp1);
            data.put("dateTo", dTmp2);
            // The hash input joins the fields with no separator, so member 15 with product 0
            // starts with "150" followed by both date strings; the server must join them in this
            // same order.
            String hash = AppUtils.sha256Concat(String.valueOf(member.getId()) + String.valueOf(productId) + dTmp1 + dTmp2, member.getSecretKey());
            data.put("hash", hash);

            // The signed JSON is serialized and AES-encrypted to Base64, and that Base64 text is
            // the entire body, hence the text/plain content type.
            String strEnc = AesCrypto.encryptToBase64(String.valueOf(data), "ENCRYPTION_KEY");
            StringEntity entity = new StringEntity(strEnc);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms gives the request 90 seconds; a timeout reaches onFailure, where status 408
            // gets its own message.
            client.setTimeout(90000);
            client.post(getContext(), URL, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after either onSuccess or onFailure, so the loading dialog is
                    // dismissed on every path.
                    pDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String yourResult = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(yourResult);
                        // A missing ResponseCode reads as 0 and falls into the generic error
                        // branch, giving an alert that names code 0.
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");
                        ArrayList<ItemDetail> liItem = new ArrayList<>();

                        if (responseCode == 200){
                            JSONArray jsonArray = jsonObject.optJSONArray("ResponseData");

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    ItemDetail item = new ItemDetail();
                                    item.setProductName(jsonObject1.optString("ProductName", ""));
                                    item.setQuantity(jsonObject1.optInt("Quantity", 0));
                                    String strPoint = AppUtils.formatMoney(jsonObject1.optDouble("TotalPoint", 0));
                                    // replace removes every ".00" in the formatted text, so a
                                    // whole value such as 100.00 shows as 100 while 100.50 keeps
                                    // its decimals.
                                    item.setTotalPoint(strPoint.replace(".00", ""));
                                    item.setCreateDate(jsonObject1.optString("CreateDate", ""));
                                    item.setStatus(jsonObject1.optString("Status", ""));
                                    item.setRecType(jsonObject1.optInt("RecType", 0));
                                    String strAmount = AppUtils.formatMoney(jsonObject1.optDouble("Amount", 0));
                                    item.setAmount(strAmount.replace(".00", ""));
                                    item.setCategoryId(jsonObject1.optInt("CategoryId", 0));

                                    liItem.add(item);
                                }
                                showHistory(liItem);
                            }
                        } else if (responseCode == 404){
                            // 404 means no records: the list is cleared and the no-data toast
                            // shown, with no alert.
                            showHistory(null);
                        } else {
                            showHistory(null);
                            // The text "null" counts as no message, because optString returns it
                            // for a JSON null value.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // A body that is not valid JSON still clears the list before the generic
                        // alert.
                        showHistory(null);

                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any transport failure also clears the list, so stale rows are never shown
                    // beside an error.
                    showHistory(null);

                    if (statusCode == 408)
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    else
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                 IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the request are only logged here, whereas
            // apiPointNotice also shows a security alert.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the points notice in the app's current language and shows it as an HTML dialog; both
     * the points total and the notice header call it.
     */
    public void apiPointNotice() {
        try {
            AppPrefs appPrefs = new AppPrefs(getContext());

            String URL = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";
            final ProgressDialog pDialog = AppUtils.createLoadingDialog(getActivity());

            pDialog.show();

            JSONObject data = new JSONObject();
            data.put("memberId", member.getId());
            data.put("lang", appPrefs.getLanguage());
            // Signed over the member id followed directly by the language code, matching the order
            // of the body fields.
            String hash = AppUtils.sha256Concat(String.valueOf(member.getId()) + appPrefs.getLanguage(), member.getSecretKey());
            data.put("hash", hash);

            String strEnc = AesCrypto.encryptToBase64(String.valueOf(data), "ENCRYPTION_KEY");
            StringEntity entity = new StringEntity(strEnc);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), URL, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    pDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String yourResult = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(yourResult);
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");
                        new ArrayList<>();

                        if (responseCode == 200){
                            // ResponseData is an object here, not an array: one notice with a
                            // title and HTML content.
                            JSONObject jsonObject1 = jsonObject.optJSONObject("ResponseData");

                            String title = jsonObject1.optString("title", "");
                            String content = jsonObject1.optString("content", "");

                            showHtmlDialog(title, content);
                        } else {
                            // The same rule as in apiHistory: an empty or "null" message falls
                            // back to a generic alert naming the response code.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            } else
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408)
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    else
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                 IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            // Unlike apiHistory, a failure to build or encrypt the request is shown to the user.
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Refreshes the profile header on every resume from the member loaded in initViews; the
     * profile is not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Uses the member's image when a URL is present and otherwise the bundled logo, which is
        // also the placeholder and the error image.
        if (member.getImageUrl()!= null && !member.getImageUrl().isEmpty())
            Glide.with(getContext()).load(member.getImageUrl()).placeholder(R.drawable.viplogo).error(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop())).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgProfile);
        else {
            Glide.with(getContext()).load(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop())).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgProfile);
        }

        tvMemberCode.setText(member.getMemberCode());

        String strAmount = AppUtils.formatMoney(member.getPoint());
        // Whole point totals lose their ".00" before the point label is appended.
        tvMemberPoint.setText(strAmount.replace(".00", "") + " " +getString(R.string.point));
    }

    public void back() {
        // Returns to the previous entry on the activity's fragment back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Serves both date views: it opens a picker at the date in the tapped view and writes the
     * chosen date back to that view in the same format. It does not reload the history; that waits
     * for submit.
     */
    public void clickDateFr(final TextView dateView) {
        String currentDate = dateView.getText().toString();
        final Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            myCalendar.setTime(sdf.parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
            // If the view's text cannot be parsed, no picker is shown.
            return;
        }

        int mYear = myCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, as DatePickerDialog expects, so the value passes through
        // unchanged.
        int mMonth = myCalendar.get(Calendar.MONTH);
        int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar myCalendar1 = Calendar.getInstance();
                        // monthOfYear from the picker also counts from 0, matching Calendar.set.
                        myCalendar1.set(year, monthOfYear, dayOfMonth);
                        dateView.setText(sdf.format(myCalendar1.getTime()));
                    }
                }, mYear, mMonth, mDay);
        // The upper limit is the current time, so future dates cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Clears the adapter first so each call replaces the rows; null or an empty list leaves the
     * list empty and shows a centred no-data toast.
     */
    public final void showHistory(ArrayList<ItemDetail> liItemAll) {
        adapter.clearItems();

        if (liItemAll != null && liItemAll.size() > 0) {
            adapter.addItems(liItemAll);
        } else {
            Toast toast = Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void showHtmlDialog(String title, String content) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tv = dialogView.findViewById(R.id.tv);
        // The content is rendered as HTML, so server markup such as line breaks and bold text
        // appears formatted.
        tv.setText(Html.fromHtml(content));

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(title);
        b.setView(dialogView);
        // A neutral Close button is the only button; it just dismisses the dialog.
        b.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.show();
    }
}
