/*
 * Shows one day's soccer bet history for the signed-in member. When the view is created, it puts
 * today's date in the date label and calls loadBetHistory. That method posts an AES-encrypted,
 * hashed JSON request for the label's date and turns the JSON reply into Product rows for a
 * RecyclerView adapter. clickDate opens a date picker seeded from the label's text, writes the
 * chosen day back in yyyy-MM-dd form and reloads, so the label text is the only date state a
 * request reads. Results and failures are handed to setBetList, which clears the adapter and then
 * either fills it or toasts a no-data message.
 */
package com.zalvolio.joker.ui.footBallCompetitionBetHistory;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.BetHistoryAdapter2;
import app.model.Member;
import app.model.Product;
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

public class FootBallCompetitionBetHistoryFragment extends Fragment {

    /**
     * Assigned by the generated view binder during ButterKnife.bind in onCreateView. The label's
     * text is the yyyy-MM-dd date that every request sends.
     */
    public TextView tvDatePicker;
    public RecyclerView rcv;

    public BetHistoryAdapter2 adapter;
    /**
     * Loaded from UserPrefs in onViewCreated. Its id and secret key feed the request body and
     * hash, so loadBetHistory must not run before it is set.
     */
    public Member memberInfo;

    /**
     * Attaches an empty argument Bundle. Nothing is read from it; all setup comes from the bound
     * views and the saved profile.
     */
    public static FootBallCompetitionBetHistoryFragment newInstance() {
        Bundle args = new Bundle();
        FootBallCompetitionBetHistoryFragment fragment = new FootBallCompetitionBetHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    Calendar myCalendar = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public FootBallCompetitionBetHistoryFragment() {

    }

    /**
     * Wired to the title back image. It pops the most recent entry from the activity's fragment
     * back stack.
     */
    public void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    /**
     * Seeds the picker with the date currently shown rather than today, so reopening it starts
     * from the last chosen day. Picking a day rewrites the label and fetches that day's history.
     */
    public void clickDate() {
        String dt = tvDatePicker.getText().toString();
        java.util.Calendar c = java.util.Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date date = df.parse(dt);
            c.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // If the label text can't be parsed as yyyy-MM-dd, the picker is never shown.
            return;
        }
        int year = c.get(java.util.Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is needed; March gives 2 both here and in onDateSet.
        int month = c.get(java.util.Calendar.MONTH);
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The time fields keep the current clock time, but df prints only year, month and
                // day, so only the picked date reaches the label.
                calendar.set(year, monthOfYear, dayOfMonth);

                tvDatePicker.setText(df.format(calendar.getTime()));
                loadBetHistory();
            }
        }, year, month, day);
        // Caps the selectable range at the current moment, so future days can't be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Builds a JSON body of memberId, recDate and a hash, encrypts it to Base64 text and posts it.
     * The loading dialog shown first is dismissed in onFinish, which runs after either the success
     * or the failure handler.
     */
    public void loadBetHistory() {
        try {
            String recDate = tvDatePicker.getText().toString();
            String url = ApiConfig.baseUrl + "/Soccer/SoccerBetHistory";

            final ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            JSONObject j = new JSONObject();
            j.put("memberId", memberInfo.getId());
            j.put("recDate", recDate);
            // The hash input is the plain concatenation with no separator, id first. Member 42
            // with label text X hashes "42X" keyed by the member's secret key, so the server must
            // rebuild it in the same order.
            String hash = String.valueOf(memberInfo.getId()) + recDate;
            j.put("hash", AppUtils.sha256Concat(hash, memberInfo.getSecretKey()));

            // The whole JSON text is encrypted, so the body posted as text/plain holds only the
            // Base64 ciphertext.
            String encryptData = AesCrypto.encryptToBase64(String.valueOf(j), "YOUR_ENCRYPTION_KEY");
            StringEntity entity = new StringEntity(encryptData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms, a 90-second timeout.
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The reply can arrive after the user has left this screen. getString throws
                    // on a fragment that isn't attached, so every later step is skipped then.
                    if (!isAdded()) return;
                    String strResponse;
                    try {
                        strResponse = new String(responseBody, "UTF-8");
                        JSONObject dec = new JSONObject(strResponse);
                        // A missing ResponseCode reads as 0, which falls to the generic error
                        // branch below.
                        int retCode = dec.optInt("ResponseCode", 0);
                        String retMsg = dec.optString("ResponseMsg", "");

                        ArrayList<Product> bets = new ArrayList<>();
                        if (retCode == 200) {

                            JSONArray responseData = dec.optJSONArray("ResponseData");

                            if (responseData.length() > 0) {
                                for (int i = 0; i < responseData.length(); i++) {

                                    JSONObject jBet = responseData.getJSONObject(i);
                                    // Product is used as a generic row holder. name holds home,
                                    // code away, description refNum, imageUrl and thumbnail the
                                    // bet date and time, price the total amount and unit the
                                    // status.
                                    Product bet = new Product();
                                    bet.setName(jBet.optString("home"));//Home
                                    bet.setCode(jBet.optString("away"));//Away
                                    bet.setDescription(jBet.optString("refNum"));
                                    bet.setImageUrl(jBet.optString("betDate"));//date
                                    bet.setThumbnail(jBet.optString("betTime"));//time
                                    bet.setPrice(Float.parseFloat(jBet.optString("totalAmt")));//Amt
                                    bet.setUnit(jBet.optString("theStatus"));//Status

                                    // Each of the four bet sides fills its own Product list:
                                    // arrHome goes to options, arrAway to extras, arrDraw to
                                    // addons and arrStraightDraw to items. In each entry, weight
                                    // carries odds, price the bet amount and label the result.
                                    if (jBet.optJSONArray("arrHome") != null) {
                                        JSONArray arrHome = jBet.optJSONArray("arrHome");
                                        List<Product.ProductOption> options = new ArrayList<>();
                                        // An absent or empty array leaves that list unset on the
                                        // Product, rather than set to an empty list.
                                        if (arrHome.length() > 0) {
                                            for (int a = 0; a < arrHome.length(); a++) {
                                                JSONObject jArrHome = arrHome.getJSONObject(a);

                                                Product.ProductOption option = new Product.ProductOption();
                                                // optDouble gives NaN for a missing odds key, and it
                                                // passes through String.valueOf and parseFloat as a
                                                // float NaN. An odds of 1.85 becomes the float 1.85.
                                                option.setWeight(Float.parseFloat(String.valueOf(jArrHome.optDouble("odds"))));//Odds
                                                option.setPrice(Float.parseFloat(String.valueOf(jArrHome.optDouble("betAmt"))));//Bet Amt
                                                option.setLabel(jArrHome.optString("result"));//Result
                                                options.add(option);
                                            }
                                            bet.setOptions(options);
                                        }
                                    }

                                    if (jBet.optJSONArray("arrAway") != null) {
                                        JSONArray arrAway = jBet.optJSONArray("arrAway");
                                        List<Product.ProductOption> extras = new ArrayList<>();
                                        if (arrAway.length() > 0) {
                                            for (int a = 0; a < arrAway.length(); a++) {
                                                JSONObject jArrAway = arrAway.getJSONObject(a);

                                                Product.ProductOption extra = new Product.ProductOption();
                                                extra.setWeight(Float.parseFloat(String.valueOf(jArrAway.optDouble("odds"))));//Odds
                                                extra.setPrice(Float.parseFloat(String.valueOf(jArrAway.optDouble("betAmt"))));//Bet Amt
                                                extra.setLabel(jArrAway.optString("result"));//Result
                                                extras.add(extra);
                                            }
                                            bet.setExtras(extras);
                                        }
                                    }

                                    if (jBet.optJSONArray("arrDraw") != null) {
                                        JSONArray arrDraw = jBet.optJSONArray("arrDraw");
                                        List<Product.ProductOption> addon = new ArrayList<>();
                                        if (arrDraw.length() > 0) {
                                            for (int a = 0; a < arrDraw.length(); a++) {
                                                JSONObject jArrDraw = arrDraw.getJSONObject(a);

                                                Product.ProductOption add = new Product.ProductOption();
                                                add.setWeight(Float.parseFloat(String.valueOf(jArrDraw.optDouble("odds"))));//Odds
                                                add.setPrice(Float.parseFloat(String.valueOf(jArrDraw.optDouble("betAmt"))));//Bet Amt
                                                add.setLabel(jArrDraw.optString("result"));//Result
                                                addon.add(add);
                                            }
                                            bet.setAddons(addon);
                                        }
                                    }

                                    if (jBet.optJSONArray("arrStraightDraw") != null) {
                                        JSONArray arrStraightDraw = jBet.optJSONArray("arrStraightDraw");
                                        List<Product.ProductOption> item = new ArrayList<>();
                                        if (arrStraightDraw.length() > 0) {
                                            for (int a = 0; a < arrStraightDraw.length(); a++) {
                                                JSONObject jArrStraightDraw = arrStraightDraw.getJSONObject(a);

                                                Product.ProductOption it = new Product.ProductOption();
                                                it.setWeight(Float.parseFloat(String.valueOf(jArrStraightDraw.optDouble("odds"))));//Odds
                                                it.setPrice(Float.parseFloat(String.valueOf(jArrStraightDraw.optDouble("betAmt"))));//Bet Amt
                                                it.setLabel(jArrStraightDraw.optString("result"));//Result
                                                item.add(it);
                                            }
                                            bet.setItems(item);
                                        }
                                    }
                                    bets.add(bet);
                                }
                                // Reached only with a non-empty array, so the adapter gets at
                                // least one row here.
                                setBetList(bets);
                            }
                        } else if (retCode == 404) {
                            // 404 means no bets for that day. The list is emptied and the no-data
                            // toast shown, without an alert.
                            setBetList(null);
                        } else {
                            setBetList(null);
                            // The literal text "null" is treated like an absent message. In that
                            // case the generic alert shows the error string, then the code and ":
                            // ", then alert_error; code 500 gives error text + "500: " +
                            // alert_error text.
                            if (retMsg != null && !retMsg.isEmpty() && !retMsg.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), retMsg);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error)
                                        + String.valueOf(retCode) + ": " + getString(R.string.alert_error));
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // Unreadable or malformed replies still clear the list, so rows from a
                        // previous date don't stay on screen.
                        setBetList(null);
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable t) {
                    if (!isAdded()) return;
                    setBetList(null);
                    // 408 gets its own timeout text. Any other status shows the generic message
                    // with the numeric code.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error)
                                + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after onSuccess or onFailure, including when those returned early for a
                    // detached fragment, so the loading dialog is dismissed whatever the outcome.
                    dialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e) {
            // Encryption or JSON-building errors are only logged; no request is sent and no alert
            // appears.
            e.printStackTrace();
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_foot_ball_competition_bet_history, container, false);
        // The generated binder assigns tvDatePicker and rcv and wires the date label, next view
        // and back image. It must run before onViewCreated uses those fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.saveUserCache(getContext(), "Soccer Bet History");
        // The profile must be loaded before the first loadBetHistory call below, which reads its
        // id and secret key.
        memberInfo = new UserPrefs(getContext()).loadProfile();

        adapter = new BetHistoryAdapter2();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(mLayoutManager);
        rcv.setAdapter(adapter);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(new Date());
        // Defaults to today, which matches the picker's max date. This text becomes the first
        // recDate sent.
        tvDatePicker.setText(formattedDate);

        loadBetHistory();
    }

    /**
     * Clears first, so each call replaces the rows rather than appending. Null or empty input
     * leaves the list empty and shows a centered no-data toast, which also happens on the failure
     * paths above since they pass null.
     */
    public final void setBetList(ArrayList<Product> product) {
        adapter.clear();
        if (product != null && product.size() > 0) {
            adapter.addBets(product);
        } else {
            Toast toast = Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
