package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: 4D draw results by date, the members' 4D bets (one day's list, rebuy,
 * cancel) and the day's 4D report. A bet's input is "GAME#NUMBER" (e.g. "MAGNUM#1234"); it wins
 * 2500/1000/500 times its amount when NUMBER is its game's 1st/2nd/3rd prize on the bet's date.
 */
public final class FourDApi {

    private static final Map<StubServer, FourDApi> BY_SERVER = new WeakHashMap<>();
    /** Game ids of the report's rows, by lottery code. */
    private static final List<String> GAME_IDS = List.of("", "MAGNUM", "DMC", "TOTO", "SG", "SANDAKAN", "SABAH88", "SCW", "GD");

    /** Draw results by date (yyyy-MM-dd), as /Result4D/DateResultList answers them. */
    public final Map<String, List<JSONObject>> results = new LinkedHashMap<>();
    /** All members' 4D bets: TrxId, MemberId, Amount, Input, Output, Reject, Timestamp, ShowHTML. */
    public final List<JSONObject> bets = new ArrayList<>();
    private final StubState state;
    private int nextTrxId = 5001;

    private FourDApi(StubState state) {
        this.state = state;
    }

    public static synchronized FourDApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** Adds a lottery's draw on a date; the 13 special and 10 consolation numbers follow from the 1st prize. */
    public JSONObject addResult(String date, String code, String first, String second, String third) throws Exception {
        JSONArray special = new JSONArray();
        JSONArray consolation = new JSONArray();
        int n = Integer.parseInt(first);
        for (int i = 1; i <= 13; i++) special.put(String.format(Locale.US, "%04d", (n + 101 * i) % 10000));
        for (int i = 1; i <= 10; i++) consolation.put(String.format(Locale.US, "%04d", (n + 307 * i) % 10000));
        JSONObject r = new JSONObject().put("DrawDate", date).put("Code", code).put("Prize_1st", first)
                .put("Prize_2nd", second).put("Prize_3rd", third)
                .put("PrizeSpecialList", special).put("PrizeConsolationList", consolation);
        results.computeIfAbsent(date, d -> new ArrayList<>()).add(r);
        return r;
    }

    /** The member places a bet at timestamp (yyyy-MM-dd HH:mm:ss): the wallet pays its amount. Null if input is not GAME#NUMBER. */
    public JSONObject placeBet(JSONObject member, String timestamp, String input, double amount) throws Exception {
        synchronized (state) {
            String[] parts = input.split("[#-]");
            if (parts.length != 2 || !GAME_IDS.contains(parts[0]) || !parts[1].matches("\\d{4}")) return null;
            int trxId = nextTrxId++;
            state.addCash(member, -amount);
            state.recordTransaction(member.getInt("Id"), "Bet", 3, trxId, -amount, parts[0] + " " + parts[1]);
            JSONObject bet = new JSONObject().put("TrxId", trxId).put("MemberId", member.getInt("Id"))
                    .put("Amount", StubServer.money(amount)).put("Input", parts[0] + "#" + parts[1])
                    .put("Output", "OK").put("Reject", "").put("Timestamp", timestamp)
                    .put("ShowHTML", "Ticket " + trxId + "<br/>" + timestamp + "<br/>" + parts[0] + " " + parts[1]
                            + "<br/>Amount " + StubServer.money(amount));
            bets.add(bet);
            return bet;
        }
    }

    /** The bet's win: its amount times 2500/1000/500 when its number is its game's 1st/2nd/3rd prize that day. */
    private double win(JSONObject bet) {
        String[] in = bet.optString("Input").split("#");
        for (JSONObject r : results.getOrDefault(bet.optString("Timestamp").substring(0, 10), List.of())) {
            if (!r.optString("Code").equals(in[0])) continue;
            int times = in[1].equals(r.optString("Prize_1st")) ? 2500 : in[1].equals(r.optString("Prize_2nd")) ? 1000
                    : in[1].equals(r.optString("Prize_3rd")) ? 500 : 0;
            return times * bet.optDouble("Amount");
        }
        return 0;
    }

    private List<JSONObject> betsOf(int memberId, String date) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : bets) {
            if (b.optInt("MemberId") == memberId && b.optString("Timestamp").startsWith(date)) list.add(b);
        }
        return list;
    }

    static void register(StubServer server) {
        FourDApi api = new FourDApi(server.state);
        synchronized (FourDApi.class) {
            BY_SERVER.put(server, api);
        }
        StubState s = server.state;
        server.route("/Result4D/DateResultList", r -> {
            String date = r.json.optString("dateDraw");
            String today = VipApi.today();
            if (s.member(r.json.optInt("memberId")) == null) return StubServer.reply(1003, "Invalid member.", null);
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(today) > 0) return StubServer.reply(400, "No data.", null);
            List<JSONObject> list = api.results.get(date);
            return list == null ? StubServer.reply(404, "No result for this date.", null) : StubServer.ok(new JSONArray(list));
        });
        server.route("/4dWeb/BetDetailsList", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null || !m.optString("MemberCode").equals(r.json.optString("memberCode"))) {
                return StubServer.reply(1003, "Invalid member code.", null);
            }
            List<JSONObject> list = api.betsOf(m.getInt("Id"), r.json.optString("date"));
            return list.isEmpty() ? StubServer.reply(404, "No bets.", null) : StubServer.ok(new JSONArray(list));
        });
        server.route("/4dWeb/Bet", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            double amount = Double.parseDouble(r.json.optString("betAmount", "0"));
            if (m == null) return StubServer.reply(1003, "Invalid member.", "Invalid member.");
            if (amount <= 0) return StubServer.reply(400, "Invalid amount.", "Invalid amount.");
            if (m.optDouble("WalletCash", 0) < amount) return StubServer.reply(400, "Not enough wallet cash.", "Not enough wallet cash.");
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
            if (api.placeBet(m, now, r.json.optString("betInputText"), amount) == null) {
                return StubServer.reply(400, "Invalid bet.", "Invalid bet.");
            }
            return StubServer.ok(new JSONObject().put("MemberCashBalance", StubServer.money(m.optDouble("WalletCash"))));
        });
        server.route("/4dWeb/BetCancel", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(1003, "Invalid member.", "Invalid member.");
            for (JSONObject b : api.bets) {
                if (b.optInt("TrxId") != r.json.optInt("trxId") || b.optInt("MemberId") != m.getInt("Id")) continue;
                if (b.optString("Output").contains("DELETE")) return StubServer.reply(400, "Already cancelled.", "This bet is already cancelled.");
                double amount = b.optDouble("Amount");
                s.addCash(m, amount);
                s.recordTransaction(m.getInt("Id"), "Bet Cancel", 3, b.getInt("TrxId"), amount, b.optString("Input"));
                b.put("Output", "DELETE").put("ShowHTML", b.optString("ShowHTML") + "<br/>DELETED");
                return StubServer.ok(new JSONObject().put("MemberCashBalance", StubServer.money(m.optDouble("WalletCash"))));
            }
            return StubServer.reply(404, "No such bet.", "No such bet.");
        });
        server.route("/4dWeb/Report", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(1003, "Invalid member code.", null);
            String date = r.json.optString("date");
            List<JSONObject> day = api.betsOf(m.getInt("Id"), date);
            List<JSONObject> draws = api.results.getOrDefault(date, List.of());
            if (day.isEmpty() && draws.isEmpty()) return StubServer.reply(404, "No report.", null);
            double buy = 0, totalWin = 0;
            Map<String, Double> winByGame = new LinkedHashMap<>();
            for (JSONObject b : day) {
                if (b.optString("Output").contains("DELETE")) continue;
                buy += b.optDouble("Amount");
                double win = api.win(b);
                totalWin += win;
                winByGame.merge(b.optString("Input").split("#")[0], win, Double::sum);
            }
            JSONArray rows = new JSONArray();
            for (JSONObject d : draws) {
                String code = d.optString("Code");
                rows.put(new JSONObject().put("GameId", GAME_IDS.indexOf(code)).put("GameName", code)
                        .put("WinAmountShow", String.format(Locale.US, "<b>%.2f</b>", winByGame.getOrDefault(code, 0.0)))
                        .put("DetailsHTML", "1st " + d.optString("Prize_1st") + " 2nd " + d.optString("Prize_2nd") + " 3rd " + d.optString("Prize_3rd"))
                        .put("ImgUrl", ""));
            }
            return StubServer.ok(new JSONObject().put("TotalBuy", StubServer.money(buy))
                    .put("TotalWin", StubServer.money(totalWin)).put("ResultList", rows));
        });
    }
}
