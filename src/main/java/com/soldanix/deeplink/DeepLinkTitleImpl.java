package com.soldanix.deeplink;

public class DeepLinkTitleImpl implements DeepLinkTitleProvider {

    /**
     * Method adds new pattern to title for special links.
     * Used to show title in chat rather than hidden link.
     *
     * @param url - link from text.
     * @return title for link
     */
    @Override
    public String getLinkTitle(String url) {
        String title = url;
        if (title != null) {
            title = title.replace("soldanix://faq/", "FAQ-");
        }
        return title;
    }
}
