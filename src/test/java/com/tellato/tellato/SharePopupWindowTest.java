/*
 * Builds a SharePopupWindow on a bare Activity with a listener that records each clicked view's
 * id. It then clicks the five share buttons found in the popup's content view and checks that each
 * reached the listener once, in click order. The popup is never shown; its views are reached
 * through getContentView.
 */
package com.tellato.tellato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.tellato.tellato.common.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {

    @Test
    public void everyShareButtonReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        SharePopupWindow popup = new SharePopupWindow(activity, v -> clicked.add(v.getId()));
        List<Integer> buttons = List.of(R.id.ib_wechat, R.id.ib_wechat_moments, R.id.ib_qq, R.id.ib_qq_zone, R.id.ib_sina);
        for (int id : buttons) {
            View button = popup.getContentView().findViewById(id);
            button.performClick();
        }
        // List equality checks both count and order, so a button that reaches the listener twice
        // or not at all fails.
        assertEquals(buttons, clicked);
    }
}
