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
 * Part of the stand-in server: football matches with their odds, soccer bets (moving WalletCash) and
 * the bet history by day.
 */
public final class SoccerApi {

    /** One match: the list fields and its rates (rate_H_A, rate_aos, home_win, away_win, home_away_draw). */
    public static final class Match {
        public final int id;
        public final String home, away, liveDate;
        public boolean active = true, delay;
        public final Map<String, Double> rates = new LinkedHashMap<>();

        Match(int id, String home, String away, String liveDate) {
            this.id = id;
            this.home = home;
            this.away = away;
            this.liveDate = liveDate;
            for (int h = 0; h <= 4; h++) {
                for (int a = 0; a <= 4; a++) rates.put("rate_" + h + "_" + a, 5.0 + h + 2 * a + (h == a ? 0.5 : 0));
            }
            rates.put("rate_aos", 25.0);
            rates.put("home_win", 1.9);
            rates.put("away_win", 2.4);
            rates.put("home_away_draw", 3.1);
        }
    }

    private static final Map<StubServer, SoccerApi> BY_SERVER = new WeakHashMap<>();

    public final Map<Integer, Match> matches = new LinkedHashMap<>();
    /** The placed tickets (as the history reads them), with the stand-in's own key MemberId. */
    public final List<JSONObject> tickets = new ArrayList<>();

    private SoccerApi() {
        matches.put(301, new Match(301, "Harimau FC", "Kuala United", "2026-06-12 20:00"));
        Match late = new Match(302, "Penang City", "Johor Stars", "2026-06-12 22:00");
        late.delay = true;
        matches.put(302, late);
        Match closed = new Match(303, "Selangor Rovers", "Perak Lions", "2026-06-11 20:00");
        closed.active = false;
        matches.put(303, closed);
    }

    /** The soccer state of a stand-in server. */
    public static synchronized SoccerApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        SoccerApi soccer = new SoccerApi();
        synchronized (SoccerApi.class) {
            BY_SERVER.put(server, soccer);
        }
        StubState s = server.state;

        server.route("/Soccer/GetSoccerMatchList", r -> {
            if (s.member(r.json.optInt("memberId")) == null) return StubServer.reply(1001, "Member not found", null);
            JSONArray list = new JSONArray();
            for (Match m : soccer.matches.values()) {
                JSONObject o = new JSONObject();
                o.put("Id", m.id);
                o.put("LiveDateStr", m.liveDate);
                o.put("Home", m.home);
                o.put("Away", m.away);
                o.put("ImgURL", "");
                o.put("IsActive", m.active);
                o.put("IsDelay", m.delay);
                list.put(o);
            }
            if (list.length() == 0) {
                JSONObject none = new JSONObject();
                none.put("ImgUrl", "/soccer/no_match.png");
                none.put("HtmlContent", "<b>No matches today.</b> Please come back later.");
                return StubServer.reply(404, "No match", none);
            }
            return StubServer.ok(list);
        });

        server.route("/Soccer/GetSoccerMatchRate", r -> {
            Match m = soccer.matches.get(r.json.optInt("matchID"));
            // a closed or unknown match: 404 with no data, which the bet screen reads as "closed"
            if (m == null || !m.active) return StubServer.reply(404, "Match closed", null);
            return StubServer.ok(rateData(m));
        });

        server.route("/Soccer/SoccerBet", r -> {
            JSONObject member = s.member(r.json.optInt("memberId"));
            if (member == null) return StubServer.reply(1001, "Member not found", null);
            Match m = soccer.matches.get(r.json.optInt("matchID"));
            if (m == null) return StubServer.reply(1002, "Match not found", null);
            JSONObject betting = r.json.getJSONObject("SoccerMatchBetting");
            JSONArray lines = betting.optJSONArray("arrSoccerMatchBettingDetail");
            if (lines == null || lines.length() == 0) return StubServer.reply(1000, "Please insert a bet amount.", null);
            boolean changed = !m.active;
            double total = 0;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                Double rate = m.rates.get(rateKey(line.optString("Result")));
                if (rate == null) return StubServer.reply(1000, "Unknown result " + line.optString("Result"), null);
                if (Math.abs(parse(line.optString("Rate")) - rate) > 1e-9) changed = true;
                total += parse(line.optString("Amount"));
            }
            if (changed) {
                // the odds (or the match) changed since the member saw them: the current rates
                JSONObject data = new JSONObject();
                data.put("matchRate", rateData(m));
                return StubServer.reply(13000, m.active ? "Odds changed" : "Match closed", data);
            }
            if (!(total > 0)) return StubServer.reply(1000, "Please insert a bet amount.", null);
            if (!(Math.abs(parse(betting.optString("TotalAmount")) - total) < 0.005)) {
                return StubServer.reply(1000, "Total amount does not match the bets.", null);
            }
            if (member.optDouble("WalletCash", 0) < total - 1e-9) return StubServer.reply(1003, "Wallet cash not enough", null);

            int betId = soccer.tickets.size() + 1;
            String betDate = betting.optString("BetDate");
            JSONObject ticket = new JSONObject();
            ticket.put("MemberId", member.optInt("Id"));
            ticket.put("refNum", String.format(Locale.US, "SB%06d", betId));
            ticket.put("betDate", betDate.length() >= 10 ? betDate.substring(0, 10) : betDate);
            ticket.put("betTime", betDate.length() > 11 ? betDate.substring(11) : "");
            ticket.put("home", m.home);
            ticket.put("away", m.away);
            ticket.put("totalAmt", StubServer.money(total));
            ticket.put("theStatus", "Confirm");
            JSONArray home = new JSONArray(), away = new JSONArray(), draw = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                String result = line.optString("Result");
                JSONObject bet = new JSONObject();
                bet.put("odds", m.rates.get(rateKey(result)));
                bet.put("betAmt", parse(line.optString("Amount")));
                bet.put("result", result);
                side(result, home, away, draw).put(bet);
            }
            ticket.put("arrHome", home);
            ticket.put("arrAway", away);
            ticket.put("arrDraw", draw);
            ticket.put("arrStraightDraw", new JSONArray());
            soccer.tickets.add(ticket);

            double balance = s.addCash(member, -total);
            s.recordTransaction(member.optInt("Id"), "Soccer Bet", 6, betId, -total, m.home + " VS " + m.away);
            JSONObject data = new JSONObject();
            data.put("memberWalletBalance", StubServer.money(balance));
            data.put("ticket", ticket);
            return StubServer.ok(data);
        });

        server.route("/Soccer/SoccerBetHistory", r -> {
            int memberId = r.json.optInt("memberId");
            if (s.member(memberId) == null) return StubServer.reply(1001, "Member not found", null);
            String day = r.json.optString("recDate");
            JSONArray list = new JSONArray();
            for (JSONObject t : soccer.tickets) {
                if (t.optInt("MemberId") == memberId && t.optString("betDate").equals(day)) list.put(t);
            }
            if (list.length() == 0) return StubServer.reply(404, "Data not found.", null);
            return StubServer.ok(list);
        });
    }

    private static JSONObject rateData(Match m) throws Exception {
        JSONObject data = new JSONObject();
        data.put("IsActive", m.active);
        for (Map.Entry<String, Double> e : m.rates.entrySet()) {
            data.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return data;
    }

    /** The rate field of a bet line's Result: "1-0" -> rate_1_0, "AOS", "WIN-HOME", "WIN-AWAY", "WIN-DRAW". */
    static String rateKey(String result) {
        switch (result) {
            case "AOS": return "rate_aos";
            case "WIN-HOME": return "home_win";
            case "WIN-AWAY": return "away_win";
            case "WIN-DRAW": return "home_away_draw";
            default: return "rate_" + result.replace('-', '_');
        }
    }

    /** Home wins (and WIN-HOME) go to arrHome, away wins to arrAway, draws, AOS and WIN-DRAW to arrDraw. */
    private static JSONArray side(String result, JSONArray home, JSONArray away, JSONArray draw) {
        if (result.equals("WIN-HOME")) return home;
        if (result.equals("WIN-AWAY")) return away;
        String[] goals = result.split("-");
        if (goals.length == 2 && goals[0].matches("\\d+") && goals[1].matches("\\d+")) {
            int h = Integer.parseInt(goals[0]), a = Integer.parseInt(goals[1]);
            if (h > a) return home;
            if (a > h) return away;
        }
        return draw;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
