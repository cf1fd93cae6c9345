/*
 * Checks HomePageActivity in Robolectric after a freshCamera start: tapping the diamond launches
 * AppStartToMainActivity and finishes the home page. The started intent is read from the
 * activity's shadow only after the main looper idles, so a launch posted to the looper is still
 * seen.
 */
package com.tellato.tellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tellato.tellato.activity.AppStartToMainActivity;
import com.tellato.tellato.activity.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    @Before
    public void setUp() {
        CameraTestSupport.freshCamera();
    }

    @Test
    public void diamondTapOpensConnectScreenAndFinishesHomePage() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_homePage).getVisibility());

        home.findViewById(R.id.rl_diamond).performClick();
        // Runs anything the tap posted to the main looper before the intent and finishing state
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppStartToMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
