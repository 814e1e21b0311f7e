/*
 * Holds the channel fields that RSSParser.getRSSFeed reads, each "" when its tag is absent. Items
 * are not read by getRSSFeed, so the list stays empty until setItems.
 */
package com.dorvanix.unicornradio.assets;

import java.util.ArrayList;
import java.util.List;

/**
 * The <channel> of an RSS 2.0 feed: its title, link, description, logo (<image><url>) and items.
 */
public class RSSFeed {

    private String title;
    private String link;
    private String description;
    private String image;
    /**
     * Starts empty, never null. getItems hands back this same list, so changes made through it
     * show here.
     */
    private List<RSSItem> items = new ArrayList<>();

    public RSSFeed(String title, String link, String description, String image) {
        this.title = title;
        this.link = link;
        this.description = description;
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

    public String getImage() {
        return image;
    }

    public List<RSSItem> getItems() {
        return items;
    }

    public void setItems(List<RSSItem> items) {
        this.items = items;
    }
}
