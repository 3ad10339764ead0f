package com.soldanix;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Stand-in for the image library's stream bitmap decoder (Glide 3 StreamBitmapDecoder), which is
 * not served in a usable form. Only the members that the SDK's image request builders call (and
 * nothing calls those).
 */
public class StreamBitmapDecoder implements Decoder<InputStream, Bitmap> {

    /**
     * Both arguments are dropped; Glide's decoder uses them when decoding.
     */
    public StreamBitmapDecoder(BitmapPool bitmapPool, DiskCache diskCache) {
    }
}
