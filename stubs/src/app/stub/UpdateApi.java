package app.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: the files that the app's update paths download (the new APK and the
 * Tinker patch), served by GET at the stand-in's own URL, and the landing answer that offers them.
 */
public final class UpdateApi {

    public static final String APK = "/files/joker-1.4.0.apk";
    public static final String PATCH = "/files/patch_signed_7zip.apk";

    private static final Map<StubServer, UpdateApi> BY_SERVER = new WeakHashMap<>();

    /** The files served, by path (a path left out answers 404). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Each file path fetched, in order. */
    public final List<String> downloads = new ArrayList<>();

    private UpdateApi() {
    }

    public static synchronized UpdateApi of(StubServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StubServer server) {
        UpdateApi api = new UpdateApi();
        synchronized (UpdateApi.class) {
            BY_SERVER.put(server, api);
        }
        api.files.put(APK, "stand-in APK, version 1.4.0".getBytes(StandardCharsets.UTF_8));
        api.files.put(PATCH, "stand-in Tinker patch for version 1.2.3".getBytes(StandardCharsets.UTF_8));
        for (String path : new String[]{APK, PATCH}) {
            server.fileRoute(path, p -> {
                api.downloads.add(p);
                return api.files.get(p);
            });
        }
    }

    /** The file's URL on the started stand-in. */
    public static String url(StubServer server, String path) {
        return server.baseUrl() + path;
    }

    /** The landing answer offers the new APK (isApkUpdate) or the patch (isPatchUpdate); it always names the APK. */
    public static void offer(StubServer server, boolean apk, boolean patch) {
        server.state.isApkUpdate = apk;
        server.state.isPatchUpdate = patch;
        server.state.downloadAppPatchUrl = patch ? url(server, PATCH) : "";
    }
}
