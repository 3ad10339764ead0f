package com.soldanix;

/**
 * Stand-in for the image library's bitmap decode mode (Glide 3 DecodeFormat), which is not served
 * in a usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public enum BitmapMode {
    /**
     * Sole value here; Glide's DecodeFormat also has PREFER_ARGB_8888 and PREFER_RGB_565.
     */
    DEFAULT
}
