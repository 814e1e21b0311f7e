/*
 * getRSSFeed and getRSSFeedItems each download and parse the feed anew through getDocument, so the
 * channel and its items cost two requests. Channel fields come from direct children through
 * childElement and childText, while item fields come from getValue, which searches all
 * descendants. findImage tries several image sources in a fixed order. Every failure is logged and
 * returned as null or an empty list, not thrown.
 */
package com.dorvanix.unicornradio.assets;

import android.text.Html;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Downloads and reads an RSS 2.0 feed: the channel (title, link, description, image) and its
 * items (title, link, description, pubDate, guid and an image taken from the enclosure, the
 * media tags or the first <img> of the description). The calls block, so they run off the main
 * thread.
 */
public class RSSParser {

    private static final String TAG = RSSParser.class.getSimpleName();

    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_TITLE = "title";
    private static final String TAG_LINK = "link";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_ITEM = "item";
    private static final String TAG_PUB_DATE = "pubDate";
    private static final String TAG_GUID = "guid";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_URL = "url";

    /**
     * Captures the quoted src of an img tag, e.g. <img class="a" src='x.jpg'> gives x.jpg; a src
     * without quotes does not match.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * The feed's channel, without items (getRSSFeedItems reads those). Null when the feed cannot
     * be read.
     */
    public RSSFeed getRSSFeed(String rssUrl) {
        // A separate download from the one getRSSFeedItems makes.
        Document document = getDocument(rssUrl);
        if (document == null) {
            return null;
        }
        // The first channel anywhere in the document; item(0) is null when there is none.
        Element channel = (Element) document.getElementsByTagName(TAG_CHANNEL).item(0);
        if (channel == null) {
            return null;
        }
        String image = "";
        // Direct children only, so an image inside an item is never taken as the channel logo.
        Element imageElement = childElement(channel, TAG_IMAGE);
        if (imageElement != null) {
            image = childText(imageElement, TAG_URL);
        }
        return new RSSFeed(childText(channel, TAG_TITLE),
                childText(channel, TAG_LINK),
                childText(channel, TAG_DESCRIPTION),
                image);
    }

    /**
     * The feed's items in document order; empty when the feed cannot be read.
     */
    public List<RSSItem> getRSSFeedItems(String rssUrl) {
        List<RSSItem> items = new ArrayList<>();
        Document document = getDocument(rssUrl);
        if (document == null) {
            return items;
        }
        // Every item element in the document, in document order.
        NodeList itemNodes = document.getElementsByTagName(TAG_ITEM);
        for (int i = 0; i < itemNodes.getLength(); i++) {
            Element item = (Element) itemNodes.item(i);
            // The raw HTML is kept for findImage's img search; only the text that Html.fromHtml
            // leaves goes into the item.
            String description = getValue(item, TAG_DESCRIPTION);
            items.add(new RSSItem(
                    getValue(item, TAG_TITLE),
                    getValue(item, TAG_LINK),
                    Html.fromHtml(description).toString().trim(),
                    getValue(item, TAG_PUB_DATE),
                    getValue(item, TAG_GUID),
                    findImage(item, description)));
        }
        return items;
    }

    /**
     * The text of the first element named tag under the given element, "" when there is none.
     */
    public String getValue(Element element, String tag) {
        // Searches all descendants, not just children, taking the first match in document order.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        // getTextContent joins the text of all descendants, CDATA included.
        String text = nodes.item(0).getTextContent();
        return text == null ? "" : text.trim();
    }

    // Helpers

    private Document getDocument(String rssUrl) {
        HttpURLConnection connection = null;
        try {
            // A URL that does not open an HttpURLConnection fails this cast and ends in the catch
            // below.
            connection = (HttpURLConnection) new URL(rssUrl).openConnection();
            // 10 s to connect and 10 s per read; a timeout ends in the catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // HttpURLConnection throws here for an error status, which also ends in the catch.
            InputStream inputStream = connection.getInputStream();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Where supported, any DOCTYPE makes parse throw, so such a feed is refused as
                // unreadable.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the platform parser may not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Parsed from the bytes, so the feed's own encoding declaration is honoured.
            Document document = builder.parse(inputStream);
            inputStream.close();
            return document;
        } catch (Exception e) {
            Log.w(TAG, "getDocument " + rssUrl + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success too; the parsed Document does not depend on the connection.
                connection.disconnect();
            }
        }
    }

    private String findImage(Element item, String description) {
        // The order sets the priority. The factory is not namespace-aware, so "media:content" is
        // matched by its prefixed name.
        String[] urlTags = {"enclosure", "media:content", "media:thumbnail"};
        for (String urlTag : urlTags) {
            NodeList nodes = item.getElementsByTagName(urlTag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String type = element.getAttribute("type");
                String url = element.getAttribute(TAG_URL);
                // getAttribute returns "" for a missing attribute; type="audio/mpeg" is skipped,
                // while type="image/jpeg" or no type is taken.
                if (!url.isEmpty() && (type.isEmpty() || type.startsWith("image"))) {
                    return url;
                }
            }
        }
        Element image = childElement(item, TAG_IMAGE);
        if (image != null) {
            String url = childText(image, TAG_URL);
            return url.isEmpty() ? image.getTextContent().trim() : url;
        }
        // Last resort: the first img in the raw description HTML.
        Matcher matcher = IMG_PATTERN.matcher(description);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // "" when nothing was found, which makes RSSItem.isImageValid false.
        return "";
    }

    private static Element childElement(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // The name is compared exactly, case and prefix included.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String childText(Element parent, String tag) {
        Element child = childElement(parent, tag);
        // A missing child gives "", so callers never get null.
        if (child == null || child.getTextContent() == null) {
            return "";
        }
        return child.getTextContent().trim();
    }
}
