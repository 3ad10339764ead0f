package com.soldanix;

/**
 * Stand-in for the image library's stream-or-file-descriptor data (Glide 3 ImageVideoWrapper),
 * which is not served in a usable form. Only the members that the SDK's image request builders call
 * (and nothing calls those).
 */
public final class SourceData {
}
