/*
 * Decodes a whole byte array of encoded image data into a Bitmap, giving null when the data cannot
 * be decoded.
 */
package com.fenletix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DataToBitmap {

    public static Bitmap convert(byte[] imageData)
    {
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
}
