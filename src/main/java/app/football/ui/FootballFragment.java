/*
 * Shows a list of football matches from the server and lets the user open betting on an active
 * match, open bet history, or jump to other game screens through a floating menu. onCreateView
 * inflates the layout, then onViewCreated wires the buttons, builds the CompetitionAdapter around
 * a MatchCallback and calls fetchMatchList. That method posts an encrypted request holding the
 * member id and a hash, turns the reply into Notification objects and passes them to showMatches,
 * or to showNoMatch when the server answers 404. expandFabs and collapseFabs slide the menu
 * buttons out and back, reached through the static expandMenu and collapseMenu helpers.
 */
package app.football.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.footBallCompetitionBet.FootBallCompetitionBetFragment;
import com.zalvolio.joker.ui.footBallCompetitionBetHistory.FootBallCompetitionBetHistoryFragment;
import com.zalvolio.joker.ui.game.GameFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.CompetitionAdapter;
import app.model.Member;
import app.model.Notification;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.ui.live.LiveGameFragment;
import app.ui.slot.SlotListFragment;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootballFragment extends Fragment {

    /**
     * mainFab opens the menu, fabCancel closes it, and the other four slide out in expandFabs;
     * fabSpin and fabCancel are looked up later in onViewCreated than the rest.
     */
    public FloatingActionButton mainFab, fabSpin4d, fabSpinSeven, fabSpin, fabCancel, fabFootball;
    public ImageView titleBack;
    public TextView betHistoryButton;
    /**
     * Created in onViewCreated, so it is still null when onCreateView first attaches it to
     * matchList; showMatches relies on onViewCreated having run.
     */
    public CompetitionAdapter matchAdapter;
    public RecyclerView matchList;
    /**
     * Made visible by showNoMatch for a 404 reply and hidden again when showMatches receives a
     * non-empty list.
     */
    public RelativeLayout noMatchLayout;
    public ImageView noMatchImage;
    public TextView noMatchText;

    /**
     * Implemented in onViewCreated and passed to CompetitionAdapter's constructor; that
     * implementation opens betting or shows a closed-bet alert depending on the match's read flag.
     */
    public interface MatchCallback {
        void onMatchClick(Notification match);
    }

    /**
     * Sets an empty argument bundle, so there is nothing for the fragment to read back from its
     * arguments.
     */
    public static FootballFragment newInstance() {
        FootballFragment fragment = new FootballFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_foot_ball_competition, container, false);
        matchList = view.findViewById(R.id.rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reversed so items fill from the bottom, but this manager lasts only until onViewCreated
        // installs a plain vertical one without reverse layout.
        layoutManager.setReverseLayout(true);
        matchList.setLayoutManager(layoutManager);
        matchList.setHasFixedSize(true);
        matchList.setAdapter(matchAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned to matchList near the end of this method, replacing the reversed manager from
        // onCreateView, so the list ends up in normal top-to-bottom order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        AppPrefs localSettings = new AppPrefs(getActivity());
        // Stores 4 as the game page flag each time the view is created; the language read next
        // chooses the menu button image.
        localSettings.setGamePageFlag(4);
        String language = localSettings.getLanguage();

        titleBack = view.findViewById(R.id.img_title_back);
        mainFab = view.findViewById(R.id.fbtnfloatingActionButton);
        fabSpin4d = view.findViewById(R.id.fbtnspin4d);
        fabSpinSeven = view.findViewById(R.id.fbtnspinseven);
        fabFootball = view.findViewById(R.id.fbtfootball);

        betHistoryButton = view.findViewById(R.id.tv_btn_bet_history);

        noMatchLayout = view.findViewById(R.id.rl_no_match_content);
        noMatchImage = view.findViewById(R.id.img_no_match_content);
        noMatchText = view.findViewById(R.id.tv_no_match_content);

        // Only the exact code "zh" gets the localized menu image; any other language value gets
        // the default drawable.
        if (language.equals("zh")) {
            mainFab.setImageResource(R.drawable.float_more_game_zh);
        } else {
            mainFab.setImageResource(R.drawable.float_more_game);
        }

        // Opening bet history goes through MainActivity2.replaceFragment, so the host activity
        // must be a MainActivity2 or the cast throws ClassCastException.
        betHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity2) getActivity()).replaceFragment(FootBallCompetitionBetHistoryFragment.newInstance());
            }
        });

        // The title back arrow and fabSpin4d both swap in GameFragment without a back stack entry,
        // so the system back button does not return to this list.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.nav_host_fragment, new GameFragment());
                ft.commit();
            }
        });

        fabSpinSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the chosen section name through AppUtils.saveUserCache before leaving;
                // the Live Casino button does the same with its own label.
                AppUtils.saveUserCache(getContext(), "Slot Game");
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.nav_host_fragment, new SlotListFragment());
                ft.commit();
            }
        });

        fabSpin = (FloatingActionButton) view.findViewById(R.id.fbtnspin);
        fabSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.saveUserCache(getContext(), "Live Casino");
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.nav_host_fragment, new LiveGameFragment());
                ft.commit();
            }
        });

        fabSpin4d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.nav_host_fragment, new GameFragment());
                ft.commit();
            }
        });

        fabCancel = (FloatingActionButton) view.findViewById(R.id.fbtncancel);
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and main buttons go through the static helpers, which just call
                // collapseFabs or expandFabs on this instance.
                collapseMenu(FootballFragment.this);
            }
        });

        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 展开 menu
                expandMenu(FootballFragment.this);
            }
        });

        // 体育赛事列表
        matchAdapter = new CompetitionAdapter(new MatchCallback() {
            @Override
            public void onMatchClick(Notification match) {
                // isRead holds the match's IsActive value from fetchMatchList; an active match
                // with Home "A", Away "B" and Id 7 opens
                // FootBallCompetitionBetFragment.newInstance("A", "B", 7), while an inactive one
                // only shows a cancelable alert.
                if (match.isRead()) {
                    // Uses the activity's fragment manager rather than getParentFragmentManager
                    // and adds the transaction to the back stack, so back returns to the match
                    // list.
                    FragmentTransaction ft = ((MainActivity2) getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.nav_host_fragment, FootBallCompetitionBetFragment.
                            newInstance(match.getSubtitle(), match.getBody(), match.getId()));
                    ft.addToBackStack((String) null);
                    ft.commit();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("This soccer stopped bet.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses the alert and leaves the list unchanged.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        matchList.setHasFixedSize(true);
        matchList.setLayoutManager(layoutManager);
        matchList.setAdapter(matchAdapter);

        // Called after the adapter exists because every reply path runs showMatches, which calls
        // matchAdapter.clear().
        fetchMatchList();
    }

    /**
     * Reverses expandFabs: shows the main button and its label, hides cancel and animates all four
     * menu buttons back to zero offset; requireView throws if the fragment's view is gone.
     */
    public final void collapseFabs() {
        mainFab.show();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.VISIBLE);
        fabCancel.hide();
        fabSpin4d.animate().translationY(0);
        fabSpinSeven.animate().translationY(0);
        fabSpin.animate().translationY(0);
        fabSpin4d.animate().translationX(0);
        fabSpinSeven.animate().translationX(0);
        fabSpin.animate().translationX(0);
        fabFootball.animate().translationX(0);
        fabFootball.animate().translationY(0);
    }

    /**
     * Each button moves up and left by the negative of a dimension resource in pixels, so a
     * fab_slot_y of 80dp lifts fabSpinSeven by 80dp worth of pixels; fabFootball takes the fab_4d
     * dimensions and fabSpin4d the fab_football ones.
     */
    public final void expandFabs() {
        mainFab.hide();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.INVISIBLE);
        fabCancel.show();
        fabFootball.animate().translationY(-getResources().getDimension(R.dimen.fab_4d_y));
        fabFootball.animate().translationX(-getResources().getDimension(R.dimen.fab_4d_x));
        fabSpinSeven.animate().translationY(-getResources().getDimension(R.dimen.fab_slot_y));
        fabSpinSeven.animate().translationX(-getResources().getDimension(R.dimen.fab_slot_x));
        fabSpin.animate().translationY(-getResources().getDimension(R.dimen.fab_casino_y));
        fabSpin.animate().translationX(-getResources().getDimension(R.dimen.fab_casino_x));
        fabSpin4d.animate().translationY(-getResources().getDimension(R.dimen.fab_football_y));
        fabSpin4d.animate().translationX(-getResources().getDimension(R.dimen.fab_football_x));
    }

    /**
     * Needs a saved member profile, since the member's id and secret key are read from it with no
     * null check.
     */
    public final void fetchMatchList() {
        try {
            String api = "/Soccer/GetSoccerMatchList";
            UserPrefs prefs = new UserPrefs(getContext());
            Member member = prefs.loadProfile();
            String requestUrl = ApiConfig.baseUrl + api;
            // Shown before the request is built and dismissed only in onFinish, which the HTTP
            // client runs after either onSuccess or onFailure.
            ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            // The payload holds memberId plus a hash of the id text combined with the member's
            // secret key; only its encrypted form leaves the device.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", member.getId());
            String hash = AppUtils.sha256Concat(String.valueOf(member.getId()), member.getSecretKey());
            jsonObject.put("hash", hash);

            // The JSON text goes through AesCrypto.encryptToBase64, and the resulting string
            // becomes the body posted as text/plain.
            String encrypted = AesCrypto.encryptToBase64(String.valueOf(jsonObject), "YOUR_ENCRYPTION_KEY");
            StringEntity params = new StringEntity(encrypted);
            params.setContentType("UTF-8");
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // The timeout is in milliseconds, so the request may wait up to 90 seconds.
            httpClient.setTimeout(90000);
            member.getSecretKey();

            httpClient.post(getContext(), requestUrl, params, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The reply can arrive after the fragment has left its activity; returning
                    // early avoids getString and getActivity calls that need an attached fragment.
                    if (!isAdded()) return;
                    String jsonData;

                    try {
                        jsonData = new String(response, "UTF-8");
                        JSONObject json = new JSONObject(jsonData);
                        // A missing ResponseCode becomes 0, which falls to the generic branch and
                        // reports error 0.
                        final int responseCode = json.optInt("ResponseCode", 0);
                        String message = json.optString("ResponseMsg", "");

                        ArrayList<Notification> matches = new ArrayList<>();

                        // Only 200 fills the list; an empty ResponseData array skips showMatches,
                        // so whatever the list showed before stays.
                        if (responseCode == 200) {
                            JSONArray responseData = json.optJSONArray("ResponseData");
                            if (responseData.length() > 0) {
                                for (int index = 0; index < responseData.length(); index++) {
                                    JSONObject object = responseData.getJSONObject(index);
                                    // Id maps to id, LiveDateStr to title, Home to subtitle, Away
                                    // to body, ImgURL to url, IsActive to read and IsDelay to
                                    // pinned; missing text becomes empty and missing booleans
                                    // false.
                                    Notification notification = new Notification();
                                    notification.setId(object.optInt("Id", 0));
                                    notification.setTitle(object.optString("LiveDateStr", ""));
                                    notification.setSubtitle(object.optString("Home", ""));
                                    notification.setBody(object.optString("Away", ""));
                                    notification.setUrl(object.optString("ImgURL", ""));

                                    String xx = "";
                                    xx = "" + object.optBoolean("IsActive") + object.optBoolean("IsActive");
                                    notification.setRead(object.optBoolean("IsActive"));
                                    notification.setPinned(object.optBoolean("IsDelay"));

                                    matches.add(notification);
                                }

                                showMatches(matches);
                            }
                        } else if (responseCode == 404) {
                            // For 404 the list is cleared and hidden first, then showNoMatch
                            // displays the image path and HTML text from the ResponseData object.
                            showMatches(null);
                            JSONObject data = json.optJSONObject("ResponseData");
                            showNoMatch(data.optString("ImgUrl"), data.optString("HtmlContent"));
                        } else {
                            // Any other code clears the list and shows the server's message, or a
                            // generic error containing the code when the message is empty or the
                            // literal text "null".
                            showMatches(null);

                            if (message != null && !message.isEmpty() && !message.equals("null")) {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), message);
                            } else {
                                AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + responseCode + ": " + getString(R.string.alert_error));
                            }
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        // A body that is not valid UTF-8 JSON lands here: the list is cleared and
                        // a generic alert is shown.
                        showMatches(null);

                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    // Transport failures also clear the list; status 408 gets the timeout message
                    // and any other status a generic one that includes the code.
                    showMatches(null);

                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.error) + statusCode
                                + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | JSONException
                | UnsupportedEncodingException | IllegalBlockSizeException
                | BadPaddingException | NoSuchAlgorithmException e) {
            // Failures while building or encrypting the request are only printed; no request is
            // sent and no alert appears.
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always clears the adapter first, so null or an empty list leaves matchList empty and hidden;
     * noMatchLayout is hidden only when there is something to show.
     */
    public final void showMatches(ArrayList<Notification> list) {
        matchAdapter.clear();
        if (list != null && list.size() > 0) {
            matchList.setVisibility(View.VISIBLE);
            noMatchLayout.setVisibility(View.GONE);
            matchAdapter.setCompetitions(list);
        } else {
            matchList.setVisibility(View.GONE);
        }
    }

    /**
     * Meant to follow showMatches(null) on a 404; the image path is appended to a fixed image base
     * address and content is rendered as HTML in noMatchText.
     */
    public final void showNoMatch(String url, String content) {
        matchList.setVisibility(View.GONE);
        noMatchLayout.setVisibility(View.VISIBLE);

        if (getContext() != null) { // 判断Activity是否还存在
            ((RequestBuilder) Glide.with(getContext()).load("https://images.example/cdnimg/assets" + url).diskCacheStrategy(DiskCacheStrategy.ALL)).into(noMatchImage);
        }

        // The text is set even when the image load was skipped for a detached fragment.
        noMatchText.setText(Html.fromHtml(content));
    }

    /**
     * Static entry points used by the menu listeners; each only forwards to the matching instance
     * method.
     */
    public static void expandMenu(FootballFragment fragment) {
        fragment.expandFabs();
    }

    public static void collapseMenu(FootballFragment fragment) {
        fragment.collapseFabs();
    }
}
