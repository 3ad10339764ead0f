package com.soldanix;

/**
 * Stand-in for the image library's fixed load provider (Glide 3 FixedLoadProvider), which is not
 * served in a usable form. Only the members that the SDK's image request builders call (and nothing
 * calls those).
 */
public class ModelProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R> {
    /**
     * Ignores all three arguments, even nulls, which Glide's FixedLoadProvider rejects.
     */
    public ModelProvider(ModelLoader<A, T> modelLoader, ResourceTranscoder<Z, R> transcoder, SourceEncoder sourceEncoder) {
    }
}
