/*
 * Cuts a bitmap into a grid of equal pieces, numbering each by its row-major index and recording
 * its top-left offset.
 */
package com.tellato.tellato.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImageSplitter {

    /** The bitmap cut into columns by rows pieces, row by row, each with its offset in the bitmap. */
    public static List<ImagePiece> split(Bitmap bitmap, int columns, int rows) {
        List<ImagePiece> pieces = new ArrayList<ImagePiece>(columns * rows);
        // Integer division drops the remainder: a 103 px wide bitmap in 4 columns gives 25 px
        // pieces, and the rightmost 3 px fall in no piece. Zero columns or rows throws
        // ArithmeticException.
        int pieceWidth = bitmap.getWidth() / columns;
        int pieceHeight = bitmap.getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                ImagePiece piece = new ImagePiece();
                piece.index = row * columns + column;
                piece.x = column * pieceWidth;
                piece.y = row * pieceHeight;
                piece.bitmap = Bitmap.createBitmap(bitmap, piece.x, piece.y, pieceWidth, pieceHeight);
                pieces.add(piece);
            }
        }
        return pieces;
    }
}
