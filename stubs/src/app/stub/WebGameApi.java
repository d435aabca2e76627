package app.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in server: entering and quitting the 4D web games (webType TESLA, GRAND_TIGER,
 * 4D_WEB). Enter records the session guid (14000 when the member has no access to that game);
 * quit answers the member's wallet balance.
 */
final class WebGameApi {
    /** Entered sessions {MemberId, WebType, Guid}. */
    final List<JSONObject> sessions = new ArrayList<>();

    private WebGameApi() {
    }

    static void register(StubServer server) {
        WebGameApi a = new WebGameApi();
        StubState s = server.state;
        server.route("/4dWeb/Enter", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(1003, "Invalid member", null);
            String type = r.json.optString("webType");
            String access = type.equals("TESLA") ? "IsTeslaAccess" : type.equals("GRAND_TIGER") ? "IsGrandTigerAccess" : null;
            if (access != null && !m.optBoolean(access, false)) return StubServer.reply(14000, "No access to this game", null);
            a.sessions.add(new JSONObject().put("MemberId", m.getInt("Id")).put("WebType", type).put("Guid", r.json.optString("guid")));
            m.put("QuitPageFlag", "WEB_VIEW|" + type);
            return StubServer.ok(null);
        });
        server.route("/4dWeb/Quit", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(1003, "Invalid member", null);
            m.put("QuitPageFlag", "");
            return StubServer.ok(new JSONObject().put("MemberCashBalance",
                    String.format(Locale.US, "%.2f", m.optDouble("WalletCash", 0))));
        });
    }
}
