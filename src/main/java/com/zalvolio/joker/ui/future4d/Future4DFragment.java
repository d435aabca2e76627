/*
 * Runs a four-reel number draw for a member: a click costing 20 points posts a request, and the
 * returned digits start four reels half a second apart. Each reel reports back through onSpinEnd,
 * and the fourth report reads the reels, shows the joined number in a dialog, re-enables the spin
 * button and merges the number into the history list. Resuming reloads the profile from UserPrefs,
 * redraws the avatar and point label, and refetches today's history. Every server call builds a
 * JSON body with the member id and a sha256Concat hash under the member's secret key, encrypts it
 * with AesCrypto.encryptToBase64 and posts it as text/plain. A reply counts as success only when
 * its ResponseCode is 200.
 */
package com.zalvolio.joker.ui.future4d;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;
import com.zalvolio.joker.view.ImageViewScrolling.ImageViewScrolling;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.session.UserPrefs;
import app.session.AppPrefs;
import app.adapter.FourDHistoryAdapter;
import app.model.Announcement;
import app.model.Member;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;
import app.core.common.widget.listener.SpinEndListener;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each reel registers this fragment with setEventEnd, so reel stops arrive in onSpinEnd. All view
 * fields are assigned in onCreateView, and onResume, the network callbacks and onSpinEnd use them
 * without null checks.
 */
public class Future4DFragment extends Fragment implements SpinEndListener {

    public List<String> numberStrings = new ArrayList<>();
    public List<Integer> numberIndexes = new ArrayList<>();
    /**
     * Digits read back from the four reels on the final onSpinEnd call of a spin, then joined into
     * the lucky number.
     */
    public int lastResult1, lastResult2, lastResult3, lastResult4;

    /**
     * Counts onSpinEnd calls within one spin. The first three calls raise it to 3, and the fourth
     * resets it to 0 and runs the result handling.
     */
    public int spinCount = 0;

    public ImageView spinButton;

    public ImageViewScrolling reel1;
    public ImageViewScrolling reel2;
    public ImageViewScrolling reel3;
    public ImageViewScrolling reel4;
    public RecyclerView historyList;
    public ImageView profileImage;
    public TextView memberCodeText;
    public TextView pointText;

    public TextView historyDateText;

    public ImageView titleBack;

    /**
     * Assigned in initViews and used only to reload the profile there.
     */
    public UserPrefs memberSession;
    public Member member;
    public FourDHistoryAdapter historyAdapter;

    /**
     * Local copy of the member's points, taken once in onCreateView. Each successful spin
     * subtracts 20 and writes the new figure back through UserPrefs under the key "point".
     */
    public float pointBalance;

    public TextView noticeText;

    /**
     * Date string from the latest spin response. It becomes the title of the history entry added
     * after the reels stop, and entries are grouped by that title.
     */
    public String lastDate = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before any view work because the point balance and the click check below both
        // read it.
        member = new UserPrefs(getActivity()).loadProfile();
        View view = inflater.inflate(R.layout.fragment_future4d, container, false);
        ButterKnife.bind(this, view);

        spinButton = view.findViewById(R.id.btnSpin);
        reel1 = view.findViewById(R.id.img1);
        reel2 = view.findViewById(R.id.img2);
        reel3 = view.findViewById(R.id.img3);
        reel4 = view.findViewById(R.id.img4);
        historyList = view.findViewById(R.id.rcv);
        profileImage = view.findViewById(R.id.img_profile);
        memberCodeText = view.findViewById(R.id.tv_member_code);
        pointText = view.findViewById(R.id.tv_member_point);

        // Seeds the local balance. onResume does not refresh it, so afterwards it changes only
        // through the per-spin deduction in spin.
        pointBalance = member.getPoint();

        // Set event end.
        reel1.setEventEnd(this);
        reel2.setEventEnd(this);
        reel3.setEventEnd(this);
        reel4.setEventEnd(this);

        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A spin needs at least 20 points as held in member. The button is made
                // unclickable and shows its yellow image until a later step restores it, which
                // stops a second request while one is running. With 19 points the not-enough alert
                // shows and nothing is sent.
                if (member.getPoint() >= 20) {
                    spinButton.setClickable(false);
                    spinButton.setImageResource(R.drawable.spin_20_point_yellow);
                    spin();
                } else {

                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.point_not_enough));
                }
            }
        });

         historyDateText = view.findViewById(R.id.tv_date_history);
         noticeText =  view.findViewById(R.id.tv_notice);

         titleBack = view.findViewById(R.id.img_title_back);

         titleBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Leaves the screen by popping the activity's fragment back stack.
                 getActivity().getSupportFragmentManager().popBackStack();
             }
         });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so profile data saved while the fragment was away shows in the
        // header.
        member = new UserPrefs(getActivity()).loadProfile();

        // A null or empty URL skips the network load and draws the bundled logo directly. A URL
        // that fails to load falls back to the same logo through error().
        if (member.getImageUrl() != null && !member.getImageUrl().isEmpty()) {
            Glide.with(this)
                    .load(member.getImageUrl())
                    .placeholder(R.drawable.viplogo)
                    .error(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImage);
        } else {
            Glide.with(this)
                    .load(R.drawable.viplogo)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(1), new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profileImage);
        }

        memberCodeText.setText(member.getMemberCode());

        // Removes ".00" from the formatted amount, so a whole balance formatted as 1,250.00 is
        // shown as 1,250.
        String pointStr = AppUtils.formatMoney(member.getPoint()).replace(".00", "");

        pointText.setText(pointStr + " " + getString(R.string.point));

        // Init UI.
        initViews();
    }

    /**
     * Rebuilds the history list with a fresh, empty adapter and requests today's history. onResume
     * calls it, so every resume refetches and replaces whatever rows were shown. It also sets the
     * notice click listener, so tapping the notice text posts a notice request.
     */
    public final void initViews(){
         memberSession = new UserPrefs(getContext());
        member = memberSession.loadProfile();

        // History list.
        historyAdapter = new FourDHistoryAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(linearLayoutManager);
        historyList.setAdapter(historyAdapter);

        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotice();
            }
        });

        // The request fills the adapter created above asynchronously, and the list stays empty
        // until the reply arrives.
        loadTodayHistory();
    }

    /**
     * Posts the member id, language and hash to the Future4D notice endpoint. On ResponseCode 200
     * it shows the title and HTML content of ResponseData in a dialog. Any exception while
     * building or encrypting the body shows the security-error alert, and no request is sent.
     */
    public void loadNotice(){
        try {

            AppPrefs appPrefs = new AppPrefs(getContext());
            String url;

                url = ApiConfig.baseUrl + "/AppSetting/Future4DNotice"; // Base url + api name.


            final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();

            // Push parameters to json.
            JSONObject postbody = new JSONObject();

                postbody.put("memberId", member.getId());
                postbody.put("lang", appPrefs.getLanguage());
                // The hash covers the id and language joined as text, so id 42 with language "en"
                // is hashed as "42en" under the member's secret key.
                postbody.put("hash", AppUtils.sha256Concat(member.getId() + appPrefs.getLanguage(), member.getSecretKey())); // Hash checking.


            String key = "YOUR_ENCRYPTION_KEY"; // for encryption.
            // The whole JSON object is turned into a string with + "" and then encrypted. The
            // server receives only this Base64 text, posted below with the text/plain type.
            String encryptedPostBody = AesCrypto.encryptToBase64(postbody + "", key); // Get encrypted String.

            StringEntity entity = new StringEntity(encryptedPostBody); // for posting to web api.
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); // time out after 90s.
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showHistory(null);
                    // Status 408 gets the timeout message, and any other failure status is shown
                    // together with its code.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after either success or failure, so the loading dialog is
                    // dismissed on both paths.
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonRaw = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(jsonRaw);

                        // A missing ResponseCode defaults to 0, which falls through to the error
                        // branches.
                        int responseCode = (int) jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", ""); // if there is an error, show this.


                        // Only 200 counts as success. Otherwise ResponseMsg is shown if it is
                        // non-empty and is not the literal text "null"; if not, a generic error
                        // carrying the code is shown.
                        if (responseCode == 200) {

                            JSONObject dataObj = jsonObject.optJSONObject("ResponseData"); // Get response data.

                            String title = dataObj.optString("title", "");
                            String content = dataObj.optString("content", "");

                                showHtmlDialog(title, content);
                            }

                        else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + responseCode + ": " + getString(R.string.alert_error));
                        }
                                            } catch (UnsupportedEncodingException | JSONException e) {
                        // A reply that is not valid UTF-8 or not valid JSON ends here with a
                        // generic alert.
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            String msg = getString(R.string.security_error);
            AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
        }
    }

    /**
     * Requests a spin result for the member. On ResponseCode 200 it deducts 20 points locally,
     * updates the point label and starts the four reels on the returned digits; the dialog and the
     * history row come later from onSpinEnd. Failure, 404, error replies and unreadable replies
     * call enableSpinButton so the member can try again.
     */
    public void spin(){
        try {

            // Cleared before the request so that no values from a previous spin remain.
            numberStrings.clear();
            numberIndexes.clear();
            String url = "";

            url = ApiConfig.baseUrl + "/Member/VipBenefits/Future4D/SpinResult"; // Base url + api name.

            final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();

            // Push parameters to json.
            JSONObject postbody = new JSONObject();

            postbody.put("memberId", member.getId());
            // Unlike the notice calls, this hash covers only the id as text, so id 42 is hashed as
            // "42".
            postbody.put("hash", AppUtils.sha256Concat(member.getId() + "", member.getSecretKey())); // Hash checking.

            String key = "YOUR_ENCRYPTION_KEY"; // for encryption.
            String encryptedPostBody = AesCrypto.encryptToBase64(postbody+"", key); // Get encrypted String.

            StringEntity entity = new StringEntity(encryptedPostBody); // for posting to web api.
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); // time out after 90s.
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    enableSpinButton();
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonRaw = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(jsonRaw);

                        int responseCode = (int) jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", ""); // if there is an error, show this.

                        if (responseCode == 200) {

                            UserPrefs memberSession = new UserPrefs(getActivity());
                            // The profile is reloaded and saved back before the point value is
                            // overwritten with putFloat below.
                            member = memberSession.loadProfile();
                                                        // Clear numbers.
                            numberIndexes.clear();
                            numberStrings.clear();

                            // The deduction happens only after the server confirms the spin. For
                            // example, 120 points becomes 100 and is then formatted the same way
                            // as in onResume.
                            pointBalance = pointBalance - 20;

                            memberSession.saveProfile(member);
                            memberSession.putFloat("point", pointBalance);

                            String pointShowStr = AppUtils.formatMoney(pointBalance).replace(".00", "");

                            pointText.setText(pointShowStr + " " + getString(R.string.point));

                            JSONObject dataObj = jsonObject.optJSONObject("ResponseData");

                                String numResult = dataObj.optString("Num", "");


                                 // Kept for onSpinEnd, which uses it as the title of the new
                                 // history entry.
                                 lastDate = dataObj.optString("Date", "");


                            // The lookbehind (?<=.) splits after every character, so "4071"
                            // becomes ["4","0","7","1"]. trim removes surrounding spaces first.
                            String[] split = numResult.trim().split("(?<=.)");

                                // A five-character result skips its first character and uses
                                // indices 1 to 4; any other length uses indices 0 to 3. Each
                                // startSpin call gets a random 0–9 value as its first argument and
                                // the digit plus 10 as its second, so digit 7 gives 17.
                                if (split.length == 5) {

                                    reel1.startSpin(new Random().nextInt(10), Integer.parseInt(split[1]) + 10);

                                    // Reels two, three and four start 500, 1000 and 1500 ms after
                                    // the first, so the reels start in sequence.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reel2.startSpin(new Random().nextInt(10), Integer.parseInt(split[2])+ 10);
                                        }
                                    }, 500);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reel3.startSpin(new Random().nextInt(10), Integer.parseInt(split[3]) + 10);
                                        }
                                    }, 1000);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reel4.startSpin(new Random().nextInt(10), Integer.parseInt(split[4]) + 10);
                                        }
                                    }, 1500);
                                }

                                else {

                                    // Same staggered start as above, reading indices 0 to 3.
                                    reel1.startSpin(new Random().nextInt(10), Integer.parseInt(split[0]) + 10);

                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reel2.startSpin(new Random().nextInt(10), Integer.parseInt(split[1])+ 10);
                                        }
                                    }, 500);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reel3.startSpin(new Random().nextInt(10), Integer.parseInt(split[2]) + 10);
                                        }
                                    }, 1000);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reel4.startSpin(new Random().nextInt(10), Integer.parseInt(split[3]) + 10);
                                        }
                                    }, 1500);
                                }
                            }

                        else if (responseCode == 404) {
                            // 404 is treated as "no result" with no alert.
                            enableSpinButton();
                        }

                        else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                            // Even when the server explains the error, the button is re-enabled
                            // before the alert shows.
                            enableSpinButton();
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                        } else {
                            enableSpinButton();
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + responseCode + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // An unreadable reply also re-enables the button, so the member is not
                        // left without a usable spin button.
                        enableSpinButton();
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Errors while building or encrypting the body are only logged here.
            e.printStackTrace();
        }

    }

    /**
     * Called once per reel stop. The first three calls only count. The fourth call reads the last
     * result of each reel, joins the four values into a string, shows it in a dialog after 400 ms,
     * re-enables the spin button and records the number as a history entry titled with lastDate.
     */
    @Override
    public void onSpinEnd(int index, int result) {

        // spinCount goes 0→1→2→3 on the first three calls. Only the call that finds it at 3
        // proceeds, so the result waits for four reel stops.
        if (spinCount < 3) {
            spinCount++;
        }

        else {
            spinCount = 0;

            lastResult1 = reel1.getLastResult();
            lastResult2 = reel2.getLastResult();
            lastResult3 = reel3.getLastResult();
            lastResult4 = reel4.getLastResult();

            // Each int is turned into a string and the four are concatenated, so 4, 0, 7, 1 gives
            // "4071".
            final String luckyNumbers = String.valueOf(lastResult1) + String.valueOf(lastResult2) + String.valueOf(lastResult3) + String.valueOf(lastResult4);

            final Handler handler = new Handler();
            // The dialog is posted to show 400 ms later, while the button and history updates
            // below run immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                                        AlertDialog luckyDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    luckyDialog = builder.create();
                    luckyDialog.setTitle("Future 4D");
                    luckyDialog.setMessage(getString(R.string.label_lucky_number) + " " + luckyNumbers);
                    // OK dismisses the dialog and sets the spin button back to clickable with its
                    // normal image.
                    luckyDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            spinButton.setClickable(true);
                            spinButton.setImageResource(R.drawable.spin_20_point);
                        }
                    });
                    luckyDialog.show();
                    // getButton has a button to return only after show() has built the dialog. Its
                    // left margin is then set to 650 pixels.
                    Button nextButton = luckyDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
                    layoutParams.leftMargin = 650;
                    nextButton.setLayoutParams(layoutParams);
                }
            }, 400);

            // The button is re-enabled here without waiting for the dialog's OK.
            spinButton.setClickable(true);
            spinButton.setImageResource(R.drawable.spin_20_point);

            Announcement history = new Announcement();
            history.body = luckyNumbers;
            history.title = lastDate; // Just for all history on the same date. When come to new date , details below will be cleared.

            // addHistory keeps only the rows with the same date as this entry and places the new
            // entry first.
            addHistory(history);

        }

    }

    /** Lets the user spin again after a spin request that brought no result. */
    private void enableSpinButton() {
        // Undoes the click handler's changes by restoring clickability and the normal, non-yellow
        // image.
        spinButton.setClickable(true);
        spinButton.setImageResource(R.drawable.spin_20_point);
    }

    /**
     * Replaces the whole history list. The header resets to the today label and the adapter is
     * cleared; a non-empty list is then added and the header shows its first entry's title. Null
     * or empty input leaves an empty list under the today label.
     */
    public void showHistory( ArrayList<Announcement> announcements) {

        historyDateText.setText(getString(R.string.today_history));

        historyAdapter.clear();

        if(announcements != null && announcements.size() > 0 ){
            historyAdapter.addHistories(announcements);
            historyDateText.setText(announcements.get(0).title);
        }
    }

    /**
     * Requests today's spin history and fills the list through showHistory. A 404, an error reply,
     * a failure or an unreadable reply empties the list, and every one of these except 404 also
     * shows an alert.
     */
    public void loadTodayHistory(){
        try {

            // Filled inside the success callback, which runs after this method has returned.
            ArrayList<Announcement> announcements = new ArrayList<>();

            String url = "";

            url = ApiConfig.baseUrl + "/Member/VipBenefits/Future4D/TodayHistory"; // Base url + api name.

                final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
                loading.show();

                // Push parameters to json.
                JSONObject postbody = new JSONObject();

                postbody.put("memberId", member.getId());
                postbody.put("hash", AppUtils.sha256Concat(member.getId() + "", member.getSecretKey())); // Hash checking.


            String key = "YOUR_ENCRYPTION_KEY"; // for encryption.
            String encryptedPostBody = AesCrypto.encryptToBase64(postbody+"", key); // Get encrypted String.

            StringEntity entity = new StringEntity(encryptedPostBody); // for posting to web api.
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); // time out after 90s.
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showHistory(null);
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonRaw = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(jsonRaw);

                        int responseCode = (int) jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", ""); // if there is an error, show this.

                        if (responseCode == 200) {


                            // if there is an result,
                            JSONArray dataArr = jsonObject.optJSONArray("ResponseData"); // Get response data.
                            // An empty array leaves the list and header as they were, because
                            // showHistory is not called.
                            if (dataArr.length() > 0) { // if there is at least one collection in the array.
                                // Loop to add all histories.
                                for (int i = 0; i < dataArr.length(); i++) {
                                    // optString without a default returns an empty string when the
                                    // key is missing, so a missing Num or Date becomes "".
                                    String num = dataArr.getJSONObject(i).optString("Num");
                                    String dateTime = dataArr.getJSONObject(i).optString("Date");

                                    Announcement announcement = new Announcement();
                                    announcement.body = num;
                                    announcement.title = dateTime; // the date is shown as the history header.

                                    announcements.add(announcement);
                                    }

                                // Reverses the server order before display, so the last item
                                // received is shown first.
                                Collections.reverse(announcements);
                                showHistory(announcements);
                            }
                        }

                        else if (responseCode == 404) {
                            showHistory(null);
                        }

                        else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                            showHistory(null);
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                        }

                        else {
                            showHistory(null);
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + responseCode + ": " + getString(R.string.alert_error));
                        }

                                            } catch (UnsupportedEncodingException | JSONException e) {
                        showHistory(null);
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }

                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a new entry at the top and keeps only the existing rows whose title equals its title,
     * so a result with a new date drops all rows from older dates. For example, rows D1, D1 plus a
     * new D1 entry gives three rows, while a new D2 entry gives one. A null or empty title clears
     * the list and leaves the header on the today label.
     */
    public void addHistory( Announcement history ) {
        historyDateText.setText(getString(R.string.today_history));

        if(history.title != null && history.title.length() > 0 ){

            // These rows are copied into announcement_tem before the adapter is cleared below,
            // because this list is the adapter's own field.
            ArrayList<Announcement> announcements = historyAdapter.histories;

            ArrayList<Announcement> announcement_tem = new ArrayList<>();

            announcement_tem.add(history);

            for(int i=0; i < announcements.size(); i ++){

                if(history.title.equals(announcements.get(i).title)){
                    announcement_tem.add(announcements.get(i));
                }

            }

            historyAdapter.clear();

            historyAdapter.addHistories(announcement_tem);
            // The header shows the date shared by every row that was kept.
            historyDateText.setText(announcement_tem.get(0).title);


        }
        else {

            historyAdapter.clear();
        }
    }

    // Show HTML content.
    public void showHtmlDialog(String title, String content) {

        // The content is parsed with Html.fromHtml into styled text for the layout's TextView,
        // while the title stays plain text.
        View customLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog_content_text, null);

        TextView wv = customLayout.findViewById(R.id.tv);

        wv.setText(Html.fromHtml(content));

        // Alert dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(customLayout);

        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // builder.show() creates and shows the dialog in one step, and Close only dismisses it.
        builder.show();

    }

    /**
     * Uses the same request and reply handling as loadNotice, but for the VIP point notice
     * endpoint. A failure here only shows an alert and leaves the history list alone.
     */
    public void apiPointNotice(){
        try {


            AppPrefs appPrefs = new AppPrefs(getContext());
            String url;

            url = ApiConfig.baseUrl + "/AppSetting/VipBenefitsPointNotice"; // Base url + api name.

            final ProgressDialog loading = AppUtils.createLoadingDialog(getActivity());
            loading.show();

            // Push parameters to json.
            JSONObject postbody = new JSONObject();

            postbody.put("memberId", member.getId());
            postbody.put("lang", appPrefs.getLanguage());
            postbody.put("hash", AppUtils.sha256Concat(member.getId() + appPrefs.getLanguage(), member.getSecretKey())); // Hash checking.


            String key = "YOUR_ENCRYPTION_KEY"; // for encryption.
            String encryptedPostBody = AesCrypto.encryptToBase64(postbody + "", key); // Get encrypted String.

            StringEntity entity = new StringEntity(encryptedPostBody); // for posting to web api.
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000); // time out after 90s.
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + statusCode + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loading.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String jsonRaw = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(jsonRaw);

                        int responseCode = (int) jsonObject.optInt("ResponseCode", 0);
                        String responseMsg = jsonObject.optString("ResponseMsg", ""); // if there is an error, show this.


                        if (responseCode == 200) {

                            JSONObject dataObj = jsonObject.optJSONObject("ResponseData"); // Get response data.

                            String title = dataObj.optString("title", "");
                            String content = dataObj.optString("content", "");

                            showHtmlDialog(title, content);
                        }

                        else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), responseMsg);
                        } else {
                            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + responseCode + ": " + getString(R.string.alert_error));
                        }
                                            } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            String msg = getString(R.string.security_error);
            AppUtils.showAlert(getActivity(), getString(R.string.alert), msg);
        }
    }
}
