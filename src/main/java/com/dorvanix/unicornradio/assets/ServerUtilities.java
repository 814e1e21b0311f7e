/*
 * Static HTTP helpers. checkUrlExist tells whether a link can be opened, and getJsonParsing
 * downloads a URL's body as one string. getJsonWithAPI fills JSON_API_URL with the host, the app's
 * username resource, the version and a file name, then fetches it through getJsonParsing.
 * SERVER_API_VERSION turns VERSION into a number.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;

import com.dorvanix.unicornradio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class ServerUtilities {

    /**
     * The four %s slots are filled in order with host subdomain, username, version and file name.
     */
    private static final String JSON_API_URL = "https://%s.streamhost.example/account/users.assets/%s/json/%s/%s.json";
    public static final String HOST = "www";
    public static final String VERSION = "v6.4";

    /**
     * True only when openStream returns a stream. An unknown host, any other I/O error or a
     * malformed link gives false.
     */
    public static boolean checkUrlExist(String link){

        try {
            URL url = new URL(link);
            InputStream inputStream = null;
            try {
                inputStream = url.openStream();
            }catch (UnknownHostException e){
                System.out.println("THIS URL IS NOT VALID");
                return false;
            }catch (IOException e){
                e.printStackTrace();
                return false;
            }
            if (inputStream != null){
                System.out.println("Its working");
                return true;
            }else {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Lines are joined without separators, so line breaks in the body are lost. The connection
     * gives up after 3 seconds without connecting. Malformed URLs and I/O errors return null, so
     * callers must handle null.
     */
    public static String getJsonParsing(String url){

        StringBuilder stringBuilder=new StringBuilder();
        try {
            URL urlObj = new URL(url);
            URLConnection conn = urlObj.openConnection();
            conn.setConnectTimeout(3000);
            conn.setRequestProperty( "User-Agent", "Mozilla/5.0" );
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            is.close();
            return  stringBuilder.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getJsonWithAPI(String fileName,  Context context){

        String username=context.getString(R.string.username);

        // The current time in milliseconds makes every request URL different, so caches cannot
        // return an older copy of the file.
        String preventCaching="?time="+System.currentTimeMillis();

      return  getJsonParsing(String.format(JSON_API_URL,
                HOST,
                username,
                VERSION,
                fileName)+preventCaching);
    }

    /**
     * Strips the "v" and parses the rest, so "v6.4" becomes 6.4f.
     */
    public static float SERVER_API_VERSION(){

        String version=VERSION.replace("v","");

        return Float.parseFloat(version);
    }


}
