package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: member login, SMS codes, registration, setting the 6-digit password
 * (the PIN), the Firebase token update and the account-freeze check. A member's password is kept
 * under the stand-in's own key "Password" (one password serves the phone+password and the PIN login);
 * a frozen account has "Frozen": true and "FreezeTriesLeft".
 */
public final class LoginApi {

    private static final Map<StubServer, LoginApi> BY_SERVER = new WeakHashMap<>();
    /** Keys that only the server knows; left out of the member JSON sent to the app. */
    private static final String[] PRIVATE = {"Password", "FirebaseToken", "Frozen", "FreezeTriesLeft"};
    private static final Random RANDOM = new Random();

    /** Each /Member/FirebaseToken/Update request, as received. */
    public final List<JSONObject> tokenUpdates = new ArrayList<>();

    private LoginApi() {
    }

    public static synchronized LoginApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        LoginApi api = new LoginApi();
        synchronized (LoginApi.class) {
            BY_SERVER.put(server, api);
        }
        StubState s = server.state;
        server.route("/Member/SendVerifyCode", r -> {
            String phone = r.json.getString("phone");
            // "first" = "n": the forgot-password form, which needs a registered phone
            if ("n".equals(r.json.optString("first")) && s.memberByPhone(phone) == null) {
                return StubServer.reply(13000, "null", "This phone number is not registered.");
            }
            sendCode(s, phone, "");
            return StubServer.ok(null);
        });
        server.route("/Member/Login", r -> {
            String phone = r.json.getString("phone");
            if (!r.json.optString("verifyCode").equals(s.smsCodes.get(phone))) {
                return StubServer.reply(1002, "null", null);
            }
            JSONObject m = s.memberByPhone(phone);
            if (m == null) return StubServer.reply(404, "null", null);
            if (!m.has("Password")) return StubServer.reply(1000, "null", pub(m));
            return StubServer.ok(pub(m));
        });
        server.route("/Member/LoginPhonePassword", r -> {
            JSONObject m = s.memberByPhone(r.json.getString("phone"));
            if (m == null) return StubServer.reply(404, "null", null);
            if (!r.json.optString("password").equals(m.optString("Password", null))) {
                return StubServer.reply(401, "null", null);
            }
            return StubServer.ok(pub(m));
        });
        server.route("/Member/LoginPassword", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "null", null);
            if (!r.json.optString("password").equals(m.optString("Password", null))) {
                return StubServer.reply(401, "null", null);
            }
            return StubServer.ok(pub(m));
        });
        server.route("/Member/FirebaseToken/Update", r -> {
            api.tokenUpdates.add(r.json);
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m != null) m.put("FirebaseToken", r.json.optString("firebaseToken"));
            return StubServer.ok(null);
        });
        server.route("/Member/Register", r -> {
            String phone = r.json.getString("phone");
            if (s.memberByPhone(phone) != null) {
                return StubServer.reply(400, "This phone number is already registered.", null);
            }
            JSONObject referrer = null;
            String referral = r.json.optString("referralCode");
            if (!referral.isEmpty()) {
                for (JSONObject o : s.members.values()) {
                    if (referral.equals(o.optString("MemberReferralCode"))) referrer = o;
                }
                if (referrer == null) return StubServer.reply(400, "Invalid referral code.", null);
            }
            String name = r.json.optString("bankAccName");
            JSONObject m = s.addMember(phone, name);
            m.put("Password", r.json.getString("password"));
            m.put("Email", r.json.optString("email"));
            if (referrer != null) m.put("ReferralBy", referrer.getInt("Id"));
            JSONObject account = WalletApi.bank(m.getInt("Id") * 100 + 1, r.json.getInt("bankId"), name, r.json.getString("bankAccNumber"));
            m.put("WithdrawBankAccountList", new JSONArray().put(account));
            return StubServer.ok(pub(m));
        });
        server.route("/Member/SetPassword", r -> {
            JSONObject m;
            if (r.json.optInt("action") == 1) {
                String phone = r.json.getString("phone");
                m = s.memberByPhone(phone);
                if (m == null) return StubServer.reply(404, "null", null);
                if (!r.json.optString("verifyCode").equals(s.smsCodes.get(phone))) {
                    return StubServer.reply(1002, "null", null);
                }
            } else {
                m = s.member(r.json.optInt("memberId"));
                if (m == null) return StubServer.reply(404, "null", null);
            }
            m.put("Password", r.json.getString("password"));
            return StubServer.ok(pub(m));
        });
        server.route("/Member/CheckAccFreezeStatus", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(1017, "null", null);
            if (m.optBoolean("Frozen")) {
                boolean nameOk = m.optString("Name").equalsIgnoreCase(r.json.optString("name").trim());
                boolean accOk = false;
                JSONArray accounts = m.optJSONArray("WithdrawBankAccountList");
                for (int i = 0; accounts != null && i < accounts.length(); i++) {
                    accOk |= accounts.getJSONObject(i).optString("AccountNumber").equals(r.json.optString("bankAcc"));
                }
                if (!nameOk || !accOk) {
                    int left = m.optInt("FreezeTriesLeft", 3) - 1;
                    m.put("FreezeTriesLeft", left);
                    if (left <= 0) return StubServer.reply(2003, "null", null);
                    return StubServer.reply(nameOk ? 2002 : 2001, "null", left);
                }
                m.put("Frozen", false);
                m.remove("FreezeTriesLeft");
            }
            return StubServer.ok(pub(m));
        });
    }

    /** "Sends" a new 4-digit code to phone by SMS: keeps it in smsCodes and logs the SMS, its text ending in tail. */
    static void sendCode(StubState s, String phone, String tail) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        s.smsCodes.put(phone, code);
        StubServer.log("SMS to " + phone + ": Code " + code + tail);
    }

    /** The member as the app reads it, without the server's own keys. */
    static JSONObject pub(JSONObject m) throws Exception {
        JSONObject copy = new JSONObject(m.toString());
        for (String key : PRIVATE) copy.remove(key);
        return copy;
    }
}
