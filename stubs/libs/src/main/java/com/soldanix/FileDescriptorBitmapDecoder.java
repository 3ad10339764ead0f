package com.soldanix;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the image library's file-descriptor bitmap decoder (Glide 3
 * FileDescriptorBitmapDecoder), which is not served in a usable form. Only the members that the
 * SDK's image request builders call (and nothing calls those).
 */
public class FileDescriptorBitmapDecoder implements Decoder<ParcelFileDescriptor, Bitmap> {

    /**
     * Both arguments are dropped; Glide's decoder uses them when decoding.
     */
    public FileDescriptorBitmapDecoder(BitmapPool bitmapPool, DiskCache diskCache) {
    }
}
