package com.soldanix;

/**
 * Stand-in for the image library's encoder (Glide 3 Encoder), which is not served in a usable form.
 * Only the members that the SDK's image request builders call (and nothing calls those).
 */
public interface Encoder<T> {
}
