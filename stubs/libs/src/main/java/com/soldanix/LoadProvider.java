package com.soldanix;

/**
 * Stand-in for the image library's load provider (Glide 3 LoadProvider), which is not served in a
 * usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public interface LoadProvider<A, T, Z, R> {
}
