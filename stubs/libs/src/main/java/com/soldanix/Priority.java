package com.soldanix;

/**
 * Stand-in for the image library's request priority (Glide 3 Priority), which is not served in a
 * usable form. Only the members that the SDK's image request builders call (and nothing calls
 * those).
 */
public enum Priority {
}
