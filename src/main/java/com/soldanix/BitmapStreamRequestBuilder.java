/*
 * Builds a bitmap request whose data can come from an InputStream loader, a ParcelFileDescriptor
 * loader, or both, with Bitmap as both the decoded and the transcoded type. A static helper
 * assembles the load provider before the superclass constructor runs. It combines both loaders in
 * a DualModelLoader, together with a transcoder and a source encoder looked up from the image
 * loader. The constructor then keeps the loaders and the factory.
 */
package com.soldanix;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class BitmapStreamRequestBuilder<ModelType> extends BitmapRequestBuilder<ModelType, Bitmap> {
    private final ModelLoader<ModelType, InputStream> streamModelLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader;
    private final ImageLoader imageLoader;
    private final ImageRequestManager.LoaderFactory loaderFactory;

    private static <A, R> ModelProvider<A, SourceData, Bitmap, R> buildProvider(ImageLoader imageLoader,
                                                                                ModelLoader<A, InputStream> streamModelLoader,
                                                                                ModelLoader<A, ParcelFileDescriptor> fileDescriptorModelLoader,
                                                                                Class<R> transcodedClass,
                                                                                ResourceTranscoder<Bitmap, R> transcoder) {
        // With neither loader present there is nothing to load, so null is returned and passed on
        // as the load provider.
        if (streamModelLoader == null && fileDescriptorModelLoader == null) {
            return null;
        }

        if (transcoder == null) {
            // A null transcoder is looked up by resource and target class. The constructor always
            // passes null, so here the Bitmap-to-Bitmap transcoder is always looked up.
            transcoder = imageLoader.getTranscoder(Bitmap.class, transcodedClass);
        }
        SourceEncoder sourceEncoder = imageLoader.getSourceEncoder(SourceData.class, Bitmap.class);
        DualModelLoader<A> loader = new DualModelLoader<A>(streamModelLoader, fileDescriptorModelLoader);
        return new ModelProvider<A, SourceData, Bitmap, R>(loader, transcoder, sourceEncoder);
    }

    BitmapStreamRequestBuilder(GenericRequestBuilder<ModelType, ?, ?, ?> other,
                               ModelLoader<ModelType, InputStream> streamModelLoader,
                               ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader,
                               ImageRequestManager.LoaderFactory loaderFactory) {
        // buildProvider is static because it runs inside the super(...) arguments, before any
        // instance field can be set.
        super(buildProvider(other.glideContext, streamModelLoader,
                fileDescriptorModelLoader, Bitmap.class, null), Bitmap.class, other);

        this.streamModelLoader = streamModelLoader;
        this.fileDescriptorModelLoader = fileDescriptorModelLoader;
        this.imageLoader = other.glideContext;
        this.loaderFactory = loaderFactory;

    }
}
