/*
 * Lists the tracks of one album, artist or genre, chosen by the intent extras "val", "title",
 * "artist" and "path", and offers per-track actions. onCreate clears six static parallel lists,
 * shows cover art read from the file named by "path" or fetched online, then starts
 * getSdcardAudios. That task fills the lists off the UI thread through getGenresList for
 * "trackmain" or Audiogrip otherwise, and then binds Audioadapter, which reads every list by row
 * position. Row taps and the row menu open PopupActivity, share, search or change MediaStore, then
 * edit the lists at the same index and rebind the adapter.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.support.JSONParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListPageActivity extends ActionBarActivity {
	/**
	 * Entries at the same index across these six lists describe one track. The adapter, the row
	 * listeners and the delete action all read or remove index position in them together. Being
	 * static, they outlive this activity instance, which is why onCreate clears them.
	 */
	public static ArrayList<String> arr_title = new ArrayList<String>();
	public static ArrayList<String> arr_duration = new ArrayList<String>();
	public static ArrayList<String> arr_id = new ArrayList<String>();
	public static ArrayList<String> arr_path = new ArrayList<String>();
	public static ArrayList<String> arr_artist = new ArrayList<String>();
	public static ArrayList<String> arr_album = new ArrayList<String>();
	ListView lv_list;
	Intent i;
	Cursor Audiocursor;
	int count, Audio_column_index;
	ImageView image;
	TextView tv_artist,tv_name,tv_track_count;
	Audioadapter adapter;
	AlertDialog dialog;
	/**
	 * Zero on the first load, where it makes the progress dialog show and the adapter get
	 * installed. Each finished load adds 10.
	 */
	int offset = 0;
	File from, to;
	DatabaseHandler db;
	/**
	 * Counts row taps while this activity lives and is sent to PopupActivity under both
	 * "increment" and "inc".
	 */
	int increment = 0;
	ConnectiveCheckingActivity con;

	/**
	 * The header text comes from the "title" and "artist" extras before loading starts, because
	 * getthumbnail later builds its query from that text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		AdView adView = (AdView) this.findViewById(R.id.adMob1);
	    
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		
		image = (ImageView) findViewById(R.id.image);
		tv_track_count = (TextView) findViewById(R.id.tv_track_count);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_artist = (TextView) findViewById(R.id.tv_artist);
		lv_list = (ListView) findViewById(R.id.list);
		i = getIntent();
		 
		tv_name.setText(i.getStringExtra("title"));
		tv_artist.setText(i.getStringExtra("artist"));
		adapter = new Audioadapter();
		db = new DatabaseHandler(AlbumListPageActivity.this);

		// Without this clear, tracks from an earlier visit would stay in the static lists and show
		// again.
		arr_id.clear();
		arr_duration.clear();
		arr_title.clear();
		arr_path.clear();
		arr_album.clear();
		arr_artist.clear();

		// con is set first so the catch can test the connection. A missing "path" extra, a file
		// without a tag or a tag without artwork all end up in the catch, through a null or
		// through a jaudiotagger read exception.
		try {
			con = new ConnectiveCheckingActivity(this);
			Log.d("audio file",""+i.getStringExtra("path"));
			audioFile = AudioFileIO.read(new File(i
						.getStringExtra("path")));
			image.setImageBitmap(getCover());
		} catch (CannotReadException | TagException | ReadOnlyFileException | NullPointerException
				| IOException | InvalidAudioFrameException e) {
			// No embedded cover: fetch one online when connected
			if (con.getConnection()) {
				new getthumbnail().execute();
			}
			e.printStackTrace();
		} 

		// Loading runs whether or not a cover was found. The adapter is only installed in the
		// task's onPostExecute.
		new getSdcardAudios().execute();

		// Taps are handled by the listener that getView puts on each row's layout, so this list
		// listener does nothing.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	
				
			}
		});
	}

	/**
	 * Set in onCreate and read by getCover, which must only run after a successful
	 * AudioFileIO.read.
	 */
	private AudioFile audioFile;

	/**
	 * Decodes the first embedded artwork's bytes into a Bitmap. BitmapFactory returns null if the
	 * bytes are not a decodable image, and a missing tag or artwork surfaces as an exception that
	 * onCreate catches.
	 */
	public Bitmap getCover() throws IOException {

		byte[] artworkBinaryData = audioFile.getTag().getFirstArtwork()
				.getBinaryData();

		return BitmapFactory.decodeByteArray(artworkBinaryData, 0,
				artworkBinaryData.length);

	}

	/**
	 * Two-level query for genre mode: it finds the genres whose name equals the "title" extra,
	 * then reads the member tracks of each one and appends them to the lists. A
	 * NullPointerException, such as from a null cursor, ends the method quietly and leaves
	 * whatever was already appended.
	 */
	private void getGenresList() {
		try{
		String[] proj1 = { MediaStore.Audio.Genres.NAME,
				MediaStore.Audio.Genres._ID, };

		String[] proj2 = { MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, };

		// The genre name is bound through the ? placeholder and mArgs rather than joined into the
		// SQL text.
		String mQuery = MediaStore.Audio.Genres.NAME + "=?";
		String[] mArgs = { String.valueOf(i.getStringExtra("title")) };

		Cursor genrecursor = this.getContentResolver().query(
				MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, proj1, mQuery,
				mArgs, null);

		if (genrecursor.moveToFirst()) {
			do {
				int columnIndex = genrecursor
						.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
				System.out.println("GENRE NAME: "
						+ genrecursor.getString(columnIndex));
				System.out
						.println("======================================");

				columnIndex = genrecursor
						.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
				// The genre _ID is read as text and parsed to a long because Members.getContentUri
				// takes the genre id as a long.
				long vId = Long.parseLong(genrecursor.getString(columnIndex));

				Uri ur = MediaStore.Audio.Genres.Members.getContentUri(
						"external", vId);

				Cursor tempcursor = this.getContentResolver().query(ur, proj2,
						null, null, null);

				System.out.println("Total Songs: " + tempcursor.getCount());
				if (tempcursor.moveToFirst()) {
					do {
						columnIndex = tempcursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
						System.out.println("    Song Name: "
								+ tempcursor.getString(columnIndex));
						columnIndex = tempcursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
						String mID = tempcursor.getString(columnIndex);

						String mPath = tempcursor
								.getString(tempcursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

						String mAlbum = tempcursor
								.getString(tempcursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
						String mArtist = tempcursor
								.getString(tempcursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						String mTitle = tempcursor
								.getString(tempcursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

						// The duration column is read with getInt, widened to long and formatted
						// by convertDuration.
						long mMillis = tempcursor
								.getInt(tempcursor
										.getColumnIndex(MediaStore.Audio.Media.DURATION));
						String mDuration = convertDuration(mMillis);

						arr_duration.add(mDuration);
						arr_path.add(mPath);
						arr_id.add("" + mID);
						arr_title.add(mTitle);
						// As in Audiogrip, the artist goes into arr_album and the album into
						// arr_artist.
						arr_album.add(mArtist);
						arr_artist.add(mAlbum);

					} while (tempcursor.moveToNext());
				}
				// Each member cursor is closed before the loop moves to the next genre.
				tempcursor.close();
				System.out
				.println("======================================");
			} while (genrecursor.moveToNext());

			
		}
		genrecursor.close();

		}catch(NullPointerException e){
			
		}

	}

	/**
	 * Picks the filter from "val". "albummain" matches ALBUM to the "title" extra and "artistmain"
	 * matches ARTIST to the "artist" extra. Any other value leaves the selection null, so the
	 * query covers all external audio. A null "val" throws at equals, and the outer catch then
	 * returns.
	 */
	public void Audiogrip() {
		try {
		String[] proj = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST, };
		String mQuery = null;
		String[] mArgs = null;
	
			if (i.getStringExtra("val").equals("albummain")) {
				mQuery = MediaStore.Audio.Media.ALBUM + "=?";
				mArgs = new String[] { String.valueOf(i.getStringExtra("title")) };
			} else if (i.getStringExtra("val").equals("artistmain")) {
				mQuery = MediaStore.Audio.Media.ARTIST + "=?";
				mArgs = new String[] { String.valueOf(i.getStringExtra("artist")) };
			}
			
			Audiocursor = this
					.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
							mQuery, mArgs, null);
			// count keeps the number of rows this query returned.
			count = Audiocursor.getCount();

			if (Audiocursor.moveToFirst()) {
				do {
					int columnIndex = Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
					String mTitle = Audiocursor.getString(columnIndex);
					long mMillis = Audiocursor
							.getInt(Audiocursor
									.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String mDuration = convertDuration(mMillis);
					// The duration is appended before the inner try, and the other five lists are
					// appended inside it.
					arr_duration.add(mDuration);

					columnIndex = Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
					// The MediaStore _ID is kept as text in arr_id. Delete, tag update and the
					// favourites lookup parse it back with Integer.parseInt.
					int mID = Audiocursor.getInt(columnIndex);

					columnIndex = Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					String mPath = Audiocursor.getString(columnIndex);

					try {
						String mAlbum = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

						String mArtist = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

						// arr_album carries the artist shown in album rows
						arr_album.add(mArtist);
						arr_artist.add(mAlbum);

						arr_path.add(mPath);
						arr_title.add(mTitle);
						arr_id.add("" + mID);
					} catch (NullPointerException e) {

					}
				} while (Audiocursor.moveToNext());
			}} catch (NullPointerException e) {
				return;
			} finally {
			Audiocursor.close();
		}
	}

	/**
	 * Row count is the size of arr_title, and getItem and getItemId both return the position
	 * itself. getView inflates a fresh row on each call and gives it two listeners that capture
	 * position.
	 */
	public class Audioadapter extends BaseAdapter {

	

		@Override
		public int getCount() {

			return arr_title.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.album_list_item, null);
			
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_artist = (TextView) v.findViewById(R.id.tv_artist);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.layout);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The counter goes up on each row tap before being sent, so the first tap
					// sends 1.
					increment++;
					Log.d("increment value",""+increment);
					startActivity(new Intent(AlbumListPageActivity.this,PopupActivity.class)
					.putExtra("paths", arr_path.get(position))
					.putExtra("id", arr_id.get(position))
					.putExtra("duration", arr_duration.get(position))
					.putExtra("title", arr_title.get(position))
					.putExtra("pos", position)
					.putExtra("tag", "0")
					.putExtra("increment", increment)
					.putExtra("inc", increment)
					.putExtra("val", "album"));
				}
			});
			tv_name.setText(arr_title.get(position));
			// Album mode shows the per-track value from arr_album. The other modes show the
			// screen's "artist" extra on every row.
			if(i.getStringExtra("val").equals("albummain")){
			tv_artist.setText(arr_album.get(position));
			}else{
				tv_artist.setText(i.getStringExtra("artist"));	
			}

			// Builds a dialog of five actions, and the tapped index picks the branch below. The
			// dialog is kept in the activity field so the item listener can dismiss it after any
			// choice.
			iv_image_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int pos = position;
					LayoutInflater li = LayoutInflater.from(AlbumListPageActivity.this);
					final View promptsView = li.inflate(R.layout.activity_todo_popup, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AlbumListPageActivity.this);

					// set the popup layout on the dialog builder
					alertDialogBuilder.setView(promptsView);
					alertDialogBuilder.setTitle(arr_title.get(pos));
					ListView list = (ListView) promptsView.findViewById(R.id.list);
					String[] arr = { "Play", "Delete", "Send to",
							"Edit tags", "Search" };

					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(
							AlbumListPageActivity.this,
							android.R.layout.simple_list_item_1, arr);
					modedataadapter.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int posi, long id) {
							// Play sends the same extras as a row tap, adds the artist and leaves
							// out the increment counters.
							if (posi == 0) {
								startActivity(new Intent(AlbumListPageActivity.this,PopupActivity.class)
								.putExtra("paths", arr_path.get(position))
								.putExtra("id", arr_id.get(position))
								.putExtra("duration", arr_duration.get(position))
								.putExtra("title", arr_title.get(position))
								.putExtra("artist", arr_album.get(position))
								.putExtra("pos", position)
								.putExtra("tag", "0")
								.putExtra("val", "album"));
								
							} else if (posi == 1) {
								
								// The favourite record is removed before the MediaStore row so no
								// favourite points at a deleted id.
								if(db.getid(arr_id.get(position))){
									
									db.deletefav(arr_id.get(position));
									
								}
								getContentResolver().delete(
										MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Audio.Media._ID
												+ "="+ Integer.parseInt(arr_id.get(position)), null);
								// The same index is removed from all six lists so they stay
								// aligned, and setAdapter then redraws the shortened list.
								arr_title.remove(position);
								arr_duration.remove(position);
								arr_album.remove(position);
								arr_id.remove(position);
								arr_path.remove(position);
								arr_artist.remove(position);
								lv_list.setAdapter(adapter);
								Toast.makeText(AlbumListPageActivity.this, "Audio Deleted", Toast.LENGTH_LONG).show();

							}else if (posi == 2) {
								// Shares the file at arr_path as an audio stream through the
								// system chooser.
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("audio/*");
								share.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.app_name));
								share.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(new File(arr_path.get(position))));
								startActivity(Intent.createChooser(share,
										"Share with"));
							} else if (posi == 3) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										AlbumListPageActivity.this);

								alert.setTitle(arr_title.get(position) + " Edit tags");
								
								// from is built from the title text, so getName() is the part
								// after the last slash. For the title "Live/Intro" the input
								// starts as "Intro", and typing "Opening" gives rename
								// "Live/Opening".
								from = new File(arr_title.get(position));

								// Set an EditText view to get user input
								final EditText input = new EditText(
										AlbumListPageActivity.this);
								input.setText(from.getName());
								alert.setView(input);

								alert.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												String value = input
														.getEditableText()
														.toString();
												
												String rename = arr_title.get(position).replace(from.getName(), value);
												
												to = new File(rename);
												from.renameTo(to);

												// Only the MediaStore TITLE column is set, to the
												// typed value, for the row with this track's _ID.
												ContentValues values = new ContentValues();
												values.put(
														MediaStore.Audio.Media.TITLE,
														value);

												try {
													getContentResolver().update(
															MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
															values,
															MediaStore.Audio.Media._ID
																	+ "="
																	+ Integer
																			.parseInt(arr_id
																					.get(position)),
															null);
												} catch (SQLiteConstraintException c) {
													// A constraint failure is only printed, and the list
													// still shows the new name.
													c.printStackTrace();
												}
												// Remove then add at the same index swaps the title
												// in place and keeps the other five lists aligned.
												arr_title.remove(position);
												arr_title.add(position,
														rename);
												lv_list.setAdapter(adapter);

												Toast.makeText(AlbumListPageActivity.this, "Renamed Audio", Toast.LENGTH_LONG).show();
											}
										});

								alert.setNegativeButton("CANCEL",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										});

								AlertDialog alertDialog = alert.create();
								alertDialog.show();
							}else if (posi == 4) {
								// The title is URL-encoded, so spaces and symbols stay inside
								// the query.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.google.co.in/search?q="
												+ Uri.encode((arr_title.get(position)))));
								startActivity(intent);
							}
							// Runs after every choice. The Edit tags dialog is a separate dialog
							// and stays open.
							dialog.dismiss();
						}
					});

					// create alert dialog
					dialog = alertDialogBuilder.create();

					// show it
					dialog.show();
				}
			});

		
			return v;
		}

	}

	/**
	 * Splits the milliseconds with integer division: hours by 3,600,000, minutes from the
	 * remainder by 60,000, and seconds from what is left. For 3,725,000 ms that gives hours 1,
	 * minutes 2 and seconds 5, so the output is "1:2:05". Minutes are not zero-padded.
	 */
	public String convertDuration(long millis) {
		String output = null;
		long hours = 0;
		try {
			hours = millis / (1000 * 60 * 60);
		} catch (Exception e) {
			e.printStackTrace();
			return output;
		}
		long minutes = (millis - (1000 * 60 * 60 * hours)) / (1000 * 60);
		String min = String.valueOf(minutes);
		if (min.equals(0)) {
			min = "00";
		}
		// The leftover is turned into whole seconds and padded to two digits. For 125000 ms,
		// minutes is 2 and the leftover is 5 seconds, which gives "2:05".
		long seconds = (millis - (1000 * 60 * 60 * hours) - (1000 * 60 * minutes)) / 1000;
		String sec = String.valueOf(seconds);
		if (sec.length() < 2) {
			sec = "0" + sec;
		} else {
			sec = sec.substring(0, 2);
		}

		// The hour part is only printed when the duration reaches a full hour.
		if (hours > 0) {
			output = hours + ":" + min + ":" + sec;
		} else {
			output = min + ":" + sec;
		}

		return output;

	}

	/**
	 * Linear scan that returns true when any loaded title contains mAlbum as a substring. It
	 * returns false on an empty list.
	 */
	public boolean Album(String mAlbum) {
		if (arr_title.size() > 0) {
			for (int i = 0; i < arr_title.size(); i++) {
				if (arr_title.get(i).contains(mAlbum)) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker. The
	 * spinner cannot be cancelled, so it blocks the screen until the first load is done.
	 */
	public class getSdcardAudios extends AsyncTask<String, Void, Void> {
		ProgressDialog mdialog;
		String result;

		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			mdialog = new ProgressDialog(AlbumListPageActivity.this);
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait...");
			mdialog.setCancelable(false);
			if (offset == 0) {
				mdialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... params) {

			// The loader is chosen by the same "val" extra that Audiogrip reads for its filter.
			if (i.getStringExtra("val").equals("trackmain")) {
				getGenresList();
			} else {
				Audiogrip();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(i.getStringExtra("val").equals("trackmain")){
				// Genre mode hides the artist header, and the count reads, for example, "12 Track"
				// for twelve loaded rows.
				tv_artist.setVisibility(View.GONE);
				tv_track_count.setText(""+arr_title.size()+" Track");
			}else{
			tv_track_count.setText(""+arr_title.size()+" Track");
			}
			// The first load installs the adapter. Later loads only notify it, because it is
			// already bound.
			if (offset == 0) {
				mdialog.dismiss();
				lv_list.setAdapter(adapter);

			} else {

				adapter.notifyDataSetChanged();

			}

			offset += 10;
			super.onPostExecute(result);
		}
	}
	 
	 /**
	  * Fetches album art from the Last.fm album.getinfo method using the header's artist and album
	  * text. Spaces become %20 and < and > are dropped from the artist. It reads the "#text" URL
	  * of the fourth element of the album's image array and decodes the downloaded image. A JSON
	  * or IO failure leaves bmp null.
	  */
	 public class getthumbnail extends AsyncTask<String, String, String> {
	 	String link,jsonresult;
	 	JSONParser jParser;
	 	Bitmap bmp;
	 	@Override
	 	protected String doInBackground(String... params) {
	 		String url = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist="+tv_artist.getText().toString().replace(" ", "%20").replace("<", "").replace(">", "")+"&album="+tv_name.getText().toString().replace(" ", "%20")+"&format=json";
	 		jParser = new JSONParser();
	 		jsonresult = jParser.getJSONFromUrl(url, AlbumListPageActivity.this);
	 		
	 		try {
	 			JSONObject json = new JSONObject(jsonresult);
	 			link = json.getJSONObject("album").getJSONArray("image").getJSONObject(3).getString("#text");
	 			URL mUrl = new URL(link);
	 			InputStream in = mUrl.openConnection().getInputStream();
	 			bmp = BitmapFactory.decodeStream(in);
	 			in.close();
	 			
	 		} catch (JSONException | IOException  e) {
			}
	 		
	 		return null;
	 	}
	 	
	 	@Override
	 	protected void onPostExecute(String result) {
	 		// A failed fetch shows the no-image drawable instead of leaving the view empty.
	 		if(bmp!=null){
	 			image.setImageBitmap(bmp);
	 		}else{
	 			image.setImageResource(R.drawable.ic_no_image);
	 		}
	 		super.onPostExecute(result);
	 	}
	 }

	/**
	 * Inflates the artistinfo menu resource into the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.artistinfo, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
