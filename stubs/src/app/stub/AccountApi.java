package app.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: the account screens. Changing the password (the member's one password,
 * LoginApi's "Password" key), the phone (a code sent to the new number, then the change), the email and
 * the profile picture (a multipart upload; the stand-in keeps the bytes and answers their path in ImageUrl).
 */
public final class AccountApi {

    private static final Map<StubServer, AccountApi> BY_SERVER = new WeakHashMap<>();

    /** The uploaded profile pictures, in order. */
    public final List<byte[]> pictures = new ArrayList<>();

    private AccountApi() {
    }

    public static synchronized AccountApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        AccountApi api = new AccountApi();
        synchronized (AccountApi.class) {
            BY_SERVER.put(server, api);
        }
        StubState s = server.state;
        server.route("/Member/ChangePassword", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found.", null);
            if (!r.json.optString("oldPassword").equals(m.optString("Password", null))) {
                return StubServer.reply(400, "Wrong old password.", null);
            }
            String password = r.json.optString("newPassword");
            if (password.length() < 6) return StubServer.reply(1000, "The password needs at least 6 characters.", null);
            m.put("Password", password);
            return StubServer.ok(LoginApi.pub(m));
        });
        server.route("/Member/SendVerifyCode2", r -> {
            if (s.member(r.json.optInt("memberId")) == null) return StubServer.reply(404, "Member not found.", null);
            String phone = r.json.getString("phone");
            LoginApi.sendCode(s, phone, ". TQ");
            return StubServer.ok(null);
        });
        server.route("/Member/ChangePhoneNumber", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found.", null);
            String phone = r.json.getString("newPhone");
            if (!r.json.optString("verifyCode").equals(s.smsCodes.get(phone))) return StubServer.reply(400, "null", null);
            JSONObject holder = s.memberByPhone(phone);
            if (holder != null && holder != m) return StubServer.reply(1002, "null", null);
            s.smsCodes.remove(phone);
            m.put("Phone", phone);
            return StubServer.ok(LoginApi.pub(m));
        });
        server.route("/Member/UpdateEmail", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found.", null);
            String email = r.json.optString("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return StubServer.reply(500, "null", null);
            for (JSONObject o : s.members.values()) {
                if (o != m && email.equalsIgnoreCase(o.optString("Email"))) return StubServer.reply(1003, "null", null);
            }
            m.put("Email", email);
            return StubServer.ok(LoginApi.pub(m));
        });
        server.route("/Member/UpdateProfilePicture", r -> {
            JSONObject m = s.member(r.json.optInt("memberId"));
            if (m == null) return StubServer.reply(404, "Member not found.", null);
            byte[] picture = r.parts.get("imageFile");
            if (picture == null || picture.length == 0) return StubServer.reply(1000, "Please choose a picture.", null);
            api.pictures.add(picture);
            // a path on the image host, which the app puts in front of it
            m.put("ImageUrl", "/" + m.getString("MemberCode") + "-" + api.pictures.size() + ".jpg");
            StubServer.log("profile picture of " + m.getString("MemberCode") + ", " + picture.length + " bytes");
            return StubServer.ok(LoginApi.pub(m));
        });
    }
}
