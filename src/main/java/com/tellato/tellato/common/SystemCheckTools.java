/*
 * Tells whether the foreground task belongs to another package by comparing the top activity of
 * the first running task with this app's package name.
 */
package com.tellato.tellato.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class SystemCheckTools {

    /** True when the top task is another package's; false when that can't be told. */
    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is asked for, and the first entry of the list is taken as the top one.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && !top.getPackageName().equals(context.getPackageName());
    }
}
