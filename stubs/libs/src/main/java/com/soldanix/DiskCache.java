package com.soldanix;

/**
 * Stand-in for the image library's disk cache setting, passed where Glide 3 passes a DecodeFormat,
 * which is not served in a usable form. Only the members that the SDK's image request builders call
 * (and nothing calls those).
 */
public interface DiskCache {
}
