/*
 * Builds GIF requests whose data comes from a stream loader, a file-descriptor loader, or both,
 * and can switch to a bitmap request. The static buildProvider combines the two loaders into a
 * DualModelLoader, with a transcoder and a source encoder from the image loader. It is evaluated
 * in the super(...) call, before any field exists. The loaders and the factory are kept so that
 * asBitmap can hand them to a new BitmapStreamRequestBuilder.
 */
package com.soldanix;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class GifStreamRequestBuilder<ModelType> extends GifRequestBuilder<ModelType> {
    private final ModelLoader<ModelType, InputStream> streamModelLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader;
    private final ImageRequestManager.LoaderFactory loaderFactory;

    private static <A, Z, R> ModelProvider<A, SourceData, Z, R> buildProvider(ImageLoader imageLoader, ModelLoader<A,
            InputStream> streamModelLoader, ModelLoader<A, ParcelFileDescriptor> fileDescriptorModelLoader, Class<Z> resourceClass,
                                                                              Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
        // Returns null when neither loader exists, which leaves the request with no load provider.
        if (streamModelLoader == null && fileDescriptorModelLoader == null) {
            return null;
        }

        if (transcoder == null) {
            // The constructor passes null, so the BitmapWrapper-to-GifDrawable transcoder is
            // always looked up.
            transcoder = imageLoader.getTranscoder(resourceClass, transcodedClass);
        }
        SourceEncoder sourceEncoder = imageLoader.getSourceEncoder(SourceData.class, resourceClass);
        DualModelLoader<A> loader = new DualModelLoader<A>(streamModelLoader, fileDescriptorModelLoader);
        return new ModelProvider<A, SourceData, Z, R>(loader, transcoder, sourceEncoder);
    }

    GifStreamRequestBuilder(Class<ModelType> modelType, ModelLoader<ModelType, InputStream> streamModelLoader,
                            ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader, Context context,
                            ImageLoader glide, RequestTracker requestTracker, Lifecycle lifecycle,
                            ImageRequestManager.LoaderFactory loaderFactory) {
        super(context, modelType,
                buildProvider(glide, streamModelLoader, fileDescriptorModelLoader, BitmapWrapper.class, GifDrawable.class, null),
                glide, requestTracker, lifecycle);
        this.streamModelLoader = streamModelLoader;
        this.fileDescriptorModelLoader = fileDescriptorModelLoader;
        this.loaderFactory = loaderFactory;
    }

    public BitmapStreamRequestBuilder<ModelType> asBitmap() {
        // The new builder is constructed from this one, with the same loaders and factory, and is
        // returned through loaderFactory.apply.
        return loaderFactory.apply(
                new BitmapStreamRequestBuilder<>(this, streamModelLoader, fileDescriptorModelLoader, loaderFactory));
    }
}
