/*
 * Shows the signed-in member's game logins for one live casino and lets the user pick, add or
 * delete a login, and open the live casino screen for the picked login. The casino comes in as a
 * Parcelable argument from newInstance and is read in onCreate. onViewCreated loads the member
 * profile, wires the buttons and calls fetchGameLogins. Each of the three request methods builds a
 * JSON body with the member id, the casino name and a hash made with the member's secret key,
 * encrypts it to Base64, posts it as text/plain, and reads a reply holding ResponseCode,
 * ResponseMsg and ResponseData. Successful replies change the shared accounts list and rebuild the
 * spinner through setupSpinner, whose selection listener either sets selectedAccount or starts
 * createCasinoLogin. The balance is kept in walletCash, in the session prefs and in two text
 * views, and a wallet broadcast reloads it.
 */
package com.zalvolio.joker.ui.liveGameItem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.WvLiveCasinoActivity;
import com.zalvolio.joker.receiver.WalletBroadcastReceiver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Category;
import app.model.ContactInfo;
import app.model.Member;
import app.session.UserPrefs;
import app.ui.promo.PromoViewModel;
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

public class LiveGameItemFragment extends Fragment {

    /**
     * Created in onViewCreated and again in initSession; onResume and the fetch and delete replies
     * read and write the "walletCash" key through it.
     */
    public UserPrefs sessionManager;
    /**
     * Profile loaded from the session; its id and secret key go into every request body and hash.
     */
    public Member member;
    /**
     * Last balance passed to updateWalletCash; 0 until the first call.
     */
    public float walletCash = 0.0f;

    /**
     * These views are assigned in onCreateView, so updateWalletCash and setupSpinner only work
     * once the view exists.
     */
    public TextView transferAmountView;
    public TextView cashView;
    public TextView titleView;
    public Spinner accountSpinner;
    public RelativeLayout deletePlayerLayout;
    public LinearLayout transferButton;
    /**
     * Read from the "casinoLive" argument in onCreate. getName() is the casinoType sent to the
     * server and compared with "ALLBET"; getEmail() is shown as the title.
     */
    public ContactInfo casinoLive;

    /**
     * Logins in the order the server returns them. Fetch and delete replies replace the list,
     * while createCasinoLogin appends one login to it.
     */
    public ArrayList<Category> accounts;
    /**
     * At 20 or more logins the spinner leaves out the "add new player" entry.
     */
    public int maxAccounts = 20;
    /**
     * Login picked in the spinner. It is null after "add new player" is picked, and the delete and
     * transfer buttons then do nothing for it.
     */
    public Category selectedAccount;



   /**
    * Any broadcast that reaches this receiver reloads the profile and redraws the balance from the
    * profile. It is registered in onViewCreated.
    */
   public WalletBroadcastReceiver walletReceiver = new WalletBroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           initSession();
       }
   };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the receiver is registered once for
        // each view lifetime.
        getContext().unregisterReceiver(walletReceiver);
    }

    /**
     * When getBackStackEntryCount() reports 0, the slot list replaces the nav host content with a
     * fade. Otherwise popBackStack() is called on the same object.
     */
    public void back() {
        FragmentManager fragment = getActivity().getSupportFragmentManager();

        if (fragment.getBackStackEntryCount() == 0) {
            FragmentTransaction fragmentTransaction = fragment.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
            fragmentTransaction.replace(R.id.nav_host_fragment,
                    SlotListFragment.newInstance());
            fragmentTransaction.commit();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the balance that the fetch and delete replies stored, rather than the profile
        // value, so returning to this screen shows the latest server balance.
        float walletCash = sessionManager.getFloat("walletCash");
        String.valueOf(walletCash);
        updateWalletCash(walletCash);
    }

    /**
     * Asks the server to create one new login for this casino, appends it to accounts, rebuilds
     * the spinner and selects the new entry. The spinner listener calls it when the user picks
     * "add new player".
     */
    public final void createCasinoLogin() {

        try {
            // Here the dialog is closed only in onFinish, which runs after both success and
            // failure.
            ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String url = ApiConfig.baseUrl + "/Casino/CreateCasinoLogin";
            JSONObject json = new JSONObject();
            json.put("memberId", member.getId());
            json.put("casinoType", casinoLive.getName());
            // The hash input is the member id followed by the casino name with no separator. For
            // example, id 42 and "ALLBET" give "42ALLBET", which sha256Concat pairs with the
            // member's secret key.
            json.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()) + casinoLive.getName(), member.getSecretKey()));

            // the request body is sent encrypted
            String requestBody = AesCrypto.encryptToBase64(String.valueOf(json), "CRYPT_KEY_PLACEHOLDER");

            AbstractHttpEntity entity = new StringEntity(requestBody);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms, so a slow server gets 90 seconds before the request fails.
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[]
                        responseBody) {
                    // The reply can arrive after the fragment has left its activity, and getString
                    // and showAlert need an attached fragment.
                    if (!isAdded()) return;
                    try {
                        String str = new String(responseBody, "UTF-8");
                        JSONObject response = new JSONObject(str);
                        // A missing ResponseCode reads as 0 and falls through to the generic error
                        // branch, and a missing ResponseMsg reads as "".
                        int responseCode = response.optInt("ResponseCode", 0);
                        String responseMsg = response.optString("ResponseMsg", "");

                        if (responseCode == 200) {

                            // ResponseData holds the single new login. Its Username is shown in
                            // the spinner and its Password is kept as the category code.
                            JSONObject obj = response.optJSONObject("ResponseData");

                            Category category = new Category();
                            category.setId(obj.optInt("Id"));
                            category.setName(obj.optString("Username"));
                            category.setCode(obj.optString("Password"));

                            accounts.add(category);

                            // Rebuilding the spinner moves the selection back to position 0, so
                            // the loop that follows moves it to the new login.
                            setupSpinner();

                            // Finds the new login by id. For example, with two earlier logins the
                            // new one sits at index 2 and is selected there. Setting the selection
                            // fires the listener, which sets selectedAccount. If ids repeat, the
                            // last match wins.
                            for (int i = 0; i < accounts.size(); i++) {

                                if (category.getId() == accounts.get(i).getId()) {
                                    accountSpinner.setSelection(i);
                                }
                            }


                        } else if (responseCode == 11000) {

                            // Code 11000 gets its own "please try again" message instead of the
                            // server text.
                            AppUtils.showAlert(getContext(),
                                    getString(R.string.alert),
                                    getString(R.string.pls_try_again));

                        } else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {

                            // The server message is shown as it is, unless it is empty or the
                            // literal text "null".
                            AppUtils.showAlert(getActivity(),
                                    getString(R.string.alert),
                                    responseMsg);

                        } else {

                            // Fallback text, for example the error string followed by "500: " and
                            // the generic error text.
                            AppUtils.showAlert(getActivity(),
                                    getString(R.string.alert),
                                    getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        // Covers a reply body that is not valid JSON; the user sees only the
                        // generic error.
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody,
                                      Throwable error) {
                    if (!isAdded()) return;

                    // A 408 status gets the timeout message; any other failure status is shown
                    // inside the generic error text.
                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after onSuccess or onFailure, so the loading dialog closes whichever
                    // way the request ends.
                    dialog.dismiss();
                }
            });
        } catch (
                NoSuchPaddingException |
                        InvalidKeyException |
                        UnsupportedEncodingException |
                        IllegalBlockSizeException |
                        BadPaddingException |
                        NoSuchAlgorithmException |
                        InvalidAlgorithmParameterException |
                        JSONException e) {
            e.printStackTrace();
            // These exceptions come from building the JSON or encrypting the body, before anything
            // is posted, so no request is sent.
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Deletes the selected login on the server. The reply carries the remaining logins and the
     * balance, which replace accounts and walletCash. It is called from the confirmation dialog,
     * which only opens when selectedAccount is not null.
     */
    public final void deletePlayerAccount() {

        try {
            ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String url = ApiConfig.baseUrl + "/Casino/DeletePlayerAccount";
            JSONObject json = new JSONObject();
            json.put("memberId", member.getId());
            json.put("extGameLoginId", selectedAccount.getId());
            json.put("casinoType", casinoLive.getName());
            // The hash input is member id, login id and casino name joined together, for example
            // "42" + "7" + "ALLBET" gives "427ALLBET".
            json.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()) + String.valueOf(selectedAccount.getId()) + casinoLive.getName(), member.getSecretKey()));

            String requestBody = AesCrypto.encryptToBase64(String.valueOf(json), "CRYPT_KEY_PLACEHOLDER");

            AbstractHttpEntity entity = new StringEntity(requestBody);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[]
                        responseBody) {
                    if (!isAdded()) return;
                    // Closing the dialog here lets any alert below appear without the loader over
                    // it; onFinish dismisses it again.
                    dialog.dismiss();
                    try {
                        String str = new String(responseBody, "UTF-8");
                        JSONObject response = new JSONObject(str);
                        int responseCode = response.optInt("ResponseCode", 0);
                        String responseMsg = response.optString("ResponseMsg", "");

                        if (responseCode == 200) {

                            accounts.clear();
                            JSONObject rspData = response.optJSONObject("ResponseData");

                            JSONArray arrLoginInfo = rspData.optJSONArray("arrLoginInfo");
                            // The balance comes as a string and is parsed. When WalletCashBalance
                            // is missing, the default "0" gives 0.0.
                            float arg1 = Float.valueOf(rspData.optString("WalletCashBalance", "0"));
                            // Stored so that onResume and other screens read the same balance.
                            sessionManager.putFloat("walletCash", arg1);
                            updateWalletCash(arg1);

                            // A fresh list is filled from arrLoginInfo, so the reply alone decides
                            // which logins remain.
                            accounts = new ArrayList<>();
                            for (int i = 0; i < arrLoginInfo.length(); i++) {

                                JSONObject obj = arrLoginInfo.optJSONObject(i);

                                Category category = new Category();
                                category.setId(obj.optInt("Id"));
                                category.setName(obj.optString("Username"));
                                category.setCode(obj.optString("Password"));
                                accounts.add(category);
                            }
                            // If the server returns no logins, the spinner offers only "add new
                            // player".
                            setupSpinner();

                        } else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {

                            AppUtils.showAlert(getActivity(),
                                    getString(R.string.alert),
                                    responseMsg);

                        } else {

                            AppUtils.showAlert(getActivity(),
                                    getString(R.string.alert),
                                    getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody,
                                      Throwable error) {
                    if (!isAdded()) return;

                    if (statusCode == 408) {
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }
            });
        } catch (
                NoSuchPaddingException |
                        InvalidKeyException |
                        UnsupportedEncodingException |
                        IllegalBlockSizeException |
                        BadPaddingException |
                        NoSuchAlgorithmException |
                        InvalidAlgorithmParameterException |
                        JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Loads every login and the current balance for this casino. onViewCreated calls it once; the
     * reply fills accounts and builds the spinner.
     */
    public final void fetchGameLogins() {

        try {
            String data = "casinoType:" + casinoLive.getName();

            ProgressDialog dialog = AppUtils.createLoadingDialog(getActivity());
            dialog.show();

            String url = ApiConfig.baseUrl + "/Casino/GetGameLogin";
            JSONObject json = new JSONObject();
            json.put("memberId", member.getId());
            json.put("casinoType", casinoLive.getName());
            // Uses the same id-plus-casino-name hash input as createCasinoLogin.
            json.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()) + casinoLive.getName(), member.getSecretKey()));

            String requestBody = AesCrypto.encryptToBase64(String.valueOf(json), "CRYPT_KEY_PLACEHOLDER");

            AbstractHttpEntity entity = new StringEntity(requestBody);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(getContext(), url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[]
                        responseBody) {
                    if (!isAdded()) return;
                    // Dismissed before any alert; onFinish closes it again.
                    dialog.dismiss();
                    try {
                        String str = new String(responseBody, "UTF-8");
                        JSONObject response = new JSONObject(str);
                        int responseCode = response.optInt("ResponseCode", 0);
                        String responseMsg = response.optString("ResponseMsg", "");

                        if (responseCode == 200) {

                            JSONObject rspData = response.optJSONObject("ResponseData");

                            JSONArray arrLoginInfo = rspData.optJSONArray("arrLoginInfo");
                            // Same parsing as in deletePlayerAccount: a missing value becomes 0.0,
                            // and the value is stored in prefs so onResume shows it.
                            float arg1 = Float.valueOf(rspData.optString("WalletCashBalance", "0"));
                            sessionManager.putFloat("walletCash", arg1);
                            updateWalletCash(arg1);

                            // Replaces the empty list created in onViewCreated. If the reply is
                            // 404 the list stays empty and the spinner is never built.
                            accounts = new ArrayList<>();
                            for (int i = 0; i < arrLoginInfo.length(); i++) {

                                JSONObject obj = arrLoginInfo.optJSONObject(i);

                                Category category = new Category();
                                category.setId(obj.optInt("Id"));
                                category.setName(obj.optString("Username"));
                                category.setCode(obj.optString("Password"));
                                accounts.add(category);
                            }
                            // The spinner only gets entries once this reply succeeds.
                            setupSpinner();

                        } else if (responseCode == 404) {
                            // a 404 is not reported to the user
                        } else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {

                            AppUtils.showAlert(getActivity(),
                                    getString(R.string.alert),
                                    responseMsg);

                        } else {

                            AppUtils.showAlert(getActivity(),
                                    getString(R.string.alert),
                                    getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody,
                                      Throwable error) {
                    if (!isAdded()) return;

                    if (statusCode == 408) {
                        // Same failure handling as the other two requests.
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }
            });
        } catch (
                NoSuchPaddingException |
                        InvalidKeyException |
                        UnsupportedEncodingException |
                        IllegalBlockSizeException |
                        BadPaddingException |
                        NoSuchAlgorithmException |
                        InvalidAlgorithmParameterException |
                        JSONException e) {
            e.printStackTrace();
            // Nothing is posted when building or encrypting the body fails.
            AppUtils.showAlert(getActivity(),
                    getString(R.string.alert),
                    getString(R.string.security_error));
        }
    }

    /**
     * Builds the spinner entries from accounts. Does nothing when the list is null; an empty list
     * offers only "add new player".
     */
    public final void setupSpinner() {

        if (accounts != null) {

            final String[] itemNames;

            // below the limit, the last entry offers to add a new player
            if (accounts.size() < maxAccounts) {

                // One extra slot holds the add entry. For example, 3 logins give 4 items: the
                // names at 0 to 2 and "add new player" at 3.
                itemNames = new String[accounts.size() + 1];

                for (int i = 0; i < accounts.size(); i++) {
                    itemNames[i] = accounts.get(i).getName();
                }

                itemNames[itemNames.length - 1] = getString(R.string.add_new_player);

            } else {
                // At the limit the array has exactly one item per login, so each position matches
                // accounts.
                itemNames = new String[accounts.size()];

                for (int i = 0; i < accounts.size(); i++) {
                    itemNames[i] = accounts.get(i).getName();
                }
            }

            // The first layout draws the closed spinner and the second draws each row of the open
            // dropdown.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spn_dropdown_std,
                    itemNames);

            adapter.setDropDownViewResource(R.layout.spn_dropdown_item_std);
            accountSpinner.setAdapter(adapter);
            // Each rebuild starts at the first entry; createCasinoLogin then moves the selection
            // to the login it added.
            accountSpinner.setSelection(0);

            // A new listener is set on each rebuild and captures this build's itemNames, so
            // positions match the current array.
            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // With exactly maxAccounts logins there is no add entry, so every position is
                    // a login. Otherwise the last position is the add entry; for example, with 3
                    // logins position 3 starts a create. With an empty list the only entry,
                    // position 0, is the add entry.
                    if (accounts.size() != maxAccounts) {
                        if (position == itemNames.length - 1) {
                            // Cleared before the create request, so delete and transfer act on no
                            // login until the new one is selected.
                            selectedAccount = null;
                            createCasinoLogin();
                        } else {
                            setSelectedAccount(accounts.get(position));
                        }
                    } else {
                        setSelectedAccount(accounts.get(position));
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Rebuilds the prefs and profile and shows the profile's wallet cash, not the "walletCash"
     * pref. The wallet receiver calls it.
     */
    public final void initSession() {
        sessionManager = new UserPrefs(getContext());
        member = sessionManager.loadProfile();
        updateWalletCash(member.getWalletCash());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        // Expects the arguments set by newInstance; a fragment built without them has no arguments
        // to read.
        casinoLive = arg.getParcelable("casinoLive");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PromoViewModel mViewModel = new ViewModelProvider(this).get(PromoViewModel.class);
    }

    /**
     * Use this to create the fragment, so the casino is passed through arguments. onCreate reads it
     * from there.
     */
    public static LiveGameItemFragment newInstance(ContactInfo casinoLive) {
        LiveGameItemFragment fragment = new LiveGameItemFragment();
        Bundle args = new Bundle();

        args.putParcelable("casinoLive", casinoLive);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_live_game_item, container, false);
        ButterKnife.bind(this, view);

        // Each view is looked up once and kept in the fields that updateWalletCash, setupSpinner
        // and the click listeners use.
        titleView = (TextView) view.findViewById(R.id.tv_title);
        cashView = (TextView) view.findViewById(R.id.tv_cash);
        transferAmountView = (TextView) view.findViewById(R.id.tv_transfer_amount);
        accountSpinner = (Spinner) view.findViewById(R.id.spn_casino_acc);
        transferButton = (LinearLayout) view.findViewById(R.id.ll_transfer_btn);
        deletePlayerLayout = (RelativeLayout) view.findViewById(R.id.rl_delete_player);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the unregistration in onDestroyView. The action string must match the sender's
        // broadcast.
        getContext().registerReceiver(walletReceiver, new IntentFilter("receiver.wallet.update"));
        // Starts empty, so the delete button does nothing until fetchGameLogins has filled the
        // list.
        accounts = new ArrayList<>();
        sessionManager = new UserPrefs(getContext());
        // The profile must be loaded before fetchGameLogins below, which reads its id and secret
        // key.
        member = sessionManager.loadProfile();

        // The title comes from the casino's email field.
        titleView.setText(casinoLive.getEmail());

        deletePlayerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only offered when logins exist and one is selected in the spinner; "add new
                // player" leaves none selected.
                if (accounts.size() > 0 && selectedAccount != null) {

                    // Confirmation text is the delete prompt, a space, the login's username and "
                    // ?".
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(getString(R.string.content_delete_player) + " " + selectedAccount.getName() + " ?");
                    builder.setCancelable(true);
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Reads selectedAccount when Yes is tapped, so the login being deleted
                            // is the one the spinner showed at that moment.
                            deletePlayerAccount();
                            dialog.cancel();
                        }
                    });
                    builder.create().show();

                }

            }
        });


        transferButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only the casino named "ALLBET" opens a screen; for every other casino a tap does
                // nothing.
                if (casinoLive.getName().equals("ALLBET")) {

                    // Nothing is picked when no logins have loaded yet or after "add new player"
                    // was picked.
                    if (selectedAccount == null) {
                        AppUtils.showAlert(getActivity(),
                                getString(R.string.alert),
                                getString(R.string.alert_msg_pls_select_game_id));
                        return;
                    }

                    Intent webIntent = new Intent(getActivity(), WvLiveCasinoActivity.class);
                    // The login id goes to WvLiveCasinoActivity as a string extra named "id".
                    webIntent.putExtra("id", String.valueOf(selectedAccount.getId()));
                    startActivity(webIntent);

                }

            }
        });

        // The request runs asynchronously. The line after it shows the profile's balance at once,
        // and a successful reply later replaces it with WalletCashBalance.
        fetchGameLogins();
        updateWalletCash(member.getWalletCash());
    }


    /**
     * Sets walletCash and shows it in two ways. The cash view removes every ".00" from the
     * formatted amount, so a formatted "1250.00" shows as "RM 1250" while "12.50" stays. The
     * transfer view always shows two decimals, so 1250 shows as "1250.00" in a locale that uses a
     * dot.
     */
    public final void updateWalletCash(float currentWalletCash) {
        walletCash = currentWalletCash;
        String cashBal = AppUtils.formatMoney(walletCash).replace(".00", "");
        cashView.setText("RM " + cashBal);
        transferAmountView.setText(String.format("%.2f", currentWalletCash));
    }


    /**
     * Called by the spinner listener; delete and transfer read the value stored here.
     */
    public final void setSelectedAccount(Category selectedAccount) {
        this.selectedAccount = selectedAccount;
    }
}
