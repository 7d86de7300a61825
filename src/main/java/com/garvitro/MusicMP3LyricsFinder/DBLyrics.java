/*
 * Shows the lyrics saved in the local database and lets the user attach one of them to the track
 * whose id arrives as the "mid" extra. GetContent loads every saved track name and its lyrics into
 * arr_track and arr_lyrics in the background, then attaches MyBaseAdapter; the search button
 * narrows the list to one exact match. Tapping a row saves its lyrics under mid, shows them on
 * PopupActivity's static views and closes this screen.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics_list;
import com.melrivel.MP3SongMusicLyrics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBLyrics extends Activity {
	AutoCompleteTextView lblSearchText;
	Button lblFolder, lblsearch;
	EditText ed_artist_name, ed_album_name, ed_track_name;
	String mArtistName, mTrackName, mAlbumName, mSearch;
	Bundle i;
	ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
	ListView listview;
	/**
	 * arr_track and arr_lyrics are parallel. The same index gives a track name and its lyrics.
	 */
	ArrayList<String> arr_lyrics = new ArrayList<>();
	ArrayList<String> arr_track = new ArrayList<>();
	public static String Track;

	public static String TrackLyrics;
	DatabaseHandler db;
	String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db_lyrics);
		db = new DatabaseHandler(this);
		arr_track.clear();
		arr_lyrics.clear();

		listview = (ListView) findViewById(R.id.lv_special_features);

		lblsearch = (Button) findViewById(R.id.lblsearch);

		// getExtras is used without a check, so this screen must be started with an intent
		// carrying a "mid" extra.
		i = getIntent().getExtras();
		mid = i.getString("mid");
		lblsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// lblSearchText is assigned further down in onCreate; the listener reads it only
				// on a click, which comes after onCreate returns.
				mSearch = lblSearchText.getText().toString();
				if (!mSearch.equals("")) {
					// A search runs only for non-empty text, a non-empty lyrics table and a true
					// getlyricitemid; otherwise the list stays as it was.
					Cursor c = db.getlyricscount();
					if (c.getCount() > 0) {
						if (db.getlyricitemid(mSearch)) {
							// Both lists are cleared to hold just the matched pair, so the new
							// adapter shows one row.
							arr_track.clear();
							arr_lyrics.clear();
							Track = mSearch;
							TrackLyrics = db.getlyricsitem(mSearch);
							arr_track.add(Track);
							arr_lyrics.add(TrackLyrics);
							listview.setAdapter(new MyBaseAdapter());
						}
					}
				}
			}
		});
		new GetContent().execute();
		lblSearchText = (AutoCompleteTextView) findViewById(R.id.lblSearchText);
		// Suggestions are built from arr_track, the list GetContent fills.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arr_track);

		// and set adapter for AutoCompleteTextView
		lblSearchText.setAdapter(adapter);
	}

	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arr_track.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached through their position only, so getItem and getItemId carry no
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View vi = inflater.inflate(R.layout.row_lyrics_item, null);
			TextView mSongName = (TextView) vi.findViewById(R.id.mSongName);
			TextView mSong = (TextView) vi.findViewById(R.id.mSong);
			mSongName.setTypeface(null, Typeface.NORMAL);
			mSongName
					.setText("Track Name : " + arr_track.get(position));
			mSong.setText("Song :" + arr_lyrics.get(position));

			RelativeLayout layout = (RelativeLayout) vi
					.findViewById(R.id.layout);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getlyricid picks between updatelyrics and addlyrics for mid; either way the
					// tapped row's lyrics are stored.
					if (db.getlyricid(mid)) {
						db.updatelyrics(mid, arr_lyrics.get(position));
					} else {
						db.addlyrics(new Lyrics_list(mid, arr_lyrics
								.get(position)));						
					}
					// PopupActivity's static views are written directly, so that activity must
					// have set them before this screen opens.
					PopupActivity.btn_combine_lyrics.setVisibility(View.GONE);
					PopupActivity.lyricTxt.setVisibility(View.VISIBLE);
					PopupActivity.lyricTxt.setText(arr_lyrics
									.get(position));					
					finish();
					
				}
			});
			return vi;
		}
	}

	/**
	 * Loads the database off the UI thread behind a spinner that cannot be cancelled, then
	 * attaches the adapter on the UI thread.
	 */
	public class GetContent extends AsyncTask<String, Void, Void> {
		String response;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(DBLyrics.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			List<Lyrics> lyric = db.getAlllyrics();

			// Each Lyrics entry appends to both lists at once, keeping a track and its lyrics at
			// the same index.
			for (Lyrics cn : lyric) {
				arr_track.add(cn.getTrack());
				arr_lyrics.add(cn.getLyrics());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			listview.setAdapter(new MyBaseAdapter());
			super.onPostExecute(result);
		}
	}
}
