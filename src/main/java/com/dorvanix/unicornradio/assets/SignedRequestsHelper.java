package com.dorvanix.unicornradio.assets;

import android.util.Base64;

import com.dorvanix.unicornradio.common.CommonCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs Amazon Product Advertising API requests: the parameters, with AWSAccessKeyId and a UTC
 * Timestamp added, are sorted by name and joined into the canonical query; "GET", the endpoint,
 * the request path and that query are signed with HMAC-SHA256 of the secret key; the
 * Base64 signature is appended as Signature.
 */
public class SignedRequestsHelper {

    private static final String UTF8_CHARSET = "UTF-8";
    private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
    private static final String REQUEST_URI = "/onca/xml";
    private static final String REQUEST_METHOD = "GET";

    private final String endpoint;
    private final String awsAccessKeyId;
    private final Mac mac;

    private SignedRequestsHelper(String endpoint, String awsAccessKeyId, String awsSecretKey) throws Exception {
        // The host is part of the signed string, and this same lower-cased form goes into the URL,
        // so both always agree.
        this.endpoint = endpoint.toLowerCase(Locale.US);
        this.awsAccessKeyId = awsAccessKeyId;
        mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
        mac.init(new SecretKeySpec(awsSecretKey.getBytes(UTF8_CHARSET), HMAC_SHA256_ALGORITHM));
    }

    /**
     * A null key is taken from CommonCode's keyAccess and keySecret.
     */
    public static SignedRequestsHelper getInstance(String endpoint, String awsAccessKeyId, String awsSecretKey) throws Exception {
        if (awsAccessKeyId == null) {
            awsAccessKeyId = CommonCode.getInstance().keyAccess;
        }
        if (awsSecretKey == null) {
            awsSecretKey = CommonCode.getInstance().keySecret;
        }
        // An empty secret would make SecretKeySpec throw, so it is refused here with a clearer
        // message.
        if (awsAccessKeyId == null || awsSecretKey == null || awsSecretKey.isEmpty()) {
            throw new IllegalArgumentException("Amazon keys are missing");
        }
        return new SignedRequestsHelper(endpoint, awsAccessKeyId, awsSecretKey);
    }

    /**
     * The signed request URL for the given parameters.
     */
    public String sign(Map<String, String> params) {
        // The TreeMap sorts keys in String order, which for ASCII names is byte order:
        // AWSAccessKeyId, then Keywords, then Timestamp.
        TreeMap<String, String> query = new TreeMap<String, String>(params);
        // These are put after the copy, so they replace any caller values with the same names.
        query.put("AWSAccessKeyId", awsAccessKeyId);
        query.put("Timestamp", timestamp());

        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (canonical.length() > 0) {
                canonical.append('&');
            }
            // The encoded string built here is both signed and sent, so the two cannot differ.
            canonical.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }

        String stringToSign = REQUEST_METHOD + "\n" + endpoint + "\n" + REQUEST_URI + "\n" + canonical;
        byte[] signature;
        try {
            // One Mac serves every caller, and doFinal also resets it, so concurrent calls must
            // not interleave.
            synchronized (mac) {
                signature = mac.doFinal(stringToSign.getBytes(UTF8_CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return "https://" + endpoint + REQUEST_URI + "?" + canonical
                + "&Signature=" + encode(Base64.encodeToString(signature, Base64.NO_WRAP));
    }

    /**
     * ISO 8601 in UTC, e.g. 2018-03-01T12:00:00Z.
     */
    private static String timestamp() {
        // A new formatter on each call, because SimpleDateFormat is not safe to share between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * RFC 3986 percent-encoding: space as %20, '*' encoded, '~' left as it is.
     */
    private static String encode(String value) {
        try {
            // URLEncoder does form encoding, so "a b*~" first becomes a+b*%7E and then a%20b%2A~.
            // A literal '+' was already %2B, so only spaces are turned into %20.
            return URLEncoder.encode(value, UTF8_CHARSET)
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
