package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: the member's wallet. Member data, transfers between members by
 * member code (with the sender's password), deposit requests with their receipt image, withdraw
 * bank accounts and withdrawals. Bank ids are those of the app's BankList (1..19).
 */
public final class WalletApi {

    /** Transaction types as the app's history reads them (a transfer's TrxName is the other member's code). */
    static final int TRX_WITHDRAW = 1, TRX_TRANSFER = 2;

    /** One deposit request as the server keeps it until an operator approves it. */
    public static final class Deposit {
        public final int memberId, bankId;
        public final double amount;
        public final String guid;
        public final byte[] receipt;

        Deposit(int memberId, int bankId, double amount, String guid, byte[] receipt) {
            this.memberId = memberId;
            this.bankId = bankId;
            this.amount = amount;
            this.guid = guid;
            this.receipt = receipt;
        }
    }

    private static final Map<StubServer, WalletApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The deposit requests that this stand-in received. */
    public final List<Deposit> deposits = new ArrayList<>();
    private int nextAccountId = 501;

    private WalletApi() {
    }

    /** The company's ATM deposit accounts that every member may pay into (Id, BankId, AccountName, AccountNumber). */
    static JSONArray depositBanks() {
        JSONArray a = new JSONArray();
        a.put(bank(301, 3, "Joker Gaming Sdn Bhd", "514012345678"));
        a.put(bank(302, 5, "Joker Gaming Sdn Bhd", "3187654321"));
        return a;
    }

    /** The SurePay banks of the fast payment (BankId from BankList, BankCode as SurePay names it). */
    static JSONArray surePayBanks() {
        JSONArray a = new JSONArray();
        try {
            String[][] banks = {{"401", "2", "CIMB", "CIMB Bank"}, {"402", "3", "MBB", "MayBank"}};
            for (String[] b : banks) {
                JSONObject o = new JSONObject();
                o.put("Id", Integer.parseInt(b[0]));
                o.put("BankId", Integer.parseInt(b[1]));
                o.put("BankCode", b[2]);
                o.put("BankName", b[3]);
                o.put("SmallDrawableUrl", "");
                o.put("PaymentCardDrawableUrl", "");
                o.put("BackgroundColor", 0);
                a.put(o);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    static JSONObject bank(int id, int bankId, String name, String number) {
        try {
            JSONObject o = new JSONObject();
            o.put("Id", id);
            o.put("BankId", bankId);
            o.put("AccountName", name);
            o.put("AccountNumber", number);
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The wallet state of a running stand-in. */
    public static WalletApi of(StubServer server) {
        return APIS.get(server);
    }

    static void register(StubServer server) {
        WalletApi api = new WalletApi();
        APIS.put(server, api);
        StubState s = server.state;
        server.route("/Wallet/Transfer", r -> {
            JSONObject from = s.member(r.json.optInt("memberId"));
            String code = r.json.optString("toMemberCode");
            JSONObject to = null;
            for (JSONObject m : s.members.values()) {
                if (m.optString("MemberCode").equalsIgnoreCase(code)) to = m;
            }
            double amount = r.json.optDouble("amount", 0);
            if (from == null || to == null) return StubServer.reply(1001, "Invalid member code.", null);
            if (from == to) return StubServer.reply(1000, "Cannot use the same member code.", null);
            if (!from.optString("Password").equals(r.json.optString("password"))) return StubServer.reply(1005, "Wrong password.", null);
            if (!(amount > 0)) return StubServer.reply(1002, "Invalid amount.", null);
            if (amount > from.optDouble("WalletCash", 0)) return StubServer.reply(1003, "Wallet cash not enough.", null);
            s.addCash(from, -amount);
            s.addCash(to, amount);
            String remark = r.json.optString("remark");
            s.recordTransaction(from.getInt("Id"), to.getString("MemberCode"), TRX_TRANSFER, to.getInt("Id"), -amount, remark);
            s.recordTransaction(to.getInt("Id"), from.getString("MemberCode"), TRX_TRANSFER, from.getInt("Id"), amount, remark);
            return StubServer.ok(StubServer.money(from.getDouble("WalletCash")));
        });
        server.route("/Wallet/RequestDeposit", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            int bankId = r.json.optInt("bankId");
            double amount = r.json.optDouble("amount", 0);
            boolean known = false;
            JSONArray banks = m == null ? new JSONArray() : m.optJSONArray("DepositBankList");
            for (int i = 0; banks != null && i < banks.length(); i++) {
                if (banks.getJSONObject(i).optInt("Id") == bankId) known = true;
            }
            if (!known) return StubServer.reply(1001, "Invalid bank.", null);
            if (!(amount > 0)) return StubServer.reply(1000, "Invalid amount.", null);
            byte[] receipt = r.parts.get("file");
            if (receipt == null || receipt.length == 0) return StubServer.reply(1002, "Please upload the receipt.", null);
            api.deposits.add(new Deposit(m.getInt("Id"), bankId, amount, r.json.optString("guid"), receipt));
            StubServer.log("deposit request of " + StubServer.money(amount) + " by " + m.getString("MemberCode") + ", receipt " + receipt.length + " bytes (pending)");
            return StubServer.ok(null);
        });
        server.route("/Wallet/AddWithdrawAccount", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found.", null);
            int bankId = r.json.optInt("bankId");
            String name = r.json.optString("bankAccName").trim(), number = r.json.optString("bankAccNumber").trim();
            JSONArray accounts = m.optJSONArray("WithdrawBankAccountList");
            if (bankId < 1 || bankId > 19) return StubServer.reply(1001, "Invalid bank.", null);
            if (name.isEmpty() || number.length() < 8) return StubServer.reply(1000, "Invalid bank account.", null);
            if (accounts.length() >= 5) return StubServer.reply(1002, "At most 5 bank accounts.", null);
            for (int i = 0; i < accounts.length(); i++) {
                if (accounts.getJSONObject(i).optInt("BankId") == bankId) return StubServer.reply(1003, "This bank already has an account.", null);
            }
            JSONObject account = bank(api.nextAccountId++, bankId, name, number);
            accounts.put(account);
            return StubServer.ok(account);
        });
        server.route("/Wallet/RequestWithdrawByBankAccount", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found.", null);
            int accountId = r.json.optInt("bankId");
            double amount = r.json.optDouble("amount", 0);
            JSONArray accounts = m.optJSONArray("WithdrawBankAccountList");
            JSONObject account = null;
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                if (accounts.getJSONObject(i).optInt("Id") == accountId) account = accounts.getJSONObject(i);
            }
            if (account == null) return StubServer.reply(1001, "Invalid bank account.", null);
            if (!m.optString("Password").equals(r.json.optString("password"))) return StubServer.reply(1005, "Wrong password.", null);
            if (!(amount > 0)) return StubServer.reply(1000, "Invalid amount.", null);
            if (amount > m.optDouble("WalletCash", 0)) return StubServer.reply(1003, "Wallet cash not enough.", null);
            double cash = s.addCash(m, -amount);
            s.recordTransaction(m.getInt("Id"), "Withdraw", TRX_WITHDRAW, accountId, -amount,
                    "To " + account.getString("AccountNumber"));
            return StubServer.ok(StubServer.money(cash));
        });
    }
}
