package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in server: slot games, each member's game logins (with the credit moved into
 * them) and the credit transfers between the wallet and a login.
 */
final class SlotApi {
    /** Wallet transaction types of slot-game transfers, TrxName the game: the history shows "GAME Out" / "GAME In". */
    static final int TRX_SLOT_OUT = 7, TRX_SLOT_IN = 8;

    /** The games: Code -> {Name, Code, ImgUrl, ApkUrl, AppPackageName, IsMaintenance, ImgUrlMaintenance}. */
    final Map<String, JSONObject> games = new LinkedHashMap<>();
    /** Logins {Id, MemberId, GameType, Username, Password, Balance}. */
    final List<JSONObject> logins = new ArrayList<>();
    private final StubState s;
    private final Random random = new Random();
    private int nextLoginId = 501;

    private SlotApi(StubState s) {
        this.s = s;
        game("918KISS", "918Kiss", "com.kiss918.game", false);
        game("MEGA888", "Mega888", "com.mega888.game", false);
        game("PUSSY888", "Pussy888", "com.pussy888.game", true);
    }

    private void game(String code, String name, String pkg, boolean maintenance) {
        try {
            games.put(code, new JSONObject().put("Code", code).put("Name", name)
                .put("ImgUrl", "/" + code.toLowerCase(Locale.US) + ".png")
                .put("ApkUrl", "https://download.example/" + code.toLowerCase(Locale.US) + ".apk")
                .put("AppPackageName", pkg).put("IsMaintenance", maintenance)
                .put("ImgUrlMaintenance", "/" + code.toLowerCase(Locale.US) + "_maintenance.png"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer server) {
        SlotApi a = new SlotApi(server.state);
        server.route("/Game/GetGameSlotList", r -> StubServer.ok(new JSONArray(a.games.values())));
        server.route("/Game/GetGameSlotDetails", r -> {
            JSONObject g = a.games.get(r.json.optString("gameCode"));
            return g == null ? StubServer.reply(404, "Game not found", null) : StubServer.ok(g);
        });
        server.route("/Game/GetGameLogin", r -> a.loginList(r.json));
        server.route("/Game/CreateGameLogin", r -> {
            JSONObject m = a.s.member(r.json.optInt("memberId"));
            String type = r.json.optString("gameType");
            if (m == null || !a.games.containsKey(type)) return StubServer.reply(11000, "Please try again", null);
            int n = 1;
            for (JSONObject l : a.logins) if (l.getInt("MemberId") == m.getInt("Id") && l.getString("GameType").equals(type)) n++;
            JSONObject login = new JSONObject().put("Id", a.nextLoginId++).put("MemberId", m.getInt("Id"))
                    .put("GameType", type).put("Username", type.toLowerCase(Locale.US) + m.getInt("Id") + "_" + n)
                    .put("Password", a.password()).put("Balance", 0.0);
            a.logins.add(login);
            return StubServer.ok(login);
        });
        server.route("/Game/SlotGameResetPassword", r -> {
            JSONObject l = a.login(r.json);
            if (l == null) return StubServer.reply(404, "Game login not found", null);
            l.put("Password", a.password());
            return StubServer.ok(l);
        });
        server.route("/Game/DeletePlayerAccount", r -> {
            JSONObject l = a.login(r.json);
            if (l == null) return StubServer.reply(404, "Game login not found", null);
            a.moveBack(l);
            a.logins.remove(l);
            return a.loginList(r.json);
        });
        server.route("/Game/TransferCreditToGame", r -> {
            JSONObject l = a.login(r.json);
            if (l == null) return StubServer.reply(404, "Game login not found", null);
            JSONObject m = a.s.member(l.getInt("MemberId"));
            double amount = Double.parseDouble(r.json.optString("amount", "0"));
            if (amount <= 0) return StubServer.reply(1002, "Invalid amount", null);
            if (amount > m.optDouble("WalletCash", 0)) return StubServer.reply(1003, "Wallet cash not enough", null);
            a.s.addCash(m, -amount);
            l.put("Balance", l.getDouble("Balance") + amount);
            a.s.recordTransaction(m.getInt("Id"), l.getString("GameType"), TRX_SLOT_OUT, l.getInt("Id"), -amount, l.getString("Username"));
            // what the login answer gives as QuitPageFlag, so the app returns to the game after a restart
            m.put("QuitPageFlag", "GAME_SLOT|" + l.getString("GameType") + "|" + l.getInt("Id") + "|" + l.getString("Username")
                    + "|" + l.getString("Password") + "|" + amount);
            return StubServer.ok(null);
        });
        server.route("/Game/TransferCreditFromGame", r -> {
            JSONObject l = a.login(r.json);
            if (l == null) return StubServer.reply(404, "Game login not found", null);
            return StubServer.ok(a.moveBack(l));
        });
    }

    private String password() {
        return String.format(Locale.US, "P%07d", random.nextInt(10000000));
    }

    /** The request's login (extGameLoginId) if it belongs to its member (memberId), else null. */
    private JSONObject login(JSONObject req) {
        for (JSONObject l : logins) {
            if (l.optInt("Id") == req.optInt("extGameLoginId") && l.optInt("MemberId") == req.optInt("memberId")) return l;
        }
        return null;
    }

    /** Moves the login's credit back to the wallet; returns the wallet balance. */
    private double moveBack(JSONObject l) throws Exception {
        JSONObject m = s.member(l.getInt("MemberId"));
        double credit = l.getDouble("Balance");
        m.put("QuitPageFlag", "");
        if (credit <= 0) return m.optDouble("WalletCash", 0);
        l.put("Balance", 0.0);
        s.recordTransaction(m.getInt("Id"), l.getString("GameType"), TRX_SLOT_IN, l.getInt("Id"), credit, l.getString("Username"));
        return s.addCash(m, credit);
    }

    /** {arrLoginInfo:[{Id, Username, Password}], WalletCashBalance} of the member's logins for gameType. */
    private JSONObject loginList(JSONObject req) throws Exception {
        JSONObject m = s.member(req.optInt("memberId"));
        if (m == null) return StubServer.reply(1003, "Invalid member", null);
        JSONArray arr = new JSONArray();
        for (JSONObject l : logins) {
            if (l.getInt("MemberId") == m.getInt("Id") && l.getString("GameType").equals(req.optString("gameType"))) {
                arr.put(new JSONObject().put("Id", l.get("Id")).put("Username", l.get("Username")).put("Password", l.get("Password")));
            }
        }
        return StubServer.ok(new JSONObject().put("arrLoginInfo", arr)
                .put("WalletCashBalance", StubServer.money(m.optDouble("WalletCash", 0))));
    }
}
