package com.soldanix;

/**
 * Stand-in for the image library's main object (Glide 3 Glide) as the request builders see it,
 * which is not served in a usable form. Only the members that the SDK's image request builders call
 * (and nothing calls those).
 */
public interface ImageLoader {
    BitmapPool getBitmapPool();

    DiskCache getDiskCache();

    BitmapTransform getBitmapCenterCrop();

    BitmapTransform getBitmapFitCenter();

    Transformation<BitmapWrapper> getGifCenterCrop();

    Transformation<BitmapWrapper> getGifFitCenter();

    <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> decodedClass, Class<R> transcodedClass);

    <T, Z> SourceEncoder getSourceEncoder(Class<T> dataClass, Class<Z> decodedClass);
}
