/*
 * Shows a member's bets for one chosen day and lets them share, rebuy or cancel a listed bet.
 * onViewCreated puts today's date into the date text and calls setupRecycler, which builds the
 * adapter, routes its rebuy, share and delete callbacks back into this fragment, and then calls
 * loadBets. loadBets, rebuy and cancelBet each build a JSON body signed with a hash over its key
 * fields and the session's secret key, encrypt it to Base64 and POST it as text. Their handlers
 * parse the JSON reply, do nothing once the fragment is detached, and show the result in an alert.
 * A successful rebuy or cancel stores the returned wallet balance and reloads the list after the
 * user taps OK.
 */
package com.zalvolio.joker.ui.bethistroy;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.BetHistoryAdapter;
import app.model.Member;
import app.model.TransactionRecord;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.bet.vm.BetHistoryViewModel;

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

public class BetHistoryFragment extends Fragment {

    /**
     * Holds the selected day as yyyy-MM-dd text; clickDate parses it back and loadBets sends it as
     * is, so anything written here must keep that format.
     */
    public TextView datePicker;

    public RecyclerView recyclerView;


    /**
     * Created in setupRecycler; showBets calls into it, so no list result can be shown before
     * setupRecycler has run.
     */
    public BetHistoryAdapter adapter;
    /**
     * Member profile read from UserPrefs; it is reloaded in onViewCreated, setupRecycler, onDelete
     * and onRebuy so that the wallet balance checked in onRebuy is the one saved after the last
     * success.
     */
    public Member session;
    /**
     * Set in onCreateView by ButterKnife.bind and released in onDestroy.
     */
    public Unbinder unbinder;

    public BetHistoryFragment() {
        Calendar.getInstance();
        new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Takes no arguments; the fragment reads all of its state from UserPrefs and its own views.
     */
    public static BetHistoryFragment newInstance() {
        return new BetHistoryFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BetHistoryViewModel betHistoryViewModel = new ViewModelProvider(this).get(BetHistoryViewModel.class);
    }

    public void back() {
        // Runs from the title back image (see the binding class) and removes this screen by
        // popping the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Reached through the adapter's delete callback; a record whose trxId is zero or negative has
     * no id to cancel, so no dialog is shown for it.
     */
    public void onDelete(TransactionRecord detail) {
        UserPrefs userPrefs = new UserPrefs(getContext());
        session = userPrefs.loadProfile();
        if (detail.getTrxId() <= 0)
            return;
        confirmDelete(detail);
    }

    /**
     * Opens a date picker preset to the day shown in datePicker; if that text does not parse as
     * yyyy-MM-dd, the error is logged and no dialog opens.
     */
    public void clickDate() {
        String currentDate = datePicker.getText().toString();
        Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            myCalendar.setTime(sdf.parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        // Calendar.MONTH is zero-based, so a March date gives month 2, which DatePickerDialog
        // expects as is.
        int year = myCalendar.get(Calendar.YEAR);
        int month = myCalendar.get(Calendar.MONTH);
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        // The picker also reports a zero-based month, which Calendar.set takes unchanged, so the
        // text round-trips; choosing a day reloads the list for it at once.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, monthOfYear, dayOfMonth);
                datePicker.setText(sdf.format(myCalendar.getTime()));
                loadBets();
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(getContext(), date, year, month, day);
        dialog.show();
    }

    /**
     * Checks run in order: a positive trxId, a non-empty input, enough wallet cash, then a
     * positive amount; only a record passing all four reaches the confirm dialog.
     */
    public void onRebuy(TransactionRecord detail) {
        UserPrefs userPrefs = new UserPrefs(getContext());
        session = userPrefs.loadProfile();
        if (detail.getTrxId() <= 0)
            return;
        if (detail.getInput() == null || detail.getInput().isEmpty())
            return;
        // Compares against the balance just reloaded from UserPrefs; with 5 in the wallet and a
        // bet of 10, a centered toast is shown and nothing is sent.
        if (session.getWalletCash() < detail.getAmount()) {
            Toast toast = Toast.makeText(getContext(), R.string.error_wallet_credit_not_enough, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (detail.getAmount() <= 0)
            return;
        confirmRebuy(detail);
    }

    /**
     * Only the confirm button sends the cancel request for this record; the cancel button just
     * closes the dialog.
     */
    public void confirmDelete(final TransactionRecord detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_confirm_delete));

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelBet(detail);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Only the confirm button sends the rebuy request for this record; the cancel button just
     * closes the dialog.
     */
    public void confirmRebuy(final TransactionRecord betDetail_4dWeb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_confirm_rebuy));

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rebuy(betDetail_4dWeb);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fetches the bets for the day in datePicker; an empty or missing member code gets an alert
     * and no request is made.
     */
    public void loadBets() {

        try {
            if (session.getMemberCode() == null || session.getMemberCode().isEmpty()) {
                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
                return;
            }
            String dateString = datePicker.getText().toString();

            String url = ApiConfig.baseUrl + "/4dWeb/BetDetailsList";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            JSONObject obj = new JSONObject();
            obj.put("memberId", session.getId());
            obj.put("memberCode", session.getMemberCode());
            obj.put("date", dateString);//yyyy-MM-dd
            // The signed text is the member id, member code and date joined with no separator, so
            // id 7 with code "AB" gives "7AB" followed by the date text.
            obj.put("hash", AppUtils.sha256Concat(String.valueOf(session.getId()) + session.getMemberCode() + dateString, session.getSecretKey()));
            // The request body is the encrypted JSON payload
            String encryptedText = AesCrypto.encryptToBase64(String.valueOf(obj), "ENCRYPTION_KEY_PLACEHOLDER");
            // The Base64 text becomes the raw body; the type sent with it is the "text/plain"
            // passed to post.
            AbstractHttpEntity entity = new StringEntity(encryptedText);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms is a 90-second timeout; the post returns at once and the handler below runs
            // when the reply or error arrives.
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // the screen was left (or rebuilt) while the list was on its way
                    if (!isAdded()) return;

                    try {
                        // The reply bytes are read as UTF-8 text and parsed as one JSON object; a
                        // body that is not JSON throws JSONException and goes to the catch below.
                        String decrypted = new String(response, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decrypted);
                        // A missing ResponseCode becomes 0, which falls to the last else branch.
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", "");

                        ArrayList<TransactionRecord> betDetails = new ArrayList<>();
                        // 200 fills the list; 404 just shows the empty list with its no-data
                        // toast; 1003 also alerts about the member code; any other code shows the
                        // server message or a code-based one.
                        if (responseCode == 200) {
                            JSONArray responseData = jsonObject.optJSONArray("ResponseData");
                            // Each array element becomes one TransactionRecord; an empty array
                            // gives an empty list, which showBets reports as no data.
                            if (responseData.length() > 0) {
                                for (int i = 0; i < responseData.length(); i++) {
                                    JSONObject item = responseData.getJSONObject(i);
                                    betDetails.add(new TransactionRecord(item));
                                }
                            }
                            showBets(betDetails);
                        } else if (responseCode == 404) {
                            showBets(null);
                        } else if (responseCode == 1003) {
                            showBets(null);
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
                        } else {
                            showBets(null);
                            // The text "null" counts as no message, so code 500 with such a
                            // message shows the error text followed by "500: " and the generic
                            // error text.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null"))
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                            else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // The list is cleared first so bets from an earlier date are not left on
                        // screen beside the alert.
                        showBets(null);
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after onSuccess or onFailure, so the loading dialog closes
                    // even when the fragment is no longer added.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (!isAdded()) return;
                    showBets(null);
                    // A 408 status gets the timeout text; any other status is shown by its number.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Reloads the session, creates a new adapter wired to this fragment, attaches it and then
     * loads bets; loadBets needs the session set here and showBets needs this adapter.
     */
    public final void setupRecycler() {
        UserPrefs userPrefs = new UserPrefs(getContext());
        session = userPrefs.loadProfile();
        adapter = new BetHistoryAdapter();

        adapter.setListener(new BetHistoryAdapter.OnBetHistoryActionListener() {
            @Override
            public void onRebuy(TransactionRecord detail) {
                BetHistoryFragment.this.onRebuy(detail);
            }

            @Override
            public void onShare(TransactionRecord detail) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // HTML line breaks in the record become newlines for sharing, so "A<br/>B" is sent
                // as "A\nB"; other tags pass through unchanged.
                String input = detail.getShowHtml();
                input = input.replaceAll("<br/>", "\n");
                sendIntent.putExtra(Intent.EXTRA_TEXT, input);
                sendIntent.setType("text/plain");
                // A null title lets the system chooser use its default heading.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }

            @Override
            public void onDelete(TransactionRecord detail) {
                BetHistoryFragment.this.onDelete(detail);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        loadBets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_history, container, false);
        // The views are looked up by id here; ButterKnife.bind then attaches their click
        // listeners, and the returned Unbinder is kept for onDestroy.
        datePicker = (TextView) view.findViewById(R.id.tvDatePicker);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Places the same bet again with the record's amount and input; the session must already be
     * loaded, which onRebuy does before the dialog.
     */
    public void rebuy(TransactionRecord detail) {
        try {
            String url = ApiConfig.baseUrl + "/4dWeb/Bet";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            // Rewrites the record's input in place, so "12#34" becomes "12-34"; the same rewritten
            // text goes into betInputText and the hash, so both agree.
            detail.setInput(detail.getInput().replaceAll("#", "-"));
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", session.getId());
            jsonParams.put("betAmount", String.valueOf(detail.getAmount()));
            jsonParams.put("betInputText", detail.getInput());
            // The signed text is the member id, the amount's String.valueOf text and the input
            // joined with no separator, the same amount text sent as betAmount.
            jsonParams.put("hash", AppUtils.sha256Concat(String.valueOf(session.getId()) + String.valueOf(detail.getAmount()) + detail.getInput(), session.getSecretKey()));
            String encryptedText = AesCrypto.encryptToBase64(String.valueOf(jsonParams), "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encryptedText);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (!isAdded()) return;
                    try {
                        String decrypted = new String(response, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decrypted);
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        // On 200, MemberCashBalance is parsed to a float and saved as walletCash,
                        // so the next onRebuy check sees the new balance; the success dialog then
                        // reloads the list.
                        if (responseCode == 200) {
                            JSONObject responseData = jsonObject.optJSONObject("ResponseData");
                            UserPrefs userPrefs = new UserPrefs(getContext());
                            userPrefs.putFloat("walletCash", Float.parseFloat(responseData.optString("MemberCashBalance")));
                            showMessage(getString(R.string.success_rebuy));
                        } else {
                            // Any other code reads ResponseData as plain text and shows it under
                            // the fail title; an empty value falls back to the generic error text.
                            String responseData = jsonObject.optString("ResponseData", "");
                            if (responseData.isEmpty())
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                            else {
                                AppUtils.showAlert(getActivity(), getString(R.string.fail), responseData);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (!isAdded()) return;
                    String error = e.getMessage();
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * The dialog can't be cancelled, so the only way out is OK, which reloads the list to show the
     * rebuy or cancellation.
     */
    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                loadBets();
            }
        });
        builder.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locale.US keeps the digits in ASCII, matching the parser in clickDate and the format
        // sent by loadBets.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        UserPrefs userPrefs = new UserPrefs(getActivity());
        session = userPrefs.loadProfile();

        // Today's date must be in datePicker before setupRecycler, because setupRecycler ends with
        // loadBets, which sends this text.
        datePicker.setText(sdf.format(new Date()));
        setupRecycler();
    }

    /**
     * Always clears the adapter first; a null or empty list shows a centered no-data toast, which
     * is why every error path passes null to blank the screen.
     */
    public final void showBets(ArrayList<TransactionRecord> betDetails) {
        adapter.clear();
        if (betDetails != null && betDetails.size() > 0)
            adapter.addItems(betDetails);
        else {
            Toast toast = Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Asks the server to cancel one bet by its trxId; the signed text is the member id followed by
     * the trxId, so id 7 and trxId 42 give "742".
     */
    public void cancelBet(TransactionRecord transactionRecord) {
        try {
            String url = ApiConfig.baseUrl + "/4dWeb/BetCancel";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", session.getId());
            jsonParams.put("trxId", transactionRecord.getTrxId());
            jsonParams.put("hash", AppUtils.sha256Concat(String.valueOf(session.getId()) + String.valueOf(transactionRecord.getTrxId()), session.getSecretKey()));
            String encryptedText = AesCrypto.encryptToBase64(String.valueOf(jsonParams), "ENCRYPTION_KEY_PLACEHOLDER");
            StringEntity entity = new StringEntity(encryptedText);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (!isAdded()) return;
                    try {
                        String decrypted = new String(response, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decrypted);
                        int responseCode = jsonObject.optInt("ResponseCode", 0);
                        // On 200 the returned balance is saved as walletCash just as after a
                        // rebuy, and the success dialog then reloads the list.
                        if (responseCode == 200) {
                            JSONObject responseData = jsonObject.optJSONObject("ResponseData");
                            UserPrefs userPrefs = new UserPrefs(getContext());
                            userPrefs.putFloat("walletCash", Float.parseFloat(responseData.optString("MemberCashBalance")));
                            showMessage(getString(R.string.success_delete));
                        } else {
                            // Any other code shows ResponseData as the failure reason, or the
                            // generic error text when it is empty.
                            String responseData = jsonObject.optString("ResponseData", "");
                            if (responseData.isEmpty())
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                            else {
                                AppUtils.showAlert(getActivity(), getString(R.string.fail), responseData);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (!isAdded()) return;
                    String error = e.getMessage();
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }
}
