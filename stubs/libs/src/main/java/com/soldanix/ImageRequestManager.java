package com.soldanix;

/**
 * Stand-in for the image library's request manager (Glide 3 RequestManager) as the request builders
 * see it, which is not served in a usable form. Only the members that the SDK's image request
 * builders call (and nothing calls those).
 */
public final class ImageRequestManager {

    public interface LoaderFactory {
        <X> X apply(X builder);
    }
}
