/*
 * Maps a link URL found in text to the title that is shown in its place.
 */
package com.soldanix.deeplink;

public interface DeepLinkTitleProvider {
    String getLinkTitle(String url);
}
