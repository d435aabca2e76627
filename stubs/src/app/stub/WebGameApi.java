package app.stub;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Part of the stand-in server: entering and quitting the web games (TESLA, GRAND_TIGER, 4D_WEB). */
public final class WebGameApi {

    private static final Map<StubServer, WebGameApi> BY_SERVER = new WeakHashMap<>();

    /** The member key that grants a web type; a type without one is open to every member. */
    private static final Map<String, String> ACCESS = Map.of("TESLA", "IsTeslaAccess", "GRAND_TIGER", "IsGrandTigerAccess", "4D_WEB", "");

    /** Open web-game sessions by member id: webType and the guid sent on entering. */
    public final Map<Integer, JSONObject> sessions = new LinkedHashMap<>();

    private WebGameApi() {
    }

    public static synchronized WebGameApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        WebGameApi api = new WebGameApi();
        synchronized (WebGameApi.class) {
            BY_SERVER.put(server, api);
        }
        StubState s = server.state;
        server.route("/4dWeb/Enter", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            String type = r.json.optString("webType");
            String key = ACCESS.get(type);
            if (m == null || key == null || (!key.isEmpty() && !m.optBoolean(key))) {
                return StubServer.reply(14000, "This game is not open to your account.", null);
            }
            api.sessions.put(m.getInt("Id"), new JSONObject().put("webType", type).put("guid", r.json.optString("guid")));
            m.put("QuitPageFlag", "WEB_VIEW|" + type);
            return StubServer.ok(null);
        });
        server.route("/4dWeb/Quit", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(1003, "Invalid member.", null);
            api.sessions.remove(m.getInt("Id"));
            m.put("QuitPageFlag", "");
            JSONObject data = new JSONObject();
            data.put("MemberCashBalance", StubServer.money(m.optDouble("WalletCash", 0)));
            return StubServer.ok(data);
        });
    }
}
