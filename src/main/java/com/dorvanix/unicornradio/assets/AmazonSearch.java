package com.dorvanix.unicornradio.assets;

import com.dorvanix.unicornradio.common.CommonCode;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class used to handle request to amzon and get artist or album based on the search query
 */
public class AmazonSearch {
    /**
     * SignedRequesHelper class object
     */
    private SignedRequestsHelper helper;
    /**
     * Amazon End Point
     */
    private static final String ENDPOINT = "webservices.amazon.com";

    /**
     * Constructor
     */
    public AmazonSearch() {
        try {
            // Without both keys no helper is built, and every search then returns null instead of
            // a result.
            if (CommonCode.getInstance().keySecret == null || CommonCode.getInstance().keyAccess == null) {
                return;
            }
            helper = SignedRequestsHelper.getInstance(ENDPOINT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to handle search query and use to get artists and songs name
     *
     * @param keyword query
     * @return information about selected artists and song
     */
    public String findArtistSong(String keyword) {
        if (helper == null) {
            return null;
        }
        System.out.println("Map form example:");
        Map<String, String> params = new HashMap<String, String>();

        params.put("Service", "AWSECommerceService");
        params.put("Operation", "ItemSearch");

        params.put("SearchIndex", "MP3Downloads");
        params.put("Keywords", keyword);
        params.put("ResponseGroup", "Small");

        String requestUrl = helper.sign(params);
        String title = AmazonSearch.fetchTitle(requestUrl);
        // "unfound" is the sentinel fetchTitle returns on any failure, including no DetailPageURL
        // element; a second, looser search is tried then.
        if (title.equals("unfound")) {
            title = findArtistSongs(keyword);
        }
        return title;
    }

    /**
     * Parsing XML
     *
     * @param requestUrl to pare whole xml document
     * @return responce
     */
    private static String fetchTitle(String requestUrl) {
        // Any exception, including a missing element giving a null node, falls through to this
        // sentinel instead of propagating.
        String title = "unfound";
        try {

            DocumentBuilderFactory dbFactory
                    = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder =
                    dbFactory.newDocumentBuilder();
            // The signed URL is fetched and parsed in one call, so this blocks on network and must
            // not run on the main thread.
            Document doc = dBuilder.parse(requestUrl);

            Node address = doc.getElementsByTagName("DetailPageURL")
                    .item(0);
            title = address.getTextContent();
            return title;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * this method use to request for search query if user dont found anything from findArtistSong Method
     *
     * @param keyword query
     * @return return title based on search query
     */
    private String findArtistSongs(String keyword) {
        if (helper == null) {
            return null;
        }
        // An empty keyword or one holding only the separator cannot be searched; other "a - b"
        // keywords are cut to the part before the first " - ", e.g. "Artist - Song" becomes
        // "Artist".
        if (keyword.equals(" - ") || keyword.isEmpty()) {
            return "unfound";
        } else if (keyword.contains(" - ")) {
            String[] query = keyword.split(" - ");
            keyword = query[0];
        }
        System.out.println("Map form example:");
        Map<String, String> params = new HashMap<String, String>();

        params.put("Service", "AWSECommerceService");
        params.put("Operation", "ItemSearch");

        params.put("SearchIndex", "MP3Downloads");
        params.put("Keywords", keyword);
        params.put("ResponseGroup", "Small");

        String requestUrl = helper.sign(params);

        return AmazonSearch.fetchTitle(requestUrl);
    }

}
