package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: its in-memory state. Members are kept as the JSON object that the
 * app reads (keys Id, Phone, MemberCode, WalletCash, Point, MemberSecretKey, ...), plus the
 * stand-in's own keys for what only the server knows (Password, Pin).
 */
public class StubState {
    public String contactTelegram = "https://t.me/joker_service";
    public String contactWhatsApp = "https://wa.me/60123456789";
    /** Landing answer's update fields; a test may set them. */
    public boolean isApkUpdate, isPatchUpdate;
    public String downloadAppPatchUrl = "";

    public final Map<Integer, JSONObject> members = new LinkedHashMap<>();
    public final List<JSONArray> actionLogs = new ArrayList<>();
    /** Codes "sent by SMS", by phone. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /**
     * Wallet transactions that members' own actions made (transfers, deposits, withdrawals, bets), as the
     * history reads them: Id, MemberId, TrxDate (yyyy-MM-dd HH:mm:ss), TrxName, TrxType, ExtTrxId,
     * Amount, AmountShow, Remark, IconImgUrl.
     */
    public final List<JSONObject> transactions = new ArrayList<>();
    private int nextMemberId = 1001;
    private int nextTransactionId = 1;

    /** Records a transaction of the member; amount is signed (credit > 0). Returns it. */
    public JSONObject recordTransaction(int memberId, String trxName, int trxType, int extTrxId, double amount, String remark) {
        try {
            JSONObject t = new JSONObject();
            t.put("Id", nextTransactionId++);
            t.put("MemberId", memberId);
            t.put("TrxDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
            t.put("TrxName", trxName);
            t.put("TrxType", trxType);
            t.put("ExtTrxId", extTrxId);
            t.put("Amount", StubServer.money(amount));
            t.put("AmountShow", String.format(java.util.Locale.US, "%+.2f", amount));
            t.put("Remark", remark);
            t.put("IconImgUrl", "");
            transactions.add(t);
            return t;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds amount (may be negative) to the member's wallet and returns the new balance. */
    public double addCash(JSONObject member, double amount) {
        try {
            double cash = member.optDouble("WalletCash", 0) + amount;
            member.put("WalletCash", cash);
            return cash;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a member with the given phone and returns its JSON. */
    public JSONObject addMember(String phone, String name) {
        try {
            int id = nextMemberId++;
            JSONObject m = new JSONObject();
            m.put("Id", id);
            m.put("Phone", phone);
            m.put("Name", name);
            m.put("MemberCode", "JK" + id);
            m.put("MemberReferralCode", "R" + id);
            m.put("MemberSecretKey", "secret" + id);
            m.put("WalletCash", 0.0);
            m.put("Point", 0);
            m.put("Email", "");
            m.put("ImageUrl", "");
            m.put("RankType", 1);
            m.put("CreateDate", "2026-01-01 10:00:00");
            m.put("QuitPageFlag", "");
            m.put("WithdrawBankAccountList", new JSONArray());
            m.put("DepositBankList", WalletApi.depositBanks());
            m.put("DepositBankSurePayList", WalletApi.surePayBanks());
            members.put(id, m);
            return m;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject memberByPhone(String phone) {
        for (JSONObject m : members.values()) {
            if (m.optString("Phone").equals(phone)) return m;
        }
        return null;
    }

    public JSONObject member(int id) {
        return members.get(id);
    }
}
