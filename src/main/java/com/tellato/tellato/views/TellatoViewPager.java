package com.tellato.tellato.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support library's ViewPager under the app's name.
 */
public class TellatoViewPager extends ViewPager {
    public TellatoViewPager(Context context) {
        super(context);
    }

    public TellatoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
