// Stand-in for ShareSDK, a sign-in share service that no registry serves: the platforms the app
// names, each reporting a share back from its input (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        switch (name) {
            case Wechat.NAME:
                return new Wechat(context);
            case WechatMoments.NAME:
                return new WechatMoments(context);
            case SinaWeibo.NAME:
                return new SinaWeibo(context);
            case QQ.NAME:
                return new QQ(context);
            default:
                return null;
        }
    }
}
