/*
 * Shows a lyric title and lyric text, received as the track and song intent extras, in a
 * full-screen window.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrivel.MP3SongMusicLyrics.R;

public class LyricsActivity extends Activity{

	public static WebView web;
	public static String purl;
	TextView lyricTitle;
	TextView lyricTxt;
	ProgressBar prgPageLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags hide the status bar for this screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lyrics);
		
		lyricTitle = (TextView) findViewById(R.id.lyricTitle);
		lyricTxt = (TextView) findViewById(R.id.lyricTxt);
		
		Intent i = getIntent();
		String Track = i.getStringExtra("track");
		String Sng = i.getStringExtra("song");
		lyricTitle.setText(Track);
		lyricTxt.setText(Sng);
		
		// Appending "" turns a missing extra into the text "null", so the log call always gets a
		// string.
		Log.d("Receiving intent track",Track+"");
		Log.d("Receiving intent song",Sng+"");
		
	}
	
}
