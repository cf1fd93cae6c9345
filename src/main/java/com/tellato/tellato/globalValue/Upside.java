package com.tellato.tellato.globalValue;

/**
 * 镜像。
 */
public class Upside
{

    /** 正常 */
    public static int UPSIDE_OFF = 0;

    /** 颠倒 */
    public static int UPSIDE_ON = 1;
}
