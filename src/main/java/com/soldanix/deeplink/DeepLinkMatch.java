package com.soldanix.deeplink;

/**
 * start and end are -1 until a link is found. end is exclusive.
 */
public class DeepLinkMatch {
    private String url;
    private String title;
    private int start = -1;
    private int end = -1;
    private boolean matchedTitle;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Method try to find part of text for link.
     *
     * @param source      whole text.
     * @param findByTitle if true method try to find by title rather than url.
     * @return true is link applied, otherwise - false
     */
    public boolean findLink(String source, boolean findByTitle) {
        // These early returns leave the previous start and end unchanged.
        if (source == null || source.isEmpty()) {
            return false;
        }

        final String linkPart = findByTitle ? title : url;

        if (linkPart == null || linkPart.isEmpty()) {
            return false;
        }
        // Only the first occurrence is matched. For example, with source "see FAQ-12" and title
        // "FAQ-12", start is 4 and end is 10.
        int startIndex = source.indexOf(linkPart);
        if (startIndex >= 0) {
            start = startIndex;
            end = startIndex + linkPart.length();
            matchedTitle = findByTitle;
            return true;
        } else {
            start = -1;
            end = -1;
            return false;
        }
    }
}
