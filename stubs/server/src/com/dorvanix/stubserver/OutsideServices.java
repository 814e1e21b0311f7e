/*
 * Each handler rereads its JSON data file on every call, so edits to the data show up without a
 * restart. Only MediaFire keeps state: the session tokens in the static sessions map. For that
 * reason get_session_token must come before the other MediaFire calls, and each good signed call
 * advances that session's key, so a client must sign every call with the key as it stands after
 * the previous one.
 */
package com.dorvanix.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.dorvanix.stubserver.StubServer.Reply;

import static com.dorvanix.stubserver.StubServer.bytes;
import static com.dorvanix.stubserver.StubServer.json;
import static com.dorvanix.stubserver.StubServer.map;
import static com.dorvanix.stubserver.StubServer.read;
import static com.dorvanix.stubserver.StubServer.single;
import static com.dorvanix.stubserver.StubServer.str;

/**
 * Part of the stub server (stubs/server): the outside services' answers, from the same data
 * directory as StubServer and called under its lock. MediaFire, Amazon ItemSearch, MixCloud's
 * cloudcasts, the Last.fm and iTunes artist look-ups, and the generated media (silent MP3, small
 * pictures).
 */
final class OutsideServices {

    // session token -> {secret key, time}
    private static final Map<String, String[]> sessions = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final String AMAZON_HOST = "webservices.amazon.com";

    private OutsideServices() {
    }

    // MediaFire API 1.3: user/get_session_token, user/renew_session_token, folder/get_content

    static Reply mediaFire(String name, Map<String, String> p) throws Exception {
        Map<String, Object> data = map(Json.parse(read("mediafire.json")));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("action", (name.equals("get_content.php") ? "folder/" : "user/") + name.replace(".php", ""));
        if (name.equals("get_session_token.php")) {
            // signature = sha1(email + password + application_id + api_key), as the app signs it
            for (Object item : (List<?>) data.get("accounts")) {
                Map<String, Object> account = map(item);
                String email = str(account.get("email"));
                String password = str(account.get("password"));
                String appId = str(account.get("application_id"));
                String signature = hex(MessageDigest.getInstance("SHA-1").digest(
                        bytes(email + password + appId + str(account.get("api_key")))));
                if (email.equals(p.get("email")) && password.equals(p.get("password"))
                        && appId.equals(p.get("application_id")) && signature.equalsIgnoreCase(p.get("signature"))) {
                    byte[] token = new byte[20];
                    random.nextBytes(token);
                    String session = hex(token);
                    String[] keyAndTime = {String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1)),
                            String.format(Locale.US, "%.4f", System.currentTimeMillis() / 1000.0)};
                    sessions.put(session, keyAndTime);
                    response.put("session_token", session);
                    response.put("secret_key", keyAndTime[0]);
                    response.put("time", keyAndTime[1]);
                    return mediaFireAnswer(response, 200, "Success");
                }
            }
            response.put("message", "The Credentials you entered are invalid");
            response.put("error", new BigDecimal(107));
            return mediaFireAnswer(response, 403, "Error");
        }
        String[] keyAndTime = sessions.get(p.get("session_token"));
        if (keyAndTime == null) {
            response.put("message", "Session Token is missing or invalid");
            response.put("error", new BigDecimal(105));
            return mediaFireAnswer(response, 403, "Error");
        }
        // Token version 2: signature = md5((secret_key % 256) + time + the call's path and query
        // before "&signature="); after each good call the key steps to key * 16807 % 2147483647.
        StringBuilder uri = new StringBuilder("/api/1.3/" + response.get("action") + ".php");
        for (Map.Entry<String, String> entry : p.entrySet()) {
            if (!entry.getKey().equals("signature")) {
                uri.append(uri.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        long key = Long.parseLong(keyAndTime[0]);
        if (!hex(MessageDigest.getInstance("MD5").digest(bytes((key % 256) + keyAndTime[1] + uri)))
                .equalsIgnoreCase(p.get("signature"))) {
            response.put("message", "The supplied Session Token signature is invalid");
            response.put("error", new BigDecimal(127));
            return mediaFireAnswer(response, 403, "Error");
        }
        keyAndTime[0] = String.valueOf(key * 16807L % 2147483647L);
        if (name.equals("renew_session_token.php")) {
            response.put("session_token", p.get("session_token"));
            return mediaFireAnswer(response, 200, "Success");
        }
        String folderKey = p.containsKey("folder_key") ? p.get("folder_key") : "myfiles";
        String contentType = p.containsKey("content_type") ? p.get("content_type") : "folders";
        List<Object> content = new ArrayList<>();
        for (Object item : (List<?>) data.get(contentType.equals("files") ? "files" : "folders")) {
            Map<String, Object> entry = map(item);
            if (folderKey.equals(str(entry.get(contentType.equals("files") ? "folder" : "parent")))
                    && (p.get("filter") == null || !contentType.equals("files")
                    || p.get("filter").equals(str(entry.get("filetype"))))) {
                content.add(entry);
            }
        }
        // Every folder answer is a single chunk marked more_chunks "no", however many entries
        // match, unlike MediaFire, which splits large folders into several chunks.
        Map<String, Object> folderContent = single("chunk_size", "100");
        folderContent.put("content_type", contentType);
        folderContent.put("chunk_number", "1");
        folderContent.put("folder_key", folderKey);
        folderContent.put(contentType.equals("files") ? "files" : "folders", content);
        folderContent.put("more_chunks", "no");
        response.put("folder_content", folderContent);
        return mediaFireAnswer(response, 200, "Success");
    }

    private static Reply mediaFireAnswer(Map<String, Object> response, int code, String result) {
        response.put("result", result);
        response.put("current_api_version", "1.3");
        return new Reply(code, "application/json; charset=UTF-8", bytes(Json.write(single("response", response))));
    }

    // Amazon Product Advertising ItemSearch (webservices.amazon.com/onca/xml)

    static Reply amazon(Map<String, String> p) throws Exception {
        Map<String, Object> data = map(Json.parse(read("amazon.json")));
        // signature = Base64(HMAC-SHA256 of the access key's secret over "GET", the host, the path
        // and the query sorted by name without Signature, RFC 3986 encoded)
        Object secret = map(data.get("keys")).get(p.get("AWSAccessKeyId"));
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(p).entrySet()) {
            if (!entry.getKey().equals("Signature")) {
                canonical.append(canonical.length() > 0 ? "&" : "").append(rfc3986(entry.getKey()))
                        .append('=').append(rfc3986(entry.getValue()));
            }
        }
        if (secret != null) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(bytes(str(secret)), "HmacSHA256"));
            secret = Base64.getEncoder().encodeToString(mac.doFinal(bytes("GET\n" + AMAZON_HOST + "\n/onca/xml\n" + canonical)));
        }
        if (secret == null || !secret.equals(p.get("Signature"))) {
            return new Reply(403, "text/xml; charset=UTF-8", bytes("<?xml version=\"1.0\"?>\n<ItemSearchErrorResponse><Error>"
                    + "<Code>SignatureDoesNotMatch</Code></Error></ItemSearchErrorResponse>\n"));
        }
        String keywords = p.containsKey("Keywords") ? p.get("Keywords").toLowerCase(Locale.ROOT) : "";
        StringBuilder items = new StringBuilder();
        int total = 0;
        for (Object entry : (List<?>) data.get("items")) {
            Map<String, Object> item = map(entry);
            String text = (str(item.get("artist")) + " " + str(item.get("title"))).toLowerCase(Locale.ROOT);
            boolean match = !keywords.trim().isEmpty();
            for (String word : keywords.split("[^\\p{L}\\p{N}]+")) {
                match &= word.isEmpty() || text.contains(word);
            }
            if (match) {
                total++;
                items.append("<Item><ASIN>").append(str(item.get("asin"))).append("</ASIN>")
                        .append("<DetailPageURL>https://www.amazon.com/dp/").append(str(item.get("asin")))
                        .append("</DetailPageURL><ItemAttributes><Creator>").append(xml(str(item.get("artist"))))
                        .append("</Creator><Title>").append(xml(str(item.get("title"))))
                        .append("</Title></ItemAttributes></Item>");
            }
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ItemSearchResponse xmlns=\"http://webservices.amazon.com/AWSECommerceService/2011-08-01\">"
                + "<Items><Request><IsValid>True</IsValid></Request><TotalResults>" + total + "</TotalResults>"
                + items + "</Items></ItemSearchResponse>\n";
        return new Reply(200, "text/xml; charset=UTF-8", bytes(body));
    }

    // MixCloud API (api.mixcloud.com + a mix's path): the sample mix's cloudcast with its pictures

    static Reply mixCloud(String path) throws IOException {
        for (Object item : (List<?>) Json.parse(read("mixcloud.json"))) {
            String url = str(map(item).get("mixcloud-track_url"));
            if (path.length() > 1 && url.endsWith(path)) {
                Map<String, Object> cloudcast = single("key", path);
                cloudcast.put("url", url);
                cloudcast.put("name", map(item).get("mixcloud-title"));
                cloudcast.put("pictures", single("thumbnail", "https://thumbnailer.mixcloud.com/unsafe/100x100"
                        + path.substring(0, path.length() - 1) + ".jpg"));
                return json(cloudcast);
            }
        }
        return null;
    }

    // Artist look-ups: Last.fm artist.getinfo (ws.audioscrobbler.com/2.0/) and iTunes search

    private static Map<String, Object> artist(String name, boolean exact) throws IOException {
        String wanted = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        for (Object item : (List<?>) Json.parse(read("artists.json"))) {
            String known = str(map(item).get("name")).toLowerCase(Locale.ROOT);
            if (!wanted.isEmpty() && (exact ? known.equals(wanted) : wanted.contains(known))) {
                return map(item);
            }
        }
        return null;
    }

    static Reply lastFm(Map<String, String> p) throws IOException {
        Map<String, Object> artist = artist(p.get("artist"), true);
        if (artist == null) {
            Map<String, Object> error = single("error", new BigDecimal(6));
            error.put("message", "The artist you supplied could not be found");
            return json(error);
        }
        List<Object> images = new ArrayList<>();
        // All five sizes get the same picture URL, whereas Last.fm gives a separate URL for each
        // size.
        for (String size : new String[]{"small", "medium", "large", "extralarge", "mega"}) {
            Map<String, Object> image = single("#text", artist.get("image"));
            image.put("size", size);
            images.add(image);
        }
        Map<String, Object> bio = single("summary", artist.get("bio"));
        bio.put("content", artist.get("bio"));
        Map<String, Object> info = single("name", artist.get("name"));
        info.put("image", images);
        info.put("bio", bio);
        return json(single("artist", info));
    }

    static Reply iTunes(Map<String, String> p) throws IOException {
        // The term matches when it contains a known artist name, and the answer holds at most one
        // result, unlike iTunes search, which returns many kinds of matching items.
        Map<String, Object> artist = artist(p.get("term"), false);
        List<Object> results = new ArrayList<>();
        if (artist != null) {
            Map<String, Object> result = single("artistName", artist.get("name"));
            result.put("artworkUrl100", artist.get("image"));
            results.add(result);
        }
        Map<String, Object> answer = single("resultCount", new BigDecimal(results.size()));
        answer.put("results", results);
        return json(answer);
    }

    // Generated media: a short silent MP3 and a small picture

    /** About one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    static byte[] silentMp3() {
        byte[] audio = new byte[417 * 38];
        for (int frame = 0; frame < 38; frame++) {
            audio[frame * 417] = (byte) 0xFF;
            audio[frame * 417 + 1] = (byte) 0xFB;
            audio[frame * 417 + 2] = (byte) 0x90;
            audio[frame * 417 + 3] = (byte) 0xC4;
        }
        return audio;
    }

    /** An 8 x 8 PNG whose colour follows the file name, so different pictures differ. */
    static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static String rfc3986(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
