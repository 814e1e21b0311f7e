/*
 * Lets the user send a message to the station's inbox. initViews finds the form views, colours
 * them for the theme and wires the send button. sendMessage validates the trimmed fields, builds
 * the POST parameters and queues a Volley request. Both the success and the error callbacks go
 * through onInboxResponse, which re-enables the button and then clears the form and leaves, or
 * keeps it and reports the failure.
 */
package com.dorvanix.unicornradio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.common.Toasty;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Contact;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a message to the station's inbox, opened from the contact screen's inbox row. The name,
 * e-mail and message are posted with the app's username to Contact.InboxUrl; the server answers
 * "SUCCESS" (or "UPDATED" for a repeated message) when it was received.
 */
public class InboxFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys of the form parameters posted to the inbox; the server reads the fields by these names.
     */
    public static final String name = "name";
    public static final String email = "email";
    public static final String message = "message";
    public static final String username = "username";

    /**
     * The form views are set in initViews and read again in sendMessage and onInboxResponse.
     */
    TextView inboxTitleTextView;
    EditText nameEditText, emailEditText, messageEditText;
    Button sendButton;
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_layout, container, false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    public void initViews(View view) {
        inboxTitleTextView = (TextView) view.findViewById(R.id.inboxTitleTextView);
        nameEditText = (EditText) view.findViewById(R.id.inboxNameEditText);
        emailEditText = (EditText) view.findViewById(R.id.inboxEmailEditText);
        messageEditText = (EditText) view.findViewById(R.id.inboxMessageEditText);
        sendButton = (Button) view.findViewById(R.id.inboxSendButton);
        progressBar = (ProgressBar) view.findViewById(R.id.inboxProgressBar);

        // INVISIBLE rather than GONE keeps the bar's space, so the form does not shift when it
        // appears.
        progressBar.setVisibility(View.INVISIBLE);
        sendButton.setOnClickListener(this);

        boolean isLight = Desing.isLightMode();
        int textColor = isLight ? Color.BLACK : Color.WHITE;
        int hintColor = isLight ? Color.GRAY : Color.LTGRAY;
        inboxTitleTextView.setTextColor(textColor);
        // The three fields get the same text and hint colours, with hints one shade softer than
        // the text.
        for (EditText editText : new EditText[]{nameEditText, emailEditText, messageEditText}) {
            editText.setTextColor(textColor);
            editText.setHintTextColor(hintColor);
        }

        // On tablets no background colour is set here.
        if (!Desing.isTabletDevice()) {
            view.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
    }

    @Override
    public void onClick(View v) {
        // The button is the only view registered with this listener.
        if (v == sendButton) {
            sendMessage();
        }
    }

    /**
     * Checks the form, then posts it. The button stays disabled until the server answers.
     */
    public void sendMessage() {
        // Trimming makes a whitespace-only field count as empty; for example "   " becomes "" and
        // is rejected below.
        String nameText = nameEditText.getText().toString().trim();
        String emailText = emailEditText.getText().toString().trim();
        String messageText = messageEditText.getText().toString().trim();

        if (nameText.isEmpty() || emailText.isEmpty() || messageText.isEmpty()) {
            Toasty.showToast(getString(R.string.inbox_fill_all));
            return;
        }
        // A bad address marks the e-mail field with an error and sends nothing; the other fields
        // keep their text.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            emailEditText.setError(getString(R.string.error_email_invalid));
            return;
        }

        // Final so the anonymous request subclass below can return it from getParams.
        final HashMap<String, String> post = new HashMap<>();
        // The username comes from the app's string resources, not from the form.
        post.put(username, AppController.getInstance().getString(R.string.username));
        post.put(name, nameText);
        post.put(email, emailText);
        post.put(message, messageText);

        // Disabled before the request is queued, so repeated taps cannot post the same message
        // twice while one is pending.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // String.format places ServerUtilities.HOST into the InboxUrl template to build the
        // endpoint.
        StringRequest postRequest = new StringRequest(Request.Method.POST, String.format(Contact.InboxUrl, ServerUtilities.HOST),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        onInboxResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error.getMessage()));
                        // Network failures are turned into the word "error", which matches neither
                        // success answer and so takes the failure branch.
                        onInboxResponse("error");
                    }
                }
        ) {

            // Volley form-encodes these pairs as the POST body.
            @Override
            protected Map<String, String> getParams() {
                return post;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * On success the form is cleared and the user goes back to the contact screen; otherwise the
     * text stays so it can be sent again.
     */
    private void onInboxResponse(String response) {
        // The answer can arrive after the user has left this screen; getString and the fragment
        // manager need an attached fragment, so a late answer is dropped.
        if (!isAdded()) {
            return;
        }
        sendButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);

        // Surrounding whitespace and case are ignored; for example " success\n" is accepted.
        String answer = response == null ? "" : response.trim();
        if (answer.equalsIgnoreCase("SUCCESS") || answer.equalsIgnoreCase("UPDATED")) {
            nameEditText.setText("");
            emailEditText.setText("");
            messageEditText.setText("");
            Toasty.showToast(getString(R.string.inbox_sent));
            // Pops this screen off the back stack, returning to the one that opened it.
            getFragmentManager().popBackStack();
        } else {
            Toasty.showToast(getString(R.string.inbox_error));
        }
    }
}
