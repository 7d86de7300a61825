/*
 * Answers whether the device has a connected network and shows a one-button dialog when it has
 * none; callers check getConnection first and call showalert only when it returns false.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrivel.MP3SongMusicLyrics.R;

/**
 * Tells whether the device has a connected network, and tells the user when it has none.
 */
public class ConnectiveCheckingActivity {

	Context ctx;

	public ConnectiveCheckingActivity(Context context) {
		ctx = context;
	}

	public boolean getConnection() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, so the null check comes
		// first; a network that is present but not yet connected also yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showalert() {
		new AlertDialog.Builder(ctx).setTitle(R.string.app_name)
				.setMessage("No Internet Connection. Enable your Network and try again.")
				.setPositiveButton("OK", null).show();
	}
}
