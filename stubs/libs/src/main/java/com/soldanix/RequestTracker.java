package com.soldanix;

/**
 * Stand-in for the image library's request tracker (Glide 3 RequestTracker), which is not served in
 * a usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public interface RequestTracker {
}
