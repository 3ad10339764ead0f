/*
 * Configures a bitmap-decoding image request on top of the generic request builder, re-declaring
 * its fluent setters so each returns this subtype and chained calls stay typed as
 * BitmapRequestBuilder. The constructor takes its starting configuration from another builder and
 * pulls the bitmap pool and disk cache from that builder's glideContext. The crop helpers fetch
 * shared bitmap transformations from glideContext and pass them through transform, and the base
 * hooks applyFitCenter and applyCenterCrop route to the same helpers. Copying and cloning both go
 * through cloneTyped.
 */
package com.soldanix;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.InputStream;

public class BitmapRequestBuilder<ModelType, TranscodeType> extends GenericRequestBuilder<ModelType, SourceData,
        Bitmap, TranscodeType> {
    private final BitmapPool bitmapPool;
    private DiskCache diskCache;
    private Decoder<InputStream, Bitmap> streamDecoder;
    private Decoder<ParcelFileDescriptor, Bitmap> fileDescriptorDecoder;
    private BitmapMode bitmapMode = BitmapMode.DEFAULT;

    BitmapRequestBuilder(LoadProvider<ModelType, SourceData, Bitmap, TranscodeType> loadProvider,
                         Class<TranscodeType> transcodeClass, GenericRequestBuilder<ModelType, ?, ?, ?> other) {
        super(loadProvider, transcodeClass, other);
        // The pool and disk cache come from the source builder's context and are handed to both
        // decoders built below, so the decoders share them with this builder.
        bitmapPool = other.glideContext.getBitmapPool();
        diskCache = other.glideContext.getDiskCache();
        streamDecoder = new StreamBitmapDecoder(bitmapPool, diskCache);
        fileDescriptorDecoder = new FileDescriptorBitmapDecoder(bitmapPool, diskCache);
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> setDecoder(Decoder<SourceData, Bitmap> sourceDecoder) {
        super.setDecoder(sourceDecoder);
        return this;
    }

    /**
     * Varargs overload for bitmap-specific transforms; it delegates to the base transform and
     * returns this so the call can be chained.
     */
    public BitmapRequestBuilder<ModelType, TranscodeType> transform(BitmapTransform... bitmapTransformations) {
        super.transform(bitmapTransformations);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> centerCrop() {
        // Uses the shared center-crop transform held by glideContext rather than creating one, and
        // returns the typed builder produced by transform.
        return transform(glideContext.getBitmapCenterCrop());
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> fitCenter() {
        return transform(glideContext.getBitmapFitCenter());
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> transform(Transformation<Bitmap>... transformations) {
        super.transform(transformations);
        return this;
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> setCacheable(boolean result) {
        super.setCacheable(result);
        return this;
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> setTransition(TransitionFactory
                                                                                factory) {
        super.setTransition(factory);
        return this;
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> override(int width, int height) {
        super.override(width, height);
        return this;
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> setEncoder(Encoder<SourceData>
                                                                             encoder) {
        super.setEncoder(encoder);
        return this;
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> setPriority(Priority priority) {
        super.setPriority(priority);
        return this;
    }

    @Override
    public BitmapRequestBuilder<ModelType, TranscodeType> load(ModelType resource) {
        super.load(resource);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> cloneTyped() {
        // Calls the base class's copy directly, not the override below, so copy() and clone() can
        // delegate here without looping; the result is cast back to this builder's type.
        return (BitmapRequestBuilder<ModelType, TranscodeType>) super.copy();
    }

    @Override
    public Target<TranscodeType> intoImageView(ImageView view) {
        return super.intoImageView(view);
    }

    @Override
    void applyFitCenter() {
        // The base hook is mapped onto fitCenter so that bitmap requests get the bitmap-specific
        // transformation.
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        centerCrop();
    }

    @Override
    public GenericRequestBuilder copy() {
        return cloneTyped();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never throws CloneNotSupportedException itself and returns the same typed copy as
        // copy().
        return cloneTyped();
    }
}
