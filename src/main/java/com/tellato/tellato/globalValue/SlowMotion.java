package com.tellato.tellato.globalValue;

/**
 * 慢动作。
 */
public class SlowMotion {

    /** 关闭 */
    public static int SLOW_MOTION_OFF = 0;

    /** 打开 */
    public static int SLOW_MOTION_ON = 1;

}
