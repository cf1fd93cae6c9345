/*
 * Runs the app as a walkthrough, not as checks. Camera state and two photos are set up before any
 * screen opens. It finds the launcher activity through the package manager, builds it and prints
 * the visible text of its view tree. It then taps rl_diamond and builds and prints the activity
 * that tap started. open and print are shared by both steps.
 */
package com.tellato.tellato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app in its host, Robolectric, with the camera stand-in in
 * reach and two photos on its card. It opens the launcher's activity, prints the screen, taps the
 * diamond and prints the connect screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTellato {

    @Test
    public void start() throws Exception {
        CameraTestSupport.freshCamera();
        CameraTestSupport.photoOnCard("100MEDIA/SAM_0001.JPG");
        CameraTestSupport.photoOnCard("100MEDIA/SAM_0002.JPG");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the activity this package declares for MAIN with the LAUNCHER category, then
        // gives the intent that explicit class name.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Activity home = open(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));

        System.out.println("Tap on the diamond");
        home.findViewById(R.id.rl_diamond).performClick();
        // Idling runs the work the click posted, so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        open(shadowOf(home).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // Loads the class named in the intent's component, so the intent must carry an explicit
        // component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent is passed to the builder, so the new activity sees what the previous screen
        // put into it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor isn't visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
