/*
 * Shows the member's slot games in a two-column grid, with floating buttons that swap the main
 * container to other game screens. onViewCreated loads the stored member profile, builds the
 * adapter and its click handler, and only then calls loadGameSlots, so userInfo and slotAdapter
 * are set before the request needs them. loadGameSlots posts an encrypted, hashed request and
 * turns the JSON reply into SlotItem objects. Once the request is sent, every response path ends
 * in setSlotList, which may append one extra item before filling the adapter. expandFabs and
 * collapseFabs fan the secondary buttons out from the menu button and bring them back.
 */
package app.ui.slot;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GameSlotAdapter;
import app.model.Member;
import app.model.SlotItem;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.football.ui.FootballFragment;
import app.ui.live.LiveGameFragment;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.WvTeslaWebActivity;
import com.zalvolio.joker.ui.game.GameFragment;
import com.zalvolio.joker.ui.slotitem.SlotItemFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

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

/**
 * Mobile slot games fragment
 */
public class SlotListFragment extends Fragment {

    // RecyclerView
    public RecyclerView recyclerView;
    /**
     * Created in onViewCreated before loadGameSlots runs. setSlotList writes into it from the HTTP
     * callback, so it must exist before any response can arrive.
     */
    public GameSlotAdapter slotAdapter;

    /**
     * Filled from UserPrefs in onViewCreated. Its id and secret key build the request, and its
     * access flag decides whether setSlotList adds the extra item.
     */
    public Member userInfo;

    /**
     * fabMenu and fabCancel toggle the fan-out. The other four buttons are only moved by
     * expandFabs and collapseFabs, and each click handler in onCreateView gives them their
     * navigation.
     */
    public FloatingActionButton fabSlots, fabSpinSeven, fabMenu, fabCasino, fabCancel, fabFootball;

    public static SlotListFragment newInstance() {
        return new SlotListFragment();
    }

    /**
     * Load Game slot list from server
     */
    public void loadGameSlots() {
        try {

            // Final so the anonymous callbacks can fill and hand on the same list. A JSON error
            // midway through parsing leaves the items added so far in it.
            final ArrayList<SlotItem> slotList = new ArrayList<SlotItem>();

            // The dialog cannot be cancelled by the user, so onFinish is what closes it once the
            // request ends.
            final ProgressDialog progressDialog = AppUtils.createLoadingDialog(getActivity());
            progressDialog.show();

            String url = ApiConfig.baseUrl + "/Game/GetGameSlotList";

            JSONObject jsonBodyParam = new JSONObject();
            jsonBodyParam.put("memberId", userInfo.getId());
            // The hash is the SHA-256 hex of the id text followed by the secret key. For example,
            // member 42 sends sha256Hex("42" + secretKey) next to memberId 42.
            jsonBodyParam.put("hash", AppUtils.sha256Concat(String.valueOf(userInfo.getId()), userInfo.getSecretKey()));

            // The whole JSON body is encrypted and Base64-encoded as one line, then posted as
            // plain text.
            String encryptedParam = AesCrypto.encryptToBase64(String.valueOf(jsonBodyParam), "YOUR_SECRET_KEY");
            StringEntity apiParam = new StringEntity(encryptedParam);
            apiParam.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms gives the server 90 seconds before the request fails into onFailure.
            client.setTimeout(90000);

            client.post(getContext(), url, apiParam, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {

                        String json = new String(responseBody, "UTF-8");
                        JSONObject data = new JSONObject(json);

                        // Success is read from ResponseCode inside the body, not from the HTTP
                        // status. A missing code counts as 0, so an HTTP 200 carrying any other
                        // code still produces an empty list.
                        if (data.optInt("ResponseCode", 0) == 200) {
                            JSONArray arr = data.optJSONArray("ResponseData");
                            // A missing or empty ResponseData array skips the loop and leaves the
                            // list empty.
                            if ((arr != null) && (arr.length() > 0)) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jsonObject = arr.optJSONObject(i);
                                    SlotItem slotItem = new SlotItem();
                                    // optString yields an empty string for an absent key, so an
                                    // item's text fields are never null.
                                    slotItem.setName(jsonObject.optString("Name"));
                                    slotItem.setCode(jsonObject.optString("Code"));
                                    slotItem.setImgUrl(jsonObject.optString("ImgUrl"));
                                    slotItem.setApkUrl(jsonObject.optString("ApkUrl"));
                                    slotItem.setAppPackageName(jsonObject.optString("AppPackageName"));

                                    // Maintenance info
                                    slotItem.setMaintenance(jsonObject.optString("IsMaintenance"));
                                    slotItem.setImgUrlMaintenance(jsonObject.optString("ImgUrlMaintenance"));
                                    // Items keep server order. IsMaintenance is stored as raw
                                    // text, and the click handler treats only the exact string
                                    // true as under maintenance. A missing flag becomes an empty
                                    // string and the item stays clickable.
                                    slotList.add(slotItem);
                                }
                            }
                        }

                        // Runs for every parsed reply, including one whose ResponseCode was not
                        // 200.
                        setSlotList(slotList);

                    } catch (JSONException | UnsupportedEncodingException e) {
                        // in case of an error, allow empty list to show
                        setSlotList(slotList);

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A network or HTTP error shows no alert. The list stays empty apart from the
                    // extra item setSlotList may add.
                    setSlotList(slotList);
                }

                @Override
                public void onFinish() {
                    // called when the request has completed, on success or failure
                    super.onFinish();
                    // onFinish runs after both onSuccess and onFailure, so this one dismiss covers
                    // every outcome of a sent request.
                    progressDialog.dismiss();
                }

            });

        } catch (InvalidKeyException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Reached when encrypting or building the JSON body throws. No request is sent and the
            // user sees the security alert instead.
            e.printStackTrace();

            AppUtils.showAlert(getActivity(), getString(R.string.alert) , getString(R.string.security_error));
        }
    }

    /**
    * Set the data to adapter and display to RecyclerView
    */
    public void setSlotList(ArrayList<SlotItem> slotList) {

        // Mutates the list it is given. With three server items and the access flag set, the
        // adapter receives four, with the extra item last. Its code is what the click handler in
        // onViewCreated checks to open the web activity.
        SlotItem tesla = null;
        if(userInfo.teslaAccess){
            tesla  = new SlotItem();
            tesla.setName("Tesla");
            tesla.setCode("Tesla");

            slotList.add(tesla);
        }
        // An empty list leaves the adapter untouched, so the grid keeps whatever it showed before,
        // which is nothing on the first load.
        if (slotList.size() > 0) {
            slotAdapter.setItems(slotList);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_slot, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);

        fabMenu = (FloatingActionButton) view.findViewById(R.id.fbtnfloatingActionButton);
        fabSlots = (FloatingActionButton) view.findViewById(R.id.fbtnspin4d);
        fabSpinSeven = (FloatingActionButton) view.findViewById(R.id.fbtnspinseven);
        fabFootball = (FloatingActionButton) view.findViewById(R.id.fbtfootball);

        AppPrefs appPrefs = new AppPrefs(getActivity());
        // The flag is written each time the view is created, not only the first time.
        appPrefs.setGamePageFlag(2);
        // Only the exact language code zh gets the localized menu image. Every other value falls
        // back to the default image.
        if(appPrefs.getLanguage().equals("zh")){
            fabMenu.setImageResource(R.drawable.float_more_game_zh);
        }else{
            fabMenu.setImageResource(R.drawable.float_more_game);
        }

        fabCasino = (FloatingActionButton) view.findViewById(R.id.fbtnspin);
        fabCasino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is logged under the stored member id before navigating. The replace
                // is not added to the back stack, so Back does not return to this list.
                AppUtils.saveUserCache(getContext(), "Live Casino");
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                LiveGameFragment live = new LiveGameFragment();
                transaction.replace(R.id.nav_host_fragment, live);
                transaction.commit();
            }
        });

        // Unlike the casino and football buttons, this one logs no action before replacing the
        // container.
        fabSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                GameFragment football = new GameFragment();
                transaction.replace(R.id.nav_host_fragment, football);
                transaction.commit();
            }
        });

        fabFootball.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Football is reached only through the rules dialog. Dismissing the cancelable
                // dialog leaves the screen unchanged, and only the agree button logs the action
                // and swaps the fragment.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.soccer_rules);
                // Html.fromHtml renders the markup stored in the rules string resource as styled
                // text.
                dialogBuilder.setMessage(Html.fromHtml(getString(R.string.soccer_rules_content)));
                dialogBuilder.setCancelable(true);
                // Label, action
                dialogBuilder.setPositiveButton(getString(R.string.soccer_rules_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.saveUserCache(getContext(), "Soccer Game");
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        FootballFragment football = new FootballFragment();
                        transaction.replace(R.id.nav_host_fragment, football);
                        transaction.commit();

                        // The dialog is closed after the transaction is committed.
                        dialog.cancel();
                    }
                });

                dialogBuilder.create().show();

            }
        });

        fabCancel = (FloatingActionButton) view.findViewById(R.id.fbtncancel);
        fabCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFabs();
            }
        });

        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandFabs();
            }

        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SlotViewModel slotViewModel = new ViewModelProvider(this).get(SlotViewModel.class);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before loadGameSlots at the end of this method, because the request body and
        // setSlotList both read this profile.
        userInfo = new UserPrefs(getContext()).loadProfile();

        slotAdapter = new GameSlotAdapter();
        // Items are checked in order. The extra item opens the web activity, any other item opens
        // its detail fragment through MainActivity2 only when its maintenance text is not true,
        // and maintenance items ignore the click.
        slotAdapter.setListener(new GameSlotAdapter.OnSlotClickListener() {
            @Override
            public void onSlotClick(SlotItem item) {

                // Open Tesla web page
                if(item.getCode().equals("Tesla")){
                    Intent intent = new Intent(getActivity(), WvTeslaWebActivity.class);
                    startActivity(intent);
                }else if(!item.getMaintenance().equals("true")) {
                    // Open slot detail info
                    ((MainActivity2) getActivity()).replaceFragment(SlotItemFragment.newInstance(item));
                }
            }
        });

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        // Declares that the RecyclerView's own size does not change with adapter contents, so
        // updates skip a layout pass for it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(slotAdapter);

        // Load slot list
        loadGameSlots();
    }

    /**
     * Hides the menu button and its label and shows the cancel button in its place. Each secondary
     * button is then shifted up and left by the negated dimension values. animate() returns the
     * view's single ViewPropertyAnimator, so the X and Y moves of one button run together.
     */
    public final void expandFabs() {

        fabMenu.hide();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.INVISIBLE);
        fabCancel.show();

        fabFootball.animate().translationY(-getResources().getDimension(R.dimen.fab_4d_y));
        fabFootball.animate().translationX(-getResources().getDimension(R.dimen.fab_4d_x));

        fabSpinSeven.animate().translationY(-getResources().getDimension(R.dimen.fab_slot_y));
        fabSpinSeven.animate().translationX(-getResources().getDimension(R.dimen.fab_slot_x));

        fabCasino.animate().translationY(-getResources().getDimension(R.dimen.fab_casino_y));
        fabCasino.animate().translationX(-getResources().getDimension(R.dimen.fab_casino_x));

        fabSlots.animate().translationY(-getResources().getDimension(R.dimen.fab_football_y));
        fabSlots.animate().translationX(-getResources().getDimension(R.dimen.fab_football_x));
    }

    /**
     * Reverses expandFabs. Translation 0 returns every button to its layout position, and
     * requireView throws if the fragment's view is already gone.
     */
    public final void collapseFabs() {
        fabMenu.show();
        // the word on the menu button goes and comes with it
        requireView().findViewById(R.id.fl_more_games).setVisibility(View.VISIBLE);
        fabCancel.hide();

        fabSlots.animate().translationY(0);
        fabSpinSeven.animate().translationY(0);
        fabCasino.animate().translationY(0);

        fabSlots.animate().translationX(0);
        fabSpinSeven.animate().translationX(0);
        fabCasino.animate().translationX(0);

        // Reset football button position
        fabFootball.animate().translationX(0);
        fabFootball.animate().translationY(0);
    }


}
