/*
 * Shows a wallet report for the signed-in member over a chosen date range. onViewCreated loads the
 * profile, fills both date labels with today's date in yyyy-MM-dd form, sets up the list and
 * requests the report at once. After that the submit button requests it again using the dates the
 * two pickers left in the labels. apiReportHistory sends a hashed, encrypted JSON body to the
 * wallet-report endpoint, and its async callback turns each returned row into a Dimensions item
 * for showReports, which replaces the list contents or shows a no-data toast. The date labels are
 * the only place the range is kept.
 */
package com.zalvolio.joker.ui.report;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.WalletReportAdapter;
import app.model.Member;
import app.model.Dimensions;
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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment {


    /**
     * Holds the start date as yyyy-MM-dd text; clickDate reads it to seed the picker and
     * apiReportHistory sends it as dateFrom.
     */
    public TextView tvDateSelectFr;
    public TextView tvDateSelectTo;
    public RecyclerView rcv;

    /**
     * Set in onViewCreated; apiReportHistory needs its id and secret key, so no request can be
     * made before that.
     */
    public Member member;

    /**
     * Created in setupRecyclerView; showReports uses it, so it must exist before any response
     * arrives.
     */
    public WalletReportAdapter adapter;

    public Unbinder unbinder;

    public ReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_report, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields; the view references are null after this.
        unbinder.unbind();
    }

    /**
     * Builds the request from the two date labels, shows a loading dialog that onFinish dismisses,
     * and posts asynchronously with a 90-second timeout. Checked crypto and JSON exceptions thrown
     * while preparing the request are only printed, and the request is not sent.
     */
    public void apiReportHistory() {
        try {
            final String dateFrStr = tvDateSelectFr.getText().toString();
            final String dateToStr = tvDateSelectTo.getText().toString();

            final String URL = ApiConfig.baseUrl + "/Wallet/GetWalletReport";

            final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", member.getId());
            jsonObject.put("dateFrom", dateFrStr);
            jsonObject.put("dateTo", dateToStr);
            // The hash covers id, dateFrom and dateTo joined in that order with no separator,
            // keyed with the member's secret key; e.g. id 42 with dates A and B hashes the text
            // "42AB".
            String hash = AppUtils.sha256Concat(String.valueOf(member.getId()) + dateFrStr + dateToStr, member.getSecretKey());
            jsonObject.put("hash", hash);
            // The whole JSON object, hash included, is encrypted and sent as Base64 text rather
            // than as plain JSON.
            String encryptedPayload = AesCrypto.encryptToBase64(String.valueOf(jsonObject), "YOUR_CRYPT_KEY");
            StringEntity entity = new StringEntity(encryptedPayload);
            entity.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), URL, entity, "text/plain", new AsyncHttpResponseHandler() {
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Skips UI work when the fragment is no longer added, because getString and
                    // getActivity need a host.
                    if (!isAdded()) return;
                    // Clears the list, which also shows the no-data toast, before the alert.
                    showReports(null);
                    String msg = "";
                    // 408 gets its own timeout message; any other status, e.g. 500, yields the
                    // error text, then "500: ", then the generic alert text.
                    if (statusCode == 408) {
                        msg = getString(R.string.error_timeout);
                    } else {
                        msg = getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error);
                    }

                    AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after either onSuccess or onFailure, so the dialog is
                    // dismissed on both paths.
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String response = new String(responseBody, "UTF-8");
                        JSONObject object = new JSONObject(response);
                        // The branch is chosen by the code inside the body, not the HTTP status; a
                        // missing code reads as 0 and falls to default.
                        int ResponseCode = object.optInt("ResponseCode", 0);
                        String ResponseMsg = object.optString("ResponseMsg", "");
                        List<Dimensions> reportList = new ArrayList<>();
                        switch (ResponseCode) {
                            case 200:
                                JSONArray jsonArray = object.optJSONArray("ResponseData");
                                // An empty array clears the list and shows the no-data toast.
                                if (jsonArray.length() > 0) {
                                    Dimensions data;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject o = jsonArray.getJSONObject(i);
                                        data = new Dimensions();
                                        // Each row maps docDateStr to the label and the three
                                        // amounts, sent as strings and parsed as floats, to
                                        // height, depth and width.
                                        data.setLabel(o.optString("docDateStr", "0"));
                                        data.setHeight(Float.parseFloat(o.optString("amount4D", "0")));
                                        data.setDepth(Float.parseFloat(o.optString("amountGameSlot", "0")));
                                        data.setWidth(Float.parseFloat(o.optString("amountCommission", "0")));
                                        reportList.add(data);
                                    }
                                }
                                showReports(reportList);
                                break;
                            // 404 means no rows for the range: the list is cleared and the no-data
                            // toast shown, without an alert.
                            case 404:
                                showReports(null);
                                break;
                            default:
                                showReports(null);
                                // Builds a fallback message when the server sends none, an empty
                                // one, or the literal text "null".
                                if (ResponseMsg == null || ResponseMsg.isEmpty() || ResponseMsg.equals("null")) {
                                    ResponseMsg = getString(R.string.error) + String.valueOf(ResponseCode) + ": " + getString(R.string.alert_error);
                                }
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), ResponseMsg);
                                break;
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // An unreadable or malformed body clears the list and shows the generic
                        // alert.
                        showReports(null);
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }


    }


    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    /**
     * Opens a date picker seeded from the start label and writes the chosen day back as
     * yyyy-MM-dd. If the label text does not parse, the exception is printed and no dialog opens.
     */
    public void clickDate() {
        final String selectedDate = tvDateSelectFr.getText().toString();

        DatePickerDialog datePicker = null;
        final Calendar c = Calendar.getInstance();
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            c.setTime(formatter.parse(selectedDate));

            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // date picker dialog
            datePicker = new DatePickerDialog(getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // set day of month , month and year value in the text view
                            Calendar c = Calendar.getInstance();
                            // monthOfYear is 0-based like Calendar.MONTH, so it passes straight to
                            // set; the time of day is left as is and dropped by the formatter.
                            c.set(year, monthOfYear, dayOfMonth);
                            tvDateSelectFr.setText(formatter.format(c.getTime()));
                        }
                    }, mYear, mMonth, mDay);

            Date today = new Date();
            // Days after the current moment cannot be chosen.
            datePicker.getDatePicker().setMaxDate(today.getTime());
            datePicker.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like clickDate but reads and writes only the end label; each picker touches only its
     * own label.
     */
    public void clickDateTo() {
        final String selectedDate = tvDateSelectTo.getText().toString();

        DatePickerDialog datePicker = null;
        final Calendar c = Calendar.getInstance();
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {
            c.setTime(formatter.parse(selectedDate));

            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            // date picker dialog
            datePicker = new DatePickerDialog(getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // set day of month , month and year value in the text view
                            Calendar c = Calendar.getInstance();
                            c.set(year, monthOfYear, dayOfMonth);
                            tvDateSelectTo.setText(formatter.format(c.getTime()));
                        }
                    }, mYear, mMonth, mDay);

            Date today = new Date();
            datePicker.getDatePicker().setMaxDate(today.getTime());
            datePicker.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter and lays the list out vertically in reverse, so the last item sits at
     * the top, then makes the first report request. The adapter is set before the request so
     * showReports can use it when the response arrives.
     */
    public final void setupRecyclerView() {
        // Initialize and Set Adapter
        adapter = new WalletReportAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setReverseLayout(true);
        // Changes in item count do not change the RecyclerView's own size.
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(linearLayoutManager);
        rcv.setAdapter(adapter);

        apiReportHistory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        UserPrefs userPrefs = new UserPrefs(getActivity());
        member = userPrefs.loadProfile();

        // The default range is today to today.
        tvDateSelectFr.setText(formatter.format(new Date()));
        tvDateSelectTo.setText(formatter.format(new Date()));

        // Runs after member is loaded, because it triggers apiReportHistory.
        setupRecyclerView();
    }

    /**
     * Always clears the adapter first; a null or empty list leaves it empty and shows a centred
     * no-data toast, otherwise every item is added.
     */
    public final void showReports(List<Dimensions> reportList) {
        adapter.clear();
        if (reportList != null && reportList.size() > 0) {
            // The raw cast needs an ArrayList; the only list passed here is built with new
            // ArrayList<>().
            adapter.addItems((ArrayList) reportList);
        } else {
            Toast toast = Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
