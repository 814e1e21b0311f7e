/*
 * Browses a MediaFire account folder by folder so the user can play or download its audio files. A
 * root instance logs in with a SHA-1 signed request, stores the secret key, server time and
 * session token in shared preferences, finds the JCILM folder under myfiles, then loads its
 * subfolders and audio files. A child instance renews the stored token and loads the folder key in
 * its arguments. Each signed call starts the next from its Volley callback, and the last fills the
 * list with folders before files. Clicking a folder pushes a new instance; clicking a file offers
 * playback or a system download.
 */
package com.dorvanix.unicornradio.fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.MediaFireAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.MediaFireHelper;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFireFramgment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mediafireListView;
    private ProgressBar progressBar;
    /**
     * Preferences file named after this class, so every instance shares it and child folders reuse
     * the SECRET_KEY, TIME and SESSION_TOKEN values stored by the root login.
     */
    SharedPreferences sharedPreferences;
    /**
     * Subfolders of the shown folder, from folder_content.folders; its length splits list
     * positions between folders and files.
     */
    private JSONArray folderJsonArray;
    /**
     * Audio files of the shown folder, from folder_content.files; set only by the last request of
     * the chain.
     */
    private JSONArray filesJsonArray;
    /**
     * Option picked in the file dialog: 0 plays the file, 1 downloads it.
     */
    int dialogSelection;
    /**
     * True from the start of the root login until the file list is shown or a request fails; while
     * true, the arrays are neither saved to nor restored from the bundle.
     */
    boolean isLoading = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //saving variables instances when changing fragments
        setRetainInstance(true);
        //get shared preferences
        sharedPreferences = getActivity().getSharedPreferences(MediaFireFramgment.class.getName(), Context.MODE_PRIVATE);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mediafire_layout, null);
        //initialize all view related objects
        initView(view);
        //start the loading process
        startLoading(savedInstanceState);
        return view;
    }

    public void initView(View view) {
        mediafireListView = (ListView) view.findViewById(R.id.meidafireRecycleView);
        progressBar = (ProgressBar) view.findViewById(R.id.mediafireProgressBar);
        mediafireListView.setOnItemClickListener(this);

        // Only phones get the background color from Desing; tablets keep the layout's own
        // background.
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }

    }

    /**
     * Chooses the list's source: arrays still held by this retained instance, arrays saved in the
     * bundle, or a fresh chain of requests.
     */
    public void startLoading(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Both arrays exist only after a full load, for example when this instance's view is
            // rebuilt on return from the back stack, so no request is needed then.
            if (folderJsonArray != null && filesJsonArray != null) {
                //set mediafireAdapter
                MediaFireAdapter mediafireAdapter = new MediaFireAdapter(folderJsonArray, filesJsonArray, getActivity());
                mediafireListView.setAdapter(mediafireAdapter);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                // The root flag selects the full login chain; the isLoading guard keeps a second
                // login from starting while one is in flight.
                if (getArguments().getBoolean("root", false)) {
                    //create new Folder
                    if (!isLoading) {

                        getSessionToken();
                    }
                } else {
                    // A child folder reuses the stored session and needs the folder key put in its
                    // arguments by onItemClick.
                    String key = getArguments().getString("key", "");
                    renewSessionToken(key);
                }
            }
        } else {
            // While a load runs nothing is restored, because onSaveInstanceState wrote no arrays
            // and the pending callbacks will fill the list.
            if (!isLoading) {
                //refresh jsonarray from bundle;
                try {
                    // Missing keys fall back to an empty JSON array, giving an empty list rather
                    // than a parse error.
                    folderJsonArray = new JSONArray(savedInstanceState.getString("folders", "[]"));
                    filesJsonArray = new JSONArray(savedInstanceState.getString("files", "[]"));

                    //set mediafireAdapter
                    MediaFireAdapter mediafireAdapter = new MediaFireAdapter(folderJsonArray, filesJsonArray, getActivity());
                    mediafireListView.setAdapter(mediafireAdapter);
                    progressBar.setVisibility(View.INVISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Arrays are saved as JSON text only once both exist and no load is running.
        if (!isLoading) {
            if (folderJsonArray != null && filesJsonArray != null) {
                outState.putString("folders", folderJsonArray.toString());
                outState.putString("files", filesJsonArray.toString());
            }
        }
    }

    /**
     * Starts the root chain: logs in with the account values below and, on success, hands the
     * reply to getSecretKeyAndTime.
     */
    public void getSessionToken() {
        isLoading = true;
        char[] email = "user@mail.example".toCharArray();
        char[] password = "YOUR_PASSWORD".toCharArray();
        char[] appId = "YOUR_APP_ID".toCharArray();

        char[] uploadApiKey = "YOUR_API_KEY".toCharArray();

        // signature = sha1(email + password + app_id + api_key)
        String sigKey = String.valueOf(email) + String.valueOf(password) + String.valueOf(appId) + String.valueOf(uploadApiKey);
        // DigestUtils.sha1 hashes the UTF-8 bytes of the joined string, and encodeHex turns the
        // 20-byte digest into 40 lowercase hex characters.
        String signature = new String(Hex.encodeHex(DigestUtils.sha1(sigKey)));

        // The values are inserted as they are, so they must contain no characters that need URL
        // escaping.
        String url = String.format("https://www.mediafire.com/api/1.3/user/get_session_token.php?" +
                "email=%s&password=%s&application_id=%s&signature=%s&token_version=2&response_format=json", String.valueOf(email), String.valueOf(password), String.valueOf(appId), signature);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops the reply if the fragment was detached meanwhile, since getActivity would
                // then return null; isLoading stays true in that case.
                if (!isAdded()) {
                    return;
                }
                Log.i(getActivity().getPackageName(), "1");
                getSecretKeyAndTime(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // isLoading is cleared before the isAdded check, so a retained instance can start
                // a new login later even if it was detached when the error arrived.
                isLoading = false;
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);

            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Child-folder entry point: advances the stored secret key, signs a renew call for the stored
     * session token, and on a non-error result loads the folder with the given key. SECRET_KEY
     * must already hold a decimal number, since Long.parseLong throws on the empty default.
     */
    public void renewSessionToken(final String key) {
        String secretKey = String.valueOf(MediaFireHelper.calculateNewSecreKey(Long.parseLong(sharedPreferences.getString("SECRET_KEY", ""))));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The advanced key is committed before the request, so the next signed call advances from
        // this value.
        editor.putString("SECRET_KEY", secretKey);
        editor.commit();
        //http://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=write_action_session_token&response_format=json&signature=signature
        String url = String.format("https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s", sharedPreferences.getString("SESSION_TOKEN", ""), "");
        String signature = MediaFireHelper.calculateNewSignature(secretKey, sharedPreferences.getString("TIME", ""), url);

        url = String.format("https://www.mediafire.com/api/1.3/user/renew_session_token.php?session_token=%s&response_format=json&signature=%s", sharedPreferences.getString("SESSION_TOKEN", ""), signature);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "Renew Session");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());
                try {
                    // Only a result other than "Error" continues; on "Error" the chain stops with
                    // the progress bar still visible and no message shown.
                    if (!response.getJSONObject("response").getString("result").equals("Error")) {
                        getListOfFolders(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The application is used as the toast's context, so the message can show even
                // after the fragment is detached.
                Toast.makeText(AppController.getInstance(), R.string.message_connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Saves secret_key, time and session_token from the login reply, then continues with
     * getRootFolder; a missing field throws JSONException, which is only printed, so nothing is
     * committed and the chain stops.
     */
    public void getSecretKeyAndTime(JSONObject response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = response.getJSONObject("response");

            //store result on sharedpreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SECRET_KEY", jsonObject.getString("secret_key"));
            editor.putString("TIME", jsonObject.getString("time"));
            editor.putString("SESSION_TOKEN", jsonObject.getString("session_token"));
            // commit writes synchronously, so getRootFolder reads the new values right after it.
            editor.commit();
            getRootFolder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the top folder, named myfiles here, signing with the secret key exactly as the login
     * returned it rather than advancing it first.
     */
    public void getRootFolder() {
        // get the secret key The secret_key changes on each call
        String secretKey = sharedPreferences.getString("SECRET_KEY", "");
        // A timestamp string representing the current time on the server
        String time = sharedPreferences.getString("TIME", "");
        String sessionToken = sharedPreferences.getString("SESSION_TOKEN", "");

        String folderKey = "myfiles";
        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                folderKey, sessionToken, "");
        // The signature is held in url for a moment, then placed into the rebuilt URL as its
        // signature parameter.
        url = MediaFireHelper.calculateNewSignature(secretKey, time, url);
        url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s",
                folderKey, sessionToken, url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "2");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());

                // The key of the JCILM folder becomes the starting folder for the root instance.
                String fileKey = findJCILMFolderKey(response);
                getListOfFolders(fileKey);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppController.getInstance(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Scans folder_content.folders for the entry named JCILM and returns its folderkey. If no name
     * matches, the loop ends on the last folder and that key is returned; with no folders, the key
     * is read from folder_content itself, and any missing field yields the empty string.
     */
    public String findJCILMFolderKey(JSONObject response) {
        JSONObject jsonObject = null;
        try {
            JSONObject folder_content = response.getJSONObject("response").getJSONObject("folder_content");
            final JSONArray folders = folder_content.getJSONArray("folders");
            jsonObject = folder_content;
            //look for the JCILM folder
            for (int i = 0; i < folders.length(); i++) {
                jsonObject = folders.getJSONObject(i);
                if (jsonObject.get("name").equals("JCILM")) {
                    break;
                }
            }
            return jsonObject.getString("folderkey");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Shared by root and child paths: advances and stores the secret key, signs a get_content call
     * for folderKey, keeps its folders array and then calls getListOfFiles with the same key.
     */
    public void getListOfFolders(final String folderKey) {
        String secretKey = String.valueOf(MediaFireHelper.calculateNewSecreKey(Long.parseLong(sharedPreferences.getString("SECRET_KEY", ""))));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secretKey);
        editor.commit();
        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s", folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), "");
        String signature = MediaFireHelper.calculateNewSignature(secretKey, sharedPreferences.getString("TIME", ""), url);
        url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&order_by=name&response_format=json&signature=%s", folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), signature);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "3");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());

                JSONObject folderContent = null;
                try {
                    folderContent = response.getJSONObject("response").getJSONObject("folder_content");


                    // If parsing fails, the previous folderJsonArray is kept and the file request
                    // is still made.
                    folderJsonArray = folderContent.getJSONArray("folders");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The file list comes from a separate call, signed with a key advanced once more.
                getListOfFiles(folderKey);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(AppController.getInstance(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Last step: lists only audio files in folderKey, ordered by name, and on success builds the
     * adapter from both arrays, hides the progress bar and clears isLoading.
     */
    public void getListOfFiles(String folderKey) {
        String secretKey = String.valueOf(MediaFireHelper.calculateNewSecreKey(Long.parseLong(sharedPreferences.getString("SECRET_KEY", ""))));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SECRET_KEY", secretKey);
        editor.commit();

        String url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=" +
                "name&response_format=json&signature=%s", folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), "");
        String signature = MediaFireHelper.calculateNewSignature(secretKey, sharedPreferences.getString("TIME", ""), url);
        url = String.format("https://www.mediafire.com/api/1.3/folder/get_content.php?folder_key=%s&session_token=%s&content_type=files&filter=audio&order_by=" +
                "name&response_format=json&signature=%s", folderKey, sharedPreferences.getString("SESSION_TOKEN", ""), signature);


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), "4");
                Log.i(AppController.getInstance().getApplicationContext().getPackageName(), response.toString());

                JSONObject folderContent = null;
                try {
                    folderContent = response.getJSONObject("response").getJSONObject("folder_content");
                    filesJsonArray = folderContent.getJSONArray("files");

                    //set mediafireAdapter
                    MediaFireAdapter mediafireAdapter = new MediaFireAdapter(folderJsonArray, filesJsonArray, getActivity());
                    mediafireListView.setAdapter(mediafireAdapter);
                    progressBar.setVisibility(View.INVISIBLE);
                    // On success isLoading is cleared only here, which lets onSaveInstanceState
                    // store the arrays from now on.
                    isLoading = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(AppController.getInstance(), R.string.connection_lost, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                isLoading = false;
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Positions below the folder count open that folder; the rest map to files by subtracting it,
     * so with 3 folders position 5 is file index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < folderJsonArray.length()) {
            try {
                String key = folderJsonArray.getJSONObject(position).getString("folderkey");
                Fragment fragment = new MediaFireFramgment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("root", false);
                bundle.putString("key", key);
                fragment.setArguments(bundle);
                // The new instance replaces this one in mainFrameLayout and goes on the back
                // stack, so Back returns here with this retained instance's arrays.
                getFragmentManager().beginTransaction().addToBackStack("MENU_STACK").setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment, MediaFireFramgment.class.getSimpleName()).commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            try {
                final String url = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getJSONObject("links").getString("normal_download");
                final String name = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("filename");
                final String desc = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("description");
                final String hash = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("hash");
                final String size = filesJsonArray.getJSONObject(position - folderJsonArray.length()).getString("size");

                // The download label shows the size in mebibytes: 5242880 bytes gives 5242880 /
                // 2^20 = 5.00 MB. Long.parseLong requires size to be a decimal string.
                CharSequence options[] = new CharSequence[]{"Play mp3", String.format("Download mp3 (%.2f MB)", Long.parseLong(size) / Math.pow(2, 20))};
                alertDialog.setTitle("Select Option:");
                // Reset to match the initially checked item, since the field keeps the value from
                // an earlier dialog.
                dialogSelection = 0;
                alertDialog.setSingleChoiceItems(options, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogSelection = which;

                    }
                });
                alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Play builds a track JSON, with the file hash as song_id and empty image
                        // fields, and passes it to PodcastPlayerFragment2 under the json argument.
                        if (dialogSelection == 0) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("song_id", hash);
                                jsonObject.put("name", name);
                                jsonObject.put("description", desc);
                                jsonObject.put("mp3", url);
                                jsonObject.put("podcast_image", "");
                                jsonObject.put("podcast_thumbnail", "");
                                Fragment fragment = new PodcastPlayerFragment2();
                                Bundle bundle = new Bundle();
                                bundle.putString("json", jsonObject.toString());
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction().addToBackStack("MENU_STACK").setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment, PodcastPlayerFragment2.class.getSimpleName()).commit();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This toast shows even when building the JSON threw.
                            Toast.makeText(getActivity(), "player", Toast.LENGTH_LONG).show();

                        } else if (dialogSelection == 1) {
                            Toast.makeText(getActivity(), R.string.message_download, Toast.LENGTH_LONG).show();
                            // Download hands the file link to the system DownloadManager, which
                            // saves it in the public Downloads folder under a name guessed from
                            // the URL and notifies when done.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setTitle(getString(R.string.message_file_download));
                            request.setDescription(getString(R.string.message_file_is_being_downloaded));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url)));
                            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                            manager.enqueue(request);
                        }
                    }
                });
                alertDialog.setIcon(R.mipmap.light_song_request);
                alertDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
