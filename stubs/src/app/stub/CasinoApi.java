package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: the live casinos, the members' casino logins, and the casino sessions
 * (AMS login/logout, game URL, transfer back) that move the member's wallet credit into a login and
 * back. Credit moves are recorded as wallet transactions (TrxType 5, TrxName the casino type, ExtTrxId
 * the login id), the type that the history opens casino bet details for.
 */
public final class CasinoApi {
    /** The codes that the app's casino screens handle. */
    static final int TRY_AGAIN = 11000, SESSION_EXPIRED = 1017, NOT_FOUND = 404, BAD_REQUEST = 400;
    private static final Map<StubServer, CasinoApi> BY_SERVER = new WeakHashMap<>();

    /** The live casinos as /Casino/GetLiveCasinoList lists them: Name, Code, ImgUrl, IsMaintenance, ImgUrlMaintenance. */
    public final List<JSONObject> casinos = new ArrayList<>();
    /** Casino logins: Id, MemberId, CasinoType, Username, Password, Credit (the wallet credit in the game). */
    public final List<JSONObject> logins = new ArrayList<>();
    /** Logins one member may hold per casino (the app's LiveGameItemFragment.maxAccounts); past it: 11000. */
    public int maxLogins = 20;
    private final StubState state;
    private int nextLoginId = 501;

    private CasinoApi(StubState state) {
        this.state = state;
        addCasino("ALLBET", "AllBet Live", false);
        addCasino("SEXY", "Sexy Baccarat", true);
    }

    /** This server's casino area. */
    public static CasinoApi of(StubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    static void register(StubServer server) {
        CasinoApi api = new CasinoApi(server.state);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, api);
        }
        server.route("/Casino/GetLiveCasinoList", r -> api.member(r) == null
                ? StubServer.reply(NOT_FOUND, "Member not found", null) : StubServer.ok(new JSONArray(api.casinos)));
        server.route("/Casino/GetGameLogin", api::getGameLogin);
        server.route("/Casino/CreateCasinoLogin", api::createLogin);
        server.route("/Casino/DeletePlayerAccount", api::deleteLogin);
        server.route("/Casino/AMS/Login", r -> api.enter(r, false));
        server.route("/Casino/GetGameUrl", r -> api.enter(r, true));
        server.route("/Casino/AMS/Logout", r -> api.leave(r, false));
        server.route("/Casino/TransferCreditFromGame", r -> api.leave(r, true));
    }

    public JSONObject addCasino(String name, String code, boolean maintenance) {
        try {
            JSONObject c = new JSONObject();
            c.put("Name", name);
            c.put("Code", code);
            c.put("ImgUrl", "/live/" + name.toLowerCase() + ".png");
            c.put("IsMaintenance", String.valueOf(maintenance));
            c.put("ImgUrlMaintenance", "/live/" + name.toLowerCase() + "_maintenance.png");
            casinos.add(c);
            return c;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member's logins for one casino, oldest first. */
    public List<JSONObject> logins(int memberId, String casinoType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : logins) {
            if (l.optInt("MemberId") == memberId && l.optString("CasinoType").equals(casinoType)) out.add(l);
        }
        return out;
    }

    private JSONObject member(StubServer.Request r) {
        return state.member(r.json.optInt("memberId"));
    }

    private JSONObject casino(String type) {
        for (JSONObject c : casinos) {
            if (c.optString("Name").equals(type)) return c;
        }
        return null;
    }

    private JSONObject login(int memberId, int loginId) {
        for (JSONObject l : logins) {
            if (l.optInt("Id") == loginId && l.optInt("MemberId") == memberId) return l;
        }
        return null;
    }

    private JSONObject newLogin(JSONObject member, String casinoType) throws Exception {
        int id = nextLoginId++;
        JSONObject l = new JSONObject();
        l.put("Id", id);
        l.put("MemberId", member.getInt("Id"));
        l.put("CasinoType", casinoType);
        l.put("Username", member.optString("MemberCode").toLowerCase() + "_" + id);
        l.put("Password", "Pw" + Integer.toHexString(id * 7919));
        l.put("Credit", 0.0);
        logins.add(l);
        return l;
    }

    /** ResponseData of GetGameLogin and DeletePlayerAccount: the wallet and the member's logins. */
    private JSONObject loginList(JSONObject member, String casinoType) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject l : logins(member.getInt("Id"), casinoType)) {
            arr.put(new JSONObject().put("Id", l.get("Id")).put("Username", l.get("Username")).put("Password", l.get("Password")));
        }
        return new JSONObject().put("WalletCashBalance", StubServer.money(member.optDouble("WalletCash", 0)))
                .put("arrLoginInfo", arr);
    }

    /** The member's logins for a casino; none before the app creates the first. */
    private JSONObject getGameLogin(StubServer.Request r) throws Exception {
        JSONObject member = member(r);
        String type = r.json.optString("casinoType");
        if (member == null || casino(type) == null) return StubServer.reply(NOT_FOUND, "Data not found.", null);
        return StubServer.ok(loginList(member, type));
    }

    private JSONObject createLogin(StubServer.Request r) throws Exception {
        JSONObject member = member(r);
        String type = r.json.optString("casinoType");
        JSONObject casino = casino(type);
        if (member == null || casino == null) return StubServer.reply(BAD_REQUEST, "Invalid casino type", null);
        if (casino.optString("IsMaintenance").equals("true")) return StubServer.reply(BAD_REQUEST, type + " is under maintenance", null);
        if (logins(member.getInt("Id"), type).size() >= maxLogins) return StubServer.reply(TRY_AGAIN, "Login limit reached", null);
        JSONObject l = newLogin(member, type);
        return StubServer.ok(new JSONObject().put("Id", l.get("Id")).put("Username", l.get("Username")).put("Password", l.get("Password")));
    }

    private JSONObject deleteLogin(StubServer.Request r) throws Exception {
        JSONObject member = member(r);
        JSONObject l = member == null ? null : login(member.getInt("Id"), r.json.optInt("extGameLoginId"));
        if (l == null || !l.optString("CasinoType").equals(r.json.optString("casinoType"))) {
            return StubServer.reply(NOT_FOUND, "Game ID not found", null);
        }
        moveBack(member, l);
        logins.remove(l);
        return StubServer.ok(loginList(member, l.getString("CasinoType")));
    }

    /** AMS login / GetGameUrl: the wallet credit moves into the login and the game URL is returned. */
    private JSONObject enter(StubServer.Request r, boolean urlOnly) throws Exception {
        JSONObject member = member(r);
        if (member == null) return StubServer.reply(SESSION_EXPIRED, "Session expired", null);
        JSONObject l = login(member.getInt("Id"), r.json.optInt("extGameLoginId"));
        if (l == null || (urlOnly && !l.optString("CasinoType").equals(r.json.optString("casinoType")))) {
            return StubServer.reply(NOT_FOUND, "Game ID not found", null);
        }
        double cash = member.optDouble("WalletCash", 0);
        if (cash > 0) {
            state.addCash(member, -cash);
            l.put("Credit", l.optDouble("Credit", 0) + cash);
            state.recordTransaction(member.getInt("Id"), l.getString("CasinoType"), 5, l.getInt("Id"), -cash,
                    "Transfer to " + l.getString("CasinoType") + " " + l.getString("Username"));
        }
        String url = "https://live.casino.example/" + l.getString("CasinoType").toLowerCase() + "/play?user="
                + l.getString("Username") + "&lang=" + r.json.optString("language");
        return StubServer.ok(urlOnly ? url : new JSONObject().put("gameLoginUrl", url));
    }

    /** AMS logout / TransferCreditFromGame: the login's credit moves back; answers the new wallet balance. */
    private JSONObject leave(StubServer.Request r, boolean plainBalance) throws Exception {
        JSONObject member = member(r);
        if (member == null) return StubServer.reply(SESSION_EXPIRED, "Session expired", null);
        JSONObject l = login(member.getInt("Id"), r.json.optInt("extGameLoginId"));
        if (l == null) return StubServer.reply(NOT_FOUND, "Game ID not found", null);
        double cash = moveBack(member, l);
        String balance = StubServer.money(cash);
        return StubServer.ok(plainBalance ? balance : new JSONObject().put("MemberCashBalance", balance));
    }

    private double moveBack(JSONObject member, JSONObject l) throws Exception {
        double credit = l.optDouble("Credit", 0);
        if (credit > 0) {
            l.put("Credit", 0.0);
            state.recordTransaction(member.getInt("Id"), l.getString("CasinoType"), 5, l.getInt("Id"), credit,
                    "Transfer from " + l.getString("CasinoType") + " " + l.getString("Username"));
            return state.addCash(member, credit);
        }
        return member.optDouble("WalletCash", 0);
    }
}
