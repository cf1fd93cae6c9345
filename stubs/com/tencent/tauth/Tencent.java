// Stand-in for the Tencent SDK, a sign-in share service that no registry serves. A share to QQ or
// QZone sends nothing anywhere: it reports back from its input, an error when the bundle's
// imageLocalUrl is missing or unreadable, otherwise completion.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString("imageLocalUrl");
        File image = path == null ? null : new File(path);
        if (image == null || !image.isFile() || !image.canRead()) {
            listener.onError(new UiError("image not readable: " + path));
        } else {
            listener.onComplete(path);
        }
    }

    /** Shares report back at once, so no result comes through here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
