/*
 * Tinker's application entry: it names the delegate and loader classes by full string, so both
 * strings must match the real class names.
 */
package com.zalvolio.joker.tinker_patch.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class SampleApplication extends TinkerApplication {


    public SampleApplication() {

        //调用了TinkerApplication的构造函数
        super(15, "com.zalvolio.joker.tinker_patch.app.MyTinkerApplicationLike"
                , "com.tencent.tinker.loader.TinkerLoader", false,
                false);
    }
}
