/*
 * Integer codes for the two time-lapse modes, still and video.
 */
package com.tellato.tellato.globalValue;

public class TimeLapseMode {
    public static final int TIME_LAPSE_MODE_STILL = 1;
    public static final int TIME_LAPSE_MODE_VIDEO = 2;
}
