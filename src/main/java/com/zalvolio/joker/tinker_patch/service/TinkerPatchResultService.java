/*
 * Handles the outcome of a Tinker patch install. A null result is ignored. Otherwise the patch
 * service process is killed, the success flag is broadcast from the main thread, and on success
 * the raw patch file is deleted. When checkIfNeedKill asks for a restart, this process is killed
 * at once if PatchInstaller reports the app in the background, or later from the prompt's
 * screen-off callback.
 */
package com.zalvolio.joker.tinker_patch.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;

import app.patch.PatchInstaller;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;

public class TinkerPatchResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            return;
        }

        // Stops the separate patch service process before this result is acted on.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        // Queued on the main thread; the code below does not wait for the broadcast to go out.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendPatchResultBroadcast(result.isSuccess);
            }
        });

        if (result.isSuccess) {
            // The raw patch file is removed only after a successful install.
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            if (checkIfNeedKill(result)) {
                // restart at once when allowed, otherwise wait for the prompt callback
                if (PatchInstaller.isBackground()) {
                    killProcess();

                } else {
                    new PatchInstaller.PatchRestartPrompt(getApplicationContext(), new PatchInstaller.PatchRestartPrompt.RestartCallback() {
                        @Override
                        public void onScreenOff() {
                            killProcessOf(TinkerPatchResultService.this);
                        }
                    });
                }
            }
        }

    }

    public final void killProcess() {
        // Ends the process this service runs in.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void killProcessOf(TinkerPatchResultService service) {
        service.killProcess();
    }

    public void sendPatchResultBroadcast(boolean isSuccess) {
        // Listeners must match this action and read the boolean extra isSuccess.
        Intent intent = new Intent("receiver.tinkerPatch");
        intent.putExtra("isSuccess", isSuccess);
        sendBroadcast(intent);
    }
}
