/*
 * Bundles a bitmap with an index and x, y coordinates.
 */
package com.tellato.tellato.utils;

import android.graphics.Bitmap;

public class ImagePiece {
    public int index = 0;
    public Bitmap bitmap = null;
    public int x;
    public int y;

}
