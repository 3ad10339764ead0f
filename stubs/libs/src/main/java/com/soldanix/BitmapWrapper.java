package com.soldanix;

/**
 * Stand-in for the image library's bitmap-or-GIF resource (Glide 3 GifBitmapWrapper), which is not
 * served in a usable form. Only the members that the SDK's image request builders call (and nothing
 * calls those).
 */
public final class BitmapWrapper {
}
