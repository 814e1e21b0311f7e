/*
 * Shows a full-screen detail view for the song or artist described by the intent's "json" extra:
 * an artwork image, an HTML info text, and Facebook, Twitter and Amazon buttons. onCreate locks
 * the orientation and sets up the Facebook callback manager. It then calls initViews, which fills
 * the image, text and Amazon button from the intent extras, and finally resolves the store link
 * used in shares. Tapping the artwork toggles the other controls, with the visibility state kept
 * in the image view's tag. The Amazon button's content description carries the lookup result
 * between the background task and the click handlers.
 */
package com.dorvanix.unicornradio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.ui.NetworkImageView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.dorvanix.unicornradio.assets.AmazonSearch;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ShareDialog;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.CustomImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenImageActivity extends Activity implements View.OnClickListener
{

	/**
	 * The first %s takes the song name and the second takes the app name; both share handlers fill
	 * it in.
	 */
	public static final String share_recommend_the_song = "I recommend the song %s that played on %s";
	/**
	 * Show is kept unless a valid "artist_thumb_status" ordinal arrives in the extras.
	 */
	private Channel.ArtistThumbStatus artistThumbStatus = Channel.ArtistThumbStatus.Show;

    /**
     * Set at the end of onCreate, after initViews; the click handlers use it only later.
     */
    private String appLinkForShare;

	private ImageView facebookImageView;
	private ImageView twitterImageView;
	private ImageView amazonImageView;
	private NetworkImageView artistImageView;
    private CustomImageView customImageView;
	private WebView infoWebView;

	private JSONObject designJsonObject;
	private JSONObject contactJsonObject;

	/**
	 * Receives the results forwarded from onActivityResult and is handed to the Facebook share
	 * dialog.
	 */
	public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // detect tablet and setOrientation of actvitiy

        if(Desing.isTabletDevice()){
            // Tablets leave rotation to the system, and every other device is held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.full_screen_artist_detail);
        // The SDK is initialised before the callback manager is created and before any share
        // dialog can open.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        initViews();

        // This is the fallback link. For a package name p it becomes the store URL ending in
        // "id=p".
        String defaultAppLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        JSONObject appSettingsJsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
        if(appSettingsJsonObject!=null) {
            try {
                // A missing key makes getString throw JSONException, which selects the fallback. A
                // present but empty value is replaced by the fallback just below.
                if(!CommonCode.isTablet(FullScreenImageActivity.this)){
                    appLinkForShare = appSettingsJsonObject.getString("android_app_link");
                }else {
                    appLinkForShare = appSettingsJsonObject.getString("tablet_app_link");
                }

                if(appLinkForShare == null || appLinkForShare.isEmpty()){
                    appLinkForShare = defaultAppLink;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                appLinkForShare = defaultAppLink;
            }
        }else{
            appLinkForShare = defaultAppLink;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook share flow report its outcome through
        // callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void initViews(){
        facebookImageView = (ImageView) findViewById(R.id.facebookImageView);
        twitterImageView = (ImageView) findViewById(R.id.TwitterImageView);
        amazonImageView = (ImageView) findViewById(R.id.amazonImageView);
        artistImageView = (NetworkImageView) findViewById(R.id.fullScreenImageView);
        // The tag holds a Boolean meaning "details shown". artistImageClicked unboxes it, so it
        // must be set before the click listener is registered.
        artistImageView.setTag(true);
        infoWebView = (WebView) findViewById(R.id.infoWebView);

        // Read once here and used later for the "logobanner" path in facebookClicked.
        designJsonObject = Desing.getJsonObject(Desing.getPreference());
        contactJsonObject = Contact.getJsonObject(Contact.getPreference());

        // Each of these reads the intent extras. initAmazonButton only starts an asynchronous
        // lookup, so the Amazon button is settled later in onPostExecute.
        initArtistImageView();
        initInfoText();
        initAmazonButton();

        // set up event listner
        facebookImageView.setOnClickListener(this);
        twitterImageView.setOnClickListener(this);
        // No listener is set on the Amazon button here; AmazonAsyncTask adds it only when a link
        // is found.
        artistImageView.setOnClickListener(this);
    }

    public void initArtistImageView(){
        // Without extras the image view keeps its layout state and no status or loader is applied.
        if( getIntent().getExtras() == null){
            return;
        }
        String jsonString = getIntent().getExtras().getString("json","");
        String artistImageUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The first matching key wins. For example, JSON with both "enclosure" and
            // "thumb_image" uses the enclosure URL.
            if(jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONArray("data").getJSONObject(0);
                JSONObject songObject = dataObject.getJSONObject("track");
                artistImageUrl = songObject.getString("imageurl");
            }else if(jsonObject.has("enclosure")){
                artistImageUrl = jsonObject.getJSONObject("enclosure").getString("url");
            }else if(jsonObject.has("thumb_image")){
                artistImageUrl = jsonObject.getString("thumb_image");
            }else if(jsonObject.has("artist")){
                // Takes the "#text" of the element at index 4 of the artist's image array; a
                // shorter array throws JSONException.
                artistImageUrl = jsonObject.getJSONObject("artist").getJSONArray("image").getJSONObject(4).getString("#text");
            }else if(jsonObject.has("results")){
                artistImageUrl = jsonObject.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            artistImageUrl = "";
        }

        if(getIntent()!=null
                && getIntent().getExtras()!=null
                && getIntent().getExtras().containsKey("artist_thumb_status")){
            try {
                int channel_artist_status_index = getIntent().getExtras().getInt("artist_thumb_status",0);
                // The extra is an enum ordinal. An out-of-range value throws and is caught,
                // leaving the previous status, Show.
                artistThumbStatus = Channel.ArtistThumbStatus.values()[channel_artist_status_index];
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // AppIcon clears the URL so that only the default icon appears. Hide removes the view and
        // returns before any image is loaded.
        switch (artistThumbStatus) {
            case AppIcon:
                artistImageUrl = "";
                break;
            case Hide:
                artistImageView.setVisibility(View.GONE);
                return;
            default:
                break;
        }
        // The default and error images are the same icon, so an empty URL and a failed download
        // look identical.
        artistImageView.setDefaultImageResId(R.mipmap.icon);
        artistImageView.setErrorImageResId(R.mipmap.icon);
        artistImageView.setImageUrl(artistImageUrl,AppController.getInstance().getImageLoader());
    }

    public void initInfoText(){
        if( getIntent().getExtras() == null){
            return;
        }
        String jsonString = getIntent().getExtras().getString("json","");
        String infoText = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A top-level "description" takes precedence over the artist bio content.
            if(jsonObject.has("description")) {
                infoText = jsonObject.getString("description");
            }else if(jsonObject.has("artist")){
                infoText = jsonObject.getJSONObject("artist").getJSONObject("bio").getString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            infoText = "";
        }
        // Wraps the text in a transparent body with white text and links, shown over the black
        // WebView background set below.
        String openHTML = "<html><body style='background-color: transparent' text=\"#FFFFFF\" " +
                "link=\"#FFFFFF\" " +
                "face=\"Bookman Old Style, Book Antiqua, Garamond\" " +
                "size=\"5\">";
        String closeHTML = "</body></html>";
        infoText = openHTML+infoText+closeHTML;
        infoWebView.setBackgroundColor(Color.BLACK);
        // With an empty base URL, relative links in the text have nothing to resolve against.
        infoWebView.loadDataWithBaseURL("", infoText, "text/html", "UTF-8", "");
    }

    public void initAmazonButton(){
        // For this one configured username value the Amazon lookup is skipped entirely.
        if(getString(R.string.username).equals("112")){
            return;
        }
        if( getIntent().getExtras() == null){
            return;
        }

        String songName = getIntent().getExtras().getString("song","");
        AmazonAsyncTask task = new AmazonAsyncTask();
        // The search runs off the main thread, and its result is applied in onPostExecute.
        task.execute(songName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.facebookImageView:
                facebookClicked();
                break;
            case R.id.TwitterImageView:
                twitterClicker();
                break;
            case R.id.amazonImageView:
                amazonClicked();
                break;
            case R.id.fullScreenImageView:
                artistImageClicked();
                break;
        }
    }

    public void artistImageClicked(){
        // The tag flips between true and false on every tap. The image itself stays visible.
        boolean detailsShown = (Boolean)artistImageView.getTag();
        if(detailsShown){
            infoWebView.setVisibility(View.INVISIBLE);
            facebookImageView.setVisibility(View.INVISIBLE);
            twitterImageView.setVisibility(View.INVISIBLE);
            // Amazon uses GONE while the other views use INVISIBLE, so only the Amazon button
            // gives up its layout space.
            amazonImageView.setVisibility(View.GONE);
            artistImageView.setTag(false);
        }else {
            infoWebView.setVisibility(View.VISIBLE);
            facebookImageView.setVisibility(View.VISIBLE);
            twitterImageView.setVisibility(View.VISIBLE);
            try {
                // The description holds either the found link or the "unfound" marker. If reading
                // it throws, the button stays hidden.
                String description = amazonImageView.getContentDescription().toString();
                if(!description.equals("unfound")) {
                    amazonImageView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            artistImageView.setTag(true);
        }
    }

    public void facebookClicked(){

        if( getIntent().getExtras() == null){
            return;
        }

        String songName = getIntent().getExtras().getString("song","");

        String logoPath = "";
        try {
            // A missing "logobanner" key leaves an empty logo path, and the share proceeds without
            // a logo.
            logoPath = designJsonObject.getString("logobanner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String captionString = String.format(share_recommend_the_song,songName,getString(R.string.app_name));
        // The Facebook variant also takes the logo and callbackManager, so the share result comes
        // back through onActivityResult.
        ShareDialog shareDialog = new ShareDialog(appLinkForShare,
                getString(R.string.share_by_listen_two_my_radio),
                getString(R.string.app_name),
                captionString,
                logoPath,
                callbackManager,
                this);
        shareDialog.openFacebookShareDialog();
    }

    public void twitterClicker(){

        if( getIntent().getExtras() == null){
            return;
        }

        String songName = getIntent().getExtras().getString("song","");

        String shareTitle = getString(R.string.share_by_listen_two_my_radio);
        String captionString = String.format(share_recommend_the_song,songName,getString(R.string.app_name));
        // The Twitter variant takes only the link, title and caption.
        ShareDialog shareDialog = new ShareDialog(appLinkForShare,
                shareTitle,
                captionString,
                this);
        shareDialog.openTwitterDialog();
    }

    public void amazonClicked(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // This is reached only after onPostExecute stored a found link as the description and
        // registered this listener.
        String url = amazonImageView.getContentDescription().toString();
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    // Looks up the song on Amazon and shows the Amazon button when a link is found
    @SuppressLint("StaticFieldLeak")
    private class AmazonAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            AmazonSearch amazonSearch = new AmazonSearch();
            // Only the first argument is used; initAmazonButton passes the "song" extra.
            String song = strings[0];
            return amazonSearch.findArtistSong(song);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null, empty and "unfound" results are all normalised to the "unfound" marker that
            // artistImageClicked checks.
            if(s==null || s.isEmpty() || s.equals("unfound")){
                amazonImageView.setContentDescription("unfound");
                amazonImageView.setVisibility(View.GONE);
            }else{
                amazonImageView.setContentDescription(s);
                amazonImageView.setVisibility(View.VISIBLE);
                // The Amazon click listener is attached only in this branch.
                amazonImageView.setOnClickListener(FullScreenImageActivity.this);
            }
        }
    }
}
