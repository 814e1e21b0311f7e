package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.dataclass.About;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Events;
import com.dorvanix.unicornradio.dataclass.Gallery;
import com.dorvanix.unicornradio.dataclass.Language;
import com.dorvanix.unicornradio.dataclass.Links;
import com.dorvanix.unicornradio.dataclass.MixCloud;
import com.dorvanix.unicornradio.dataclass.News;
import com.dorvanix.unicornradio.dataclass.Playlist;
import com.dorvanix.unicornradio.dataclass.Polls;
import com.dorvanix.unicornradio.dataclass.RSS;
import com.dorvanix.unicornradio.dataclass.Schedule;
import com.dorvanix.unicornradio.playlist.PlaylistModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The launcher. Downloads the app setup first (it builds the menu), then the design (it gives the
 * splash image), then the stations, contact, about and feeds together; each is saved through its
 * dataclass. When all have answered it opens the login (username 137) or the main screen, passing
 * on "position" and a push's "title" and "body". Started by the wake-up alarm, it also starts the
 * current station.
 */
public class SplashActivity extends Activity {

    /**
     * Where ServerUtilities.getJsonWithAPI("events") reads the events (host, username, version).
     */
    private static final String EVENTS_URL = "https://%s.streamhost.example/account/users.assets/%s/json/%s/events.json";
    /**
     * Where ServerUtilities.getJsonWithAPI("playlist") reads the playlists (host, username, version).
     */
    private static final String PLAYLIST_URL = "https://%s.streamhost.example/account/users.assets/%s/json/%s/playlist.json";

    NetworkImageView splashImageView;
    ProgressBar progressBar;
    TextView messageTextView;

    /**
     * Downloads still waiting for an answer in the last step.
     */
    private int pendingDownloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyChosenLanguage();
        setContentView(R.layout.activity_splash);
        splashImageView = (NetworkImageView) findViewById(R.id.splashImageView);
        progressBar = (ProgressBar) findViewById(R.id.splashProgressBar);
        messageTextView = (TextView) findViewById(R.id.splashTextView);

        // A design saved by an earlier start shows at once.
        showSplashImage();
        loadAppSetup();
    }

    /**
     * The language chosen in Settings (SettingsFragment.changeLanguage) holds from the start on.
     */
    private void applyChosenLanguage() {
        if (getSharedPreferences(Language.class.getSimpleName(), MODE_PRIVATE).contains(Language.LanguageCodeKey)) {
            Locale locale = new Locale(Language.getLanguageCode());
            Locale.setDefault(locale);
            Configuration config = new Configuration(getResources().getConfiguration());
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);
        }
    }

    /**
     * Fills a URL whose slots are host, username and version.
     */
    private String userUrl(String format) {
        return String.format(format, ServerUtilities.HOST, getString(R.string.username), ServerUtilities.VERSION);
    }

    /**
     * Fills a ".php" URL whose slots are host, version and username.
     */
    private String versionUrl(String format) {
        return String.format(format, ServerUtilities.HOST, ServerUtilities.VERSION, getString(R.string.username));
    }

    private void loadAppSetup() {
        download(userUrl(AppSetup.AppSetupUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject setup = new JSONArray(response).getJSONObject(0);
                    AppSetup.saveInPrefrecenc(response);
                    AppSetup.saveMenuInPreferences(setup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadDesign();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a setup from an earlier start there is no menu to show.
                if (AppSetup.getPreference() == null) {
                    showError();
                } else {
                    loadDesign();
                }
            }
        });
    }

    private void loadDesign() {
        download(userUrl(Desing.DesingUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Desing.getJsonObject(response) != null) {
                    Desing.saveInPrefrecenc(response);
                }
                showSplashImage();
                loadContent();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadContent();
            }
        });
    }

    private void loadContent() {
        pendingDownloads = 14;
        downloadAndSave(userUrl(Channel.ChannelsUrl), new Saver() {
            public void save(String data) {
                Channel.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(Contact.ContactUrl), new Saver() {
            public void save(String data) {
                Contact.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(About.AboutUrl), new Saver() {
            public void save(String data) {
                About.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(versionUrl(News.NewsUrl), new Saver() {
            public void save(String data) {
                News.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(Links.LinkssUrl), new Saver() {
            public void save(String data) {
                Links.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(MixCloud.MixCloudUrl), new Saver() {
            public void save(String data) {
                MixCloud.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(Gallery.GalleyUrl), new Saver() {
            public void save(String data) {
                Gallery.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(Playlist.PlaylistUrl), new Saver() {
            public void save(String data) {
                Playlist.saveInPreference(data);
            }
        });
        downloadAndSave(versionUrl(Schedule.ScheduleUrl), new Saver() {
            public void save(String data) {
                Schedule.saveInPrefrecenc(data);
            }
        });
        // RSS, Polls and Events lists draw from what is saved here; their refresh fetches again.
        downloadAndSave(userUrl(RSS.RssUrl), new Saver() {
            public void save(String data) {
                RSS.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(Polls.PollsUrl), new Saver() {
            public void save(String data) {
                Polls.saveInPrefrecenc(data);
            }
        });
        downloadAndSave(userUrl(EVENTS_URL), new Saver() {
            public void save(String data) {
                new Events().saveInPreference(data);
            }
        });
        // The playlist screen draws from what is saved here; its refresh fetches again.
        downloadAndSave(userUrl(PLAYLIST_URL), new Saver() {
            public void save(String data) {
                new PlaylistModel().saveInPreference(data);
            }
        });
        // The last count is the splash image's own turn, so the screen shows at least once.
        onDownloadDone();
    }

    private interface Saver {
        void save(String data);
    }

    private void downloadAndSave(String url, final Saver saver) {
        download(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.trim().isEmpty()) {
                    saver.save(response);
                }
                onDownloadDone();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An unreachable feed keeps what an earlier start saved.
                onDownloadDone();
            }
        });
    }

    private void download(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        AppController.getInstance().addToRequestQueue(request, SplashActivity.class.getSimpleName());
    }

    private void onDownloadDone() {
        pendingDownloads--;
        if (pendingDownloads == 0 && !isFinishing()) {
            openNextScreen();
        }
    }

    private void showSplashImage() {
        String saved = Desing.getPreference();
        JSONObject design = saved != null ? Desing.getJsonObject(saved) : null;
        if (design == null) {
            return;
        }
        String url = design.optString(Desing.isTabletDevice() ? Desing.TABLET_SPLASH_SCREEN : Desing.SPLASH_SCREEN);
        if (url.isEmpty()) {
            url = design.optString(Desing.SPLASH_SCREEN);
        }
        if (!url.isEmpty()) {
            splashImageView.setImageUrl(url, AppController.getInstance().getImageLoader());
        }
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(R.string.splash_no_setup);
    }

    private void openNextScreen() {
        if (AppSetup.isAlarmOn()) {
            AppSetup.setIsAlarmOn(false);
            playCurrentStation();
        }

        Intent intent;
        if (getString(R.string.username).equals("137")) {
            intent = new Intent(this, LoginActivity.class);
        } else if (Desing.isTabletDevice()) {
            intent = new Intent(this, TabletMainActivity.class);
        } else {
            intent = new Intent(this, PhoneMainActivity.class);
        }
        intent.putExtra("position", getIntent().getIntExtra("position", Channel.getCurrentStation()));
        if (getIntent().hasExtra("title") && getIntent().hasExtra("body")) {
            intent.putExtra("title", getIntent().getStringExtra("title"));
            intent.putExtra("body", getIntent().getStringExtra("body"));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * The wake-up alarm's start: the current station plays through RadioService, as AlarmReciever
     * does when the app is already running.
     */
    private void playCurrentStation() {
        try {
            JSONArray stations = Channel.getJsonObject(Channel.getPreference());
            int current = Channel.getCurrentStation();
            JSONObject station = stations.getJSONObject(current);
            RadioPlayer.lastSaveIndex = current;
            Intent radioIntent = new Intent(this, RadioService.class);
            radioIntent.setAction(RadioService.SERVICE_PLAY);
            radioIntent.putExtra(RadioService.STATION_JSON, station.toString());
            startService(radioIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
