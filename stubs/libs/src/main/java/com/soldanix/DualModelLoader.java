package com.soldanix;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * Stand-in for the image library's stream-or-file-descriptor loader (Glide 3
 * ImageVideoModelLoader), which is not served in a usable form. Only the members that the SDK's
 * image request builders call (and nothing calls those).
 */
public class DualModelLoader<A> implements ModelLoader<A, SourceData> {
    /**
     * Ignores both loaders, even both null, which Glide rejects.
     */
    public DualModelLoader(ModelLoader<A, InputStream> streamLoader, ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader) {
    }
}
