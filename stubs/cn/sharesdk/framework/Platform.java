// Stand-in for ShareSDK (no registry serves it). A share sends nothing anywhere: it reports back from
// its input. A platform that needs the WeChat app fails with WechatClientNotExistException when
// com.tencent.mm is not installed; a missing or unreadable image fails; anything else completes.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private final boolean needsWechat;
    private PlatformActionListener listener;

    protected Platform(Context context, boolean needsWechat) {
        this.context = context;
        this.needsWechat = needsWechat;
    }

    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener == null) {
            return;
        }
        if (needsWechat && !installed(WECHAT_PACKAGE)) {
            listener.onError(this, ACTION_SHARE, new Exception("WechatClientNotExistException"));
            return;
        }
        File image = params.imagePath == null ? null : new File(params.imagePath);
        if (image == null || !image.isFile() || !image.canRead()) {
            listener.onError(this, ACTION_SHARE, new Exception("image not readable: " + params.imagePath));
            return;
        }
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    private boolean installed(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Only the image path decides how a share answers; the site and share type are taken as given. */
    public static class ShareParams {
        public String imagePath;

        public void setSite(String site) {
        }

        public void setShareType(int shareType) {
        }
    }
}
