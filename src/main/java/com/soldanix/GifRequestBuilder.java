/*
 * Configures requests that decode BitmapWrapper resources and deliver a GifDrawable, re-declaring
 * the generic builder's fluent setters so chained calls keep this type. The GIF encoder is applied
 * during construction. The crop helpers use GIF-specific transformations from glideContext, and
 * the base hooks applyFitCenter and applyCenterCrop route to those helpers. copy and clone both
 * return the typed copy from cloneTyped.
 */
package com.soldanix;

import android.content.Context;
import android.widget.ImageView;

public class GifRequestBuilder<ModelType> extends GenericRequestBuilder<ModelType, SourceData,
        BitmapWrapper, GifDrawable> {
    GifRequestBuilder(Context context, Class<ModelType> modelType,
                      LoadProvider<ModelType, SourceData, BitmapWrapper, GifDrawable> loadProvider,
                      ImageLoader glide, RequestTracker requestTracker, Lifecycle lifecycle) {
        super(context, modelType, loadProvider, GifDrawable.class, glide, requestTracker, lifecycle);
        // Because this runs in the constructor, every instance starts with a GifEncoder applied.
        applyGifEncoder();
    }

    @Override
    public GifRequestBuilder<ModelType> setDecoder(Decoder<SourceData, BitmapWrapper>
                                                           sourceDecoder) {
        super.setDecoder(sourceDecoder);
        return this;
    }

    public GifRequestBuilder<ModelType> centerCrop() {
        // transform takes Transformation<BitmapWrapper>, so the GIF-specific center crop from
        // glideContext is used here.
        return this.transform(glideContext.getGifCenterCrop());
    }

    public GifRequestBuilder<ModelType> fitCenter() {
        return this.transform(glideContext.getGifFitCenter());
    }

    @Override
    public GifRequestBuilder<ModelType> transform(Transformation<BitmapWrapper>... transformations) {
        super.transform(transformations);
        return this;
    }

    /**
     * Declared final, so no subclass can override a method that the constructor calls on a partly
     * built object.
     */
    public final GifRequestBuilder<ModelType> applyGifEncoder() {
        super.applyEncoder(new GifEncoder());
        return this;
    }

    @Override
    public GifRequestBuilder<ModelType> setCacheable(boolean result) {
        super.setCacheable(result);
        return this;
    }

    @Override
    public GifRequestBuilder<ModelType> setTransition(TransitionFactory
                                                              factory) {
        super.setTransition(factory);
        return this;
    }

    @Override
    public GifRequestBuilder<ModelType> override(int width, int height) {
        super.override(width, height);
        return this;
    }

    @Override
    public GifRequestBuilder<ModelType> setEncoder(Encoder<SourceData> encoder) {
        super.setEncoder(encoder);
        return this;
    }

    @Override
    public GifRequestBuilder<ModelType> setPriority(Priority priority) {
        super.setPriority(priority);
        return this;
    }

    @Override
    public GifRequestBuilder<ModelType> load(ModelType resource) {
        super.load(resource);
        return this;
    }

    @Override
    void applyFitCenter() {
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        centerCrop();
    }

    public GifRequestBuilder<ModelType> cloneTyped() {
        // Calls the base class's copy, not the override below, so copy() and clone() can delegate
        // here without looping; the result is cast back to this type.
        return (GifRequestBuilder<ModelType>) super.copy();
    }

    @Override
    public Target<GifDrawable> intoImageView(ImageView view) {
        return super.intoImageView(view);
    }

    @Override
    public GenericRequestBuilder copy() {
        return cloneTyped();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneTyped();
    }
}
