/*
 * Collects an email and password, checks them locally, and posts them as a form to the login
 * endpoint through the Volley queue held by AppController. A reply whose message is anything but
 * "Invalid Login" counts as success. On success the credentials and a first-login timestamp go
 * into private SharedPreferences, the static USER_EMAIL is set, and the phone or tablet main
 * screen replaces this one. Every onResume reads those preferences back and signs in again
 * automatically, unless the stored timestamp is seven or more days old, in which case the stored
 * values are wiped. Typed text survives recreation through the saved-instance bundle.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Keys shared by the saved-instance bundle and the SharedPreferences file; DATE_KEY is used
     * only in preferences.
     */
    public static final String EMAIL_KEY = "EMAIL_KEY";
    public static final String PASSWORD_KEY = "PASSWORD_KEY";
    public static final String DATE_KEY = "DATE_KEY";

    EditText emailEditText;
    EditText passwordEditText;
    /**
     * Dialog of the current login attempt; the network callbacks reuse it to show errors, and
     * onDestroy dismisses it.
     */
    SweetAlertDialog alertDialog;
    Button loginButton;
    FadingImageView imageView;

    /**
     * Email of the last successful sign-in, set in saveUserInPrefs; it is empty until then and,
     * being static, outlives this activity.
     */
    public static String USER_EMAIL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets follow the sensor or user setting; phones are locked to portrait.
        if(Desing.isTabletDevice()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.login_137_layout);

        //initialize
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        TextView orderTextView = (TextView) findViewById(R.id.tvOrderText);

        // Only when the username string resource equals "137" does the password field also accept
        // a PIN and the tappable order notice appear; otherwise that view keeps its layout
        // visibility.
        if(getString(R.string.username).equals("137")){
            //for 137
            String hintText = getString(R.string.hint_pin) + " / " + getString(R.string.hint_password);
            passwordEditText.setHint(hintText);

            //show order text
            orderTextView.setVisibility(View.VISIBLE);
            orderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl("http://radioshop.example");
                }
            });

            orderTextView.setText("In order to use the app you need to buy your subscription at radioshop.example");
        }

        loginButton = (Button) findViewById(R.id.loginButton);
        imageView = (FadingImageView) findViewById(R.id.bannerImageView);


        // A JSONException anywhere in this block, for instance a missing logobanner key, skips
        // every later step, so the background and text colors then stay at their layout defaults.
        try {
            imageView.setImageUrl(Desing.getJsonObject(Desing.getPreference()).getString("logobanner"), AppController.getInstance().getImageLoader());
            //set the background color to this view
            findViewById(R.id.loginLinearLayout).setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));

            //set colors if the app uses light mode
            if(Desing.isLightMode()){
                // Light mode needs dark text and the light button border; the else branch mirrors
                // this with white text for dark mode.
                emailEditText.setTextColor(Color.BLACK);
                passwordEditText.setTextColor(Color.BLACK);
                loginButton.setBackgroundResource(R.drawable.button_border_light);
                loginButton.setTextColor(Color.BLACK);
                orderTextView.setTextColor(Color.BLACK);
            } else {
                emailEditText.setTextColor(Color.WHITE);
                passwordEditText.setTextColor(Color.WHITE);
                loginButton.setBackgroundResource(R.drawable.button_border_dark);
                loginButton.setTextColor(Color.WHITE);
                orderTextView.setTextColor(Color.WHITE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The activity itself handles the button through onClick.
        loginButton.setOnClickListener(this);

        //restore the typed credentials
        if(savedInstanceState != null){
            // The bundle is only present after recreation, such as a tablet rotation; a missing
            // key falls back to an empty field.
            emailEditText.setText(savedInstanceState.getString(EMAIL_KEY,""));
            passwordEditText.setText(savedInstanceState.getString(PASSWORD_KEY,""));
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; any exception, such as no matching
     * activity, is printed and the tap does nothing.
     */
    private void openUrl(String url) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current text so onCreate can restore it after the activity is recreated.
        outState.putString(EMAIL_KEY, emailEditText.getText().toString());
        outState.putString(PASSWORD_KEY, passwordEditText.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a stored, unexpired login signs in again without user input.
        getUserFromPrefs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its window; the null check covers a
        // destroy before any login started.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onClick(View view) {


        // Both fields are checked after trimming, so input made only of spaces counts as missing
        // and no request is sent.
        if(emailEditText.getText().toString().trim().isEmpty() || passwordEditText.getText().toString().trim().isEmpty()){
            new SweetAlertDialog(LoginActivity.this, 1)
                    .setTitleText("")
                    .setContentText(getString(R.string.message_email_or_password_missing))
                    .setConfirmText(getString(R.string.ok))
                    .show();
            return;
        }

        if(!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(emailEditText.getText().toString().trim()).matches()){
            new SweetAlertDialog(LoginActivity.this, 1)
                    .setTitleText("")
                    .setContentText(getString(R.string.error_email_invalid))
                    .setConfirmText(getString(R.string.ok))
                    .show();
            return;
        }

        // The trimmed values are sent, matching what was validated.
        login(emailEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
    }

    /**
     * Expects at least two values, email first and password second; getParams reads user[0] and
     * user[1], so fewer would throw when the request body is built. The dialog cannot be
     * cancelled, so it stays until a callback changes or dismisses it.
     */
    public void login(final String... user){

        alertDialog = new SweetAlertDialog(this, 5);
        alertDialog.getProgressHelper().setBarColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        alertDialog.setTitleText("");
        alertDialog.setContentText(getString(R.string.message_singing_in));
        alertDialog.setCancelable(false);
        alertDialog.show();

        String endPoint = "http://api.radioshop.example/rest/login";
        // method 1 is POST
        StringRequest stringRequest = new StringRequest(1, endPoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the activity started finishing; returning early
                // leaves its views untouched.
                if(isFinishing())
                    return;

                try {
                    // Spinning stops before parsing, so even a malformed reply leaves no running
                    // spinner.
                    alertDialog.getProgressHelper().stopSpinning();

                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");

                    // Only this exact message means rejection; any other message value is treated
                    // as a successful login, and a reply without a message key throws and is only
                    // printed.
                    if(message.equals("Invalid Login")){
                        alertDialog.setTitleText("")
                                .setTitleText("")
                                .setContentText(getString(R.string.message_username_password_invalid))
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(null)
                                .changeAlertType(1);
                    } else {
                        alertDialog.dismiss();
                        // The same values given to login are stored, so an automatic sign-in from
                        // getUserFromPrefs rewrites unchanged credentials.
                        saveUserInPrefs(user);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as no connection, a timeout or an error status, turns
                // the dialog into an alert with the network message.
                alertDialog.getProgressHelper().stopSpinning();
                alertDialog.setTitleText("")
                        .setContentText(getString(R.string.network_alert))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(null)
                        .changeAlertType(1);

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Sent as the url-encoded form body, matching the Content-Type header below.
                Map<String, String> params = new HashMap<>();
                params.put("email",user[0]);
                params.put("password", user[1]);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Connection","keep-alive");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("User-Agent", "runscope/0.1");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Persists the credentials, sets USER_EMAIL and opens the main screen; user[0] is the email
     * and user[1] the password.
     */
    public void saveUserInPrefs(String... user){

        // The file name comes from this class's name and is the same one getUserFromPrefs reads.
        SharedPreferences preferences = getSharedPreferences(LoginActivity.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EMAIL_KEY, user[0]);
        editor.putString(PASSWORD_KEY, user[1]);

        String preferenceDate = preferences.getString(DATE_KEY,"");
        // The date is written only when none is stored, so the seven-day limit counts from the
        // first sign-in after the last wipe; later logins keep the old date.
        if(preferenceDate.equals("")){
            DateTime dt = new DateTime(DateTimeZone.getDefault());
            editor.putString(DATE_KEY, dt.toString());
        }

        // commit writes synchronously, so the values are stored before the next activity starts.
        editor.commit();

        LoginActivity.USER_EMAIL = user[0];

        Intent intent = null;

        // The same tablet check as in onCreate picks the matching main activity.
        if(Desing.isTabletDevice()) {
            intent = new Intent(this, TabletMainActivity.class);
        }else {
            intent = new Intent(this, PhoneMainActivity.class);
        }

        intent.putExtra("position", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        // Finishing removes this screen from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Restores a stored login: with no stored date nothing happens, an expired date wipes the
     * file, and otherwise both credentials must be non-empty to sign in.
     */
    public void getUserFromPrefs(){

        SharedPreferences preferences = getSharedPreferences(LoginActivity.class.getName(), Context.MODE_PRIVATE);
        String email = preferences.getString(EMAIL_KEY, "");
        String password = preferences.getString(PASSWORD_KEY, "");
        String preferenceDate = preferences.getString(DATE_KEY, "");

        // A missing date means no successful login has been saved since the last wipe.
        if(preferenceDate.isEmpty())
            return;

        //Get the current time
        DateTime dt = new DateTime(DateTimeZone.getDefault());

        //parse the stored login date
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Reads back the timestamp written by saveUserInPrefs; daysBetween then counts whole days,
        // so a date six days and 23 hours old gives 6 and the login is reused, while seven full
        // days clears the file.
        DateTime dateTime = dateTimeFormatter.parseDateTime(preferenceDate);

        //the stored login expires after seven days
        if(Days.daysBetween(dateTime, dt).getDays() >= 7){

            SharedPreferences.Editor edit
                    = preferences.edit();
            // clear removes every key in this file, credentials and date alike, so the next resume
            // returns early and the user must sign in again.
            edit.clear();
            edit.commit();

        } else if(! email.isEmpty() && ! password.isEmpty()){
            // The email is shown so the field is filled while the request runs.
            emailEditText.setText(email);
            login(email, password);
        }
    }

}
