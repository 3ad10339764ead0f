package com.soldanix;

/**
 * Stand-in for the image library's GIF resource encoder (Glide 3 GifBitmapWrapperResourceEncoder),
 * which is not served in a usable form. Only the members that the SDK's image request builders call
 * (and nothing calls those).
 */
public class GifEncoder implements Encoder<BitmapWrapper> {
}
