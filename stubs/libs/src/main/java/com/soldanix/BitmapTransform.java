package com.soldanix;

import android.graphics.Bitmap;

/**
 * Stand-in for the image library's bitmap transformation (Glide 3 BitmapTransformation), which is
 * not served in a usable form. Only the members that the SDK's image request builders call (and
 * nothing calls those).
 */
public interface BitmapTransform extends Transformation<Bitmap> {
}
