/*
 * Shows one member's report for a single day: the bound date label holds the chosen day as
 * yyyy-MM-dd text, and that text is the only record of the selected date. When the view is
 * created, the label is set to today and initViews builds the list and calls fetchReport. Choosing
 * a new day in clickDate rewrites the label and fetches again. fetchReport sends an encrypted,
 * hashed request; the reply fills the buy and win totals and hands the rows to showList, which
 * refreshes the adapter.
 */
package com.zalvolio.joker.ui.report4D;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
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

import app.adapter.Report4dAdapter;
import app.model.GameItem;
import app.model.Member;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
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

public class Report4DFragment extends Fragment {

	/**
	 * Its text is read back by both clickDate and fetchReport, so it must always hold a yyyy-MM-dd
	 * string.
	 */
	public TextView tvDate;
	public ImageView tvNext;
	public TextView tvTotalBuy;
	public TextView tvTotalWin;
	public RecyclerView rcv;

	public Report4dAdapter adapter;
	/**
	 * Supplies the id, secret key and member code used to build and gate each request.
	 */
	public Member memberInfo;
	public Unbinder unbinder;

	public static Report4DFragment newInstance() {
		Report4DFragment fragment = new Report4DFragment();
		return fragment;
	}

	public Report4DFragment() {
		Calendar.getInstance();
		new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report4_d, container, false);
		// The unbinder is kept so onDestroy can clear the bound views; all bound fields are null
		// until this call returns.
		unbinder = ButterKnife.bind(this, v);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		memberInfo = new UserPrefs(getActivity()).loadProfile();
		// The date must be set before initViews, because initViews ends in fetchReport, which
		// sends whatever text the label holds.
		tvDate.setText(dateFormatter.format(new Date()));

		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the bound views; a request still in flight finds the fragment detached and skips them.
		unbinder.unbind();
	}

	public void back() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	public void clickDate() {
		String strDate = tvDate.getText().toString();
		final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar calendar = Calendar.getInstance();
		try {
			// If the label text cannot be parsed, the method returns and no picker is shown.
			calendar.setTime(dateFormatter.parse(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		int date = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed on unchanged;
		// January is 0 in both.
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datepicker, int selectdYear, int selectedMonth, int selectedDay) {
				Calendar myCal = Calendar.getInstance();
				// Calendar.set leaves the current time of day in place, but the formatter keeps
				// only the date part.
				myCal.set(selectdYear, selectedMonth, selectedDay);
				tvDate.setText(dateFormatter.format(myCal.getTime()));

				// Each confirmed pick replaces the list with that day's report.
				fetchReport();
			}
		}, year, month, date);
		mDatePicker.show();
	}

	public void fetchReport() {

		try {
			// Without a member code no request is sent and no progress dialog is opened.
			if (memberInfo.getMemberCode() == null || memberInfo.getMemberCode().isEmpty()) {
				AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));

				return;
			}
			String strDate = tvDate.getText().toString();

			String url = ApiConfig.baseUrl + "/4dWeb/Report";
			final ProgressDialog progress = AppUtils.createLoadingDialog(getActivity());
			progress.show();

			JSONObject postData = new JSONObject();
			postData.put("memberId", this.memberInfo.getId());
			postData.put("date", strDate);
			// The signed text is the id followed by the date string; for id 42 it starts with "42"
			// and the date follows directly, with no separator.
			String hashedStr = AppUtils.sha256Concat(String.valueOf(this.memberInfo.getId()) + strDate, this.memberInfo.getSecretKey());
			postData.put("hash", hashedStr);

			// The whole JSON body is sent as Base64 cipher text, which is why the post uses
			// text/plain.
			String strText = AesCrypto.encryptToBase64(String.valueOf(postData), "ENCRYPTION_KEY_PLACEHOLDER");

			StringEntity entity = new StringEntity(strText);
			entity.setContentType("UTF-8");
			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is in milliseconds, so 90000 is 90 seconds.
			client.setTimeout(90000);
			client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
				// onFinish runs after either onSuccess or onFailure, so the progress dialog is
				// closed on both paths.
				public void onFinish() {
					super.onFinish();
					progress.dismiss();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					// the screen was left (or rebuilt) while the report was on its way
					if (!isAdded()) return;

					try {
						String payload = new String(body, "UTF-8");

						JSONObject responseObj = new JSONObject(payload);
						// A missing ResponseCode reads as 0 and goes to the final else branch,
						// where an empty ResponseMsg picks the generic error text.
						int responseCode = responseObj.optInt("ResponseCode", 0);
						String responseMessage = responseObj.optString("ResponseMsg", "");

						ArrayList<GameItem> items = new ArrayList<>();
						if (responseCode == 200) {
							JSONObject dataObj = responseObj.getJSONObject("ResponseData");

							// optString returns "" for a missing key, and Float.parseFloat("")
							// throws NumberFormatException, which the catch below handles.
							tvTotalBuy.setText(AppUtils.formatMoney(Float.parseFloat(dataObj.optString("TotalBuy"))));
							tvTotalWin.setText(AppUtils.formatMoney(Float.parseFloat(dataObj.optString("TotalWin"))));

							// A missing ResultList throws JSONException, handled below.
							JSONArray arr = dataObj.getJSONArray("ResultList");
							// An empty ResultList still shows the totals but clears the list and
							// shows the no-data toast.
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i += 1) {
									items.add(new GameItem(arr.getJSONObject(i)));
								}
								showList(items);
							} else {
								showList(null);
							}
						} else if (responseCode == 404) {
							// The server's 404 means no report for that day, so only the no-data
							// toast appears, with no alert.
							showList(null);
						} else if (responseCode == 1003) {
							// invalid member code
							showList(null);
							AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
						} else {
							showList(null);
							// optString gives the text "null" for a JSON null, so that case also
							// falls back to the generic message, for example the error text, then
							// "500: ", then alert_error.
							if (responseMessage == null || responseMessage.isEmpty()  || responseMessage.equals("null")) {
								AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
							} else {
								AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMessage);
							}
						}
					} catch (UnsupportedEncodingException | JSONException | NumberFormatException e) {
						// A reply that cannot be read clears the list, so no rows from an earlier
						// date stay on screen.
						showList(null);
						e.printStackTrace();
						AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
					}



				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					if (!isAdded()) return;
					showList(null);

					// A 408 status gets the timeout message; any other status shows the error text
					// with the status code.
					if (statusCode == 408) {
						AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
					} else {
						AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
					}
				}
			});
		} catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
			// Failures while building or encrypting the request are only logged; the user sees no
			// alert.
			e.printStackTrace();
		}
	}

	/**
	 * Must run after binding, because rcv is used here; the adapter is attached before fetchReport
	 * so showList always has one to fill.
	 */
	public final void initViews() {
		memberInfo = new UserPrefs(getContext()).loadProfile();
		new SimpleDateFormat("yyyy-MM-dd");
		adapter = new Report4dAdapter();
		LinearLayoutManager btmLayoutMgr = new LinearLayoutManager(getContext());
		// The layout manager is set to VERTICAL.
		btmLayoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
		rcv.setHasFixedSize(true);
		rcv.setLayoutManager(btmLayoutMgr);
		rcv.setAdapter(adapter);
		fetchReport();
	}

	public final void showList(ArrayList<GameItem> items) {
		// The adapter is cleared before every update, so rows never pile up across dates.
		adapter.clear();
		// A null or empty list shows a short, centered no-data toast instead.
		if (items == null || items.size() <= 0) {
			Toast toast = Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		} else
			adapter.addItems(items);
	}
}
