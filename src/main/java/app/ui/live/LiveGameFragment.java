/*
 * Lists live casino games fetched from the server and offers a floating menu that jumps to other
 * game sections. onCreateView inflates the layout and binds most of the buttons and the list.
 * onViewCreated loads the member profile, wires the buttons, attaches a CasinoLiveAdapter and then
 * calls loadCasinoGames. That call posts an encrypted request, turns each returned game into a
 * ContactInfo and passes the list to showGames, which updates the adapter only when the list is
 * not empty. The main button expands the menu by sliding four buttons out, and the cancel button
 * slides them back. userProfile must be loaded before loadCasinoGames, because the request uses
 * its id and secret key.
 */
package app.ui.live;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.ui.game.GameFragment;
import com.zalvolio.joker.ui.liveGameItem.LiveGameItemFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.adapter.CasinoLiveAdapter;
import app.model.ContactInfo;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.football.ui.FootballFragment;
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

public class LiveGameFragment extends Fragment {

    /**
     * The arguments bundle is attached but left empty; nothing in this class reads it.
     */
    public static LiveGameFragment newInstance() {
        LiveGameFragment fragment = new LiveGameFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Released in onDestroy; onDestroy must not run before onCreateView has set it.
     */
    public Unbinder unbinder;

    /**
     * Loaded from UserPrefs in onViewCreated; loadCasinoGames reads its id and secret key.
     */
    public Member userProfile;

    public FloatingActionButton mainFab;

    public FloatingActionButton fabFourD;

    public FloatingActionButton fabSlot;

    /**
     * Assigned in onViewCreated rather than onCreateView, like fabCancel; collapseFabMenu and
     * expandFabMenu need both to be set first.
     */
    public FloatingActionButton fabCasino;

    public FloatingActionButton fabCancel;

    public FloatingActionButton fabFootball;

    public RecyclerView gameList;

    /**
     * Created in onViewCreated before loadCasinoGames, so response callbacks that reach showGames
     * find it set.
     */
    public CasinoLiveAdapter gameAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a loading dialog, posts the encrypted request and fills the list asynchronously; the
     * dialog is dismissed in onFinish, which runs after both success and failure.
     */
    public void loadCasinoGames() {
        try {
            // Captured by the response callbacks, so every showGames call receives this same list,
            // possibly still empty.
            ArrayList<ContactInfo> games = new ArrayList<>();
            ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();
            String url = ApiConfig.baseUrl + "/Casino/GetLiveCasinoList";

            JSONObject postData = new JSONObject();
            postData.put("memberId", userProfile.getId());
            // The hash is computed from the member id as a decimal string together with the
            // profile's secret key, and it is sent alongside the plain id.
            String input = String.valueOf(userProfile.getId());
            String empIdHash = AppUtils.sha256Concat(input, userProfile.getSecretKey());
            postData.put("hash", empIdHash);

            // The request body is sent encrypted as plain text
            String encryptedData = AesCrypto.encryptToBase64(String.valueOf(postData), "YOUR_ENCRYPTION_KEY");
            // The Base64 ciphertext becomes the whole request body; the "text/plain" argument to
            // post supplies the request content type.
            StringEntity stringEntity = new StringEntity(encryptedData);
            stringEntity.setContentType("UTF-8");

            AsyncHttpClient handler = new AsyncHttpClient();
            // The timeout is given in milliseconds: 90 * 1000 is 90 seconds.
            handler.setTimeout(90 * 1000);
            handler.post(getContext(), url, stringEntity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e) {
                    e.getMessage();
                    // games is still empty on failure, so showGames leaves the adapter as it was.
                    showGames(games);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse) {
                    try {
                        String response = new String(rawJsonResponse, "UTF-8");
                        final JSONObject obj = new JSONObject(response);

                        // A missing ResponseCode defaults to 0, so only an explicit 200 leads to
                        // parsing.
                        if (obj.optInt("ResponseCode", 0) == 200) {
                            JSONArray postArray = obj.optJSONArray("ResponseData");

                            // A missing, non-array or empty ResponseData leaves games empty.
                            if (postArray != null && postArray.length() > 0) {
                                for (int i = 0; i < postArray.length(); i++) {
                                    JSONObject post = postArray.optJSONObject(i);
                                    ContactInfo contactInfo = new ContactInfo();
                                    // optString returns "" for missing keys, so an entry without
                                    // IsMaintenance gets postcode "" and is treated as open to
                                    // taps.
                                    contactInfo.setName(post.optString("Name"));
                                    contactInfo.setEmail(post.optString("Code"));
                                    contactInfo.setAddress(post.optString("ImgUrl"));
                                    contactInfo.setPostcode(post.optString("IsMaintenance"));
                                    contactInfo.setCity(post.optString("ImgUrlMaintenance"));
                                    games.add(contactInfo);
                                }
                            }
                        }
                        // Runs for every parsed response, including non-200 ones, which pass an
                        // empty list.
                        showGames(games);

                    } catch (JSONException | UnsupportedEncodingException e) {
                        // On a parse error, the games added before the failing entry are still
                        // shown.
                        showGames(games);
                        e.printStackTrace();
                    }
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            // Reached when building or encrypting the request fails; in that case no request is
            // sent.
            AppUtils.showAlert(getActivity(), getString( R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Returns every menu button to translation 0, which puts it back under the main button, and
     * swaps the cancel button for the main button.
     */
    public final void collapseFabMenu() {
        mainFab.show();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.VISIBLE);
        fabCancel.hide();
        fabFourD.animate().translationY(0);
        fabSlot.animate().translationY(0);
        fabCasino.animate().translationY(0);
        fabFourD.animate().translationX(0);
        fabSlot.animate().translationX(0);
        fabCasino.animate().translationX(0);
        fabFootball.animate().translationX(0);
        fabFootball.animate().translationY(0);
    }

    /**
     * Each button moves by the negative of a pixel dimension resource, so positive dimensions move
     * it up and to the left. fabFootball uses the fab_4d values and fabFourD uses the fab_football
     * values.
     */
    public final void expandFabMenu() {
        mainFab.hide();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.INVISIBLE);
        fabCancel.show();

        fabFootball.animate().translationY(-getResources().getDimension(R.dimen.fab_4d_y));
        fabFootball.animate().translationX(-getResources().getDimension(R.dimen.fab_4d_x));
        fabSlot.animate().translationY(-getResources().getDimension(R.dimen.fab_slot_y));
        fabSlot.animate().translationX(-getResources().getDimension(R.dimen.fab_slot_x));
        fabCasino.animate().translationY(-getResources().getDimension(R.dimen.fab_casino_y));
        fabCasino.animate().translationX(-getResources().getDimension(R.dimen.fab_casino_x));
        fabFourD.animate().translationY(-getResources().getDimension(R.dimen.fab_football_y));
        fabFourD.animate().translationX(-getResources().getDimension(R.dimen.fab_football_x));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_game, container, false);
        // ButterKnife binding happens here, which is why onDestroy can unbind; the explicit
        // findViewById calls still assign these fields directly.
        unbinder = ButterKnife.bind(this, view);
        mainFab = view.findViewById(R.id.fbtnfloatingActionButton);
        fabFourD = view.findViewById(R.id.fbtnspin4d);
        fabSlot = view.findViewById(R.id.fbtnspinseven);
        fabFootball = view.findViewById(R.id.fbtfootball);
        gameList = view.findViewById(R.id.rcv);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loadCasinoGames at the end of this method, which reads the profile.
        userProfile = new UserPrefs(getContext()).loadProfile();
        final AppPrefs appPrefs = new AppPrefs(getActivity());
        // Records 3 as the current game page flag in AppPrefs.
        appPrefs.setGamePageFlag(3);

        // Only the exact language code "zh" selects the Chinese menu image; every other value uses
        // the default image.
        if (appPrefs.getLanguage().equals("zh")) {
            mainFab.setImageResource(R.drawable.float_more_game_zh);
        } else {
            mainFab.setImageResource(R.drawable.float_more_game);
        }

        fabSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the section name to the user cache before switching fragments.
                AppUtils.saveUserCache(getContext(), "Slot Game");
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.nav_host_fragment, new SlotListFragment());
                fragmentTransaction.commit();
            }
        });

        fabFootball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Football navigation happens only after the agree button in the rules dialog; a
                // cancelled dialog does nothing.
                AlertDialog.Builder alert2 = new AlertDialog.Builder(LiveGameFragment.this.getContext());
                alert2.setTitle(R.string.soccer_rules);
                alert2.setMessage(Html.fromHtml(getString(R.string.soccer_rules_content)));
                alert2.setCancelable(true);
                alert2.setNegativeButton(getString(R.string.soccer_rules_agree), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.saveUserCache(LiveGameFragment.this.getContext(),"Soccer Game");
                        FragmentTransaction fragmentTransaction = LiveGameFragment.this.getParentFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.nav_host_fragment, new FootballFragment());
                        fragmentTransaction.commit();
                        // The transaction is committed first, then the dialog is closed.
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = alert2.create();
                dialog.show();
            }
        });

        fabCasino = view.findViewById(R.id.fbtnspin);

        fabFourD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.nav_host_fragment, new GameFragment());
                fragmentTransaction.commit();
            }
        });

        fabCancel = view.findViewById(R.id.fbtncancel);
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabMenu();
            }
        });

        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandFabMenu();
            }
        });

        gameAdapter = new CasinoLiveAdapter();
        gameAdapter.setListener(new CasinoLiveAdapter.OnLiveGameClickListener() {
            @Override
            public void onGameClick(ContactInfo games) {
                // A game whose IsMaintenance value is exactly "true" ignores taps; any other value
                // opens its item page. The cast requires the host activity to be MainActivity2.
                if(!games.getPostcode().equals("true")) {
                    ((MainActivity2) getActivity()).replaceFragment(LiveGameItemFragment.newInstance(games));
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // LinearLayout.VERTICAL and RecyclerView's vertical orientation are both 1, so the list
        // scrolls vertically.
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        gameList.setHasFixedSize(true);
        gameList.setLayoutManager(linearLayoutManager);
        gameList.setAdapter(gameAdapter);
        // Runs last so that the adapter is attached and userProfile is loaded before the request
        // starts.
        loadCasinoGames();
    }

    /**
     * An empty list is ignored, so earlier content stays in place after a failed or empty load.
     */
    public void showGames(ArrayList<ContactInfo> productList) {
        if(productList.size() > 0) {
            gameAdapter.setGames(productList);
        }
    };
}
