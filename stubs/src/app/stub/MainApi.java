package app.stub;

import org.json.JSONObject;

/**
 * Part of the stand-in server: the main screen's calls. /Member/Get gives the member's profile (the
 * server opens the member's external 4D web login on first need); the unused redeemed voucher is
 * VipApi's.
 */
final class MainApi {

    private MainApi() {
    }

    static void register(StubServer server) {
        StubState s = server.state;
        server.route("/Member/Get", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found", null);
            if (m.optString("MemberExtPwd").isEmpty()) {
                m.put("MemberExtPwd", "x" + Integer.toHexString(m.optString("MemberSecretKey").hashCode()));
                m.put("MemberExtSecCode", String.valueOf(100000 + m.optInt("Id") * 7 % 900000));
            }
            return StubServer.ok(LoginApi.pub(m));
        });
    }
}
