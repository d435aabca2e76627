/*
 * Holds a member's profile, balances, bank account lists and access flags, built from a server
 * JSON object or rebuilt from a Parcel. The JSON constructor maps keys to fields and prefixes a
 * non-empty image path with a fixed host. It turns three JSON arrays into AccountInfo and BankInfo
 * lists, skipping items that are not objects. writeToParcel and the Parcel constructor must keep
 * the same field order. secretKey and quitPageFlag are filled from JSON but do not cross the
 * Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Member implements Parcelable {
    public int id;
    public String referralCode;
    public String name;
    public String phone;
    public String email;
    public String imageUrl;
    /**
     * Read as a JSON double and narrowed to float, so a value like 0.1 keeps only float precision.
     */
    public float point;
    public int rankType;
    /**
     * The three bank lists are never null after the JSON constructor, though they may be empty.
     * They stay null after the no-argument constructor until set.
     */
    public List<AccountInfo> depositBanks;
    public List<BankInfo> depositSurePayBanks;
    public List<AccountInfo> withdrawBanks;
    public int referralBy;
    public String memberCode;
    public String extPwd;
    public String extSecCode;
    public String createDate;
    /**
     * Wallet balance, narrowed from a JSON double the same way as point.
     */
    public float walletCash;
    public boolean teslaAccess;
    public boolean grandTigerAccess;
    public String secretKey;
    /**
     * Copied from the JSON key QuitPageFlag. Like secretKey, it is left out of the Parcel and
     * comes back null.
     */
    public String quitPageFlag;
    /** The member's team (JSON "TeamId"), sent with the newer casino calls. */
    public int teamId;

    public Member() {
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getEmail() {
        return this.email;
    }

    public int getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getExtPwd() {
        return this.extPwd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReferralCode() {
        return this.referralCode;
    }

    public void setQuitPageFlag(String flag) {
        this.quitPageFlag = flag;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public float getPoint() {
        return this.point;
    }

    public String getQuitPageFlag() {
        return this.quitPageFlag;
    }

    public int getRankType() {
        return this.rankType;
    }

    public int getReferralBy() {
        return this.referralBy;
    }

    public float getWalletCash() {
        return this.walletCash;
    }

    public List<AccountInfo> getWithdrawBanks() {
        return this.withdrawBanks;
    }

    public boolean isGrandTigerAccess() {
        return this.grandTigerAccess;
    }

    public boolean isTeslaAccess() {
        return this.teslaAccess;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public void setWalletCash(float walletCash) {
        this.walletCash = walletCash;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setReferralBy(int referralBy) {
        this.referralBy = referralBy;
    }

    public void setDepositBanks(List<AccountInfo> depositBanks) {
        this.depositBanks = depositBanks;
    }

    public void setWithdrawBanks(List<AccountInfo> accountInfo) {
        this.withdrawBanks = accountInfo;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setExtPwd(String extPwd) {
        this.extPwd = extPwd;
    }

    public void setExtSecCode(String extSecCode) {
        this.extSecCode = extSecCode;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setGrandTigerAccess(boolean grandTigerAccess) {
        this.grandTigerAccess = grandTigerAccess;
    }

    public void setTeslaAccess(boolean teslaAccess) {
        this.teslaAccess = teslaAccess;
    }

    public List<AccountInfo> getDepositBanks() {
        return this.depositBanks;
    }

    public List<BankInfo> getDepositSurePayBanks() { return this.depositSurePayBanks; }

    public void setDepositSurePayBanks(List<BankInfo> banks) {
        this.depositSurePayBanks = banks;
    }

    public String getMemberCode() {
        return this.memberCode;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getExtSecCode() {
        return this.extSecCode;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, referralCode, phone, name, imageUrl, email, referralBy, memberCode, extPwd,
     * extSecCode, createDate, point, walletCash, the withdraw, deposit and SurePay lists,
     * rankType, the two access flags and teamId. Member(Parcel) reads them in this exact order, so
     * a new field must go at the same spot in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.referralCode);
        dest.writeString(this.phone);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.email);
        dest.writeInt(this.referralBy);
        dest.writeString(this.memberCode);
        dest.writeString(this.extPwd);
        dest.writeString(this.extSecCode);
        dest.writeString(this.createDate);
        dest.writeFloat(this.point);
        dest.writeFloat(this.walletCash);
        // The lists go through writeList and come back through readArrayList with the element
        // class loader, so the element types must be ones Parcel can write.
        dest.writeList(this.withdrawBanks);
        dest.writeList(this.depositBanks);
        dest.writeList(this.depositSurePayBanks);
        dest.writeInt(this.rankType);
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats only 1 as true.
        dest.writeInt(this.teslaAccess ? 1 : 0);
        dest.writeInt(this.isGrandTigerAccess() ? 1 : 0);
        dest.writeInt(this.teamId);
    }

    /**
     * Maps one server JSON object to a member. Missing int keys become 0, missing strings the
     * empty string, missing booleans false, and missing point or walletCash 0.
     */
    public Member(JSONObject jsonObject) {
        this.id = jsonObject.optInt("Id");
        this.referralCode = jsonObject.optString("MemberReferralCode", "");
        this.name = jsonObject.optString("Name", "");
        this.phone = jsonObject.optString("Phone", "");
        this.point = (float)jsonObject.optDouble("Point", 0.0f);
        this.imageUrl = jsonObject.optString("ImageUrl", "");
        this.email = jsonObject.optString("Email", "");

        // A relative image path gets the image host prefixed
        if (!jsonObject.optString("ImageUrl", "").isEmpty()) {
            // For example, an ImageUrl of /x.png becomes the host prefix followed by /x.png; an
            // absent or empty ImageUrl leaves imageUrl as the empty string.
            this.imageUrl = "https://media.example/cdnimg/avatars" + this.imageUrl;
        }

        this.referralBy = jsonObject.optInt("ReferralBy");
        this.memberCode = jsonObject.optString("MemberCode", "");
        this.extPwd = jsonObject.optString("MemberExtPwd", "");
        this.extSecCode = jsonObject.optString("MemberExtSecCode", "");
        this.createDate = jsonObject.optString("CreateDate", "");
        this.walletCash = (float) jsonObject.optDouble("WalletCash", 0.0f);
        this.teamId = jsonObject.optInt("TeamId");

        // The list is created before the array lookup, so an absent WithdrawBankAccountList key
        // gives an empty list rather than null.
        this.withdrawBanks = new ArrayList<>();
        JSONArray withdrawBankList = jsonObject.optJSONArray("WithdrawBankAccountList");
        if (withdrawBankList != null) {
            for (int i = 0; i < withdrawBankList.length(); i++) {
                // optJSONObject returns null for items that are not objects, so an array holding
                // an object, a number and an object yields two accounts.
                JSONObject item = withdrawBankList.optJSONObject(i);
                if (item != null) {
                    AccountInfo accountInfo = new AccountInfo();
                    // Id goes to accountId and BankId to accountType; missing numbers become 0.
                    accountInfo.accountId = item.optInt("Id");
                    accountInfo.accountType = item.optInt("BankId");
                    accountInfo.accountName = item.optString("AccountName", "");
                    accountInfo.accountNumber = item.optString("AccountNumber", "");

                    this.withdrawBanks.add(accountInfo);
                }
            }
        }

        // DepositBankList uses the same per-item mapping and skipping as the withdraw list.
        this.depositBanks = new ArrayList<>();
        JSONArray depositBankList = jsonObject.optJSONArray("DepositBankList");
        if (depositBankList != null) {
            for (int i = 0; i < depositBankList.length(); i++) {
                JSONObject item = depositBankList.optJSONObject(i);
                if (item != null) {
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.accountId = item.optInt("Id");
                    accountInfo.accountType = item.optInt("BankId");
                    accountInfo.accountName = item.optString("AccountName", "");
                    accountInfo.accountNumber = item.optString("AccountNumber", "");

                    this.depositBanks.add(accountInfo);
                }
            }
        }

        this.depositSurePayBanks = new ArrayList<>();
        JSONArray depositSurePayBankList = jsonObject.optJSONArray("DepositBankSurePayList");
        if (depositSurePayBankList != null) {
            for (int i = 0; i < depositSurePayBankList.length(); i++) {
                JSONObject item = depositSurePayBankList.optJSONObject(i);
                if (item != null) {
                    BankInfo bankInfo = new BankInfo();
                    // Id lands in nameResId, BankId in imageResId, BankCode in bankCode, BankName
                    // in bankUrl, SmallDrawableUrl in remarks and PaymentCardDrawableUrl in
                    // colorHex.
                    bankInfo.nameResId = item.optInt("Id");
                    bankInfo.imageResId = item.optInt("BankId");
                    bankInfo.bankCode = item.optString("BankCode", "");
                    bankInfo.bankUrl = item.optString("BankName", "");
                    bankInfo.remarks = item.optString("SmallDrawableUrl", "");
                    bankInfo.colorHex = item.optString("PaymentCardDrawableUrl", "");
                    int backgroundColor = item.optInt("BackgroundColor", 0);
                    // BankInfo keeps the colour in sortOrder: the raw value first, then the display
                    // colour with the -1 substitute.
                    bankInfo.sortOrder = backgroundColor;
                    // An unset colour (0) is passed on as -1
                    if (backgroundColor == 0) {
                        backgroundColor = -1;
                    }
                    // For example, an absent BackgroundColor gives 0, so sortOrder is assigned 0
                    // and setSortOrder receives -1. A value of 5 is passed as 5 both times.
                    bankInfo.setSortOrder(backgroundColor);

                    this.depositSurePayBanks.add(bankInfo);
                }
            }
        }

        // RankType defaults to 0 and the two access flags to false when absent.
        this.rankType = jsonObject.optInt("RankType", 0);
        this.teslaAccess = jsonObject.optBoolean("IsTeslaAccess", false);
        this.grandTigerAccess = jsonObject.optBoolean("IsGrandTigerAccess", false);
        this.secretKey = jsonObject.optString("MemberSecretKey", "");
        this.quitPageFlag = jsonObject.optString("QuitPageFlag", "");
    }

    /**
     * Reads back in writeToParcel's order. Reading one value too few or too many shifts every
     * later field onto the wrong data.
     */
    public Member(Parcel in) {
        this.id = in.readInt();
        this.referralCode = in.readString();
        this.phone = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.email = in.readString();
        this.referralBy = in.readInt();
        this.memberCode = in.readString();
        this.extPwd = in.readString();
        this.extSecCode = in.readString();
        this.createDate = in.readString();
        this.point = in.readFloat();
        this.walletCash = in.readFloat();
        // readArrayList returns an untyped ArrayList that is assigned to the typed lists without a
        // check, so the element types depend on what writeToParcel wrote.
        this.withdrawBanks = in.readArrayList(AccountInfo.class.getClassLoader());
        this.depositBanks  = in.readArrayList(AccountInfo.class.getClassLoader());
        this.depositSurePayBanks = in.readArrayList(BankInfo.class.getClassLoader());
        this.rankType = in.readInt();
        this.teslaAccess = in.readInt() == 1;
        this.grandTigerAccess = in.readInt() == 1;
        this.teamId = in.readInt();
    }

    /**
     * Lets Android rebuild a Member from a Parcel through the Parcel constructor.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
