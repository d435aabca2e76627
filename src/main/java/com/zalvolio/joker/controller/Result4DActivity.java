/*
 * Shows lottery draw results for one date in a vertical list backed by resultAdapter. On start and
 * on pull-to-refresh it requests today's results. The adapter's callback requests results again
 * for whatever date the adapter currently holds. Both fetch methods build a JSON body holding the
 * member id, the date and a keyed SHA-256 hash, encrypt it to Base64 and POST it as plain text.
 * The returned array goes to displayResults, which refills the adapter and CtrCodeList so the
 * per-code button methods can scroll to a row. A 404 reply is replaced by a payload built locally
 * by DrawResultPayload for the requested date.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.BaseActivity;
import app.adapter.Result4DAdapter;
import app.model.DrawResultPayload;
import app.model.LotteryResult;
import app.model.Member;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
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

public class Result4DActivity extends BaseActivity {

    /**
     * Holds the "Code" value of each row last shown, in display order. displayResults rebuilds it
     * and the button scroll methods read it.
     */
    public List<String> CtrCodeList = new ArrayList<String>();

    /**
     * Lets an adapter call back into the activity. Both listeners below ignore the string they
     * receive and read the date state themselves.
     */
    public interface StringCallback {
        void onResult(String result);
    }

    /**
     * Set by the generated binding during ButterKnife.bind in onCreate, and set back to null by
     * its unbind.
     */
    public RecyclerView rv;

    public SwipeRefreshLayout srl;
    public ImageView backButton;
    /**
     * When the adapter signals a date change, its current date string (dateTimeFormat pattern) is
     * parsed and reformatted to the "yyyy-MM-dd" form the server takes, then fetched. If the
     * string does not match the pattern, the ParseException is only printed and no request is
     * made.
     */
    public Result4DAdapter resultAdapter = new Result4DAdapter(new StringCallback() {

        @Override
        public void onResult(String result) {

            String CurrentDateString = resultAdapter.getCurrentDate();

            try {
                Date currentDate = dateTimeFormat.parse(CurrentDateString);

                String dateString = dateFormat.format(currentDate);
                fetchResultsByDate(dateString);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Its callback sets the adapter's selected date to the calendar's time in dateTimeFormat.
     * calendar is never changed in this class, so that is the moment the activity was created.
     */
    public Result4DAdapter dateAdapter = new Result4DAdapter(new StringCallback() {
        @Override
        public void onResult(String dateString) {
            dateAdapter.setSelectedDate(dateTimeFormat.format(calendar.getTime()));
            // 更新 adapter
        }
    });

    // 定义日期格式
    public DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
    /**
     * This "yyyy-MM-dd" form is what is sent as dateDraw and hashed. dateTimeFormat is the longer
     * form the adapters exchange.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once when the activity is constructed and used as "today" by every fetch and
     * callback.
     */
    public Calendar calendar = Calendar.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result4d);
        // Must run before srl and rv are used below, because the generated binding is what assigns
        // them.
        ButterKnife.bind(this);
        // The request is asynchronous and fills resultAdapter, which already exists as a field.
        // Rows therefore appear once the adapter is attached a few lines later, even though this
        // call comes first.
        fetchTodayResults();
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Moves the adapter back to today before fetching, so a later date-change callback
                // starts from today. The swipe spinner is hidden right away, and the loading
                // dialog from fetchTodayResults shows progress instead.
                resultAdapter.resetToToday();
                resultAdapter.getCurrentDate();
                srl.setRefreshing(false);
                fetchTodayResults();

            }
        });

        // Looked up directly rather than through the generated binding.
        backButton = findViewById(R.id.img_title_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(Result4DActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(manager);
        rv.setAdapter(resultAdapter);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button closes the activity instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans every code and scrolls to each match in turn, so if a code appears more than once the
     * last position wins. If the code is absent, or no results have been loaded, nothing scrolls.
     * The methods below do the same for their own codes.
     */
    public void Toto() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("TOTO")) {
                rv.scrollToPosition(i);
            }
        }


    }


    public void Magnum() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("MAGNUM")) {
                rv.scrollToPosition(i);
            }
        }
    }

    public void DaMaCai() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("DMC")) {
                rv.scrollToPosition(i);
            }
        }
    }

    public void SABAH88() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("SABAH88")) {
                rv.scrollToPosition(i);
            }
        }
    }

    public void SCW() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("SCW")) {
                rv.scrollToPosition(i);
            }
        }
    }


    public void GD() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("GD")) {
                rv.scrollToPosition(i);
            }
        }
    }

    public void SG() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("SG")) {
                rv.scrollToPosition(i);
            }
        }
    }

    public void SANDAKAN() {

        for (int i = 0; i < CtrCodeList.size(); i++) {

            if (CtrCodeList.get(i).equals("SANDAKAN")) {
                rv.scrollToPosition(i);
            }
        }


    }

    /**
     * drawDate must be "yyyy-MM-dd", since the 404 branch parses it back with dateFormat. The
     * adapter is cleared first, so an error reply or an empty array leaves the list empty for this
     * date.
     */
    public final void fetchResultsByDate(final String drawDate) {


        try {
            resultAdapter.clearItems();
            UserPrefs userPrefs = new UserPrefs(this);
            Member oMember = userPrefs.loadProfile();

            // Create the loading dialog
            final ProgressDialog progress = AppUtils.createLoadingDialog(this);
            // Dismissed in onFinish, which the handler runs after either onSuccess or onFailure.
            progress.show();
            String sUrl = ApiConfig.baseUrl + "/Result4D/DateResultList";
            JSONObject oJsonReq = new JSONObject();
            oJsonReq.put("memberId", oMember.getId());
            oJsonReq.put("dateDraw", drawDate);
            // The hash covers the id text followed directly by the date, with no separator, keyed
            // with the member's secret. It must match the id and date put in the body, so changing
            // either field means changing this string too.
            String sText = String.valueOf(oMember.getId()) + drawDate;
            String sHash = AppUtils.sha256Concat(sText, oMember.getSecretKey());
            oJsonReq.put("hash", sHash);
            String sJmbJson = String.valueOf(oJsonReq);

            // The whole JSON body is encrypted and sent as Base64 text, so no field is readable in
            // the request.
            String sDataRequest = AesCrypto.encryptToBase64(sJmbJson, "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = null; // Prepare the request entity
            entity = new StringEntity(sDataRequest);
            entity.setContentType("UTF-8");
            // Create a new AsyncHttpClient instance
            AsyncHttpClient client = new AsyncHttpClient();
            // Set the timeout for the client to 90 seconds
            client.setTimeout(90000);
            // Timeout is 90 000 ms. The body is posted with content type "text/plain", and the
            // callbacks below are delivered by the handler.
            client.post(this, sUrl, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Convert the byte array to a string
                        String responseString = new String(responseBody, "UTF-8");

                        // Parse the response as a JSON object
                        JSONObject oJson = new JSONObject(responseString);

                        // Extract relevant fields from the JSON object
                        String sResponseMsg = oJson.optString("ResponseMsg", "");
                        // This is the status code inside the JSON body, not the HTTP status. If it
                        // is missing it becomes 0, which falls to the last branch.
                        int iResponseCode = oJson.optInt("ResponseCode", 0);

                        if (iResponseCode == 200) {
                            // optJSONArray gives null when ResponseData is missing or not an
                            // array. displayResults then returns without changing anything.
                            JSONArray a = oJson.optJSONArray("ResponseData");


                            // Call the method to display the results
                            displayResults(a);

                        } else if (iResponseCode == 404) {

                            // On 404 the list still shows the requested date. The date is
                            // reformatted from "yyyy-MM-dd" to the adapter's datetime pattern, and
                            // a locally built payload carrying it is shown. If parsing fails, the
                            // draw date is set to null.
                            DrawResultPayload DrawResultPayload = new DrawResultPayload();

                            // Locale.US fixes the AM/PM marker, so the text does not depend on the
                            // device language.
                            DateFormat dTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
                            Date currentDate = null;
                            String dateString = null;

                            try {
                                currentDate = dateFormat.parse(drawDate);

                                dateString = dTimeFormat.format(currentDate);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            DrawResultPayload.setDrawDate(dateString);
                            JSONArray a = DrawResultPayload.toJsonResponse().optJSONArray("ResponseData");

                            displayResults(a);

                        } else if (iResponseCode == 400) {
                            AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.no_data));
                        } else {
                            // org.json's optString turns a JSON null into the text "null", so that
                            // value is treated like an empty message and the numeric code is shown
                            // instead.
                            if (sResponseMsg != null && !sResponseMsg.isEmpty() && !sResponseMsg.equals("null")) {
                                // Show the alert message to the user
                                AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), sResponseMsg);
                            } else {
                                AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.error) + iResponseCode + ": " + getString(R.string.alert_error));
                            }
                        }


                    } catch (UnsupportedEncodingException | JSONException e) {
                        // Reached when the body is not valid UTF-8 or not a JSON object. The
                        // generic alert is shown.
                        e.printStackTrace();
                        AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    // Runs on non-success HTTP statuses and network errors. Only 408 gets the
                    // timeout text; every other status is shown by number.
                    if (statusCode == 408) {
                        // Show request timeout error
                        AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        // Show error alert
                        AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
                    }


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Dismisses the dialog on both success and failure paths, because onFinish
                    // follows either callback.
                    progress.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {
            // Failures while building the JSON or encrypting land here, before any request is
            // sent.
            e.printStackTrace();
            AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.security_error));
        }

    }

    /**
     * Same request as fetchResultsByDate, but the date comes from calendar. The adapter is not
     * cleared first, so the previous rows stay until a non-empty array arrives.
     */
    public final void fetchTodayResults() {


        try {

            UserPrefs userPrefs = new UserPrefs(this);
            Member oMember = userPrefs.loadProfile();

            // Create the loading dialog
            final ProgressDialog progress = AppUtils.createLoadingDialog(this);
            progress.show();
            String sUrl = ApiConfig.baseUrl + "/Result4D/DateResultList";
            JSONObject oJsonReq = new JSONObject();

            oJsonReq.put("memberId", oMember.getId());
            // Both this field and the hash text below format the same calendar, so the date sent
            // and the date hashed always agree.
            oJsonReq.put("dateDraw", dateFormat.format(calendar.getTime()));

            String sText = String.valueOf(oMember.getId()) + dateFormat.format(calendar.getTime());
            String sHash = AppUtils.sha256Concat(sText, oMember.getSecretKey());
            oJsonReq.put("hash", sHash);

            String sJmbJson = String.valueOf(oJsonReq);
            String sDataRequest = AesCrypto.encryptToBase64(sJmbJson, "ENCRYPTION_KEY_PLACEHOLDER");

            // Prepare the request entity
            StringEntity entity = null;
            entity = new StringEntity(sDataRequest);

            entity.setContentType("UTF-8");


            // Create a new AsyncHttpClient instance
            AsyncHttpClient client = new AsyncHttpClient();

            // Set the timeout for the client to 90 seconds
            client.setTimeout(90000);


            client.post(this, sUrl, entity, "text/plain", new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Convert the byte array to a string
                        String responseString = new String(responseBody, "UTF-8");

                        // Parse the response as a JSON object
                        JSONObject oJson = new JSONObject(responseString);

                        // Extract relevant fields from the JSON object
                        String sResponseMsg = oJson.optString("ResponseMsg", "");
                        int iResponseCode = oJson.optInt("ResponseCode", 0);

                        if (iResponseCode == 200) {
                            JSONArray a = oJson.optJSONArray("ResponseData");


                            // Call the method to display the results
                            displayResults(a);

                        } else if (iResponseCode == 404) {

                            String test = "";
                            DateFormat dTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
                            DrawResultPayload DrawResultPayload = new DrawResultPayload();
                            test = "" + dTimeFormat.format(calendar.getTime());


                            // The local 404 payload takes today's time from calendar directly in
                            // the Locale.US datetime pattern. No parsing step is needed here,
                            // unlike the by-date fetch.
                            DrawResultPayload.setDrawDate(dTimeFormat.format(calendar.getTime()));
                            test = "" + dateTimeFormat.format(calendar.getTime());
                            test = "" + DrawResultPayload.toJsonResponse();
                            JSONArray a = DrawResultPayload.toJsonResponse().optJSONArray("ResponseData");


                            displayResults(a);

                        } else if (iResponseCode == 400) {
                            AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.no_data));


                        } else {
                            if (sResponseMsg != null && !sResponseMsg.isEmpty() && !sResponseMsg.equals("null")) {
                                // Show the alert message to the user
                                AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), sResponseMsg);
                            } else {
                                AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.error) + iResponseCode + ": " + getString(R.string.alert_error));
                            }
                        }


                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    if (statusCode == 408) {
                        // Show request timeout error
                        AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        // Show error alert
                        AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
                    }


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progress.dismiss();
                }


            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(Result4DActivity.this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * A null or empty array returns early, leaving the current rows and CtrCodeList as they were.
     * Otherwise both are rebuilt from scratch.
     */
    public final void displayResults(JSONArray oJsonResults) {
        // Check if the JSONArray is null or empty
        if (oJsonResults == null || oJsonResults.length() == 0) {

            return; // Exit the method if there are no results
        }
        resultAdapter.clearItems();

        LotteryResult[] arr = new LotteryResult[oJsonResults.length()];
        String sCode = null;
        CtrCodeList.clear();
        for (int x = 0; x < oJsonResults.length(); x++) {
            // An entry that is not an object leaves arr[x] null and adds no code. CtrCodeList
            // positions match adapter rows only when every entry is an object.
            JSONObject j = oJsonResults.optJSONObject(x);
            if (j != null) {
                LotteryResult a = new LotteryResult();
                // A missing Code is stored as "", so the row still takes its place in the list.
                sCode = j.optString("Code", "");
                CtrCodeList.add(sCode);
                a.parseJson(oJsonResults.optJSONObject(x));
                arr[x] = a;
            }

        }
        // Copies in array order, so adapter positions equal JSON indexes and the scroll methods
        // can use CtrCodeList indexes.
        List<LotteryResult> b = new ArrayList<>();

        for (int x = 0; x < arr.length; x++) {
            b.add(arr[x]);
        }

        // 将转换后的 List<Item> 传递给 adapter
        resultAdapter.addItems(b);
    }

}
