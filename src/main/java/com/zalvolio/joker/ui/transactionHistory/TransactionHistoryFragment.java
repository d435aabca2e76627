/*
 * Shows a member's wallet transactions for a chosen date range in a vertical list, and opens a
 * detail dialog when a row is tapped. initViews loads the stored member profile, sets up the list
 * adapter and its click routing, puts today's date in both date fields and starts the history
 * request. clickDate only rewrites a date field; it does not send a request itself. Each request
 * method follows the same path: it builds a JSON body from the request fields, adds a hash of
 * those fields concatenated in order with the member's secret key, encrypts the whole JSON to
 * Base64, and posts it as text/plain. Each response handler returns early when the fragment is no
 * longer added, and dismisses its loading dialog in onFinish. The detail fetches read ids and the
 * secret key from the member field, so they depend on initViews having run first.
 */
package com.zalvolio.joker.ui.transactionHistory;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.CasinoBetDetailAdapter;
import app.adapter.TransactionHistoryAdapter;
import app.model.Member;
import app.model.OrderInfo;
import app.model.Product;
import app.model.TransactionRecord;
import app.model.WithdrawRequest;
import app.session.UserPrefs;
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
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initViews dereferences rcv and both date TextViews directly, so all three must be non-null by
 * the time onViewCreated runs. The fields are public, so other classes can reach the adapters and
 * views directly.
 */
public class TransactionHistoryFragment extends Fragment {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroy; it is null until
     * onCreateView has run.
     */
    public Unbinder unbinder;
    public RecyclerView rcv;
    public TextView tvDateSelectFr;
    public TextView tvDateSelectTo;
    /**
     * Profile loaded once in initViews. fetchBet4dDetail, fetchSoccerBetDetail,
     * fetchSoccerWinDetail and fetchCasinoBetDetail read its id and secret key, while
     * apiTransactionHistory loads its own local copy on each call.
     */
    public Member member;
    /**
     * Created in initViews and shared with loadTransactions, which clears and refills it on every
     * history result.
     */
    public TransactionHistoryAdapter transactionAdapter;
    /**
     * Replaced with a new instance on each successful casino detail response that has rows, and
     * bound only to the RecyclerView inside that response's dialog.
     */
    public CasinoBetDetailAdapter casinoAdapter;

    /**
     * Factory that attaches an empty argument Bundle, so getArguments returns a non-null Bundle
     * for fragments created this way.
     */
    public static TransactionHistoryFragment newInstance() {

        Bundle args = new Bundle();

        TransactionHistoryFragment fragment = new TransactionHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_transaction_history,container,false);
        // The Unbinder returned here is kept so onDestroy can release the binding made on this
        // view.
        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews runs only after the view exists, because it configures rcv and writes into the
        // date TextViews.
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding created in onCreateView. It depends on onCreateView having set
        // unbinder beforehand.
        unbinder.unbind();
    }

    /**
     * Sets up the screen and starts the first load. The steps run in this order: load the profile,
     * build the adapter with its listener, attach it to rcv, fill both date fields with today,
     * then request history. The request reads its dates from those TextViews, so the dates must be
     * written before it is sent.
     */
    public final void initViews(){
        // Stores the saved profile in the member field, which the detail fetch methods use later
        // for memberId and the hash key.
        member = new UserPrefs(getContext()).loadProfile();
        transactionAdapter = new TransactionHistoryAdapter();

        // Tap routing depends on how apiTransactionHistory maps the JSON into OrderInfo: amount
        // holds TrxType, quantity holds ExtTrxId, price holds Amount, code holds TrxName, count
        // holds Id and remark holds Remark.
        transactionAdapter.setListener(new TransactionHistoryAdapter.TransactionClickListener() {
            @Override
            public void onTransactionClick(OrderInfo orderInfo) {
                // TrxType 3: a row with ExtTrxId 1234 and TrxName "Bet" calls
                // fetchBet4dDetail(1234). A "Win" row shows its remark in a dialog. A "Bet" row
                // with ExtTrxId 0 matches neither action, so the tap does nothing.
                if(orderInfo.getAmount() == 3){
                    if(orderInfo.quantity == 0 || !orderInfo.getCode().equals("Bet")){
                        if(orderInfo.getCode().equals("Win")){
                            showWinDetailDialog(orderInfo.remark);
                        }
                    }else {
                        fetchBet4dDetail(orderInfo.quantity);
                    }
                }else if(orderInfo.getAmount() == 6){
                    // TrxType 6 is chosen by the sign of Amount. Amount -10.0 fetches the bet
                    // detail for ExtTrxId, Amount 25.0 fetches the win detail, and 0 does nothing.
                    if (orderInfo.getPrice() < 0) {
                        fetchSoccerBetDetail(orderInfo.quantity);
                    }else if(orderInfo.getPrice() > 0){
                        fetchSoccerWinDetail(orderInfo.quantity);
                    }
                }
                else if(orderInfo.getAmount() == 5){
                    // TrxType 5 passes the row Id as tid and TrxName as casinoType. Any TrxType
                    // other than 3, 5 or 6 ignores the tap.
                    fetchCasinoBetDetail(orderInfo.count, orderInfo.code);
                }
            }
        });

        // Vertical, non-reversed layout, so the first item the server returns is drawn at the top.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setReverseLayout(false);
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size,
        // so it can skip a full relayout when items are replaced.
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(mLayoutManager);
        rcv.setAdapter(transactionAdapter);

        // Locale.US keeps the digits ASCII whatever the device locale is. clickDate parses the
        // same yyyy-MM-dd pattern back, and the same text is sent to the server and hashed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Both fields start as today, so the first request covers a single day.
        tvDateSelectFr.setText(dateFormat.format(new Date()));
        tvDateSelectTo.setText(dateFormat.format(new Date()));

        // Sends the first request only after the adapter is attached and the dates are set,
        // because the response handler fills transactionAdapter.
        apiTransactionHistory();
    }

    /**
     * Replaces the list contents with the given rows. When itemList is null or empty, the list
     * ends up empty and a centered no_data toast is shown instead.
     */
    public final void loadTransactions(ArrayList<OrderInfo> itemList){
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCount(0);
        // Clearing first means an empty, failed or unparsable reload never leaves rows from the
        // previous date range on screen.
        transactionAdapter.clearItems();

        if (itemList != null && itemList.size() > 0) {
            transactionAdapter.addItems(itemList);
        } else{
            Toast toast= Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Returns to the previous screen by popping the activity's fragment back stack.
     */
    public void back(){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Requests the wallet history for the date range shown in the two TextViews and loads the rows
     * into transactionAdapter. The list is cleared on every result path: success, error code,
     * parse failure and connection failure.
     */
    public void apiTransactionHistory(){

        try {

            // The dates are read as displayed text, so they reach the server and the hash in
            // yyyy-MM-dd form.
            String dateFr = tvDateSelectFr.getText().toString();
            String dateTo = tvDateSelectTo.getText().toString();
            // This local member shadows the field, so the history request always uses the freshly
            // loaded profile.
            Member member = new UserPrefs(getContext()).loadProfile();

            String baseUrl = ApiConfig.baseUrl;
            String endPointUrl = baseUrl + "/Wallet/GetWalletTrxHistory";
            // Shown before the request is built. The handler's onFinish dismisses it.
            final ProgressDialog pd = AppUtils.createLoadingDialog(getActivity());
            pd.show();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("dateFrom", dateFr);
            jsonParams.put("dateTo", dateTo);

            // Fields are concatenated with no separator. For example, id 42 with dateFrom D1 and
            // dateTo D2 gives "42" + D1 + D2. Changing this order or these fields changes the
            // hash.
            String plainText = String.valueOf(member.getId()) + dateFr +dateTo;
            // sha256Concat combines the concatenated fields with the member's secret key. The hash
            // is then added to the body, so it is not part of its own input.
            String hash = AppUtils.sha256Concat(plainText, member.getSecretKey());
            jsonParams.put("hash", hash);

            // The whole JSON, including the hash, is serialized and then encrypted, so nothing is
            // posted in plain form.
            String sentBody= String.valueOf(jsonParams);
            String passKey = "YOUR_PASS_KEY";
            // The checked cipher exceptions listed in the outer catch come from this call.
            // JSONException comes from the put calls, and UnsupportedEncodingException from the
            // StringEntity constructor.
            String encrypter = AesCrypto.encryptToBase64(sentBody,passKey);

            StringEntity entity = new StringEntity(encrypter);  //convert a string to an HTTP entity
            entity.setContentType("UTF-8"); //set the content type

            AsyncHttpClient client = new AsyncHttpClient();
            // 90 * 1000 ms is a 90-second limit for the request.
            client.setTimeout(90 * 1000); //timeout in milliseconds

            // The callbacks run asynchronously after this method has returned, so everything they
            // touch must still be valid when they fire.
            client.post(getContext(), endPointUrl, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override //connection fail
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The fragment may have been detached during a request that can take up to 90
                    // seconds. Without this check, getString and getActivity would be called on a
                    // fragment that is no longer attached.
                    if (!isAdded()) return;
                    // Empties the list and shows the no_data toast, so a failure does not leave
                    // the old range's rows visible beside the alert.
                    loadTransactions(null);
                    // HTTP 408 gets its own timeout message. Any other status is shown as the
                    // error text followed by the code, so 500 shows error + "500: " + alert_error.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    pd.dismiss(); //hide
                }

                @Override //OK
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        // The response body is decoded as UTF-8 before JSON parsing.
                        String result = new String(responseBody, "UTF-8");
                        JSONObject jsonResults = new JSONObject(result);
                        // A missing ResponseCode defaults to 0, which sends the response down the
                        // error branch with code 0 in the message.
                        int responseCode = jsonResults.optInt("ResponseCode", 0); //response code
                        String msg = jsonResults.optString("ResponseMsg", ""); //response msg
                        ArrayList<OrderInfo> itemList = new ArrayList<>(); //create an arraylist

                        // Only ResponseCode 200 counts as success, whatever the HTTP status was.
                        if (responseCode == 200) {
                            // ResponseData is expected as an array of transaction objects.
                            JSONArray responseData = jsonResults.optJSONArray("ResponseData"); //get the data from the response
                            if (responseData.length() > 0) {
                                for (int i = 0; i < responseData.length(); i++) {
                                    JSONObject item = responseData.getJSONObject(i);
                                    // OrderInfo is used as a generic holder. count=Id,
                                    // status=TrxDate, code=TrxName, amount=TrxType,
                                    // quantity=ExtTrxId, price=Amount, remark=Remark,
                                    // name=AmountShow and ticketNo=IconImgUrl. The tap router in
                                    // initViews depends on this mapping.
                                    OrderInfo orderInfo = new OrderInfo();
                                    orderInfo.setCount(item.optInt("Id", 0));
                                    orderInfo.setStatus(item.optString("TrxDate", ""));
                                    orderInfo.setCode(item.optString("TrxName", ""));
                                    orderInfo.setAmount(item.optInt("TrxType", 0));
                                    orderInfo.setQuantity(item.optInt("ExtTrxId", 0));
                                    // Amount is read as a string and parsed with Float.parseFloat.
                                    // A missing key falls back to "0" and gives 0, which the
                                    // TrxType 6 tap treats as neither bet nor win.
                                    orderInfo.setPrice(Float.parseFloat(item.optString("Amount","0")));
                                    orderInfo.setRemark(item.optString("Remark",""));
                                    orderInfo.setName(item.optString("AmountShow",""));
                                    orderInfo.setTicketNo(item.optString("IconImgUrl",""));
                                    itemList.add(orderInfo);
                                }
                            }
                            // An empty ResponseData still ends up here, and loadTransactions then
                            // shows the no_data toast.
                            loadTransactions(itemList);
                        } else {
                            // The list is cleared on every non-200 code before deciding whether to
                            // show an alert.
                            loadTransactions(null);
                            // An empty message, or the literal text "null", shows a generic alert
                            // with the code. "Data not found." shows no alert, because the no_data
                            // toast from loadTransactions already covers it. Any other message is
                            // shown as sent.
                            if (msg == null || msg.isEmpty() || msg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }else if (!msg.equals("Data not found.")){
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
                            }
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        // A body that cannot be decoded or parsed clears the list, logs the stack
                        // trace and shows a generic alert.
                        loadTransactions(null);
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });


        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Reached when building or encrypting the request fails before it is posted. It logs
            // the error and shows security_error.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Opens a date picker for whichever date row was tapped, seeded with that row's current text.
     * The picked date is written back in the same yyyy-MM-dd format; no new request is sent from
     * here.
     */
    public void clickDate(View view) {
        TextView dateView = null;

        // rl_date_fr targets the from-date field and rl_date_to targets the to-date field.
        switch (view.getId()) {
            case R.id.rl_date_fr:
                dateView = tvDateSelectFr;
                break;
            case R.id.rl_date_to:
                dateView = tvDateSelectTo;
                break;
        }

        String dateString = dateView.getText().toString();
        Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // If the field text does not match yyyy-MM-dd, the method logs the error and returns
            // without opening a picker.
            Date date = dateFormat.parse(dateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The anonymous listener can only capture a final local, so the chosen TextView is copied
        // here.
        final TextView finalDateView = dateView;
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
        // unchanged; March is 2 in both.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                // c.set changes only year, month and day, keeping the current time of day. Only
                // the date part is formatted, so the time has no effect.
                Calendar c = Calendar.getInstance();
                c.set(y, m, d);
                // Updates the field only. The new range is used the next time
                // apiTransactionHistory runs.
                finalDateView.setText(dateFormat.format(c.getTime()));
            }
        }, year, month, day );
        // The latest selectable day is the current moment, so a future date cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Shows the transaction's Remark as plain text in a dialog that has only a close button.
     */
    public void showWinDetailDialog(String remark){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.win_details));
        builder.setMessage(remark);
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Unlike the win dialog, the text is parsed as HTML, so tags in the string are rendered as
     * formatting rather than shown as text.
     */
    public void showBet4dDetailDialog(String remark){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.bet4d_detail));
        builder.setMessage(Html.fromHtml(remark));
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fetches one 4D bet by its ExtTrxId and shows the server-built HTML from TransactionRecord in
     * a dialog. Failures only show alerts; the history list is left untouched.
     */
    public void fetchBet4dDetail(int orderId){

        try {
            // memberCode comes from a freshly loaded profile, while the id and secret key come
            // from the member field that initViews set.
            String trans = new UserPrefs(getContext()).loadProfile().getMemberCode();

            String baseUrl = ApiConfig.baseUrl;
            String endPointUrl = baseUrl + "/4dWeb/BetDetails";
            final ProgressDialog pd = AppUtils.createLoadingDialog(getActivity());
            pd.show();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("memberCode", trans);
            jsonParams.put("trxId", orderId);

            // The hash input is id + memberCode + trxId with no separators. For example, id 42,
            // code AB and trxId 1234 give "42AB1234".
            String plainText = String.valueOf(member.getId()) + trans + String.valueOf(orderId);
            String hash = AppUtils.sha256Concat(plainText, member.getSecretKey());
            jsonParams.put("hash", hash);

            String sentBody= String.valueOf(jsonParams);
            String passKey = "YOUR_PASS_KEY";
            String encrypter = AesCrypto.encryptToBase64(sentBody,passKey);

            StringEntity entity = new StringEntity(encrypter);  //convert a string to an HTTP entity
            entity.setContentType("UTF-8"); //set the content type

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); //timeout in milliseconds

            client.post(getContext(), endPointUrl, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override //connection fail
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The same detach guard as the history request applies, since an alert needs
                    // an attached fragment.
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
                    pd.dismiss(); //hide
                }

                @Override //OK
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        final String result = new String(responseBody, "UTF-8");
                        JSONObject jsonResults = new JSONObject(result);
                        int responseCode = jsonResults.optInt("ResponseCode", 0); //response code
                        String msg = jsonResults.optString("ResponseMsg", ""); //response msg

                        if (responseCode == 200) {
                            // Here ResponseData is a single object, not an array.
                            // TransactionRecord wraps it and getShowHtml supplies the text for the
                            // HTML dialog.
                            JSONObject responseData = jsonResults.optJSONObject("ResponseData"); //get the data from the response
                            final TransactionRecord transactionRecord = new TransactionRecord(responseData);

                            showBet4dDetailDialog(transactionRecord.getShowHtml());

                        } else {
                            // Unlike the history request, every non-empty server message is shown,
                            // including "Data not found.".
                            if (msg == null || msg.isEmpty() || msg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
                            }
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

    /**
     * Fetches soccer bet details for a negative-amount row and builds one dialog per returned bet.
     * Each dialog has a home, away and draw table of odds and stakes, and any section with no
     * entries is hidden.
     */
    public void fetchSoccerBetDetail(int betId){

        try {
            String baseUrl = ApiConfig.baseUrl;
            String endPointUrl = baseUrl + "/Soccer/SoccerBetDetail";
            final ProgressDialog pd = AppUtils.createLoadingDialog(getActivity());
            pd.show();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("betId", betId);

            // The hash input is id + betId, so id 42 and betId 77 give "4277".
            String plainText = String.valueOf(member.getId()) + String.valueOf(betId);
            String hash = AppUtils.sha256Concat(plainText, member.getSecretKey());
            jsonParams.put("hash", hash);

            String sentBody= String.valueOf(jsonParams);
            String passKey = "YOUR_PASS_KEY";
            String encrypter = AesCrypto.encryptToBase64(sentBody,passKey);

            StringEntity entity = new StringEntity(encrypter);  //convert a string to an HTTP entity
            entity.setContentType("UTF-8"); //set the content type

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); //timeout in milliseconds

            client.post(getContext(), endPointUrl, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override //connection fail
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
                    pd.dismiss(); //hide
                }

                @Override //OK
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject jsonResults = new JSONObject(result);
                        int responseCode = jsonResults.optInt("ResponseCode", 0); //response code
                        String msg = jsonResults.optString("ResponseMsg", ""); //response msg

                        if (responseCode == 200) {
                            JSONArray responseData = jsonResults.optJSONArray("ResponseData"); //get the data from the response
                            // An empty array returns without any message. The loading dialog still
                            // closes through onFinish.
                            if (responseData.length() <= 0) return;

                            // A separate dialog is built and shown for each array element, so a
                            // response with two bets opens two stacked dialogs.
                            for (int i = 0; i < responseData.length(); i++) {
                                JSONObject item = responseData.getJSONObject(i);
                                // Product is used only as a holder here. options collects arrHome,
                                // extras arrAway, addons arrDraw and items arrStraightDraw.
                                Product product = new Product();

                                // Inflated with no parent because the view becomes the
                                // AlertDialog's content and is never attached to a layout.
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_foot_ball_competition_bet_detail, null);

                                TextView tvTeamNameHome = view.findViewById(R.id.tv_team_name_home);
                                TextView tvTeamNameAway = view.findViewById(R.id.tv_team_name_away);
                                TableLayout tlHome = view.findViewById(R.id.table_team_home);
                                TableLayout tlAway = view.findViewById(R.id.table_team_away);
                                TableLayout tlDraw = view.findViewById(R.id.table_draw);
                                TextView tvDraw = view.findViewById(R.id.tv_tr_draw);
                                TextView tvHomeName = view.findViewById(R.id.tv_tr_team_home_name);
                                TextView tvAwayName = view.findViewById(R.id.tv_tr_team_away_name);
                                TextView tvRefNo = view.findViewById(R.id.tv_ref_no);
                                TextView tvDate = view.findViewById(R.id.tv_date);
                                TextView tvTime = view.findViewById(R.id.tv_time);
                                TextView tvTotalBet = view.findViewById(R.id.tv_total_bet);
                                TextView tvStatus = view.findViewById(R.id.tv_status);


                                // optString without a default returns an empty string for a
                                // missing key, so an absent team name shows blank.
                                tvTeamNameHome.setText(item.optString("home"));
                                tvTeamNameAway.setText(item.optString("away"));
                                tvRefNo.setText(item.optString("refNum"));
                                tvDate.setText(item.optString("betDate"));
                                tvTime.setText(item.optString("betTime"));
                                // The total is shown as the server string with an "RM " prefix,
                                // without any numeric formatting.
                                tvTotalBet.setText("RM " + item.optString("totalAmt"));
                                tvStatus.setText(item.optString("theStatus"));

                                // The list is stored only when the array has entries. An empty or
                                // missing arrHome leaves options null, which hides the home
                                // section below.
                                if(item.optJSONArray("arrHome") != null){
                                    JSONArray arrHome = item.optJSONArray("arrHome");
                                    List<Product.ProductOption> items = new ArrayList<>();

                                    if(arrHome.length() > 0){
                                        for (int j=0; j<arrHome.length(); j++){
                                            JSONObject home = arrHome.getJSONObject(j);
                                            Product.ProductOption home1 = new Product.ProductOption();
                                            // Each entry maps odds to weight, betAmt to price and
                                            // result to label. Both numbers are parsed from
                                            // strings with Float.parseFloat.
                                            home1.setWeight(Float.parseFloat(home.optString("odds")));
                                            home1.setPrice(Float.parseFloat(home.optString("betAmt")));
                                            home1.setLabel(home.optString("result"));
                                            items.add(home1);
                                        }
                                        product.setOptions(items);
                                    }
                                }

                                // The same rule applies to away entries: they go into extras only
                                // when arrAway has at least one element.
                                if(item.optJSONArray("arrAway") != null){
                                    JSONArray arrAway = item.optJSONArray("arrAway");
                                    List<Product.ProductOption> items1 = new ArrayList<>();

                                    if(arrAway.length() > 0){
                                        for (int j=0; j<arrAway.length(); j++){
                                            JSONObject away = arrAway.getJSONObject(j);
                                            Product.ProductOption away1 = new Product.ProductOption();
                                            away1.setWeight(Float.parseFloat(away.optString("odds")));
                                            away1.setPrice(Float.parseFloat(away.optString("betAmt")));
                                            away1.setLabel(away.optString("result"));
                                            items1.add(away1);
                                        }
                                        product.setExtras(items1);
                                    }
                                }


                                // Draw entries go into addons under the same non-empty rule.
                                if(item.optJSONArray("arrDraw") != null){
                                    JSONArray arrDraw = item.optJSONArray("arrDraw");
                                    List<Product.ProductOption> items2 = new ArrayList<>();

                                    if(arrDraw.length() > 0){
                                        for (int j=0; j<arrDraw.length(); j++){
                                            JSONObject draw = arrDraw.getJSONObject(j);
                                            Product.ProductOption draw1 = new Product.ProductOption();
                                            draw1.setWeight(Float.parseFloat(draw.optString("odds")));
                                            draw1.setPrice(Float.parseFloat(draw.optString("betAmt")));
                                            draw1.setLabel(draw.optString("result"));
                                            items2.add(draw1);
                                        }
                                        product.setAddons(items2);
                                    }
                                }

                                if(item.optJSONArray("arrStraightDraw") != null){
                                    JSONArray arrDraw = item.optJSONArray("arrStraightDraw");
                                    List<Product.ProductOption> items2 = new ArrayList<>();

                                    if(arrDraw.length() > 0){
                                        for (int j=0; j<arrDraw.length(); j++){
                                            JSONObject draw = arrDraw.getJSONObject(j);
                                            Product.ProductOption draw1 = new Product.ProductOption();
                                            draw1.setWeight(Float.parseFloat(draw.optString("odds")));
                                            draw1.setPrice(Float.parseFloat(draw.optString("betAmt")));
                                            draw1.setLabel(draw.optString("result"));
                                            items2.add(draw1);
                                        }
                                        product.setItems(items2);
                                    }
                                }

                                // A null options list means no home entries, so both the home
                                // header and its table are hidden.
                                if(product.getOptions() == null) {
                                    tvHomeName.setVisibility(View.GONE);
                                    tlHome.setVisibility(View.GONE);
                                }else {
                                    // The home header reads the team name followed by " WIN".
                                    tvHomeName.setText(item.optString("home") + " WIN");
                                    for(int j=0; j<product.getOptions().size(); j++){
                                        Product.ProductOption home = product.getOptions().get(j);
                                        LinearLayout tr = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_result, null);

                                        // The label WIN-HOME is shown as "Straight-Win" with its
                                        // odds. Any other label is shown as is, so label 1-0 with
                                        // weight 3.5 shows "1-0 (3.5)".
                                        if(home.getLabel().equals("WIN-HOME")){
                                            ((TextView) tr.findViewById(R.id.tv_bet_score)).setText("Straight-Win" + " (" + home.getWeight() + ")");
                                        }else {
                                            ((TextView) tr.findViewById(R.id.tv_bet_score)).setText(home.getLabel() + " (" + home.getWeight() + ")");
                                        }

                                        ((TextView) tr.findViewById(R.id.tv_bet_amt)).setText("RM " + home.getPrice());
                                        // Each option adds one inflated row to the home table,
                                        // showing the stake as "RM " plus the float value, for
                                        // example "RM 10.0".
                                        tlHome.addView(tr);
                                    }
                                }

                                // With no away entries, the away header and table are hidden.
                                if(product.getExtras() == null) {
                                    tvAwayName.setVisibility(View.GONE);
                                    tlAway.setVisibility(View.GONE);
                                }else {
                                    // The away header reads the away team name followed by " WIN".
                                    tvAwayName.setText(item.optString("away") + " WIN");
                                    for(int j=0; j<product.getExtras().size(); j++){
                                        Product.ProductOption away = product.getExtras().get(j);
                                        LinearLayout tr = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_result, null);

                                        // The label WIN-AWAY is shown as "Straight Win", written
                                        // without the hyphen used in the home case.
                                        if (away.getLabel().equals("WIN-AWAY")) {
                                            ((TextView) tr.findViewById(R.id.tv_bet_score)).setText("Straight Win" + " (" + away.getWeight() + ")");
                                        }else {
                                            ((TextView) tr.findViewById(R.id.tv_bet_score)).setText(away.getLabel() + " (" + away.getWeight() + ")");
                                        }

                                        ((TextView) tr.findViewById(R.id.tv_bet_amt)).setText("RM " + away.getPrice());
                                        tlAway.addView(tr);
                                    }
                                }

                                // The draw section keeps the layout's own header text and is
                                // hidden when there are no draw entries.
                                if(product.getAddons() == null) {
                                    tvDraw.setVisibility(View.GONE);
                                    tlDraw.setVisibility(View.GONE);
                                }else {
                                    for(int j=0; j<product.getAddons().size(); j++){
                                        Product.ProductOption draw = product.getAddons().get(j);
                                        LinearLayout tr = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_result, null);

                                        // The label WIN-DRAW is shown as "Straight Draw" with its
                                        // odds; other labels are shown as sent.
                                        if(draw.getLabel().equals("WIN-DRAW")){
                                            ((TextView) tr.findViewById(R.id.tv_bet_score)).setText("Straight Draw" + " (" + draw.getWeight() + ")");
                                        }else {
                                            ((TextView) tr.findViewById(R.id.tv_bet_score)).setText(draw.getLabel() + " (" + draw.getWeight() + ")");
                                        }

                                        ((TextView) tr.findViewById(R.id.tv_bet_amt)).setText("RM " + draw.getPrice());
                                        tlDraw.addView(tr);
                                    }
                                }


                                // The builder is created inside the loop, so each bet gets its own
                                // dialog holding the view filled for that bet.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.soccer_bet_detail));

                                builder.setView(view);

                                builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                builder.show();
                            }
                        } else {
                            // A non-200 code shows either the server message or, when it is empty
                            // or "null", a generic message with the code.
                            if (msg == null || msg.isEmpty() || msg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
                            }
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

    /**
     * Fetches soccer win details for a positive-amount row and shows one dialog per returned bet.
     * Each dialog holds a single table: a title row, a line for each winning option, a blank
     * spacer, the total and the reference number.
     */
    public void fetchSoccerWinDetail(int betId){

        try {
            String baseUrl = ApiConfig.baseUrl;
            String endPointUrl = baseUrl + "/Soccer/SoccerWinDetail";
            final ProgressDialog pd = AppUtils.createLoadingDialog(getActivity());
            pd.show();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("betId", betId);

            // The hash input is id + betId, the same layout as the bet-detail request but posted
            // to a different endpoint.
            String plainText = String.valueOf(member.getId()) + String.valueOf(betId);
            String hash = AppUtils.sha256Concat(plainText, member.getSecretKey());
            jsonParams.put("hash", hash);

            String sentBody= String.valueOf(jsonParams);
            String passKey = "YOUR_PASS_KEY";
            String encrypter = AesCrypto.encryptToBase64(sentBody,passKey);

            StringEntity entity = new StringEntity(encrypter);  //convert a string to an HTTP entity
            entity.setContentType("UTF-8"); //set the content type

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); //timeout in milliseconds

            client.post(getContext(), endPointUrl, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override //connection fail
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
                    pd.dismiss(); //hide
                }

                @Override //OK
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject jsonResults = new JSONObject(result);
                        int responseCode = jsonResults.optInt("ResponseCode", 0); //response code
                        String msg = jsonResults.optString("ResponseMsg", ""); //response msg

                        if (responseCode == 200) {
                            JSONArray responseData = jsonResults.optJSONArray("ResponseData"); //get the data from the response
                            // An empty array shows nothing. The loading dialog still closes in
                            // onFinish.
                            if (responseData.length() > 0) {
                                for (int i = 0; i < responseData.length(); i++) {
                                    JSONObject item = responseData.getJSONObject(i);
                                    Product product = new Product();

                                    // The win layout holds a single table (tl_win) that every row
                                    // below is appended to.
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_foot_ball_competition_win_detail, null);
                                    TableLayout tlWin = view.findViewById(R.id.tl_win);
                                    // The title row reuses the row layout and shows the home and
                                    // away names, set in bold.
                                    LinearLayout trTitle = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);
                                    TextView tvTitle = trTitle.findViewById(R.id.tv_record);
                                    tvTitle.setText(item.optString("home") + " VS" + item.optString("away"));
                                    tvTitle.setTypeface(null, Typeface.BOLD);
                                    tlWin.addView(trTitle);

                                    // As in the bet detail, an array is stored only when it has
                                    // entries, so empty arrays add no rows.
                                    if (item.optJSONArray("arrHome") != null) {
                                        JSONArray arrHome = item.optJSONArray("arrHome");
                                        List<Product.ProductOption> items = new ArrayList<>();

                                        if (arrHome.length() > 0) {
                                            for (int j = 0; j < arrHome.length(); j++) {
                                                JSONObject home = arrHome.getJSONObject(j);
                                                Product.ProductOption option = new Product.ProductOption();
                                                // winAmt is stored in discount, alongside betAmt in
                                                // price, odds in weight and result in label, because
                                                // the win line needs all four.
                                                option.setDiscount(Float.parseFloat(home.optString("winAmt")));
                                                option.setPrice(Float.parseFloat(home.optString("betAmt")));
                                                option.setWeight(Float.parseFloat(home.optString("odds")));
                                                option.setLabel(home.optString("result"));
                                                items.add(option);
                                            }
                                            product.setOptions(items);
                                        }
                                    }

                                    if (item.optJSONArray("arrAway") != null) {
                                        JSONArray arrAway = item.optJSONArray("arrAway");
                                        List<Product.ProductOption> items = new ArrayList<>();

                                        if (arrAway.length() > 0) {
                                            for (int j = 0; j < arrAway.length(); j++) {
                                                JSONObject away = arrAway.getJSONObject(j);
                                                Product.ProductOption option = new Product.ProductOption();
                                                option.setDiscount(Float.parseFloat(away.optString("winAmt")));
                                                option.setPrice(Float.parseFloat(away.optString("betAmt")));
                                                option.setWeight(Float.parseFloat(away.optString("odds")));
                                                option.setLabel(away.optString("result"));
                                                items.add(option);
                                            }
                                            product.setExtras(items);
                                        }
                                    }

                                    if (item.optJSONArray("arrDraw") != null) {
                                        JSONArray arrDraw = item.optJSONArray("arrDraw");
                                        List<Product.ProductOption> items = new ArrayList<>();

                                        if (arrDraw.length() > 0) {
                                            for (int j = 0; j < arrDraw.length(); j++) {
                                                JSONObject draw = arrDraw.getJSONObject(j);
                                                Product.ProductOption option = new Product.ProductOption();
                                                option.setDiscount(Float.parseFloat(draw.optString("winAmt")));
                                                option.setPrice(Float.parseFloat(draw.optString("betAmt")));
                                                option.setWeight(Float.parseFloat(draw.optString("odds")));
                                                option.setLabel(draw.optString("result"));
                                                items.add(option);
                                            }
                                            product.setAddons(items);
                                        }
                                    }

                                    if (item.optJSONArray("arrStraightDraw") != null) {
                                        JSONArray arrDraw = item.optJSONArray("arrStraightDraw");
                                        List<Product.ProductOption> items = new ArrayList<>();

                                        if (arrDraw.length() > 0) {
                                            for (int j = 0; j < arrDraw.length(); j++) {
                                                JSONObject draw = arrDraw.getJSONObject(j);
                                                Product.ProductOption option = new Product.ProductOption();
                                                option.setDiscount(Float.parseFloat(draw.optString("winAmt")));
                                                option.setPrice(Float.parseFloat(draw.optString("betAmt")));
                                                option.setWeight(Float.parseFloat(draw.optString("odds")));
                                                option.setLabel(draw.optString("result"));
                                                items.add(option);
                                            }
                                            product.setItems(items);
                                        }
                                    }

                                    // Home lines are appended first, then away, then draw, so the
                                    // table groups lines by side in that order.
                                    if (product.getOptions() != null) {
                                        for (int j = 0; j < product.getOptions().size(); j++) {
                                            Product.ProductOption home = product.getOptions().get(j);
                                            LinearLayout tr = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);

                                            // The labels WIN-HOME, WIN-AWAY and WIN-DRAW are all
                                            // shown as "1x2". Weight 2.0, price 10.0 and discount
                                            // 20.0 give "1x2(2.0)-RM10.0 = 20.0".
                                            if (home.getLabel().equals("WIN-HOME")) {
                                                ((TextView) tr.findViewById(R.id.tv_record)).setText("1x2" + "(" + home.getWeight() + ")" + "-" + "RM" + home.getPrice() + " = " + home.getDiscount());
                                            } else {
                                                ((TextView) tr.findViewById(R.id.tv_record)).setText(home.getLabel() + "(" + home.getWeight() + ")" + "-" + "RM" + home.getPrice() + " = " + home.getDiscount());
                                            }
                                            tlWin.addView(tr);
                                        }
                                    }

                                    // Away lines follow the home lines, using the same line
                                    // format.
                                    if (product.getExtras() != null) {
                                        for (int j = 0; j < product.getExtras().size(); j++) {
                                            Product.ProductOption away = product.getExtras().get(j);
                                            LinearLayout tr = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);

                                            if (away.getLabel().equals("WIN-AWAY")) {
                                                ((TextView) tr.findViewById(R.id.tv_record)).setText("1x2" + "(" + away.getWeight() + ")" + "-" + "RM" + away.getPrice() + " = " + away.getDiscount());
                                            } else {
                                                ((TextView) tr.findViewById(R.id.tv_record)).setText(away.getLabel() + "(" + away.getWeight() + ")" + "-" + "RM" + away.getPrice() + " = " + away.getDiscount());
                                            }
                                            tlWin.addView(tr);
                                        }
                                    }

                                    // Draw lines come last among the option lines.
                                    if (product.getAddons() != null) {
                                        for (int j = 0; j < product.getAddons().size(); j++) {
                                            Product.ProductOption draw = product.getAddons().get(j);
                                            LinearLayout tr = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);

                                            if (draw.getLabel().equals("WIN-DRAW")) {
                                                ((TextView) tr.findViewById(R.id.tv_record)).setText("1x2" + "(" + draw.getWeight() + ")" + "-" + "RM" + draw.getPrice() + " = " + draw.getDiscount());
                                            } else {
                                                ((TextView) tr.findViewById(R.id.tv_record)).setText(draw.getLabel() + "(" + draw.getWeight() + ")" + "-" + "RM" + draw.getPrice() + " = " + draw.getDiscount());
                                            }
                                            tlWin.addView(tr);
                                        }
                                    }



                                    // A row with empty text acts as a spacer before the totals.
                                    LinearLayout trBlank = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);
                                    ((TextView) trBlank.findViewById(R.id.tv_record)).setText("");
                                    tlWin.addView(trBlank);

                                    // The total row shows "TOT = " followed by totalAmt exactly as
                                    // the server sent it.
                                    LinearLayout trTotal = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);
                                    ((TextView) trTotal.findViewById(R.id.tv_record)).setText("TOT" + " = " + item.optString("totalAmt"));
                                    tlWin.addView(trTotal);

                                    // The last row shows the bet's reference number.
                                    LinearLayout trRefNo = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.item_tr_football_bet_win_datail, null);
                                    ((TextView) trRefNo.findViewById(R.id.tv_record)).setText(item.optString("refNum"));
                                    tlWin.addView(trRefNo);

                                    // A dialog is built for each bet inside the loop, each with
                                    // its own filled table.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(getString(R.string.soccer_win_detail));

                                    builder.setView(view);

                                    builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    builder.show();
                                }
                            }
                        } else {
                            if (msg == null || msg.isEmpty() || msg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
                            }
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

    /**
     * Fetches casino round details for a TrxType 5 row and shows them as a list inside a dialog
     * titled with the casino type. The server's 404 code gets its own toast.
     */
    public void fetchCasinoBetDetail(int tid, String casinoType){

        try {
            String baseUrl = ApiConfig.baseUrl;
            String endPointUrl = baseUrl + "/Casino/BetDetail";
            final ProgressDialog pd = AppUtils.createLoadingDialog(getActivity());
            pd.show();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("tid", tid);
            jsonParams.put("casinoType", casinoType);

            // The hash input is id + tid + casinoType, so id 42, tid 9 and type T give "429T".
            String plainText = String.valueOf(member.getId()) + String.valueOf(tid) + casinoType;
            String hash = AppUtils.sha256Concat(plainText, member.getSecretKey());
            jsonParams.put("hash", hash);

            String sentBody= String.valueOf(jsonParams);
            String passKey = "YOUR_PASS_KEY";
            String encrypter = AesCrypto.encryptToBase64(sentBody,passKey);

            StringEntity entity = new StringEntity(encrypter);  //convert a string to an HTTP entity
            entity.setContentType("UTF-8"); //set the content type

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); //timeout in milliseconds

            client.post(getContext(), endPointUrl, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override //connection fail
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
                    pd.dismiss(); //hide
                }

                @Override //OK
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject jsonResults = new JSONObject(result);
                        int responseCode = jsonResults.optInt("ResponseCode", 0); //response code
                        String msg = jsonResults.optString("ResponseMsg", ""); //response msg

                        if (responseCode == 200) {
                            JSONArray responseData = jsonResults.optJSONArray("ResponseData"); //get the data from the response
                            // An empty array shows no dialog and no message.
                            if (responseData.length() > 0) {
                                ArrayList<WithdrawRequest> itemList = new ArrayList<>(); //create an arraylist
                                // A fresh adapter is created for each response, so rows from an
                                // earlier dialog never carry over.
                                casinoAdapter = new CasinoBetDetailAdapter();
                                casinoAdapter.clear();
                                // The dialog content holds its own RecyclerView, set up like the
                                // main list: vertical, not reversed, fixed size.
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_casino_bet_details, null);
                                RecyclerView rvDetails = view.findViewById(R.id.rcv);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                mLayoutManager.setReverseLayout(false);
                                rvDetails.setHasFixedSize(true);
                                rvDetails.setLayoutManager(mLayoutManager);
                                rvDetails.setAdapter(casinoAdapter);

                                for (int i = 0; i < responseData.length(); i++) {

                                    JSONObject item = responseData.getJSONObject(i);
                                    // WithdrawRequest is used as a holder. note=id,
                                    // status=tableName, bankName=date, amount=winLossAmt,
                                    // reference=betType, accountHolder=betNum,
                                    // accountNumber=gameRoundId, bankCode=betAmt and
                                    // remark=gameType.
                                    WithdrawRequest withdrawRequest = new WithdrawRequest();
                                    withdrawRequest.setNote(item.optString("id","")); //note String
                                    withdrawRequest.setStatus(item.optString("tableName","")); //status String
                                    withdrawRequest.setBankName(item.optString("date","")); //bank name String
                                    // winLossAmt is the only numeric field. optDouble falls back
                                    // to 0 when the key is missing or not a number.
                                    withdrawRequest.setAmount(item.optDouble("winLossAmt",0)); //amt double
                                    withdrawRequest.setReference(item.optString("betType","")); //ref String
                                    withdrawRequest.setAccountHolder(item.optString("betNum","")); //account holder String
                                    withdrawRequest.setAccountNumber(item.optString("gameRoundId","")); //accountnum String
                                    withdrawRequest.setBankCode(item.optString("betAmt","")); //bank code String
                                    withdrawRequest.setRemark(item.optString("gameType","")); //remark String
                                    itemList.add(withdrawRequest); //add it to the arraylist
                                }
                                // All rows are added in one call after the adapter is attached to
                                // the RecyclerView inside the dialog view.
                                casinoAdapter.addItems(itemList);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                // The dialog title is the TrxName from the tapped row, the same
                                // value that was sent as casinoType.
                                builder.setTitle(casinoType);

                                builder.setView(view);

                                builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                builder.show();
                            }
                        } else if (responseCode == 404) {
                            Toast toast= Toast.makeText(getActivity(), R.string.no_bet_data, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // Other error codes show the server message, or a generic message with
                            // the code when the message is empty or "null".
                            if (msg == null || msg.isEmpty() || msg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
                            }
                        }

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });


        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Reached when building or encrypting the request fails, so nothing is posted. It logs
            // the error and shows security_error.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }
}
