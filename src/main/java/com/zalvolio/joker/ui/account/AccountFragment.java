/*
 * Shows the signed-in member's account screen and routes its actions. ButterKnife binds the text
 * views and click handlers in onCreateView. onResume reloads the stored profile each time, filling
 * the member code, referral link and rank label, so edits made on pushed screens show on return.
 * Every click handler but logout records a label with saveUserCache, then either swaps
 * MainActivity2's fragment or starts an intent. Logout clears the chat database and both
 * preference stores, then posts an encrypted token update with member id 0 and opens the login
 * screen once that request ends.
 */
package com.zalvolio.joker.ui.account;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.WebViewActivity;
import com.zalvolio.joker.ui.changePassword.ChangePasswordFragment;
import com.zalvolio.joker.ui.changePhoneNumber.ChangePhoneNumberFragment;
import com.zalvolio.joker.ui.language.LanguageFragment;
import com.zalvolio.joker.ui.profile.ProfileFragment;
import com.zalvolio.joker.ui.referralQR.ReferralQRFragment;
import com.zalvolio.joker.ui.startable.StartTableFragment;
import com.zalvolio.joker.ui.vipBenefits.VIPBenefisFragment;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Member;
import app.session.AppPrefs;
import app.session.PrefsStore;
import app.session.UserPrefs;
import app.chat.store.ChatServiceDb;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.home.vm.AccountViewModel;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    /**
     * Set by ButterKnife.bind in onCreateView and used once in onDestroy; unbinding a second time
     * throws IllegalStateException.
     */
    public Unbinder unbinder;
    /**
     * Loaded by refreshMemberInfo; submitFirebaseToken reads its secret key after logout has
     * cleared the stored prefs, so it relies on this in-memory copy from the last resume.
     */
    public Member memberInfo;

    /**
     * Assigned by AccountFragment_ViewBinding and set back to null on unbind, so they are usable
     * only between onCreateView and onDestroy.
     */
    public TextView tvMemberCode;
    public TextView tvRank;
    public TextView tvRefLink;
    public TextView tvVersion;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulls the four text views and detaches every click listener that the binding attached.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Fills the text view fields before onViewCreated and onResume write into them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountViewModel viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so values stored by other screens appear without
        // recreating the fragment.
        refreshMemberInfo();
    }

    public void copy() {
        AppUtils.saveUserCache(getContext(), "Referral Link Copied");
        // Copies the link text that refreshMemberInfo last set, not a freshly built link.
        String data = tvRefLink.getText().toString();
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", data));
        Toast toast = Toast.makeText(getContext(), getString(R.string.link_copied), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void logout() {
        PrefsStore preferences = new UserPrefs(getContext());
        AppPrefs prefs = new AppPrefs(getContext());
        ChatServiceDb db = new ChatServiceDb(getContext());
        // Local data is wiped before the server call; the token passed below is read from AppPrefs
        // after resetDefaults has run.
        db.clearAll();
        preferences.clear();
        prefs.clearKickState();
        prefs.resetDefaults();
        // Member id 0 is sent rather than the real id, while the hash still uses the secret key
        // held in memberInfo.
        submitFirebaseToken(0, prefs.getFirebaseToken());
    }

    public void nextWebViewHelp() {
        AppUtils.saveUserCache(getContext(), "Help Page WebView");
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // The URL extra is the int 1, not an address string, so it has to be read back with an int
        // getter.
        intent.putExtra("URL", 1);
        getActivity().startActivity(intent);
    }

    public void qrcode() {
        AppUtils.saveUserCache(getContext(), "Referral Link QR Code");
        ((MainActivity2) getActivity()).replaceFragment(ReferralQRFragment.newInstance());
    }

    public void shareLinkTo() {
        AppUtils.saveUserCache(getContext(), "Share Referral Link");
        String message = tvRefLink.getText().toString();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Started without a chooser; if no installed app handles ACTION_SEND with text/plain,
        // startActivity throws ActivityNotFoundException.
        startActivity(shareIntent);
    }

    public void switchFragmentChangePassword() {
        AppUtils.saveUserCache(getContext(), "Change Password");
        ((MainActivity2) getActivity()).replaceFragment(ChangePasswordFragment.newInstance());
    }

    public void switchFragmentEditProfile() {
        AppUtils.saveUserCache(getContext(), "Profile Page");
        ((MainActivity2) getActivity()).replaceFragment(ProfileFragment.newInstance());
    }

    public void switchFragmentChangePhoneNumber() {
        AppUtils.saveUserCache(getContext(), "Change Phone Number");
        ((MainActivity2) getActivity()).replaceFragment(ChangePhoneNumberFragment.newInstance());
    }

    public void switchFragmentLanguage() {
        AppUtils.saveUserCache(getContext(), "Change Language");
        ((MainActivity2) getActivity()).replaceFragment(LanguageFragment.newInstance());
    }

    public void switchFragmentVipBenefits() {
        AppUtils.saveUserCache(getContext(), "VIP Benefit");
        ((MainActivity2) getActivity()).replaceFragment(VIPBenefisFragment.newInstance());
    }

    public void switchTableStar() {
        AppUtils.saveUserCache(getContext(), "Ranking Page");
        ((MainActivity2) getActivity()).replaceFragment(StartTableFragment.newInstance());
    }

    /**
     * Maps rankType 0 to 9 to a label; for example, 5 gives rank_gold. Any value outside 0 to 9
     * matches no case and sets the text to empty.
     */
    public void setRankText() {
        String rankText = "";
        switch (memberInfo.getRankType()) {
            case 0:
                rankText = getString(R.string.rank_bronze);
                break;
            case 1:
                rankText = getString(R.string.rank_star);
                break;
            case 2:
                rankText = getString(R.string.rank_senior_star);
                break;
            case 3:
                rankText = getString(R.string.rank_premier);
                break;
            case 4:
                rankText = getString(R.string.rank_silver);
                break;
            case 5:
                rankText = getString(R.string.rank_gold);
                break;
            case 6:
                rankText = getString(R.string.rank_platinum);
                break;
            case 7:
                rankText = getString(R.string.rank_diamond);
                break;
            case 8:
                rankText = getString(R.string.rank_crown_diamond);
                break;
            case 9:
                rankText = getString(R.string.rank_royal_vip_diamond);
                break;
        }
        tvRank.setText(rankText);
    }

    /***
     * refreshMemberInfo
     * get member info and display on UI components
     */
    public final void refreshMemberInfo() {
        UserPrefs prefs = new UserPrefs(getContext());
        // Replaces memberInfo on each call; setRankText reads it, so it must run after this
        // assignment.
        memberInfo = prefs.loadProfile();
        tvMemberCode.setText(memberInfo.getMemberCode());

        // The member code is appended as is; for example, code AB12 ends the link with
        // ?MemberCode=AB12.
        String linkRef = "https://referral.example/chat/Member/ReferralsLink?MemberCode=" +
                memberInfo.getMemberCode();

        tvRefLink.setText(linkRef);
        setRankText();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The version text is the label resource followed by the fixed string 1.2.3, set once per
        // view creation.
        String version = getString(R.string.label_version) + "1.2.3";
        tvVersion.setText(version);

    }

    /**
     * Sends the firebase token update for the member, then opens the login screen.
     *
     * @param id           : member id
     * @param firebaseToek : firebase token
     */
    public void submitFirebaseToken(int id, String firebaseToek) {
        // Assigned once inside the try, so the anonymous handler can capture and dismiss it.
        ProgressDialog loadingDialog;
        try {
            loadingDialog = AppUtils.createLoadingDialog(getActivity());
            // Shown before the request starts; only onFinish dismisses it.
            loadingDialog.show();
            String url = ApiConfig.baseUrl + "/Member/FirebaseToken/Update";
            JSONObject jSonObject = new JSONObject();
            jSonObject.put("memberId", id);
            jSonObject.put("platform", 1);
            jSonObject.put("firebaseToken", firebaseToek);
            jSonObject.put("applicationId", "com.zalvolio.joker");
            // For id 0, the first argument is "01com.ron.joker", and memberInfo's secret key is
            // the second.
            jSonObject.put("hash", AppUtils.sha256Concat(String.valueOf(id) + "1com.ron.joker",
                    memberInfo.getSecretKey()));

            // The whole JSON body is encrypted, Base64 encoded and posted as plain text.
            String dataEncrypted = AesCrypto.encryptToBase64(String.valueOf(jSonObject), "YOUR_ENCRYPTION_KEY");
            StringEntity strParams = new StringEntity(dataEncrypted);
            strParams.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms gives the request 90 seconds before it fails.
            client.setTimeout(90000);
            // post returns at once; the handler callbacks run later, after this method has
            // finished.
            client.post(getContext(), url, strParams, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String responseResult = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(responseResult);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // Decoding or JSON errors in the reply only print a stack trace;
                        // navigation still follows in onFinish.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                    Intent intent = new Intent(AccountFragment.this.getContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AccountFragment.this.startActivity(intent);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // If building or encrypting the body throws, no request is sent, so onFinish never
            // runs and the login screen is not opened.
            e.printStackTrace();
        }
    }
}
