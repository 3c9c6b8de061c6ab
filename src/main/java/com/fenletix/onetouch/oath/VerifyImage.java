/*
 * Stateful image size probe: setImageData is called first, then getWidth and getHeight read that
 * image.
 */
package com.fenletix.onetouch.oath;

public interface VerifyImage
{
    void setImageData(byte[] data);
    int getWidth();
    int getHeight();
}
