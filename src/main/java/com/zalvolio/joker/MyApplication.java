package com.zalvolio.joker;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * Builds the loader with flag value 15, the ApplicationLike class name, loader class name and the
 * false load-verify flag (Tinker 1.9.14 takes no fifth argument).
 */
public class MyApplication extends TinkerApplication{
    public MyApplication() {
        super(15, "com.zalvolio.joker.tinker_patch.app.MyTinkerApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
