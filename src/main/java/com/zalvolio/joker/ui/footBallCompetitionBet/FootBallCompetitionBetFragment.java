/*
 * Runs the betting screen for one football match. It shows rate labels and stake fields for exact
 * scores, an AOS row, and home win, away win and draw. Rates come from the Soccer rate endpoint
 * and bets go to the Soccer bet endpoint. onViewCreated runs a first load with a progress dialog.
 * When that load succeeds it posts refreshTask, which calls pollRates and reposts itself every 60
 * seconds until something removes it: onPause, onStop, the back button, a closed match or an
 * accepted bet. collectBets walks the four TableLayouts row by row, reads each row's displayed
 * rate and typed stake, and recomputes totalAmount. The bet button's confirmation and the
 * rate-change dialog both call it to fill the shared betPayload before placeBet runs. Each request
 * body is a JSON object with memberId, matchID and a hash, encrypted through AesCrypto and posted
 * as text/plain.
 */
package com.zalvolio.joker.ui.footBallCompetitionBet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.UserPrefs;
import app.model.Product;
import app.model.Member;
import app.football.ui.FootballFragment;
import app.ui.football.betresult.FootballBetResultFragment;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.util.KeyboardUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in public fields. They are written by the view lookups in onCreateView
 * and by the three network callbacks, and read back by collectBets and the confirmation dialogs.
 */
public class FootBallCompetitionBetFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String ARG_TEAM_NAME_A = "teamA";
    private static final String ARG_TEAM_NAME_B = "teamB";
    private static final String ARG_GAME_ID = "gameID";

    /**
     * Sum of the positive stakes found by the most recent collectBets call. The bet button refuses
     * to open its confirmation while this is 0 or less, and the payload sends it formatted to two
     * decimals.
     */
    public Double totalAmount = 0.0;
    /**
     * Keeps the UserPrefs built in onCreateView. userSession below is the profile it loads, and
     * its id and secret key feed every request hash.
     */
    public UserPrefs sessionLoader;
    public Member userSession;

    /**
     * Static helper used by the refresh button's lambda; it triggers the same dialog-backed load
     * that onViewCreated runs.
     */
    public static void fetchRatesFrom(FootBallCompetitionBetFragment f) {
        f.fetchRatesWithDialog();
    }

    /**
     * Static accessor that the anonymous dialog listeners use to reach userSession, both for
     * MemberId and for the Key source string.
     */
    public static Member getUserSession(FootBallCompetitionBetFragment f) {
        return f.userSession;
    }

    /**
     * Static helper called from refreshTask, so the periodic runnable performs a silent poll
     * rather than the dialog-backed load.
     */
    public static void pollRatesFrom(FootBallCompetitionBetFragment f) {
        f.pollRates();
    }

    public String teamAName;
    public String teamBName;
    /**
     * Match id copied from the arguments, 0 when none were set. It is sent as matchID in every
     * request and as SoccerMatchID in betPayload.
     */
    public int gameId;
    /**
     * Mirror of the server's IsActive flag, set from each rate response. pollRates and the 13000
     * branch of placeBet leave the screen when it comes back false; the first load only records
     * it.
     */
    public boolean matchActive = false; // 用來設定這場賽事是開賽 還是關閉

    /**
     * Containers whose TableRow children collectBets reads. The row order in the layout decides
     * which score label each row's stake is sent under.
     */
    public TableLayout teamATable;
    public TableLayout teamBTable;

    public TextView teamAWinTitleView;

    public TextView teamBWinTitleView;

    public TableLayout drawTable;

    public TextView betView;

    public TextView totalBetView;

    /**
     * Three rows, read in the order home win, away win, draw.
     */
    public TableLayout straightWinDrawTable;

    public ImageView backImage;

    public ImageView refreshImage;

    public TextView homeWinView;

    public TextView awayWinView;

    /**
     * Each rateXYView shows the server's rate_X_Y value for a final score of X-Y, so rate10View is
     * 1-0 and rate01View is 0-1. A key missing from the response displays "0".
     */
    public TextView rate10View;
    public TextView rate20View;
    public TextView rate21View;
    public TextView rate30View;
    public TextView rate31View;
    public TextView rate32View;
    public TextView rate40View;
    public TextView rate41View;
    public TextView rate42View;
    public TextView rate43View;
    /**
     * Stake inputs matching the rate views. clearInputs configures each one, but collectBets
     * reaches them through the table rows rather than through these fields.
     */
    public EditText stake10Edit;
    public EditText stake20Edit;
    public EditText stake21Edit;
    public EditText stake30Edit;
    public EditText stake31Edit;
    public EditText stake32Edit;
    public EditText stake40Edit;
    public EditText stake41Edit;
    public EditText stake42Edit;
    public EditText stake43Edit;
    public TextView rate01View;
    public TextView rate02View;
    public TextView rate12View;
    public TextView rate03View;
    public TextView rate13View;
    public TextView rate23View;
    public TextView rate04View;
    public TextView rate14View;
    public TextView rate24View;
    public TextView rate34View;
    public EditText stake01Edit;
    public EditText stake02Edit;
    public EditText stake12Edit;
    public EditText stake03Edit;
    public EditText stake13Edit;
    public EditText stake23Edit;
    public EditText stake04Edit;
    public EditText stake14Edit;
    public EditText stake24Edit;
    public EditText stake34Edit;
    /**
     * The draw block covers exact draws 0-0 to 4-4 plus the rate_aos row, which collectBets sends
     * with the result label AOS.
     */
    public TextView rate00View;
    public TextView rate11View;
    public TextView rate22View;
    public TextView rate33View;
    public TextView rate44View;
    public TextView rateAosView;
    public EditText stake00Edit;
    public EditText stake11Edit;
    public EditText stake22Edit;
    public EditText stake33Edit;
    public EditText stake44Edit;
    public EditText stakeAosEdit;

    /**
     * Rates for the straight outcomes, filled from the keys home_win, away_win and home_away_draw.
     */
    public TextView homeWinRateView;
    public TextView awayWinRateView;
    public TextView drawRateView;

    /**
     * Stakes for the straight outcomes, also read by collectBets through straightWinDrawTable.
     */
    public EditText homeWinEdit;
    public EditText awayWinEdit;
    public EditText drawEdit;


    /**
     * Bet body reused across submissions. Each confirmation overwrites MemberId, SoccerMatchID,
     * BetDate, TotalAmount, Key and arrSoccerMatchBettingDetail before placeBet nests the object
     * under SoccerMatchBetting.
     */
    public JSONObject betPayload = new JSONObject();

    // 處理自動刷新Rate部分
    public Handler refreshHandler = new Handler();
    /**
     * Created in onResume. Because each run reposts itself, only removeCallbacks(refreshTask)
     * stops the cycle.
     */
    public Runnable refreshTask;

    // 用來防止重複點擊
    public boolean submitting = false;

    /**
     * Factory that stores the two team names and the game id in the argument bundle, so they
     * survive fragment re-creation; onCreate copies them into fields.
     */
    public static FootBallCompetitionBetFragment newInstance(String teamA, String teamB, int gameId) {
        FootBallCompetitionBetFragment fragment = new FootBallCompetitionBetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_NAME_A, teamA);
        args.putString(ARG_TEAM_NAME_B, teamB);
        args.putInt(ARG_GAME_ID, gameId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the names stay null and gameId stays 0, so the titles read "null Win"
        // and requests go out with matchID 0.
        if (getArguments() != null) {
            teamAName = getArguments().getString(ARG_TEAM_NAME_A);
            teamBName = getArguments().getString(ARG_TEAM_NAME_B);
            gameId = getArguments().getInt((ARG_GAME_ID));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The inflated layout must contain every id looked up below; a missing id leaves its field
        // null, and the first setText or limitDecimalInput call on it fails.
        View view = inflater.inflate(R.layout.fragment_foot_ball_competition_bet, container, false);
        // ButterKnife is bound first, yet every field used later is assigned by the explicit
        // findViewById calls that follow.
        ButterKnife.bind(this, view);

        sessionLoader = new UserPrefs(requireContext());
        // The profile is loaded once per view creation. All later id and secret-key reads in the
        // request methods use this snapshot.
        userSession = sessionLoader.loadProfile();
        userSession.getSecretKey();

        // 初始化视图
        teamATable = view.findViewById(R.id.table_team_a);
        teamBTable = view.findViewById(R.id.table_team_b);
        teamAWinTitleView = view.findViewById(R.id.tv_title_country_a_win);
        teamBWinTitleView = view.findViewById(R.id.tv_title_country_b_win);
        drawTable = view.findViewById(R.id.table_team_draw);
        betView = view.findViewById(R.id.tv_bet);
        totalBetView = view.findViewById(R.id.tv_total_bet);
        straightWinDrawTable = view.findViewById(R.id.table_straight_win_draw);
        backImage = view.findViewById(R.id.img_title_back);
        refreshImage = view.findViewById(R.id.img_Refresh);

        homeWinView = view.findViewById(R.id.tv_home_win);
        awayWinView = view.findViewById(R.id.tv_away_win);
        // Both the straight-outcome labels and the table titles show the team name followed by "
        // Win".
        homeWinView.setText(teamAName+" Win");
        awayWinView.setText(teamBName+" Win");

        teamAWinTitleView.setText(teamAName+" Win");
        teamBWinTitleView.setText(teamBName+" Win");

        rate10View = view.findViewById(R.id.tv_rate_1_0);
        rate20View = view.findViewById(R.id.tv_rate_2_0);
        rate21View = view.findViewById(R.id.tv_rate_2_1);
        rate30View = view.findViewById(R.id.tv_rate_3_0);
        rate31View = view.findViewById(R.id.tv_rate_3_1);
        rate32View = view.findViewById(R.id.tv_rate_3_2);
        rate40View = view.findViewById(R.id.tv_rate_4_0);
        rate41View = view.findViewById(R.id.tv_rate_4_1);
        rate42View = view.findViewById(R.id.tv_rate_4_2);
        rate43View = view.findViewById(R.id.tv_rate_4_3);

        stake10Edit = view.findViewById(R.id.et_1_0);
        stake20Edit = view.findViewById(R.id.et_2_0);
        stake21Edit = view.findViewById(R.id.et_2_1);
        stake30Edit = view.findViewById(R.id.et_3_0);
        stake31Edit = view.findViewById(R.id.et_3_1);
        stake32Edit = view.findViewById(R.id.et_3_2);
        stake40Edit = view.findViewById(R.id.et_4_0);
        stake41Edit = view.findViewById(R.id.et_4_1);
        stake42Edit = view.findViewById(R.id.et_4_2);
        stake43Edit = view.findViewById(R.id.et_4_3);

        rate01View = view.findViewById(R.id.tv_rate_0_1);
        rate02View = view.findViewById(R.id.tv_rate_0_2);
        rate12View = view.findViewById(R.id.tv_rate_1_2);
        rate03View = view.findViewById(R.id.tv_rate_0_3);
        rate13View = view.findViewById(R.id.tv_rate_1_3);
        rate23View = view.findViewById(R.id.tv_rate_2_3);
        rate04View = view.findViewById(R.id.tv_rate_0_4);
        rate14View = view.findViewById(R.id.tv_rate_1_4);
        rate24View = view.findViewById(R.id.tv_rate_2_4);
        rate34View = view.findViewById(R.id.tv_rate_3_4);

        stake01Edit = view.findViewById(R.id.et_0_1);
        stake02Edit = view.findViewById(R.id.et_0_2);
        stake12Edit = view.findViewById(R.id.et_1_2);
        stake03Edit = view.findViewById(R.id.et_0_3);
        stake13Edit = view.findViewById(R.id.et_1_3);
        stake23Edit = view.findViewById(R.id.et_2_3);
        stake04Edit = view.findViewById(R.id.et_0_4);
        stake14Edit = view.findViewById(R.id.et_1_4);
        stake24Edit = view.findViewById(R.id.et_2_4);
        stake34Edit = view.findViewById(R.id.et_3_4);

        rate00View = view.findViewById(R.id.tv_rate_0_0);
        rate11View = view.findViewById(R.id.tv_rate_1_1);
        rate22View = view.findViewById(R.id.tv_rate_2_2);
        rate33View = view.findViewById(R.id.tv_rate_3_3);
        rate44View = view.findViewById(R.id.tv_rate_4_4);
        rateAosView = view.findViewById(R.id.tv_rate_aos);

        stake00Edit = view.findViewById(R.id.et_0_0);
        stake11Edit = view.findViewById(R.id.et_1_1);
        stake22Edit = view.findViewById(R.id.et_2_2);
        stake33Edit = view.findViewById(R.id.et_3_3);
        stake44Edit = view.findViewById(R.id.et_4_4);
        stakeAosEdit = view.findViewById(R.id.et_aos);

        homeWinRateView = view.findViewById(R.id.tv_rate_home_win);
        awayWinRateView = view.findViewById(R.id.tv_rate_away_win);
        drawRateView = view.findViewById(R.id.tv_rate_draw);

        homeWinEdit = view.findViewById(R.id.et_home_win);
        awayWinEdit = view.findViewById(R.id.et_away_win);
        drawEdit = view.findViewById(R.id.et_draw);

        // Must run after every stake field has been looked up, because it passes each one to
        // AppUtils.limitDecimalInput.
        clearInputs();
        // 设置点击事件
        backImage.setOnClickListener(v -> {
            // Polling stops before the screen is swapped, so no queued run fires after
            // FootballFragment has replaced this fragment in nav_host_fragment.
            refreshHandler.removeCallbacks(refreshTask);
            onPause();
            FragmentManager fm = getParentFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.nav_host_fragment, new FootballFragment());
            ft.commit();
        });

        refreshImage.setOnClickListener(v -> {
            // A manual refresh reruns the full dialog-backed load, including its navigation on
            // errors.
            fetchRatesFrom(this);
        });

        betView.setOnClickListener(v -> {
            // The button is made non-clickable and restored 500 ms later, so a fast second tap
            // lands on a disabled view.
            betView.setClickable(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    betView.setClickable(true);
                }
            }, 500); // 延迟500毫秒后恢复可点击状态 防連點
            // totalAmount holds the value from the last collectBets run, not from the fields at
            // this moment. A zero or negative total shows the insert-amount alert, and no dialog
            // opens.
            if (totalAmount <= 0) {
                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error_insert_amount));
            }else{
                // This confirmation dialog is the button's only path to placeBet; choosing No just
                // closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(getString(R.string.confirm_bet));
                builder.setCancelable(true);
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Submit payload to backend API
                            JSONArray jsonArray = collectBets();
                            // collectBets has just refreshed totalAmount and the detail array, so
                            // the values written here match the fields at the moment Yes was
                            // pressed.
                            betPayload.put("MemberId", getUserSession(FootBallCompetitionBetFragment.this).getId());
                            betPayload.put("SoccerMatchID", gameId);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            // BetDate is taken in GMT+08:00 whatever the device zone, as
                            // year-month-day and a 24-hour time. Locale.getDefault() only decides
                            // how the digits are written.
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));    //设置时区格式
                            String currentTime = sdf.format(new Date());   //取得当前时间
                            betPayload.put("BetDate", currentTime);
                            // Formatted with a decimal point whatever the device locale: 12.5 is
                            // sent as "12.50".
                            betPayload.put("TotalAmount", (String.format(Locale.US, "%.2f", totalAmount)));

                            // The Key source is the member id and game id joined as text, so
                            // member 15 and game 302 give "15302". sha256Concat then combines it
                            // with a fixed salt string.
                            String sumKey = (String.valueOf((getUserSession(FootBallCompetitionBetFragment.this).getId())) + String.valueOf(gameId));
                            betPayload.put("Key", AppUtils.sha256Concat(sumKey, "BET_KEY_SALT"));
                            betPayload.put("arrSoccerMatchBettingDetail", jsonArray);

                            // placeBet reads betPayload as filled just above. A call made while a
                            // submission is still running returns at its submitting check.
                            placeBet();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog closes even when a JSONException stopped the payload build;
                        // in that case placeBet was never reached.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return view;
    }

    // 處理自動刷新Rate部分
    @Override
    public void onResume() {
        super.onResume();
        // refreshTask is rebuilt on every resume but not posted here. It first runs when a
        // successful first load posts it, and each run then queues the next one 60 seconds later.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                pollRatesFrom(FootBallCompetitionBetFragment.this);
                // The next run is queued right after pollRates starts its asynchronous request, so
                // the interval is measured from request start, not from the response.
                refreshHandler.postDelayed(refreshTask, 60000); // 每60秒刷新一次
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacks drops every pending post of refreshTask. Polling stays stopped after a
        // later resume until another successful dialog-backed load posts it again.
        refreshHandler.removeCallbacks(refreshTask); // 停止刷新
    }

    @Override
    public void onStop(){
        super.onStop();
        // Repeats the removal from onPause, so polling is stopped on stop as well.
        refreshHandler.removeCallbacks(refreshTask); // 停止刷新
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load starts only once the view and all rate fields exist, because its success
        // callback writes straight into them.
        fetchRatesWithDialog();
    }

    /**
     * Loads the rates with a progress dialog. Success fills every rate view and starts the poll
     * cycle; most other outcomes replace this screen with FootballFragment.
     */
    public final void fetchRatesWithDialog(){
        try {
            String apiUrl = ApiConfig.baseUrl + "/Soccer/GetSoccerMatchRate";

            // show progress dialog while loading
            ProgressDialog loadingDialog = AppUtils.createLoadingDialog(requireActivity());
            loadingDialog.show();

            // create json body for payload
            JSONObject jsonBody = new JSONObject();
            // The body holds memberId and matchID. The hash is computed by sha256Concat from their
            // text concatenation, for example "15302" for member 15 and game 302, together with
            // the member's secret key.
            jsonBody.put("memberId", userSession.getId());
            jsonBody.put("matchID", gameId);

            String sumKey = (String.valueOf(userSession.getId()) + String.valueOf(gameId));
            jsonBody.put("hash", AppUtils.sha256Concat(sumKey, userSession.getSecretKey()));

            // The JSON text goes through AesCrypto.encryptToBase64 with a fixed key string, and
            // that output is the request body the server receives.
            String encryptedJson = AesCrypto.encryptToBase64(String.valueOf(jsonBody), "PAYLOAD_ENCRYPTION_KEY");
            StringEntity jsonEntity = new StringEntity(encryptedJson);
            jsonEntity.setContentType("UTF-8");
            AsyncHttpClient apiClient = new AsyncHttpClient();
            // A fresh AsyncHttpClient is built for each call, with a 90 000 ms timeout, which is
            // longer than the 60-second poll interval.
            apiClient.setTimeout(90000);
            apiClient.post(requireContext(), apiUrl, jsonEntity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A response can arrive after the fragment is detached. Returning here avoids
                    // requireActivity and getParentFragmentManager, which throw when the fragment
                    // is not attached.
                    if (!isAdded()) return;
                    try {
                        // get response and convert to string
                        String responseString = new String(responseBody, "UTF-8");
                        // json data
                        JSONObject responseJSON = new JSONObject(responseString);
                        // fetch data from response
                        String message = responseJSON.optString("ResponseMsg", ""); // Matches "ResponseMsg" field
                        // optInt defaults to 0, so a body without ResponseCode falls through to
                        // the generic error branch.
                        int responseCode = responseJSON.optInt("ResponseCode", 0); // Matches "ResponseCode" field
                        JSONObject data;

                        // On 200, ResponseData must be an object; otherwise getJSONObject throws
                        // and the catch below leaves the screen.
                        if (responseCode == 200) {
                            data = responseJSON.getJSONObject("ResponseData");
                            // IsActive is recorded but not acted on by this first load. The
                            // following poll handles a match that is already closed.
                            matchActive = data.optBoolean("IsActive", false);

                            // Each key is rate_ plus home goals and away goals. A missing key
                            // shows "0", and collectBets would then send that "0" as the row's
                            // Rate.
                            rate10View.setText(data.optString("rate_1_0", "0"));
                            rate20View.setText(data.optString("rate_2_0", "0"));
                            rate21View.setText(data.optString("rate_2_1", "0"));

                            rate30View.setText(data.optString("rate_3_0", "0"));
                            rate31View.setText(data.optString("rate_3_1", "0"));
                            rate32View.setText(data.optString("rate_3_2", "0"));

                            rate40View.setText(data.optString("rate_4_0", "0"));
                            rate41View.setText(data.optString("rate_4_1", "0"));
                            rate42View.setText(data.optString("rate_4_2", "0"));
                            rate43View.setText(data.optString("rate_4_3", "0"));

                            rate01View.setText(data.optString("rate_0_1", "0"));
                            rate02View.setText(data.optString("rate_0_2", "0"));
                            rate03View.setText(data.optString("rate_0_3", "0"));
                            rate04View.setText(data.optString("rate_0_4", "0"));

                            rate12View.setText(data.optString("rate_1_2", "0"));
                            rate13View.setText(data.optString("rate_1_3", "0"));
                            rate14View.setText(data.optString("rate_1_4", "0"));
                            rate23View.setText(data.optString("rate_2_3", "0"));
                            rate24View.setText(data.optString("rate_2_4", "0"));
                            rate34View.setText(data.optString("rate_3_4", "0"));

                            rate00View.setText(data.optString("rate_0_0", "0"));
                            rate11View.setText(data.optString("rate_1_1", "0"));
                            rate22View.setText(data.optString("rate_2_2", "0"));
                            rate33View.setText(data.optString("rate_3_3", "0"));
                            rate44View.setText(data.optString("rate_4_4", "0"));

                            // rate_aos feeds the last row of the draw table, which collectBets
                            // labels AOS.
                            rateAosView.setText(data.optString("rate_aos", "0"));

                            homeWinRateView.setText(data.optString("home_win", "0"));
                            awayWinRateView.setText(data.optString("away_win", "0"));
                            drawRateView.setText(data.optString("home_away_draw", "0"));

                            // Starts polling. refreshTask was created in onResume, which in the
                            // normal lifecycle runs before this asynchronous callback arrives.
                            refreshHandler.post(refreshTask); // 開始刷新

                            // 根據 responseCode 處理
                        } else if (responseCode == 404) {
                            // For 404, ResponseData is read as text; org.json yields the string
                            // "null" for a JSON null value. When the check does not match, this
                            // branch does nothing more, and onFinish still dismisses the dialog.
                            String noRecordData = responseJSON.optString("ResponseData", "");
                            if(noRecordData == "null"){
                                loadingDialog.dismiss();
                                FragmentManager fm = getParentFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.nav_host_fragment, new FootballFragment());
                                ft.commit();

                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.soccer_bet_close));
                            }

                        } else {
                            // Any other code leaves the screen first and then alerts. It shows the
                            // server message, or if there is none, the error text, the code and
                            // alert_error: code 500 shows the error string, then "500: ", then
                            // alert_error.
                            FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.nav_host_fragment, new FootballFragment());
                            ft.commit();

                            // A JSON null message comes back from optString as the text "null", so
                            // that spelling counts as no message, along with the empty string.
                            if(message == null || message.isEmpty() || message.equals("null")){
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error)+String.valueOf(responseCode)+": "+getString(R.string.alert_error));
                            }else{
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), message);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {

                        // A body that is not valid UTF-8 JSON, or a 200 reply without an object
                        // ResponseData, ends here and also leaves the screen.
                        FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.nav_host_fragment, new FootballFragment());
                        ft.commit();
                        e.printStackTrace();
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // AsyncHttpClient reports transport errors and non-2xx statuses here. The
                    // screen is left in either case; 408 gets the timeout text and anything else
                    // shows the status number.
                    FragmentManager fm = getParentFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.nav_host_fragment, new FootballFragment());
                    ft.commit();

                    if (statusCode == 408) {
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error)+String.valueOf(statusCode)+": "+getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    // dismiss progress dialog when done
                    super.onFinish();
                    // onFinish follows both onSuccess and onFailure, even when onSuccess returned
                    // early on a detached fragment, so the dialog is dismissed on every outcome of
                    // the request.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Encryption or JSON errors while building the request are only logged, and no request
            // is sent.
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the rates from the backend API without a progress dialog.
     */
    public final void pollRates(){
        // Sends the same request as fetchRatesWithDialog, driven by refreshTask. Unlike the first
        // load, it leaves the screen when IsActive is false and shows a toast after each
        // successful refresh.
        try {
            String apiUrl = ApiConfig.baseUrl + "/Soccer/GetSoccerMatchRate";

            // create json body for payload
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("memberId", userSession.getId());
            jsonBody.put("matchID", gameId);

            String sumKey = (String.valueOf(userSession.getId()) + String.valueOf(gameId));
            jsonBody.put("hash", AppUtils.sha256Concat(sumKey, userSession.getSecretKey()));

            String encryptedJson = AesCrypto.encryptToBase64(String.valueOf(jsonBody), "PAYLOAD_ENCRYPTION_KEY");
            StringEntity jsonEntity = new StringEntity(encryptedJson);
            jsonEntity.setContentType("UTF-8");
            AsyncHttpClient apiClient = new AsyncHttpClient();
            apiClient.setTimeout(90000);
            apiClient.post(requireContext(), apiUrl, jsonEntity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Skips a late reply once the fragment is detached, for the same reason as in
                    // the first load.
                    if (!isAdded()) return;
                    try {
                        // get response and convert to string
                        String responseString = new String(responseBody, "UTF-8");
                        // json data
                        JSONObject responseJSON = new JSONObject(responseString);
                        // fetch data from new response
                        int responseCode = responseJSON.optInt("ResponseCode", 0); // Matches "ResponseCode" field
                        String message = responseJSON.optString("ResponseMsg", ""); // Matches "ResponseMsg" field
                        JSONObject data;


                        // On 200 the rate views are updated first, even when the match turns out
                        // to be closed; the closed check below runs afterwards.
                        if (responseCode == 200) {
                            data = responseJSON.getJSONObject("ResponseData");
                            matchActive = data.optBoolean("IsActive", false);

                            rate10View.setText(data.optString("rate_1_0", "0"));
                            rate20View.setText(data.optString("rate_2_0", "0"));
                            rate21View.setText(data.optString("rate_2_1", "0"));

                            rate30View.setText(data.optString("rate_3_0", "0"));
                            rate31View.setText(data.optString("rate_3_1", "0"));
                            rate32View.setText(data.optString("rate_3_2", "0"));

                            rate40View.setText(data.optString("rate_4_0", "0"));
                            rate41View.setText(data.optString("rate_4_1", "0"));
                            rate42View.setText(data.optString("rate_4_2", "0"));
                            rate43View.setText(data.optString("rate_4_3", "0"));

                            rate01View.setText(data.optString("rate_0_1", "0"));
                            rate02View.setText(data.optString("rate_0_2", "0"));
                            rate03View.setText(data.optString("rate_0_3", "0"));
                            rate04View.setText(data.optString("rate_0_4", "0"));

                            rate12View.setText(data.optString("rate_1_2", "0"));
                            rate13View.setText(data.optString("rate_1_3", "0"));
                            rate14View.setText(data.optString("rate_1_4", "0"));
                            rate23View.setText(data.optString("rate_2_3", "0"));
                            rate24View.setText(data.optString("rate_2_4", "0"));
                            rate34View.setText(data.optString("rate_3_4", "0"));

                            rate00View.setText(data.optString("rate_0_0", "0"));
                            rate11View.setText(data.optString("rate_1_1", "0"));
                            rate22View.setText(data.optString("rate_2_2", "0"));
                            rate33View.setText(data.optString("rate_3_3", "0"));
                            rate44View.setText(data.optString("rate_4_4", "0"));

                            rateAosView.setText(data.optString("rate_aos", "0"));

                            homeWinRateView.setText(data.optString("home_win", "0"));
                            awayWinRateView.setText(data.optString("away_win", "0"));
                            drawRateView.setText(data.optString("home_away_draw", "0"));

                            // A closed match stops polling and returns to FootballFragment, after
                            // showing a literal English alert.
                            if(!matchActive){
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), "This match closed");

                                refreshHandler.removeCallbacks(refreshTask); // 停止刷新
                                onPause();
                                FragmentManager fm = getParentFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.nav_host_fragment, new FootballFragment());
                                ft.commit();
                            }

                            // The refresh toast shows on every successful poll, including one that
                            // has just closed the match.
                            Toast toast = Toast.makeText(requireContext(), R.string.pay_refresh, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // 根據 responseCode 處理
                        } else if (responseCode == 404) {
                            // Unlike the first load, a 404 here expects ResponseData to be an
                            // object carrying IsActive. A non-object throws into the catch, which
                            // leaves the screen.
                            data = responseJSON.getJSONObject("ResponseData");
                            matchActive = data.optBoolean("IsActive", false);

                            // A closed match stops polling and leaves. A still-open match only
                            // gets a generic alert, and polling continues because the next run was
                            // already queued.
                            if(!matchActive){
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.soccer_bet_close));

                                refreshHandler.removeCallbacks(refreshTask); // 停止刷新
                                onPause();
                                FragmentManager fm = getParentFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.nav_host_fragment, new FootballFragment());
                                ft.commit();
                            }else{
                                // 其他錯誤
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.alert_error));
                            }
                        } else {
                            // Other codes behave as in the first load: leave the screen, then show
                            // the message or the code.
                            FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.nav_host_fragment, new FootballFragment());
                            ft.commit();

                            if(message == null || message.isEmpty() || message.equals("null")){
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error)+String.valueOf(responseCode)+": "+getString(R.string.alert_error));
                            }else{
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), message);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {

                        FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.nav_host_fragment, new FootballFragment());
                        ft.commit();

                        e.printStackTrace();
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed poll leaves the screen too. The next run is already queued, so the
                    // removal in onPause or onStop, which fire as this fragment is replaced, is
                    // what ends the cycle.
                    if (!isAdded()) return;
                    FragmentManager fm = getParentFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.nav_host_fragment, new FootballFragment());
                    ft.commit();

                    if (statusCode == 408) {
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error)+String.valueOf(statusCode)+": "+getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    // There is no dialog to dismiss for a silent poll, so nothing is added here.
                    super.onFinish();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the collected bet to the backend.
     */
    public void placeBet() {
        // Posts betPayload to the bet endpoint and acts on the reply. 200 shows the ticket, 13000
        // refreshes the rates and asks again, and any other code alerts while keeping the screen.
        try {

            // Guards against overlapping submissions. submitting is reset only in onFinish, so it
            // stays set until the request completes or fails.
            if (submitting) return;
            submitting = true;

            // The keyboard is hidden before the loading dialog appears over the stake fields.
            KeyboardUtil.hideKeyboard(requireActivity());
            String apiUrl = ApiConfig.baseUrl + "/Soccer/SoccerBet";

            // show progress dialog while submitting
            ProgressDialog loadingDialog = AppUtils.createLoadingDialog(requireActivity());
            loadingDialog.show();

            // create json body for payload
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("memberId", userSession.getId());
            jsonBody.put("matchID", gameId);
            // betPayload is nested as an object, so the confirmation handler must have filled it
            // before this call.
            jsonBody.put("SoccerMatchBetting", betPayload);

            String sumKey = (String.valueOf(userSession.getId()) + String.valueOf(gameId));
            jsonBody.put("hash", AppUtils.sha256Concat(sumKey, userSession.getSecretKey()));

            // The body is encrypted and posted exactly like the rate requests, only to the
            // SoccerBet path.
            String encryptedJson = AesCrypto.encryptToBase64(String.valueOf(jsonBody), "PAYLOAD_ENCRYPTION_KEY");
            StringEntity jsonEntity = new StringEntity(encryptedJson);
            jsonEntity.setContentType("UTF-8");

            AsyncHttpClient apiClient = new AsyncHttpClient();
            apiClient.setTimeout(90000);
            apiClient.post(requireContext(), apiUrl, jsonEntity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Ignores a reply that arrives after the fragment is detached; onFinish still
                    // clears submitting.
                    if (!isAdded()) return;
                    try {
                        // get response and convert to string
                        String responseString = new String(responseBody, "UTF-8");
                        // json data
                        JSONObject responseJSON = new JSONObject(responseString);
                        // fetch data from new response
                        String message = responseJSON.optString("ResponseMsg"); // Matches "ResponseMsg" field
                        // message used optString with no default, which yields an empty string
                        // when the field is absent.
                        int responseCode = responseJSON.optInt("ResponseCode", 0); // Matches "ResponseCode" field

                        if (responseCode == 200) {
                            // On success, update the wallet balance and show the ticket
                            refreshHandler.removeCallbacks(refreshTask);
                            // Polling was stopped first because the screen is about to be
                            // replaced. ResponseData is read with optJSONObject and used directly,
                            // so a 200 reply must carry it as an object holding a ticket object.
                            JSONObject data = responseJSON.optJSONObject("ResponseData"); // Matches "ResponseData" field
                            // The wallet balance is stored only when present and non-empty. It is
                            // parsed as a float and saved under walletCash, so "150.5" becomes
                            // 150.5f.
                            if(data.has("memberWalletBalance")) {
                                if(!data.optString("memberWalletBalance", "").isEmpty()){
                                    UserPrefs session = new UserPrefs(requireActivity());
                                    session.putFloat("walletCash", Float.parseFloat(String.valueOf(data.optString("memberWalletBalance"))));
                                }
                            }

                            // The ticket is copied into a Product for the result screen by reusing
                            // its fields: refNum goes to description, betDate to image URL,
                            // betTime to thumbnail, home to name, away to code, totalAmt to price
                            // and theStatus to unit.
                            JSONObject ticketObject = data.optJSONObject("ticket");

                            Product betData = new Product();
                            betData.setDescription(ticketObject.optString("refNum"));
                            betData.setImageUrl(ticketObject.optString("betDate"));
                            betData.setThumbnail(ticketObject.optString("betTime"));
                            betData.setName(ticketObject.optString("home"));
                            betData.setCode(ticketObject.optString("away"));
                            betData.setPrice((float) ticketObject.optDouble("totalAmt"));
                            betData.setUnit(ticketObject.optString("theStatus"));

                            // Each of arrHome, arrAway and arrDraw becomes a list of
                            // ProductOption, with odds as weight, betAmt as price and result as
                            // label. The lists go to options, extras and addons, and an absent or
                            // empty array leaves that list unset.
                            if(ticketObject.optJSONArray("arrHome") != null){
                                JSONArray optionObj = ticketObject.optJSONArray("arrHome");
                                List<Product.ProductOption> optionList = new ArrayList<>();
                                if(optionObj.length()>0){
                                    for (int i = 0; i < optionObj.length(); i++) {
                                        JSONObject opo = optionObj.getJSONObject(i);
                                        // Create ProductOption object
                                        Product.ProductOption option = new Product.ProductOption();
                                        // optDouble yields NaN for a missing odds value;
                                        // String.valueOf turns that into "NaN" and parseFloat back
                                        // into Float.NaN, so the option carries NaN instead of
                                        // failing. An odds of 1.85 becomes 1.85f.
                                        option.setWeight(Float.parseFloat(String.valueOf(opo.optDouble("odds"))));
                                        option.setPrice(Float.parseFloat(String.valueOf(opo.optDouble("betAmt"))));
                                        option.setLabel(opo.optString("result"));
                                        // Add to list
                                        optionList.add(option);
                                    }
                                    betData.setOptions(optionList);
                                }
                            }

                            // The away-score lines are collected the same way and stored as
                            // extras.
                            if(ticketObject.optJSONArray("arrAway") != null){
                                JSONArray optionObj = ticketObject.optJSONArray("arrAway");
                                List<Product.ProductOption> optionList = new ArrayList<>();
                                if(optionObj.length()>0){
                                    for (int i = 0; i < optionObj.length(); i++) {
                                        JSONObject opo = optionObj.getJSONObject(i);
                                        // Create ProductOption object
                                        Product.ProductOption option = new Product.ProductOption();
                                        option.setWeight(Float.parseFloat(String.valueOf(opo.optDouble("odds"))));
                                        option.setPrice(Float.parseFloat(String.valueOf(opo.optDouble("betAmt"))));
                                        option.setLabel(opo.optString("result"));
                                        // Add to list
                                        optionList.add(option);
                                    }
                                    betData.setExtras(optionList);
                                }
                            }

                            // The draw lines are collected the same way and stored as addons.
                            if(ticketObject.optJSONArray("arrDraw") != null){
                                JSONArray optionObj = ticketObject.optJSONArray("arrDraw");
                                List<Product.ProductOption> optionList = new ArrayList<>();
                                if(optionObj.length()>0){
                                    for (int i = 0; i < optionObj.length(); i++) {
                                        JSONObject opo = optionObj.getJSONObject(i);
                                        // Create ProductOption object
                                        Product.ProductOption option = new Product.ProductOption();
                                        option.setWeight(Float.parseFloat(String.valueOf(opo.optDouble("odds"))));
                                        option.setPrice(Float.parseFloat(String.valueOf(opo.optDouble("betAmt"))));
                                        option.setLabel(opo.optString("result"));
                                        // Add to list
                                        optionList.add(option);
                                    }
                                    betData.setAddons(optionList);
                                }
                            }

                            /* 显示Toast信息*/
                            Toast toast = Toast.makeText(requireActivity(), "Bet success!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // go to result page
                            FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            // The filled Product is handed to the result fragment, which replaces
                            // this screen in nav_host_fragment.
                            Fragment resultFragment = FootballBetResultFragment.newInstance(betData);
                            ft.replace(R.id.nav_host_fragment, resultFragment);
                            ft.commit();

                        } else if (responseCode == 13000) { // 赔率改变需要重新确认
                            // 13000 means the rates changed. A ResponseData of JSON null, read as
                            // the text "null", gets only a generic alert; otherwise
                            // ResponseData.matchRate carries the new rates.
                            if(responseJSON.optString("ResponseData").equals("null")){
                                AppUtils.showAlert(requireActivity(), "Alert", getString(R.string.alert_error));
                            }else {
                                JSONObject matchRate = responseJSON.getJSONObject("ResponseData").getJSONObject("matchRate");
                                // The views are refreshed from matchRate, so the retry rebuilt
                                // through collectBets reads these new rates as each row's Rate.
                                matchActive = matchRate.optBoolean("IsActive", false);

                                rate10View.setText(matchRate.optString("rate_1_0", "0"));
                                rate20View.setText(matchRate.optString("rate_2_0", "0"));
                                rate21View.setText(matchRate.optString("rate_2_1", "0"));

                                rate30View.setText(matchRate.optString("rate_3_0", "0"));
                                rate31View.setText(matchRate.optString("rate_3_1", "0"));
                                rate32View.setText(matchRate.optString("rate_3_2", "0"));

                                rate40View.setText(matchRate.optString("rate_4_0", "0"));
                                rate41View.setText(matchRate.optString("rate_4_1", "0"));
                                rate42View.setText(matchRate.optString("rate_4_2", "0"));
                                rate43View.setText(matchRate.optString("rate_4_3", "0"));

                                rate01View.setText(matchRate.optString("rate_0_1", "0"));
                                rate02View.setText(matchRate.optString("rate_0_2", "0"));
                                rate03View.setText(matchRate.optString("rate_0_3", "0"));
                                rate04View.setText(matchRate.optString("rate_0_4", "0"));

                                rate12View.setText(matchRate.optString("rate_1_2", "0"));
                                rate13View.setText(matchRate.optString("rate_1_3", "0"));
                                rate14View.setText(matchRate.optString("rate_1_4", "0"));
                                rate23View.setText(matchRate.optString("rate_2_3", "0"));
                                rate24View.setText(matchRate.optString("rate_2_4", "0"));
                                rate34View.setText(matchRate.optString("rate_3_4", "0"));

                                rate00View.setText(matchRate.optString("rate_0_0", "0"));
                                rate11View.setText(matchRate.optString("rate_1_1", "0"));
                                rate22View.setText(matchRate.optString("rate_2_2", "0"));
                                rate33View.setText(matchRate.optString("rate_3_3", "0"));
                                rate44View.setText(matchRate.optString("rate_4_4", "0"));

                                rateAosView.setText(matchRate.optString("rate_aos", "0"));

                                homeWinRateView.setText(matchRate.optString("home_win", "0"));
                                awayWinRateView.setText(matchRate.optString("away_win", "0"));
                                drawRateView.setText(matchRate.optString("home_away_draw", "0"));

                                // When the match is now closed the screen navigates away and does
                                // not ask again.
                                if (!matchActive) {
                                    // This match is closed.
                                    AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.soccer_bet_close));

                                    refreshHandler.removeCallbacks(refreshTask); // 停止刷新
                                    onPause();
                                    FragmentManager fm = getParentFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.replace(R.id.nav_host_fragment, new FootballFragment());
                                    ft.commit();
                                    // Returning skips the retry dialog; onFinish still resets
                                    // submitting and dismisses the loader.
                                    return;
                                }

                                // The retry dialog only gets a tap after this callback and
                                // onFinish have run, so submitting is already false when Yes calls
                                // placeBet.
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                                builder.setTitle(R.string.soccer_rate_change);
                                // The server message is shown with a fixed English question
                                // appended to it.
                                builder.setMessage(message+". Do you wan to continue Bet?");
                                builder.setCancelable(true);
                                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Rebuilds the payload the same way as the bet button,
                                            // so the new rates, a fresh BetDate and a recomputed
                                            // total are sent.
                                            JSONArray jsonArray = collectBets();
                                            betPayload.put("MemberId", getUserSession(FootBallCompetitionBetFragment.this).getId());
                                            betPayload.put("SoccerMatchID", gameId);
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));    //设置时区格式
                                            String currentTime = sdf.format(new Date());   //取得当前时间
                                            betPayload.put("BetDate", currentTime);
                                            betPayload.put("TotalAmount", (String.format(Locale.US, "%.2f", totalAmount)));

                                            String sumKey = (String.valueOf(getUserSession(FootBallCompetitionBetFragment.this).getId()) + String.valueOf(gameId));
                                            betPayload.put("Key", AppUtils.sha256Concat(sumKey, "BET_KEY_SALT"));
                                            betPayload.put("arrSoccerMatchBettingDetail", jsonArray);
                                            // Each 13000 reply can lead to another confirmation
                                            // and another placeBet call, and so on until the
                                            // server accepts, rejects or the user says No.
                                            placeBet();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                        } else {
                            // Other codes keep the screen and its stakes, showing the server
                            // message or the code number.
                            if(message == null || message.isEmpty() || message.equals("null")){
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error)+String.valueOf(responseCode)+": "+getString(R.string.alert_error));
                            }else{
                                AppUtils.showAlert(requireActivity(), getString(R.string.alert), message);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // A bet reply that cannot be parsed only shows an alert. The screen stays,
                        // and onFinish still clears submitting.
                        e.printStackTrace();
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Bet request failures alert without leaving, so the stakes stay in place for
                    // another attempt; 408 gets the timeout text.
                    if (!isAdded()) return;
                    if (statusCode == 408) {
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(requireActivity(), getString(R.string.alert), getString(R.string.error)+String.valueOf(statusCode)+": "+getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    // dismiss progress dialog when done
                    super.onFinish();
                    // This runs after success and failure alike, which is what lets a later
                    // placeBet call pass the submitting guard.
                    loadingDialog.dismiss();
                    submitting = false;
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Build or encryption errors are only logged, and no request goes out.
            e.printStackTrace();
        }
    }

    /**
     * Collects all stakes from the tables, updates the total and returns the bet details.
     */
    public JSONArray collectBets() {
        // Rebuilds the details and the total from scratch on every call. totalAmount is reset
        // first so repeated calls do not accumulate.
        JSONArray jsonArray = new JSONArray();
        totalAmount = 0.0;

        // Check team A win table
        if (teamATable != null) {
            // Row i of teamATable is labelled resultsTeamA[i], so the layout's rows must follow
            // this order, and every row with a stake needs a matching entry.
            String[] resultsTeamA = { "1-0", "2-0", "2-1", "3-0", "3-1", "3-2", "4-0", "4-1", "4-2", "4-3" };
            for (int i = 0; i < teamATable.getChildCount(); i++) {
                // Each row must hold a TextView in column 1 and an EditText in column 2; the casts
                // fail otherwise.
                TableRow row = (TableRow) teamATable.getChildAt(i);
                TextView rateTextView = (TextView) row.getChildAt(1); // Assuming the odds is in the second column
                EditText stakeEditText = (EditText) row.getChildAt(2); // Assuming the stake is in the third column
                String stake = stakeEditText.getText().toString();
                String rate = rateTextView.getText().toString();

                // A stake beginning with "." is wiped and left out, so ".5" is cleared rather than
                // read as 0.5.
                if (stake.startsWith(".")) {
                    // Clear a stake that starts with a dot
                    stakeEditText.setText("");
                } else if (!stake.isEmpty() && !stake.startsWith(".")) {
                    float stakeValue = Float.parseFloat(stake);
                    // Only stakes that parse above zero count. "0" and "0.00" are skipped, while
                    // "10" in the first row is added with Result "1-0".
                    if (stakeValue > 0) {
                        try {
                            JSONObject item = new JSONObject();
                            item.put("Result", resultsTeamA[i]);
                            // Rate and Amount are sent as displayed text, not as numbers: Rate
                            // "8.5" and Amount "10" stay strings in the item.
                            item.put("Rate", rate);
                            item.put("Amount", stake);
                            jsonArray.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The field is read again and combined with the running total through
                        // AppUtils.addPrecise, so totalAmount reflects only the included stakes.
                        totalAmount = AppUtils.addPrecise(totalAmount, Double.parseDouble(stakeEditText.getText().toString()));
                    }
                }
            }
        }

        // Check team B win table
        if (teamBTable != null) {
            // Away-win labels, matched to teamBTable's rows in this order.
            String[] resultsTeamB = { "0-1", "0-2", "1-2", "0-3", "1-3", "2-3", "0-4", "1-4", "2-4", "3-4" };
            for (int i = 0; i < teamBTable.getChildCount(); i++) {
                TableRow row = (TableRow) teamBTable.getChildAt(i);
                TextView rateTextView = (TextView) row.getChildAt(1); // Assuming the odds is in the second column
                EditText stakeEditText = (EditText) row.getChildAt(2); // Assuming the stake is in the third column
                String stake = stakeEditText.getText().toString();
                String rate = rateTextView.getText().toString();

                if (stake.startsWith(".")) {
                    // Clear a stake that starts with a dot
                    stakeEditText.setText("");
                } else if (!stake.isEmpty() && !stake.startsWith(".")) {
                    float stakeValue = Float.parseFloat(stake);
                    if (stakeValue > 0) {
                        try {
                            JSONObject item = new JSONObject();
                            item.put("Result", resultsTeamB[i]);
                            item.put("Rate", rate);
                            item.put("Amount", stake);
                            jsonArray.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        totalAmount = AppUtils.addPrecise(totalAmount, Double.parseDouble(stakeEditText.getText().toString()));
                    }
                }
            }
        }

        // Check draw table
        if (drawTable != null) {
            // Six labels: the five exact draws, then AOS for the rate_aos row.
            String[] resultsDraw = { "0-0", "1-1", "2-2", "3-3", "4-4", "AOS" };
            for (int i = 0; i < drawTable.getChildCount(); i++) {
                TableRow row = (TableRow) drawTable.getChildAt(i);
                TextView rateTextView = (TextView) row.getChildAt(1); // Assuming the odds is in the second column
                EditText stakeEditText = (EditText) row.getChildAt(2); // Assuming the stake is in the third column
                String stake = stakeEditText.getText().toString();
                String rate = rateTextView.getText().toString();

                if (stake.startsWith(".")) {
                    // Clear a stake that starts with a dot
                    stakeEditText.setText("");
                } else if (!stake.isEmpty() && !stake.startsWith(".")) {
                    float stakeValue = Float.parseFloat(stake);
                    if (stakeValue > 0) {
                        try {
                            JSONObject item = new JSONObject();
                            item.put("Result", resultsDraw[i]);
                            item.put("Rate", rate);
                            item.put("Amount", stake);
                            jsonArray.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        totalAmount = AppUtils.addPrecise(totalAmount, Double.parseDouble(stakeEditText.getText().toString()));
                    }
                }
            }
        }

        // Check straight win/draw table
        if (straightWinDrawTable != null) {
            // Three labels for the straight-outcome rows: home, away, draw.
            String[] resultsStraightWinDraw = { "WIN-HOME", "WIN-AWAY", "WIN-DRAW" };
            for (int i = 0; i < straightWinDrawTable.getChildCount(); i++) {
                TableRow row = (TableRow) straightWinDrawTable.getChildAt(i);
                TextView rateTextView = (TextView) row.getChildAt(1); // Assuming the odds is in the second column
                EditText stakeEditText = (EditText) row.getChildAt(2); // Assuming the stake is in the third column
                String stake = stakeEditText.getText().toString();
                String rate = rateTextView.getText().toString();

                if (stake.startsWith(".")) {
                    // Clear a stake that starts with a dot
                    stakeEditText.setText("");
                } else if (!stake.isEmpty() && !stake.startsWith(".")) {
                    float stakeValue = Float.parseFloat(stake);
                    if (stakeValue > 0) {
                        try {
                            JSONObject item = new JSONObject();
                            item.put("Result", resultsStraightWinDraw[i]);
                            item.put("Rate", rate);
                            item.put("Amount", stake);
                            jsonArray.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        totalAmount = AppUtils.addPrecise(totalAmount, Double.parseDouble(stakeEditText.getText().toString()));
                    }
                }
            }
        }

        // A zero total clears the label instead of showing "0.0". Otherwise Double.toString is
        // used, so 12.5 shows "12.5" and 10 shows "10.0".
        if(totalAmount != 0)
            totalBetView.setText(totalAmount.toString());
        else
            totalBetView.setText("");


        // The array lists only the included rows, in table order: A, then B, then draw, then
        // straight.
        return jsonArray;
    }

    /**
     * Recalculates the total stake.
     */
    public void onNameChanged(CharSequence isi) {
        // The argument is not used; each call just recomputes the details, totalAmount and the
        // total label.
        collectBets();
    }

    /**
     * Prepares all stake input fields.
     */
    public final void clearInputs() {
        // Passes each of the 29 stake fields, the score, AOS and straight-outcome inputs, to
        // AppUtils.limitDecimalInput once; the field text is not changed here.
        AppUtils.limitDecimalInput(stake10Edit);
        AppUtils.limitDecimalInput(stake20Edit);
        AppUtils.limitDecimalInput(stake21Edit);

        AppUtils.limitDecimalInput(stake30Edit);
        AppUtils.limitDecimalInput(stake31Edit);
        AppUtils.limitDecimalInput(stake32Edit);

        AppUtils.limitDecimalInput(stake40Edit);
        AppUtils.limitDecimalInput(stake41Edit);
        AppUtils.limitDecimalInput(stake42Edit);
        AppUtils.limitDecimalInput(stake43Edit);

        AppUtils.limitDecimalInput(stake01Edit);
        AppUtils.limitDecimalInput(stake02Edit);
        AppUtils.limitDecimalInput(stake12Edit);

        AppUtils.limitDecimalInput(stake03Edit);
        AppUtils.limitDecimalInput(stake13Edit);
        AppUtils.limitDecimalInput(stake23Edit);

        AppUtils.limitDecimalInput(stake04Edit);
        AppUtils.limitDecimalInput(stake14Edit);
        AppUtils.limitDecimalInput(stake24Edit);
        AppUtils.limitDecimalInput(stake34Edit);

        AppUtils.limitDecimalInput(stake00Edit);
        AppUtils.limitDecimalInput(stake11Edit);
        AppUtils.limitDecimalInput(stake22Edit);
        AppUtils.limitDecimalInput(stake33Edit);
        AppUtils.limitDecimalInput(stake44Edit);

        AppUtils.limitDecimalInput(stakeAosEdit);

        AppUtils.limitDecimalInput(homeWinEdit);
        AppUtils.limitDecimalInput(awayWinEdit);
        AppUtils.limitDecimalInput(drawEdit);
    }
}
