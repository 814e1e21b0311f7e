/*
 * Plays the live studio video stream whose address comes from the stored contact settings. The
 * radio service is stopped on every resume. A non-cancelable progress dialog stays up until the
 * player is prepared or fails. Any failure, either while reading the address or during playback,
 * shows the same alert, and its OK button leaves the screen.
 */
package com.dorvanix.unicornradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvanix.unicornradio.dataclass.Contact;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStudioActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	VideoView videoView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_studio_layout);
		initVideoStream();
	}

	@Override
	protected void onResume() {
		// This runs on each resume, so the radio is stopped again whenever the user returns to
		// this screen.
		super.onResume();

		// stop the radio service, which plays the stations and the podcasts
		stopService(new Intent(this, RadioService.class));
	}

	public void initVideoStream() {
		videoView = (VideoView) findViewById(R.id.videoView);
		JSONObject contactJsonObject = Contact.getJsonObject(Contact.getPreference());

		// The dialog cannot be cancelled by the user. It closes only in onPrepared, in onError or
		// in the catch blocks below.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.message_loading_stream);
		progressDialog.setMessage(getString(R.string.buffring));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		try {
			// A missing "video_address" throws JSONException. A null contact object throws a
			// runtime exception, which the general catch below handles.
			String videoAddress = contactJsonObject.getString("video_address");
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			Uri video = Uri.parse(videoAddress);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(video);
			videoView.requestFocus();
			videoView.setOnPreparedListener(this);
			// Preparation runs asynchronously after setVideoURI, so the outcome arrives only
			// through these two callbacks.
			videoView.setOnErrorListener(this);
		}catch (JSONException jsonException){
			jsonException.printStackTrace();
			progressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Live_Studio));
			builder.setMessage(R.string.message_invalid_stream);
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					onBackPressed();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e){
			e.printStackTrace();
			progressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Live_Studio));
			builder.setMessage(R.string.message_invalid_stream);
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					onBackPressed();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		progressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Live_Studio));
		builder.setMessage(R.string.message_invalid_stream);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				onBackPressed();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
		// Playback starts only once the stream is prepared and the buffering dialog has closed.
		videoView.start();
	}
}
