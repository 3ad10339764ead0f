package com.soldanix;

/**
 * Stand-in for the image library's model loader (Glide 3 ModelLoader), which is not served in a
 * usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public interface ModelLoader<T, Y> {
}
