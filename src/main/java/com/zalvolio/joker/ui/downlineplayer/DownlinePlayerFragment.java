/*
 * Shows one level of a member's downline: the member at the end of a breadcrumb trail of codes and
 * ids, a date range, and that member's downline rows with turnover and commission fetched from the
 * server. Tapping a row appends it to the trail and replaces this fragment with a new instance for
 * that member. The back button drops the last entry, or pops the back stack when only one is left.
 * Requests are built as JSON, signed with a SHA-256 hash over their fields and the profile's
 * secret key, AES-encrypted to Base64 and posted as plain text. The profile loaded in setupList
 * feeds both the request signatures and the header filled in onResume.
 */
package com.zalvolio.joker.ui.downlineplayer;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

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
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.DownlinePlayerAdapter;
import app.model.ContactInfo2;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.result.vm.ResultViewModel;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownlinePlayerFragment extends Fragment {
    /**
     * Starts at today and is moved by both date pickers, so each picker opens at whichever date
     * was last chosen in either one; onCreateView also formats it to fill empty dates.
     */
    public Calendar calendar = Calendar.getInstance();
    public TextView accountView;
    public TextView dateFromView;
    public TextView dateToView;
    public TextView memberCodeView;
    public TextView memberPointView;
    public ImageView profileImage;
    public RecyclerView recyclerView;
    public LinearLayout sponsorTreeLayout;
    public TextView sponsorTreeView;
    public TextView downlineCountView;
    /**
     * Id of the member whose downline is listed, taken from the last entry of memberIdList;
     * apiSearch sends it as memberId.
     */
    public int memberId;

    /**
     * Shown as loaded/total in downlineCountView when a search finishes; loadedCount is reset to 0
     * at the start of each search.
     */
    public int totalMemberCount = 0;
    public int loadedCount = 0;
    public Member userInfo;
    public DownlinePlayerAdapter adapter;
    /**
     * Uses the same yyyy-MM-dd pattern as the pickers, so default and picked dates share one
     * format on screen and in requests.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public String dateFrom = "";
    public String dateTo = "";
    /**
     * Parallel breadcrumb trail: index i of both lists is the same member, with the root first and
     * the current member last.
     */
    public ArrayList<String> memberCodeList = new ArrayList<>();
    public ArrayList<Integer> memberIdList = new ArrayList<>();
    /**
     * Set after the first row tap and never cleared here; a new instance starts at false, so each
     * level allows one navigation.
     */
    public boolean isNavigating = false;

    /**
     * Packs the trail and the date range into the arguments that onCreateView reads back under
     * these keys, so both lists must be non-empty and both dates non-null; an empty date stands
     * for today.
     */
    public static DownlinePlayerFragment newInstance(ArrayList<String> cList, ArrayList<Integer> iList, String dateFr, String dateTo) {
        DownlinePlayerFragment fragment = new DownlinePlayerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("memberCodeList", cList);
        args.putIntegerArrayList("memberIdList", iList);
        args.putString("dateFr", dateFr);
        args.putString("dateTo", dateTo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ResultViewModel viewModel = new ViewModelProvider(this).get(ResultViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        memberCodeList = getArguments().getStringArrayList("memberCodeList");
        memberIdList = getArguments().getIntegerArrayList("memberIdList");
        dateFrom = getArguments().getString("dateFr");
        dateTo = getArguments().getString("dateTo");

        // An empty date falls back to the calendar's current day formatted as yyyy-MM-dd; a null
        // date would throw on isEmpty.
        if (dateFrom.isEmpty()) {
            dateFrom = dateFormat.format(calendar.getTime());
        }
        if (dateTo.isEmpty()) {
            dateTo = dateFormat.format(calendar.getTime());
        }

        // The last entry of the trail is the member shown on this page
        String account = memberCodeList.get(memberCodeList.size() - 1);
        memberId = memberIdList.get(memberIdList.size() - 1);

        View view = inflater.inflate(R.layout.fragment_downline_player, container, false);
        ButterKnife.bind(this, view);
        profileImage = (ImageView) view.findViewById(R.id.img_profile);
        sponsorTreeLayout = (LinearLayout) view.findViewById(R.id.ll_sponsor_tree);
        downlineCountView = (TextView) view.findViewById(R.id.tv_downline_count);
        memberCodeView = (TextView) view.findViewById(R.id.tv_member_code);
        memberPointView = (TextView) view.findViewById(R.id.tv_member_point);
        accountView = (TextView) view.findViewById(R.id.tv_account);
        sponsorTreeView = (TextView) view.findViewById(R.id.tv_sponsor_tree);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        dateToView = (TextView) view.findViewById(R.id.tv_date_to);
        dateFromView = (TextView) view.findViewById(R.id.tv_date_fr);
        dateFromView.setText(dateFrom);
        dateToView.setText(dateTo);
        accountView.setText(account);

        // The trail is shown only from the second level on; for codes A, B, C the loop builds "A >
        // B > C > ", with each code followed by the separator.
        if (memberCodeList.size() >= 2) {
            sponsorTreeLayout.setVisibility(View.VISIBLE);
            String sponsorTree = "";
            for (int i = 0; i < memberCodeList.size(); i++) {
                sponsorTree += memberCodeList.get(i) + " > ";
            }
            sponsorTreeView.setText(sponsorTree);
        } else {
            sponsorTreeLayout.setVisibility(View.GONE);
        }

        // Writing the picked day into the shared calendar before formatting makes it the starting
        // point for the next picker that opens.
        DatePickerDialog.OnDateSetListener dateFromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                dateFrom = sdf.format(calendar.getTime());
                dateFromView.setText(dateFrom);
            }

        };

        dateFromView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens at the calendar's current date; Calendar.MONTH is zero-based, which is
                // what DatePickerDialog expects.
                new DatePickerDialog(v.getContext(), dateFromListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Mirrors the from-listener but updates dateTo; neither listener starts a search, which
        // waits for the search button.
        DatePickerDialog.OnDateSetListener dateToListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                dateTo = sdf.format(calendar.getTime());
                dateToView.setText(dateTo);
            }

        };

        dateToView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(v.getContext(), dateToListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList runs first so the adapter exists before any response reaches updateMemberList.
        setupList();
        apiSearch();
    }

    /**
     * Loads the stored profile before anything else, since apiSearch and onResume read userInfo and its
     * secret key.
     */
    public final void setupList() {
        UserPrefs sp = new UserPrefs(getContext());
        userInfo = sp.loadProfile();
        adapter = new DownlinePlayerAdapter();
        adapter.setListener(new DownlinePlayerAdapter.OnPlayerClickListener() {
            @Override
            public void onPlayerClick(ContactInfo2 contact) {
                // Only the first tap opens the next level; later taps are ignored
                if (!isNavigating) {
                    // The tapped row's code and id are appended to the trail lists, which are
                    // passed to the new instance, so the next level sees this member last.
                    memberCodeList.add(contact.getName());
                    memberIdList.add(contact.getId());
                    ((MainActivity2) DownlinePlayerFragment.this.getActivity()).replaceFragment(newInstance(memberCodeList, memberIdList, dateFrom, dateTo));
                }
                isNavigating = true;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 1 is LinearLayoutManager's vertical orientation constant.
        layoutManager.setOrientation(1);
        layoutManager.setReverseLayout(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        apiSearch();
    }

    /**
     * Always clears first, so null or an empty list leaves the list empty instead of keeping old
     * rows.
     */
    public final void updateMemberList(ArrayList<ContactInfo2> memberList) {
        adapter.clear();
        if (memberList != null && memberList.size() > 0) {
            adapter.addPlayers(memberList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null or empty image URL loads the bundled logo; otherwise the URL loads with the logo
        // as placeholder and error image, both cropped to a circle.
        if (userInfo.getImageUrl() == null || userInfo.getImageUrl().isEmpty()) {
            Glide.with(getContext()).load(Integer.valueOf(R.drawable.viplogo)).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop())).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
        } else {
            Glide.with(getContext()).load(userInfo.getImageUrl()).placeholder(R.drawable.viplogo).error(R.drawable.viplogo).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop())).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImage);
        }
        memberCodeView.setText(userInfo.getMemberCode());
        // The point value is formatted as money, then String.replace removes every ".00", so text
        // such as 300.00 shows as 300 while 300.50 keeps its decimals.
        String point = AppUtils.formatMoney(Float.valueOf(userInfo.getPoint())).replace(".00", "");
        memberPointView.setText(point + " " + getString(R.string.point));
    }

    @OnClick({R.id.img_title_back})
    public void back() {
        // With only the root left, leaving pops the back stack; deeper down, the last entry is
        // removed from both lists and a new instance shows the parent, so trail A > B > C becomes
        // A > B.
        if (memberCodeList.size() == 1) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            memberCodeList.remove(memberCodeList.size() - 1);
            memberIdList.remove(memberIdList.size() - 1);
            ((MainActivity2) getActivity()).replaceFragment(newInstance(memberCodeList, memberIdList, dateFrom, dateTo));
        }
    }

    @OnClick({R.id.tvSearch})
    public void apiSearch() {
        try {
            // Reset so a request that fails or returns no rows shows 0 loaded.
            loadedCount = 0;
            String url = ApiConfig.baseUrl + "/Member/VipBenefits/CommissionList2";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", memberId);
            jsonObject.put("dateFrom", dateFrom);
            jsonObject.put("dateTo", dateTo);

            // The signed text is the plain concatenation of the id and both dates, for example 15
            // followed by the two yyyy-MM-dd strings, hashed together with the profile's secret
            // key.
            String hash = memberId + dateFrom + dateTo;
            jsonObject.put("hash", AppUtils.sha256Concat(hash, userInfo.getSecretKey()));

            // The request body is sent encrypted as plain text
            String input = String.valueOf(jsonObject);
            String output = AesCrypto.encryptToBase64(input, "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity se = new StringEntity(output);
            se.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds, so 90 seconds.
            client.setTimeout(90000);
            client.post(getContext(), url, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject respObj = new JSONObject(result);
                        // Missing fields default to an empty message and code 0, and code 0 falls
                        // into the last branch, which shows an alert.
                        String rMsg = respObj.optString("ResponseMsg", "");
                        int rCode = respObj.optInt("ResponseCode", 0);
                        ArrayList<ContactInfo2> items = new ArrayList<>();
                        if (rCode == 200) {
                            JSONObject data = respObj.optJSONObject("ResponseData");
                            JSONArray list = data.optJSONArray("List");
                            // TotalMemberCount is the server's total, while loadedCount becomes
                            // the number of rows received, so 10 rows out of 25 shows as 10/25.
                            totalMemberCount = data.optInt("TotalMemberCount", 0);
                            // An empty list on code 200 clears the adapter, so no rows from the
                            // previous search stay visible with a count of 0.
                            if (list.length() > 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject dataList = list.getJSONObject(i);
                                    ContactInfo2 contact = new ContactInfo2();
                                    contact.setName(dataList.optString("MemberCode", ""));
                                    contact.setId(dataList.optInt("MemberId", 0));
                                    // Contact fields are reused: address holds the 1-based rank,
                                    // phone the turnover and email the commission, each kept as
                                    // text.
                                    contact.setAddress(String.valueOf(i + 1));
                                    contact.setPhone(dataList.optString("TurnOver", ""));
                                    contact.setEmail(dataList.optString("Commission", ""));
                                    items.add(contact);
                                }
                                loadedCount = list.length();
                            }
                            DownlinePlayerFragment.this.updateMemberList(items);
                        } else if (rCode == 404) {
                            JSONObject data = respObj.optJSONObject("ResponseData");
                            totalMemberCount = data.optInt("TotalMemberCount", 0);
                            DownlinePlayerFragment.this.updateMemberList(null);
                        } else if (rCode == 500) {
                            DownlinePlayerFragment.this.updateMemberList(null);
                        } else {
                            DownlinePlayerFragment.this.updateMemberList(null);
                            if (rMsg == null || rMsg.isEmpty() || rMsg.equals("null")) {
                                AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert),
                                        DownlinePlayerFragment.this.getString(R.string.error) + String.valueOf(rCode) + ": " + DownlinePlayerFragment.this.getString(R.string.alert_error));
                            } else {
                                AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert), rMsg);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        DownlinePlayerFragment.this.updateMemberList(null);
                        AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert),
                                DownlinePlayerFragment.this.getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progressDialog.dismiss();
                    // 408 (request timeout) gets its own message; any other status shows the
                    // numeric code between the error and alert_error strings.
                    if (statusCode == 408) {
                        AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert), DownlinePlayerFragment.this.getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert),
                                DownlinePlayerFragment.this.getString(R.string.error) + String.valueOf(statusCode) + ": " + DownlinePlayerFragment.this.getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    downlineCountView.setText(loadedCount + "/" + totalMemberCount);
                    progressDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_member_point, R.id.tv_header_point_notice})
    public void apiPointNotice() {
        try {
            AppPrefs appPrefs = new AppPrefs(getContext());
            String url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice";
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", userInfo.getId());
            jsonObject.put("lang", appPrefs.getLanguage());

            // Signed over the id followed by the language code, in the same order as the JSON
            // fields.
            String hash = String.valueOf(userInfo.getId()) + appPrefs.getLanguage();
            jsonObject.put("hash", AppUtils.sha256Concat(hash, userInfo.getSecretKey()));

            String input = String.valueOf(jsonObject);
            String output = AesCrypto.encryptToBase64(input, "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity se = new StringEntity(output);
            se.setContentType("UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, se, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject respObj = new JSONObject(result);
                        int rCode = respObj.optInt("ResponseCode", 0);
                        String rMsg = respObj.optString("ResponseMsg", "");
                        // Only code 200 opens the dialog; title and content default to empty text
                        // when missing.
                        if (rCode == 200) {
                            JSONObject data = respObj.optJSONObject("ResponseData");
                            String title = data.optString("title", "");
                            String content = data.optString("content", "");
                            DownlinePlayerFragment.this.showHtmlDialog(title, content);
                        } else if (rMsg == null || rMsg.isEmpty() || rMsg.equals("null")) {
                            AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert),
                                    DownlinePlayerFragment.this.getString(R.string.error) + String.valueOf(rCode) + ": " + DownlinePlayerFragment.this.getString(R.string.alert_error));
                        } else {
                            AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert), rMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert),
                                DownlinePlayerFragment.this.getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert), DownlinePlayerFragment.this.getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(DownlinePlayerFragment.this.getActivity(), DownlinePlayerFragment.this.getString(R.string.alert),
                                DownlinePlayerFragment.this.getString(R.string.error) + String.valueOf(statusCode) + ": " + DownlinePlayerFragment.this.getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Unlike apiSearch, a failure to build or encrypt the request is reported to the user
            // as a security error.
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Renders content as HTML into the text view of a small layout inside an AlertDialog whose
     * only button, Close, dismisses it.
     */
    public void showHtmlDialog(String title, String content) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_alert_dialog_content_text, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv);
        tvContent.setText(Html.fromHtml(content));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setView(view);
        alertDialog.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
