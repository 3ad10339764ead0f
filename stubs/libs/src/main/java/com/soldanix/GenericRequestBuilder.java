package com.soldanix;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the image library's request builder (Glide 3 GenericRequestBuilder), which is not
 * served in a usable form. Only the members that the SDK's image request builders call (and nothing
 * calls those). It loads nothing.
 */
public class GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> implements Cloneable {
    final ImageLoader glideContext;

    GenericRequestBuilder(LoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
                          Class<TranscodeType> transcodeClass, GenericRequestBuilder<ModelType, ?, ?, ?> other) {
        // Only the loader object is taken from other, while Glide's copy constructor also carries
        // over the model, tracker and lifecycle.
        glideContext = other.glideContext;
    }

    GenericRequestBuilder(Context context, Class<ModelType> modelClass,
                          LoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
                          Class<TranscodeType> transcodeClass, ImageLoader glide, RequestTracker requestTracker,
                          Lifecycle lifecycle) {
        glideContext = glide;
    }

    /**
     * Every setter here ignores its argument and returns this, so size, priority, transforms and
     * encoders have no effect; Glide's builder records them for the load.
     */
    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setDecoder(Decoder<DataType, ResourceType> decoder) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> transform(Transformation<ResourceType>... transformations) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setCacheable(boolean cacheable) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setTransition(TransitionFactory factory) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> override(int width, int height) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setEncoder(Encoder<DataType> encoder) {
        return this;
    }

    GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> applyEncoder(Encoder<ResourceType> encoder) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setPriority(Priority priority) {
        return this;
    }

    public GenericRequestBuilder<ModelType, DataType, ResourceType, TranscodeType> load(ModelType model) {
        return this;
    }

    public GenericRequestBuilder copy() {
        try {
            return (GenericRequestBuilder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Target<TranscodeType> intoImageView(ImageView view) {
        return new Target<TranscodeType>() {
        };
    }

    void applyFitCenter() {
    }

    void applyCenterCrop() {
    }
}
