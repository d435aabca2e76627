package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: the wallet transaction history (from StubState.transactions), the bet
 * details that its rows open (4D bets, soccer bets and wins, casino credit sessions, read from the
 * areas' own state) and the daily wallet report computed from the transactions.
 * TrxType as the app's history reads it: -1 commission, 0 deposit, 1 withdraw, 2 transfer, 3 4D,
 * 4/7/8 slot (7 out of, 8 back into the wallet), 5 casino, 6 soccer, 9/11 bonus.
 */
public final class HistoryApi {

    private static final Map<StubServer, HistoryApi> BY_SERVER = new WeakHashMap<>();
    /** Settled soccer bets: betId -> the match's final result ("1-0", "WIN-HOME", ...). */
    public final Map<Integer, String> soccerResults = new LinkedHashMap<>();
    private final StubServer server;

    private HistoryApi(StubServer server) {
        this.server = server;
    }

    public static synchronized HistoryApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        HistoryApi api = new HistoryApi(server);
        synchronized (HistoryApi.class) {
            BY_SERVER.put(server, api);
        }
        server.route("/Wallet/GetWalletTrxHistory", api::history);
        server.route("/Wallet/GetWalletReport", api::report);
        server.route("/4dWeb/BetDetails", api::bet4d);
        server.route("/Soccer/SoccerBetDetail", r -> api.soccer(r, false));
        server.route("/Soccer/SoccerWinDetail", r -> api.soccer(r, true));
        server.route("/Casino/BetDetail", api::casino);
    }

    /** The match of a soccer bet ended with result: the lines on it win odds x stake, paid to the wallet. */
    public double settleSoccer(int betId, String result) throws Exception {
        synchronized (server.state) {
            JSONObject ticket = ticket(betId);
            soccerResults.put(betId, result);
            double win = 0;
            for (JSONObject line : lines(ticket)) {
                if (line.optString("result").equals(result)) win += line.getDouble("odds") * line.getDouble("betAmt");
            }
            if (win > 0) {
                JSONObject m = server.state.member(ticket.getInt("MemberId"));
                server.state.addCash(m, win);
                server.state.recordTransaction(m.getInt("Id"), "Soccer Win", 6, betId, win, ticket.optString("home") + " VS " + ticket.optString("away"));
            }
            return win;
        }
    }

    private JSONObject member(StubServer.Request r) {
        return server.state.member(r.json.optInt("memberId"));
    }

    /** The member's transactions whose day lies in dateFrom..dateTo (yyyy-MM-dd), oldest first. */
    private List<JSONObject> transactions(int memberId, String from, String to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : server.state.transactions) {
            String day = t.optString("TrxDate").substring(0, 10);
            if (t.optInt("MemberId") == memberId && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) list.add(t);
        }
        return list;
    }

    /** Newest first; TrxDate as the app reads it (yyyy-MM-dd hh:mm:ss a). */
    private JSONObject history(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return StubServer.reply(1003, "Invalid member.", null);
        List<JSONObject> list = transactions(m.getInt("Id"), r.json.optString("dateFrom"), r.json.optString("dateTo"));
        if (list.isEmpty()) return StubServer.reply(404, "Data not found.", null);
        Collections.reverse(list);
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
        JSONArray rows = new JSONArray();
        for (JSONObject t : list) {
            JSONObject row = new JSONObject(t.toString());
            row.put("TrxDate", out.format(in.parse(t.getString("TrxDate"))));
            rows.put(row);
        }
        return StubServer.ok(rows);
    }

    /** One row per day with 4D, slot or commission transactions: the day's signed sums of each. */
    private JSONObject report(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return StubServer.reply(1003, "Invalid member.", null);
        Map<String, double[]> days = new TreeMap<>();
        for (JSONObject t : transactions(m.getInt("Id"), r.json.optString("dateFrom"), r.json.optString("dateTo"))) {
            int type = t.getInt("TrxType");
            int column = type == 3 ? 0 : type == 4 || type == SlotApi.TRX_SLOT_OUT || type == SlotApi.TRX_SLOT_IN ? 1 : type == -1 ? 2 : -1;
            if (column < 0) continue;
            days.computeIfAbsent(t.getString("TrxDate").substring(0, 10), d -> new double[3])[column] += t.getDouble("Amount");
        }
        if (days.isEmpty()) return StubServer.reply(404, "Data not found.", null);
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, double[]> e : days.entrySet()) {
            double[] v = e.getValue();
            rows.put(new JSONObject().put("docDateStr", e.getKey()).put("amount4D", StubServer.money(v[0]))
                    .put("amountGameSlot", StubServer.money(v[1])).put("amountCommission", StubServer.money(v[2])));
        }
        return StubServer.ok(rows);
    }

    /** The member's 4D bet trxId, as the 4D bet history keeps it (with its ShowHTML). */
    private JSONObject bet4d(StubServer.Request r) {
        JSONObject m = member(r);
        if (m == null || !m.optString("MemberCode").equals(r.json.optString("memberCode"))) {
            return StubServer.reply(1003, "Invalid member code.", null);
        }
        for (JSONObject b : FourDApi.of(server).bets) {
            if (b.optInt("TrxId") == r.json.optInt("trxId") && b.optInt("MemberId") == m.optInt("Id")) return StubServer.ok(b);
        }
        return StubServer.reply(404, "No such bet.", null);
    }

    /** The ticket of betId (1-based, as SoccerApi numbers them), or null. */
    private JSONObject ticket(int betId) {
        List<JSONObject> tickets = SoccerApi.of(server).tickets;
        return betId >= 1 && betId <= tickets.size() ? tickets.get(betId - 1) : null;
    }

    private static List<JSONObject> lines(JSONObject ticket) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String side : new String[] {"arrHome", "arrAway", "arrDraw", "arrStraightDraw"}) {
            JSONArray a = ticket.optJSONArray(side);
            for (int i = 0; a != null && i < a.length(); i++) list.add(a.getJSONObject(i));
        }
        return list;
    }

    /** The ticket (bet detail) or, once settled, its winning lines with winAmt and the win total. */
    private JSONObject soccer(StubServer.Request r, boolean win) throws Exception {
        JSONObject m = member(r);
        int betId = r.json.optInt("betId");
        JSONObject ticket = ticket(betId);
        if (m == null || ticket == null || ticket.optInt("MemberId") != m.getInt("Id")) {
            return StubServer.reply(404, "Data not found.", null);
        }
        if (!win) return StubServer.ok(new JSONArray().put(ticket));
        String result = soccerResults.get(betId);
        if (result == null) return StubServer.reply(404, "The match is not settled.", null);
        JSONObject detail = new JSONObject(ticket.toString());
        double total = 0;
        for (String side : new String[] {"arrHome", "arrAway", "arrDraw", "arrStraightDraw"}) {
            JSONArray won = new JSONArray();
            JSONArray a = ticket.optJSONArray(side);
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject line = a.getJSONObject(i);
                if (!line.optString("result").equals(result)) continue;
                double amt = line.getDouble("odds") * line.getDouble("betAmt");
                total += amt;
                won.put(new JSONObject(line.toString()).put("winAmt", StubServer.money(amt)));
            }
            detail.put(side, won);
        }
        return StubServer.ok(new JSONArray().put(detail.put("totalAmt", StubServer.money(total))));
    }

    /**
     * The casino session of transaction tid: the credit moves of its login (ExtTrxId) up to tid, as
     * rounds (id, tableName, date, winLossAmt, betType, betNum, gameRoundId, betAmt, gameType).
     */
    private JSONObject casino(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        String type = r.json.optString("casinoType");
        int tid = r.json.optInt("tid");
        JSONObject trx = null;
        for (JSONObject t : server.state.transactions) {
            if (t.getInt("Id") == tid && m != null && t.getInt("MemberId") == m.getInt("Id") && t.getInt("TrxType") == 5
                    && t.getString("TrxName").equals(type)) trx = t;
        }
        if (trx == null) return StubServer.reply(404, "No bet data.", null);
        String user = "";
        for (JSONObject l : CasinoApi.of(server).logins) {
            if (l.getInt("Id") == trx.getInt("ExtTrxId")) user = l.getString("Username");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject t : server.state.transactions) {
            if (t.getInt("Id") > tid || t.getInt("TrxType") != 5 || t.getInt("ExtTrxId") != trx.getInt("ExtTrxId")
                    || !t.getString("TrxName").equals(type)) continue;
            double amount = t.getDouble("Amount");
            rows.put(new JSONObject().put("id", String.valueOf(t.getInt("Id"))).put("tableName", type)
                    .put("date", t.getString("TrxDate")).put("winLossAmt", amount)
                    .put("betType", amount < 0 ? "Credit in" : "Credit out").put("betNum", user)
                    .put("gameRoundId", String.valueOf(trx.getInt("ExtTrxId"))).put("betAmt", StubServer.money(Math.abs(amount)))
                    .put("gameType", "Live"));
        }
        return StubServer.ok(rows);
    }
}
