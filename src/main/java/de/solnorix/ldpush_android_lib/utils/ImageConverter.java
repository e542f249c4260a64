/*
 * Decodes the whole byte array into a Bitmap with BitmapFactory, which returns null for
 * undecodable data.
 */
package de.solnorix.ldpush_android_lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageConverter {

    public static Bitmap getBitMapFromByte(byte[] byteArray) {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
}
