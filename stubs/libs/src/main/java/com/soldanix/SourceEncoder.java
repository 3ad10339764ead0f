package com.soldanix;

/**
 * Stand-in for the image library's source encoder (Glide 3 Encoder of ImageVideoWrapper), which is
 * not served in a usable form. Only the members that the SDK's image request builders call (and
 * nothing calls those).
 */
public interface SourceEncoder {
}
