/*
 * Shows a rate-the-app dialog only when Utilities.ratefun allows it. Rate Now records the rating
 * and opens the store page for this package. Later only closes the dialog, so the prompt can come
 * back on a later launch.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melrivel.MP3SongMusicLyrics.R;

/**
 * Asks the user to rate the app when Utilities.ratefun says that the launch count is due. Rating
 * stores "rated" in the "mp3" preferences, which stops the prompt.
 */
public class RateUs {

	public static void app_launched(final Context ctx) {
		if (!Utilities.getInstance(ctx).ratefun()) {
			return;
		}
		new AlertDialog.Builder(ctx).setTitle("Rate " + ctx.getString(R.string.app_name))
				.setMessage("If you enjoy using " + ctx.getString(R.string.app_name)
						+ ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is committed before the store page opens, so it is already
						// written when the app goes to the background.
						ctx.getSharedPreferences("mp3", Context.MODE_PRIVATE).edit().putBoolean("rated", true).commit();
						ctx.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + ctx.getPackageName())));
					}
				}).setNegativeButton("Later", null).show();
	}
}
