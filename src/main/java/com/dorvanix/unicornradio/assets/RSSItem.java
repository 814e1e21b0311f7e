/*
 * Holds one item as RSSParser.getRSSFeedItems builds it: the description already stripped of HTML,
 * and image the URL findImage found, or "".
 */
package com.dorvanix.unicornradio.assets;

/**
 * One <item> of an RSS 2.0 feed.
 */
public class RSSItem {

    private String title;
    private String link;
    private String description;
    private String pubdate;
    private String guid;
    private String image;

    public RSSItem(String title, String link, String description, String pubdate, String guid, String image) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubdate = pubdate;
        this.guid = guid;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getGuid() {
        return guid;
    }

    public String getImage() {
        return image;
    }

    /**
     * True when the image is a web address Picasso can load.
     */
    public boolean isImageValid() {
        return image != null && (image.startsWith("http://") || image.startsWith("https://"));
    }
}
