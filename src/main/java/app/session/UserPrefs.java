/*
 * Saves a member profile into the private SharedPreferences file USER_DATA and rebuilds it later,
 * one key per field. Simple fields go through the typed PrefsStore helpers, while the three bank
 * lists are turned into JSON text with Gson on save and parsed back on load. saveProfile and
 * loadProfile have to use the same key for each field; a key renamed in only one of them reads
 * back as the default.
 */
package app.session;

import android.app.Activity;
import android.content.Context;

import app.model.AccountInfo;
import app.model.BankInfo;
import app.model.Member;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserPrefs extends PrefsStore {

    public static String fileName = "USER_DATA";

    public UserPrefs(Context context) {
        preferences = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Each put commits on its own, so the profile is written field by field rather than as one
     * batch.
     */
    public void saveProfile(Member profile) {

        putInt("id", profile.getId());
        putString("memberReferralCode", profile.getReferralCode());
        putString("name", profile.getName());
        putString("phone", profile.getPhone());
        // Point and wallet cash are kept as floats, so loadProfile returns them at float
        // precision.
        putFloat("point", profile.getPoint());
        putString("imgUrl", profile.getImageUrl());
        putString("email", profile.getEmail());
        putInt("referralBy", profile.getReferralBy());

        putString("memberCode", profile.getMemberCode());
        putString("memberExtPwd", profile.getExtPwd());
        putString("memberExtSecCode", profile.getExtSecCode());

        putString("createDate", profile.getCreateDate());

        putFloat("walletCash", profile.getWalletCash());
        putInt("teamId", profile.getTeamId());
        //bank account list
        Gson gson = new Gson();
        // Gson writes each list as a single JSON array string, stored under its own key.
        String wjson = gson.toJson(profile.getWithdrawBanks());
        String djson = gson.toJson(profile.getDepositBanks());
        String djson2 = gson.toJson(profile.getDepositSurePayBanks());

        putString("withdrawBankAccList", wjson);
        putString("depositBankList", djson);
        putString("depositBankSurePayList", djson2);
        putInt("rankType", profile.getRankType());
        putBoolean("isTeslaAccess", profile.isTeslaAccess());
        putBoolean("isGrandTigerAccess", profile.isGrandTigerAccess());
        // The secret key is stored under "memberSaltKey", and loadProfile reads that same key
        // back.
        putString("memberSaltKey", profile.getSecretKey());
        putString("quitPageFlag", profile.getQuitPageFlag());
    }

    /**
     * Fields missing from the file come back as PrefsStore defaults, so loading before any save
     * gives a member with id 0, empty text fields and empty bank lists.
     */
    public Member loadProfile() {
        Member profile = new Member();

        profile.setId(getInt("id"));
        profile.setReferralCode(getString("memberReferralCode"));
        profile.setName(getString("name"));
        profile.setPhone(getString("phone"));
        profile.setPoint(getFloat("point"));
        profile.setImageUrl(getString("imgUrl"));
        profile.setEmail(getString("email"));
        profile.setReferralBy(getInt("referralBy"));

        profile.setMemberCode(getString("memberCode"));
        profile.setExtPwd(getString("memberExtPwd"));
        profile.setExtSecCode(getString("memberExtSecCode"));

        profile.setCreateDate(getString("createDate"));

        profile.setWalletCash(getFloat("walletCash"));
        profile.setTeamId(getInt("teamId"));

        Gson gson = new Gson();
        String wjson = getString("withdrawBankAccList");
        String djson = getString("depositBankList");
        String djson2 = getString("depositBankSurePayList");

        // An unset key reads as empty text, which is not handed to Gson; an empty list is set
        // instead.
        if (wjson.isEmpty()) {
            profile.setWithdrawBanks(new ArrayList<>());
        }
        else
        {
            // The anonymous TypeToken subclass keeps the element type at run time, so Gson builds
            // AccountInfo objects rather than generic maps.
            Type listType = new TypeToken<List<AccountInfo>>() {
            }.getType();
            profile.setWithdrawBanks(gson.fromJson(wjson, listType));
        }

        if (djson.isEmpty()) {
            profile.setDepositBanks(new ArrayList<>());
        }
        else
        {
            Type listType = new TypeToken<List<AccountInfo>>() {
            }.getType();
            profile.setDepositBanks(gson.fromJson(djson, listType));
        }

        if (djson2.isEmpty()) {
            profile.setDepositSurePayBanks(new ArrayList<>());
        }
        else
        {
            // The sure-pay list is parsed with BankInfo elements, unlike the two AccountInfo lists
            // above.
            Type listType = new TypeToken<List<BankInfo>>() {
            }.getType();
            profile.setDepositSurePayBanks(gson.fromJson(djson2, listType));
        }

        profile.setRankType(getInt("rankType"));
        profile.setTeslaAccess(getBoolean("isTeslaAccess"));
        profile.setGrandTigerAccess(getBoolean("isGrandTigerAccess"));
        profile.setSecretKey(getString("memberSaltKey"));
        profile.setQuitPageFlag(getString("quitPageFlag"));

        return profile;
    }

}
