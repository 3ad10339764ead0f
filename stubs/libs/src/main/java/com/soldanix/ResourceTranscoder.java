package com.soldanix;

/**
 * Stand-in for the image library's transcoder (Glide 3 ResourceTranscoder), which is not served in
 * a usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public interface ResourceTranscoder<Z, R> {
}
