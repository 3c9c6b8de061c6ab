/*
 * Decodes image bytes into an Android Bitmap and keeps only its pixel width and height for the
 * VerifyImage getters. Until setImageData is called, both getters return 0.
 */
package com.fenletix.util.android;

import android.graphics.Bitmap;

import com.fenletix.android.util.DataToBitmap;
import com.fenletix.onetouch.oath.VerifyImage;

/**
 * Image parameters.
 */
public class VerifyImageAndroid implements VerifyImage {
    private int imageWidth  = 0;
    private int imageHeight = 0;

    @Override
    public void setImageData(final byte[] imageData) {
        try {
            final Bitmap    bitmap  = DataToBitmap.convert(imageData);
            this.imageWidth         = bitmap.getWidth();
            this.imageHeight        = bitmap.getHeight();
        } catch (final Exception e) {
            // Any failure resets both sizes to 0, including a null Bitmap from the conversion,
            // which fails at getWidth. This keeps an earlier image's dimensions from being
            // reported.
            this.imageWidth  = 0;
            this.imageHeight = 0;
        }
    }

    @Override
    public int getWidth() {
        return imageWidth;
    }

    @Override
    public int getHeight() {
        return imageHeight;
    }
}
