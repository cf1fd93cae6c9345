package com.tellato.tellato.utils;

public class StringUtil {

    /** False for null, empty or blank text and for the text "null". */
    public static boolean isStringValid(String text) {
        return text != null && text.trim().length() > 0 && !"null".equals(text);
    }
}
