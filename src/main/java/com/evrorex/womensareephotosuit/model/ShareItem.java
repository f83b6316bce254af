package com.evrorex.womensareephotosuit.model;

/**
 * One recommended app of the feed: its label, image URL and the link a tap opens.
 */
public class ShareItem {
    /**
     * Set only in the constructor, with no setters, so an item never changes after the feed is
     * read.
     */
    private String label, imageUrl, link;

    public ShareItem(String label, String imageUrl, String link) {
        this.label = label;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
