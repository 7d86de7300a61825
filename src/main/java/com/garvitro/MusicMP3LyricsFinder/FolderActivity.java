/*
 * Lists top-level folders on external storage that MediaStore also reports as album names, one
 * page at a time, with each folder's mp3 count and cover art. onActivityCreated gathers the
 * directory names and starts getSdcardAudios. Its background step runs Audiogrip once per name,
 * which queues row additions that onPostExecute applies on the UI thread. When con.getConnection()
 * is true, getthumbnail then fetches art for the new rows before closing the page; otherwise the
 * page closes at once. The arr_ lists are parallel, one index per row, and are shared by the
 * adapter, the click handlers and both tasks.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.support.JSONParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderActivity extends Utilities {

	/**
	 * Parallel per-row lists: index i of arr_title, arr_duration, arr_id, arr_path, arr_count and
	 * arr_album all describe the same row, so every add and remove must touch all of them
	 * together.
	 */
	ArrayList<String> arr_title = new ArrayList<String>();
	ArrayList<String> arr_duration = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();
	ArrayList<String> arr_path = new ArrayList<String>();
	ArrayList<Integer> title = new ArrayList<Integer>();
	ArrayList<Integer> arr_count = new ArrayList<Integer>();
	/**
	 * Holds the artist text shown for a row, with "<unknown>" turned into "Unknown artist", while
	 * arr_title holds the album (folder) name; getthumbnail sends these as artist and album.
	 */
	ArrayList<String> arr_album = new ArrayList<String>();
	/**
	 * Names of top-level directories, filled once in onActivityCreated; each page queries every
	 * one of them again with the current offset.
	 */
	ArrayList<String> arr_files = new ArrayList<String>();
	/**
	 * Art per row, appended in row order by getthumbnail, so its size tells how many leading rows
	 * already have art; getView uses it only once it is as long as arr_id.
	 */
	ArrayList<Bitmap> arr_album_art = new ArrayList<Bitmap>();

	PullToRefreshListView lv;
	File from, to;
	Handler handler;
	String path;
	public static boolean popup = false;
	/** A page's rows, read off the UI thread and added to the lists on it, in onPostExecute. */
	ArrayList<Runnable> rows = new ArrayList<Runnable>();
	int count, Audio_column_index;
	Cursor Audiocursor, Albumcursor;
	Audioadapter adapter;
	ProgressDialog mdialog;
	/**
	 * Row offset used in the MediaStore query's OFFSET; zero marks the first page, which alone
	 * shows the progress dialog and sets the list adapter.
	 */
	int offset = 0;
	AlertDialog dialog;
	ArrayList<String> toBeScanned = new ArrayList<String>();
	int uCount = 0;
	DecimalFormat decimalFormat;
	AudioFile audioFile;
	/**
	 * Scratch list that loadmp3 fills for one folder at a time; Audiogrip clears it before each
	 * use.
	 */
	ArrayList<String> listmp3 = new ArrayList<String>();
	String[] extensions = { "mp3" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_artists, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AdView adView = (AdView) getView().findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		top_menu();
		// Shows only the fourth indicator and bolds the folder button, marking the folder tab as
		// the active one in the shared top menu.
		view_4.setVisibility(View.VISIBLE);
		view_2.setVisibility(View.GONE);
		view_3.setVisibility(View.GONE);
		view_1.setVisibility(View.GONE);
		view_5.setVisibility(View.GONE);
		btn_album.setTypeface(null, Typeface.NORMAL);
		btn_genre.setTypeface(null, Typeface.NORMAL);
		btn_artist.setTypeface(null, Typeface.NORMAL);
		btn_folder.setTypeface(null, Typeface.BOLD);
		btn_track.setTypeface(null, Typeface.NORMAL);

		lv = (PullToRefreshListView) getView().findViewById(R.id.lvlist);
		offset = 0;

		decimalFormat = new DecimalFormat("#.##");

		// Clearing the lists and zeroing offset makes a re-created view start again from an empty
		// first page.
		arr_id.clear();
		arr_duration.clear();
		arr_title.clear();
		arr_count.clear();
		arr_album.clear();
		arr_path.clear();
		// More rows load by pulling from the end of the list; each pull runs another
		// getSdcardAudios with the current offset.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new Audioadapter(getActivity());

		mdialog = new ProgressDialog(getActivity());

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				new getSdcardAudios().execute();
			}
		});
		// Only top-level directory names on external storage are kept; each one is then queried as
		// an album name. Unreadable storage lists nothing.
		final File[] files = Environment.getExternalStorageDirectory()
				.listFiles();
		if (files != null) for (final File f : files) {
			if (f.isDirectory()) {
				arr_files.add(f.getName());
			}
		}
		new getSdcardAudios().execute();
	}

	// Recursively collects the mp3 files below the given folder into listmp3.
	private void loadmp3(String folderPath) {
		File folder = new File(folderPath);
		if (folder.isDirectory()) {
			File[] filesAndDirs = folder.listFiles();
			if (filesAndDirs != null && filesAndDirs.length > 0) {
				for (File file : filesAndDirs) {

					if (file.isDirectory()) {
						loadmp3(file.getAbsolutePath());
					} else {
						for (int i = 0; i < extensions.length; i++) {

							// The test is a case-sensitive suffix match, so "a.mp3" is counted
							// while "a.MP3" is not.
							if (file.getAbsolutePath().endsWith(extensions[i])) {
								listmp3.add(file.getAbsolutePath());
							}

						}
					}
				}
			}
		}

	}

	/**
	 * Runs on the background thread for one folder name. It reads up to 10 matching tracks and
	 * queues one row per album not yet listed, appending only to rows; the arr_ lists themselves
	 * change later on the UI thread.
	 */
	public void Audiogrip(String filename) {

		try {
			String[] proj = { AudioColumns._ID, AudioColumns.DATA,
					AudioColumns.DISPLAY_NAME, AudioColumns.SIZE,
					AudioColumns.DURATION, AudioColumns.ALBUM,
					AudioColumns.ARTIST, AudioColumns.ALBUM_ID };

			// The sort clause also carries LIMIT and OFFSET; with offset 20, for example, the
			// query returns the 21st to 30th longest tracks of that album.
			String mQuery = AudioColumns.ALBUM + "=?";
			Audiocursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, mQuery,
					new String[] { filename },
					AudioColumns.DURATION + " DESC" + " LIMIT 10 OFFSET  "
							+ offset);
			count = Audiocursor.getCount();

			if (Audiocursor.moveToFirst()) {
				do {
					String title = Audiocursor
							.getString(Audiocursor
									.getColumnIndexOrThrow(AudioColumns.ALBUM));
					long duration = Audiocursor
							.getInt(Audiocursor
									.getColumnIndex(AudioColumns.DURATION));

					int id = Audiocursor.getInt(Audiocursor
							.getColumnIndexOrThrow(AudioColumns._ID));
					String path = Audiocursor.getString(Audiocursor
							.getColumnIndexOrThrow(AudioColumns.DATA));
					try {
						String artist = Audiocursor.getString(Audiocursor
								.getColumnIndexOrThrow(AudioColumns.ARTIST));

						// The "Ringtones" album is never listed. A null album or artist throws
						// NullPointerException here or at the replace below, and the inner catch
						// skips that track.
						if (!title.equals("Ringtones") && !Album(title)) {

							final String shown = artist.replace("<unknown>",
									"Unknown artist");
							// Cleared first so the count holds only the mp3 files under this one
							// folder.
							listmp3.clear();
							// The folder searched is external storage plus "/" plus the album
							// name, which matches a top-level folder because the query was made
							// with that folder's name.
							loadmp3(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/"
									+ title);
							// Kept in a final local so the queued Runnable adds this folder's
							// count rather than whatever listmp3 holds when it later runs.
							final int tracks = listmp3.size();
							// Album() is asked again on the UI thread, where this page's earlier
							// rows are in the lists.
							rows.add(new Runnable() { public void run() {
							if (!Album(title)) {
							arr_album.add(shown);
							arr_path.add(path);
							arr_title.add(title);

							arr_duration.add(convertDuration(duration));
							arr_id.add(id + "");
							arr_count.add(tracks);
							}
							} });

						}
					} catch (NullPointerException en) {

					}

				} while (Audiocursor.moveToNext());
			}
		} catch (NullPointerException e) {

		} finally {

			Audiocursor.close();

		}

	}

	/**
	 * Turns milliseconds into "m:ss", or "h:m:ss" when there is at least one hour; minutes get no
	 * zero padding. For 3725000, hours is 1, minutes (3725000 − 3600000) / 60000 = 2, seconds
	 * (125000 − 120000) / 1000 = 5, padded to "05", giving "1:2:05"; 185000 gives "3:05".
	 */
	public String convertDuration(long duration) {
		String out = null;
		long hours = 0;
		try {
			hours = (duration / 3600000);
		} catch (Exception e) {
			e.printStackTrace();
			return out;
		}
		long remaining_minutes = (duration - (hours * 3600000)) / 60000;
		String minutes = String.valueOf(remaining_minutes);
		if (minutes.equals(0)) {
			minutes = "00";
		}
		long remaining_seconds = (duration - (hours * 3600000)
				- (remaining_minutes * 60000)) / 1000;
		String seconds = String.valueOf(remaining_seconds);
		// For non-negative input the seconds are below 60, so a single digit gets a leading zero
		// and two digits are kept as they are.
		if (seconds.length() < 2) {
			seconds = "0" + seconds;
		} else {
			seconds = seconds.substring(0, 2);
		}

		if (hours > 0) {
			out = hours + ":" + minutes + ":" + seconds;
		} else {
			out = minutes + ":" + seconds;
		}

		return out;

	}

	// True if an already listed title contains the given album name.
	public boolean Album(String mAlbum) {
		boolean flag = false;
		if (arr_title.size() > 0) {
			for (int i = 0; i < arr_title.size(); i++) {
				// Matching is by substring, not equality: once "Rock Hits" is listed, a folder
				// named "Rock" is treated as already present and skipped.
				if (arr_title.get(i).contains(mAlbum)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Reads the first embedded artwork of the shared audioFile, so AudioFileIO.read must set it
	 * just before; getView does that for each row and treats a NullPointerException from here as a
	 * read failure.
	 */
	public Bitmap getCover() throws IOException {
		byte[] data = audioFile.getTag().getFirstArtwork().getBinaryData();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
		}

	/**
	 * Adapter over the parallel lists; getCount follows arr_album, and every other list is read at
	 * the same position.
	 */
	public class Audioadapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public Audioadapter(Context c) {
			context = c;
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return arr_album.size();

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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			View v = (View) getActivity().getLayoutInflater().inflate(
					R.layout.customlist, null);

			TextView tv_name;
			TextView tv_track;
			
			ImageView iv_image;
			LinearLayout image;

			tv_name = (TextView) v.findViewById(R.id.title);
			tv_track = (TextView) v.findViewById(R.id.track);

			iv_image = (ImageView) v.findViewById(R.id.image);
			image = (LinearLayout) v.findViewById(R.id.image_menu);
			LinearLayout image_layout = (LinearLayout) v
					.findViewById(R.id.image_layout);
			image_layout.setVisibility(View.VISIBLE);
			

			iv_image.setImageResource(R.drawable.folder_file_dark);
			tv_name.setText(arr_title.get(position));
			tv_track.setText(arr_count.get(position)+ " Track");
			
			try {
				// Embedded art is tried first. On any of the caught errors, fetched art is used
				// only when every row has some (arr_album_art as long as arr_id); otherwise the
				// placeholder is shown.
				audioFile = AudioFileIO.read(new File(arr_path.get(position)));
				iv_image.setImageBitmap(getCover());
			} catch (CannotReadException | IOException | TagException
					| NullPointerException | ReadOnlyFileException
					| InvalidAudioFrameException e) {
				if (arr_id.size() == arr_album_art.size()) {
					iv_image.setImageBitmap(arr_album_art.get(position));
				} else {
					Bitmap icon = BitmapFactory.decodeResource(
							getActivity().getResources(),
							R.drawable.ic_no_image);
					iv_image.setImageBitmap(icon);
				}
			}
			// The list's click listener is set again on every getView call. It subtracts one from
			// the click position before indexing, so list position 1 opens row 0 in
			// FolderlistActivity.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,
						long arg3) {

					startActivity(new Intent(getActivity(),
							FolderlistActivity.class)
							.putExtra("message", "From Activity")
							.putExtra("path", arr_path.get(pos - 1))
							.putExtra("id", arr_id.get(pos - 1))
							.putExtra("artist", arr_album.get(pos - 1))
							.putExtra("title", arr_title.get(pos - 1))
							.putExtra("tag", "0").putExtra("val", "albummain"));
				}
			});
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int pos = position;
					LayoutInflater li = LayoutInflater.from(getActivity());
					View promptsView = li.inflate(
							R.layout.activity_todo_popup, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());

					alertDialogBuilder.setView(promptsView);

					alertDialogBuilder.setTitle(arr_title.get(pos));

					final ListView list = (ListView) promptsView
							.findViewById(R.id.list);

					String arr[] = { "Play", "Delete", "Search" };
					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_list_item_1, arr);
					modedataadapter.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);
					// Inside this handler, pos is the menu choice (0 Play, 1 Delete, 2 Search) and
					// hides the outer pos; the row acted on is the captured position.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
								int pos, long id) {
							if (pos == 0) {

								startActivity(new Intent(getActivity(),
										PopupActivity.class)
										.putExtra("paths",
												arr_path.get(position))
										.putExtra("id",
												arr_id.get(position))
										.putExtra("duration",
												arr_duration.get(position))
										.putExtra("title",
												arr_title.get(position))
										.putExtra("artist",
												arr_album.get(position))
										.putExtra("pos", 0).putExtra("tag", "0")
										.putExtra("val", "albummain"));
							} else if (pos == 1) {

								if (db.getid(arr_id
										.get(position))) {

									db.deletefav(arr_id.get(position));
								}
								// arr_id holds each track's _id as a string, so this deletes
								// that media row.
								getActivity().getContentResolver().delete(
										MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Audio.Media._ID + "="
												+ Integer.parseInt(arr_id
														.get(position)), null);

								// Each parallel list drops the same index so the rows stay
								// aligned. Art is removed only when that row already has some,
								// since fetched art can lag behind the rows. Setting the adapter
								// again redraws the list.
								arr_title.remove(position);
								arr_duration.remove(position);
								arr_album.remove(position);
								arr_path.remove(position);
								arr_id.remove(position);
								arr_count.remove(position);
								if (position < arr_album_art.size())
									arr_album_art.remove(position);
								lv.setAdapter(adapter);

								Toast.makeText(getActivity(),
										"Deleted Audio", Toast.LENGTH_LONG)
										.show();
							} else if (pos == 2) {
								
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.google.co.in/search?q="
												+ Uri.encode(arr_title.get(
														position))));
								getActivity()
										.startActivity(intent);
							}
							// dialog is assigned below, before the popup is shown, so by the time
							// a menu item is clicked it refers to this popup.
							dialog.dismiss();
						}
					});

					dialog = alertDialogBuilder.create();

					dialog.show();
					
				}
			});
			return v;
		}

	}

	/**
	 * Loads one page: the query work runs in the background, then the queued rows are applied and
	 * the page is finished, directly or through getthumbnail.
	 */
	public class getSdcardAudios extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait...");
			mdialog.setCancelable(false);

			// Only the first page shows the blocking spinner; later pages show no dialog.
			if (offset == 0) {
				mdialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... params) {

			// Every folder is queried with the same offset, so a single page can add up to 10 rows
			// per folder.
			for (int i = 0; i < arr_files.size(); i++) {
				Audiogrip(arr_files.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Applying the queued rows here keeps changes to the shared lists on the UI thread.
			// Clearing the queue stops a later page from adding them again.
			for (Runnable row : rows) {
				row.run();
			}
			rows.clear();
			adapter.notifyDataSetChanged();
			
			// When con.getConnection() is true, getthumbnail finishes the page (dialog, adapter,
			// offset, refresh state); the else branch does the same work without fetching art.
			if (con.getConnection()) {
				new getthumbnail().execute();
			} else {
				if (offset == 0) {
					mdialog.dismiss();
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The step of 10 matches the LIMIT 10 in Audiogrip's query, so the next pull reads
				// the following rows of each album.
				offset = offset + 10;
				lv.onRefreshComplete();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches Last.fm album info for each row that has no art yet, downloads one image per row,
	 * then finishes the page on the UI thread.
	 */
	public class getthumbnail extends AsyncTask<String, String, String> {
		String link;

		JSONParser jParser;
		String jsonresult;
		Bitmap bmp;

		@Override
		protected String doInBackground(String... arg0) {

			// Starts after the rows whose art is already fetched, so they are not requested again
			// and each new row gets the art at its own index.
			for (int i = arr_album_art.size(); i < arr_id.size(); i++) {
				// Only spaces are escaped, and angle brackets are stripped from the artist; any
				// other characters go into the query unchanged.
				String url = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist="
						+ arr_album.get(i).replace(" ", "%20")
								.replace("<", "").replace(">", "")
						+ "&album="
						+ arr_title.get(i).replace(" ", "%20")
						+ "&format=json";

				jParser = new JSONParser();
				jsonresult = jParser.getJSONFromUrl(url, getActivity());
				try {
					JSONObject apiobject = new JSONObject(jsonresult);
					JSONObject albumobject = apiobject
							.getJSONObject("album");
					JSONArray imagearray = albumobject.getJSONArray("image");
					// Takes the fourth entry of the image array. A shorter array, or a reply
					// without "album", throws JSONException and gets the placeholder instead.
					JSONObject image = imagearray.getJSONObject(3);
					link = image.getString("#text");
					URL url1 = new URL(link);
					URLConnection connection = url1.openConnection();

					InputStream inputStream = connection.getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(inputStream);

					// The success path and both catches each add exactly one bitmap, which keeps
					// arr_album_art index-aligned with the rows it was fetched for.
					arr_album_art.add(bmp);

				} catch (JSONException e) {
					Bitmap icon = BitmapFactory.decodeResource(
							getActivity().getResources(),
							R.drawable.ic_no_image);

					arr_album_art.add(icon);
				} catch (IOException e) {
					Bitmap icon = BitmapFactory.decodeResource(
							getActivity().getResources(),
							R.drawable.ic_no_image);

					arr_album_art.add(icon);
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// This mirrors the offline branch of getSdcardAudios: the first page dismisses the
			// spinner and sets the adapter, and later pages only refresh it.
			if (offset == 0) {
				mdialog.dismiss();
				lv.setAdapter(adapter);

			} else {
				adapter.notifyDataSetChanged();
			}
			
			offset = offset + 10;
			lv.onRefreshComplete();

			super.onPostExecute(result);
		}

	}
}
