/*
 * Acts as the application delegate that Tinker's loader creates, and sets Tinker up as soon as the
 * base context is attached. MultiDex is installed first. Then TinkerInitializer receives this
 * delegate, a crash handler and the update setting, the log implementation is set, and only after
 * that is Tinker installed. registerActivityLifecycleCallbacks forwards to the real Application,
 * since this delegate is not one.
 */
package com.zalvolio.joker.tinker_patch.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.tencent.tinker.entry.DefaultApplicationLike;

import app.tinker.listener.DefaultListener;
import app.patch.TinkerInitializer;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

public class MyTinkerApplicationLike extends DefaultApplicationLike {
    public static final String TAG = "Tinker.SampleApplicationLike";

    public MyTinkerApplicationLike(Application application, int tinkerFlags,
                                   boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                                   long applicationStartMillisTime, Intent tinkerResultIntent) {
        // Passes every launch value to DefaultApplicationLike unchanged; the superclass keeps them
        // for Tinker's loading.
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    /**
     * install multiDex before installing tinker
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        getApplication();
        getApplication();

        //初始化
        TinkerInitializer.setApplicationLike(this);

        TinkerInitializer.installCrashHandler();

        TinkerInitializer.setUpdateAllowed(true);

        // Set before install, so the messages install itself logs already go through
        // DefaultListener.
        TinkerInstaller.setLogIml(new DefaultListener());

        //初始化进入tinker
        TinkerInitializer.install(this);

        Tinker.with(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }
}
