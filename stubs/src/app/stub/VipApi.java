package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in server: VIP benefits. Points are the member's "Point"; the redeem store, its
 * history, the redeemed slot voucher, commission and downline (members whose ReferralBy is a member's
 * Id), the lucky spin and Future 4D.
 */
public final class VipApi {
    /** Each running stand-in's VIP state, for the tests. */
    static final Map<StubServer, VipApi> BY_SERVER = new java.util.WeakHashMap<>();

    static final int SPIN_COST = 10, FUTURE4D_COST = 20;
    /** The lucky wheel's segments, clockwise from the top: points won (P) or cash won (RM). */
    static final String[] WHEEL = {"10 Points", "RM 1", "Try Again", "50 Points", "RM 5", "Try Again", "100 Points", "RM 10"};

    /** A product: Id, Name, ImageUrl, Point, Kind (CASH adds Amount per unit to the wallet, SLOT gives a voucher, ITEM is posted). */
    public final List<JSONObject> products = new ArrayList<>();
    /** Redemptions, lucky spins and Future 4D draws, each with MemberId and Day (yyyy-MM-dd). */
    public final List<JSONObject> redemptions = new ArrayList<>(), spins = new ArrayList<>(), draws = new ArrayList<>();
    /** Redeemed slot vouchers by id: MemberId, Name, Amount, Status (0 unused, 1 played, not withdrawn, 2 withdrawn). */
    public final Map<Integer, JSONObject> vouchers = new LinkedHashMap<>();
    final Random random = new Random();
    private final StubState s;

    private VipApi(StubState s) throws Exception {
        this.s = s;
        products.add(product(1, "Cash Voucher RM 10", 100, "CASH", 10));
        products.add(product(2, "Joker Umbrella", 300, "ITEM", 0));
        products.add(product(3, "Slot Game Voucher RM 50", 500, "SLOT", 50));
    }

    public static VipApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        VipApi v;
        try {
            v = new VipApi(server.state);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("/AppSetting/VipBenefitsPointNotice", r -> notice(r, "VIP Points",
                "<p>Earn points with every bet; spend them in the redeem store, the lucky spin (" + SPIN_COST + " points) and Future 4D (" + FUTURE4D_COST + " points).</p>"));
        server.route("/AppSetting/Future4DNotice", r -> notice(r, "Future 4D",
                "<p>Each spin costs " + FUTURE4D_COST + " points and draws a 4-digit lucky number.</p>"));
        server.route("/Member/VipBenefits/Redeem/ProductList2", v::productList);
        server.route("/Member/VipBenefits/Redeem/Confirm", v::confirm);
        server.route("/Member/VipBenefits/History", v::history);
        server.route("/RedeemSlotGame/GetUnused", v::unusedVoucher);
        server.route("/RedeemSlotGame/GetDetails", v::voucherDetails);
        server.route("/RedeemSlotGame/TransferCreditFromGame", v::voucherWithdraw);
        server.route("/Member/TotalDownLine", v::totalDownLine);
        server.route("/Member/VipBenefits/CommissionList2", v::commissionList);
        server.route("/Member/VipBenefits/LuckySpin/SpinResult", v::luckySpin);
        server.route("/Member/VipBenefits/LuckySpin/TodayHistory", v::luckySpinHistory);
        server.route("/Member/VipBenefits/Future4D/SpinResult", v::future4D);
        server.route("/Member/VipBenefits/Future4D/TodayHistory", v::future4DHistory);
        BY_SERVER.put(server, v);
    }

    static JSONObject product(int id, String name, int point, String kind, double amount) throws Exception {
        return new JSONObject().put("Id", id).put("Name", name).put("ImageUrl", "").put("Point", String.valueOf(point))
                .put("Kind", kind).put("Amount", amount);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static JSONObject notice(StubServer.Request r, String title, String content) throws Exception {
        return StubServer.ok(new JSONObject().put("title", title + " (" + r.json.optString("lang") + ")").put("content", content));
    }

    JSONObject member(StubServer.Request r) {
        return s.member(r.json.optInt("memberId"));
    }

    /** Adds to the member's points (may be negative) and returns the new balance. */
    static double addPoint(JSONObject m, double points) throws Exception {
        double p = m.optDouble("Point", 0) + points;
        m.put("Point", p);
        return p;
    }

    static JSONObject noMember() {
        return StubServer.reply(401, "Member not found", null);
    }

    /** The member's voucher that is not yet withdrawn, or null. */
    JSONObject openVoucher(int memberId) {
        for (JSONObject v : vouchers.values()) {
            if (v.optInt("MemberId") == memberId && v.optInt("Status") < 2) return v;
        }
        return null;
    }

    JSONObject productList(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        JSONObject v = openVoucher(m.getInt("Id"));
        if (v != null) { // the store shows the voucher card until its credit is withdrawn
            return StubServer.reply(201, "Success", new JSONObject().put("Id", v.getInt("Id")).put("Name", v.getString("Name"))
                    .put("ProductMsg", "").put("ImgUrl", "").put("Status", v.getInt("Status")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : products) {
            list.put(new JSONObject().put("Id", p.getInt("Id")).put("Name", p.getString("Name"))
                    .put("ImageUrl", p.getString("ImageUrl")).put("Point", p.getString("Point")));
        }
        return list.length() == 0 ? StubServer.reply(404, "Data not found.", null) : StubServer.ok(list);
    }

    JSONObject confirm(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        JSONObject p = null;
        for (JSONObject each : products) {
            if (each.getInt("Id") == r.json.optInt("productId")) p = each;
        }
        int qty = r.json.optInt("quantity");
        if (p == null) return StubServer.reply(400, "Product not found.", null);
        if (qty < 1) return StubServer.reply(400, "Invalid quantity.", null);
        double total = Double.parseDouble(p.getString("Point")) * qty;
        if (total > m.optDouble("Point", 0)) return StubServer.reply(400, "Your points are too few for this redemption.", null);
        String kind = p.getString("Kind");
        if (kind.equals("SLOT") && (qty != 1 || openVoucher(m.getInt("Id")) != null)) {
            return StubServer.reply(400, "One slot game voucher at a time.", null);
        }
        addPoint(m, -total);
        double amount = kind.equals("CASH") ? p.getDouble("Amount") * qty : 0;
        JSONObject rec = new JSONObject().put("MemberId", m.getInt("Id")).put("Day", today())
                .put("ProductId", p.getInt("Id")).put("ProductName", p.getString("Name")).put("Quantity", qty)
                .put("TotalPoint", total).put("Remark", r.json.optString("remark"))
                .put("CreateDate", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date()))
                .put("Status", kind.equals("ITEM") ? "Pending" : "").put("RecType", kind.equals("CASH") ? 5 : 1)
                .put("Amount", amount).put("CategoryId", kind.equals("SLOT") ? 2 : 1);
        redemptions.add(rec);
        if (amount > 0) {
            s.addCash(m, amount);
            s.recordTransaction(m.getInt("Id"), "Redeem " + p.getString("Name"), 9, redemptions.size(), amount, "VIP redeem");
        }
        if (kind.equals("SLOT")) {
            int id = vouchers.size() + 1;
            vouchers.put(id, new JSONObject().put("Id", id).put("MemberId", m.getInt("Id")).put("Name", p.getString("Name"))
                    .put("Amount", p.getDouble("Amount")).put("Status", 0));
        }
        return StubServer.ok(new JSONObject().put("CurrentPoint", String.valueOf(m.optDouble("Point", 0)))
                .put("CurrentWallet", String.valueOf(m.optDouble("WalletCash", 0))));
    }

    JSONObject history(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        String from = r.json.optString("dateFrom"), to = r.json.optString("dateTo");
        int productId = r.json.optInt("productId");
        JSONArray list = new JSONArray();
        for (JSONObject rec : redemptions) {
            String day = rec.getString("Day");
            if (rec.getInt("MemberId") == m.getInt("Id") && day.compareTo(from) >= 0 && day.compareTo(to) <= 0
                    && (productId == 0 || rec.getInt("ProductId") == productId)) {
                list.put(rec);
            }
        }
        return list.length() == 0 ? StubServer.reply(404, "Data not found.", null) : StubServer.ok(list);
    }

    JSONObject unusedVoucher(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        JSONObject v = openVoucher(m.getInt("Id"));
        if (v == null || v.getInt("Status") != 0) return StubServer.reply(404, "Data not found.", null);
        return StubServer.ok(new JSONObject().put("Id", v.getInt("Id")).put("ProductName", v.getString("Name")));
    }

    /** The member's open voucher named by redeemSlotGameId, or null. */
    JSONObject voucher(StubServer.Request r, JSONObject m) {
        JSONObject v = vouchers.get(r.json.optInt("redeemSlotGameId"));
        return v != null && v.optInt("MemberId") == m.optInt("Id") && v.optInt("Status") < 2 ? v : null;
    }

    JSONObject voucherDetails(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        JSONObject v = voucher(r, m);
        if (v == null) return StubServer.reply(404, "Voucher not found.", null);
        v.put("Status", 1); // its credit is now in the game
        return StubServer.ok(new JSONObject().put("Name", v.getString("Name")).put("ImgUrl", "")
                .put("Username", "rv" + m.getInt("Id") + "_" + v.getInt("Id")).put("Password", "pw" + v.getInt("Id"))
                .put("Amount", v.getDouble("Amount")).put("AppPackageName", "com.joker.slot").put("ApkUrl", ""));
    }

    JSONObject voucherWithdraw(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        JSONObject v = voucher(r, m);
        if (v == null) return StubServer.reply(404, "Voucher not found.", null);
        double amount = v.getInt("Status") == 1 ? v.getDouble("Amount") : 0;
        v.put("Status", 2);
        double cash = s.addCash(m, amount);
        s.recordTransaction(m.getInt("Id"), v.getString("Name"), SlotApi.TRX_SLOT_IN, v.getInt("Id"), amount, "Redeemed slot voucher");
        return StubServer.ok(cash);
    }

    /** Members whose ReferralBy is the given id. */
    List<JSONObject> downline(int id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : s.members.values()) {
            if (m.optInt("ReferralBy", 0) == id && id != 0) list.add(m);
        }
        return list;
    }

    /** The stakes of the member's bets (transactions named "...Bet...") from day from to day to. */
    double turnover(int memberId, String from, String to) {
        double sum = 0;
        for (JSONObject t : s.transactions) {
            String day = t.optString("TrxDate").substring(0, 10);
            if (t.optInt("MemberId") == memberId && t.optString("TrxName").toLowerCase(Locale.US).contains("bet")
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && t.optDouble("Amount") < 0) {
                sum -= t.optDouble("Amount");
            }
        }
        return sum;
    }

    JSONObject totalDownLine(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        List<JSONObject> all = new ArrayList<>(downline(m.getInt("Id")));
        for (int i = 0; i < all.size(); i++) all.addAll(downline(all.get(i).getInt("Id")));
        int today = 0, active = 0;
        for (JSONObject d : all) {
            if (d.optString("CreateDate").startsWith(today())) today++;
            if (turnover(d.getInt("Id"), today(), today()) > 0) active++;
        }
        return StubServer.ok(new JSONObject().put("Position", all.isEmpty() ? "Member" : "Agent")
                .put("MemberCode", m.getString("MemberCode")).put("TotalDownLineCount", all.size())
                .put("TodayMemberNewAddedCount", today).put("QualifiedActiveMember", active));
    }

    /** One level: the players that the member referred, their turnover and the 1% commission on it. */
    JSONObject commissionList(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        String from = r.json.optString("dateFrom"), to = r.json.optString("dateTo");
        JSONArray list = new JSONArray();
        for (JSONObject d : downline(m.getInt("Id"))) {
            double turnover = turnover(d.getInt("Id"), from, to);
            list.put(new JSONObject().put("MemberCode", d.getString("MemberCode")).put("MemberId", d.getInt("Id"))
                    .put("TurnOver", StubServer.money(turnover))
                    .put("Commission", StubServer.money(turnover / 100)));
        }
        JSONObject data = new JSONObject().put("TotalMemberCount", list.length());
        if (list.length() == 0) return StubServer.reply(404, "Data not found.", data);
        return StubServer.ok(data.put("List", list));
    }

    JSONObject luckySpin(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        if (m.optDouble("Point", 0) < SPIN_COST) return StubServer.reply(400, "Not enough points to spin.", null);
        addPoint(m, -SPIN_COST);
        int index = random.nextInt(WHEEL.length);
        String name = WHEEL[index];
        double value = name.startsWith("Try") ? 0 : Double.parseDouble(name.replaceAll("[^0-9]", ""));
        if (name.endsWith("Points")) addPoint(m, value);
        if (name.startsWith("RM")) {
            s.addCash(m, value);
            s.recordTransaction(m.getInt("Id"), "Lucky Spin " + name, 9, spins.size() + 1, value, "VIP lucky spin");
        }
        spins.add(new JSONObject().put("MemberId", m.getInt("Id")).put("Day", today()).put("Name", name));
        return StubServer.ok(new JSONObject().put("Index", index).put("Name", name).put("Point", m.optDouble("Point", 0)));
    }

    JSONObject luckySpinHistory(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject spin : spins) {
            if (spin.getInt("MemberId") == m.getInt("Id") && spin.getString("Day").equals(today())) {
                counts.merge(spin.getString("Name"), 1, Integer::sum);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) list.put(new JSONObject().put("Name", e.getKey()).put("Count", e.getValue()));
        return list.length() == 0 ? StubServer.reply(404, "Data not found.", null) : StubServer.ok(list);
    }

    JSONObject future4D(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        if (m.optDouble("Point", 0) < FUTURE4D_COST) return StubServer.reply(400, "Not enough points to spin.", null);
        addPoint(m, -FUTURE4D_COST);
        JSONObject draw = new JSONObject().put("MemberId", m.getInt("Id")).put("Day", today())
                .put("Num", String.format(Locale.US, "%04d", random.nextInt(10000))).put("Date", today());
        draws.add(draw);
        return StubServer.ok(new JSONObject().put("Num", draw.getString("Num")).put("Date", draw.getString("Date")));
    }

    JSONObject future4DHistory(StubServer.Request r) throws Exception {
        JSONObject m = member(r);
        if (m == null) return noMember();
        JSONArray list = new JSONArray();
        for (JSONObject d : draws) {
            if (d.getInt("MemberId") == m.getInt("Id") && d.getString("Day").equals(today())) {
                list.put(new JSONObject().put("Num", d.getString("Num")).put("Date", d.getString("Date")));
            }
        }
        return list.length() == 0 ? StubServer.reply(404, "Data not found.", null) : StubServer.ok(list);
    }
}
