// Stand-in for ShareSDK (no registry serves it): see cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, true);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
