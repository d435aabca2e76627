package app.stub;

import org.json.JSONObject;

/** Part of the stand-in server: the landing page answer and the action-log upload. */
final class LandingApi {

    private LandingApi() {
    }

    static void register(StubServer server) {
        StubState s = server.state;
        server.route("/AppSetting/AndroidLandingPage2", r -> {
            JSONObject data = new JSONObject();
            data.put("isApkUpdate", s.isApkUpdate);
            data.put("isPatchUpdate", s.isPatchUpdate);
            data.put("downloadApkUrl", UpdateApi.url(server, UpdateApi.APK));
            data.put("downloadAppPatchUrl", s.downloadAppPatchUrl);
            data.put("contactTelegram", s.contactTelegram);
            data.put("contactWhatsApp", s.contactWhatsApp);
            data.put("apiURL", server.baseUrl());
            return StubServer.ok(data);
        });
        server.route("/ActionLog/Upload", r -> {
            s.actionLogs.add(r.json.getJSONArray("ActionLogArr"));
            return StubServer.ok(null);
        });
    }
}
