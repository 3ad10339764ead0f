package com.soldanix;

/**
 * Stand-in for the image library's lifecycle (Glide 3 Lifecycle), which is not served in a usable
 * form. Only the members that the SDK's image request builders call (and nothing calls those).
 */
public interface Lifecycle {
}
