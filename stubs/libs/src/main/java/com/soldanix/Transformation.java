package com.soldanix;

/**
 * Stand-in for the image library's transformation (Glide 3 Transformation), which is not served in
 * a usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public interface Transformation<T> {
}
