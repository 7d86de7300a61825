/*
 * Lists the audio tracks under one external-storage folder, named by the "title" intent extra, ten
 * at a time from the MediaStore in a pull-to-refresh list. onCreate clears the shared static lists
 * and starts getSdcardAudios, whose background step Audiogrip queries one page and queues row
 * Runnables that onPostExecute applies on the UI thread. When a connection is available,
 * getthumbnail then downloads a cover for each new row before the page is shown and offset
 * advances; otherwise the same finishing steps run without covers. Rows show embedded artwork when
 * present and offer play, delete, share, rename and search actions, all indexing the same parallel
 * lists by position.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.support.JSONParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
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

public class FolderlistActivity extends Activity {
	PullToRefreshListView lv;
	/**
	 * Parallel lists: index n of arr_title, arr_duration, arr_id, arr_path, arr_album and
	 * arr_artist together describe one track, so every add or remove must touch all of them at the
	 * same index. Being static, they outlive the activity and are cleared in onCreate.
	 */
	public static ArrayList<String> arr_title = new ArrayList<String>();
	public static ArrayList<String> arr_duration = new ArrayList<String>();
	public static ArrayList<String> arr_id = new ArrayList<String>();
	public static ArrayList<String> arr_path = new ArrayList<String>();
	public static ArrayList<String> arr_album = new ArrayList<String>();
	ArrayList<Integer> title = new ArrayList<Integer>();
	ArrayList<Integer> arr_count = new ArrayList<Integer>();
	AlertDialog dialog;
	Audioadapter adapter;
	ConnectiveCheckingActivity con;
	Handler handler;
	DecimalFormat decimalFormat;
	public static boolean popup = false;
	/** A page's rows, read off the UI thread and added to the lists on it, in onPostExecute. */
	ArrayList<Runnable> rows = new ArrayList<Runnable>();
	Cursor Audiocursor, Albumcursor;
	int Audio_column_index;
	/**
	 * Number of rows already requested. It feeds the query's OFFSET, and a value of 0 marks the
	 * first page, which shows the spinner and attaches the adapter.
	 */
	int offset = 0;
	ArrayList<String> toBeScanned = new ArrayList<String>();
	int count, uCount = 0;
	File[] files;
	File from;
	File to;
	String mPath, path;
	ArrayList<String> listmp3 = new ArrayList<String>();
	String[] extensions = { "mp3" };
	DatabaseHandler db;
	ArrayList<String> arr_artist = new ArrayList<String>();
	ProgressDialog mdialog;
	Bundle i;
	/**
	 * Receives one bitmap per row once covers are fetched. Its size equalling arr_id's size means
	 * every cover is loaded.
	 */
	public static ArrayList<Bitmap> arr_album_art = new ArrayList<Bitmap>();
	/**
	 * Set by getView just before getCover reads it, so the two calls must stay back to back.
	 */
	AudioFile audioFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artists_list);

		con = new ConnectiveCheckingActivity(FolderlistActivity.this);
		db = new DatabaseHandler(FolderlistActivity.this);
		lv = (PullToRefreshListView) findViewById(R.id.lvlist);
		offset = 0;
		decimalFormat = new DecimalFormat("#.##");
		// The static lists keep rows from any earlier listing, and arr_album_art must start empty
		// so getthumbnail fetches from index 0.
		arr_id.clear();
		arr_duration.clear();
		arr_title.clear();
		arr_path.clear();
		arr_album.clear();
		arr_artist.clear();
		arr_album_art.clear();
		// The extras must hold a "title" string. It is read here, in the query filter and in the
		// folder path, and a launch without extras fails at its first use.
		i = getIntent().getExtras();
		// Pulling at the bottom of the list, not the top, requests the next page.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		adapter = new Audioadapter(FolderlistActivity.this);
		mdialog = new ProgressDialog(FolderlistActivity.this);
		// Each refresh starts a new task that reads the current offset, so the next ten rows
		// follow the ones already shown.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new getSdcardAudios().execute();
			}
		});
		// Example: a title of "Music" gives the storage root followed by "/Music".
		mPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + i.getString("title");
		// Runs on the UI thread before the first query and fills listmp3 with matching file names.
		loadmp3(mPath);
		new getSdcardAudios().execute();

	}

	/**
	 * Walks the folder tree depth-first, recursing into each subdirectory and adding the bare name
	 * of every file whose path ends in "mp3". The match is case-sensitive, so "a.MP3" is skipped.
	 * A path that is not a directory, or one whose listing is null or empty, adds nothing.
	 */
	private void loadmp3(String folderPath) {
		File dir = new File(folderPath);

		if (dir.isDirectory()) {
			File[] listFile = dir.listFiles();

			if (listFile != null && listFile.length > 0) {
				for (File file : listFile) {
					if (file.isDirectory())
						loadmp3(file.getAbsolutePath());
					else {
						for (int i = 0; i < extensions.length; i++) {
							if (file.getAbsolutePath().endsWith(extensions[i])) {
								listmp3.add(file.getName());
							}

						}
					}
				}
			}
		}
	}

	public class getSdcardAudios extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait...");
			mdialog.setCancelable(false);
			// Only the first page blocks with a spinner; later pages rely on the pull-to-refresh
			// indicator.
			if (offset == 0) {
				mdialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			Audiogrip();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The lists the adapter reads are only changed here, on the UI thread. The queue is
			// then cleared so the next page does not replay these rows.
			for (Runnable row : rows) {
				row.run();
			}
			rows.clear();
			adapter.notifyDataSetChanged();
			// Both branches end the page the same way: they attach or refresh the adapter, advance
			// offset by 10 and stop the refresh indicator. With a connection, getthumbnail does
			// this after fetching covers.
			if(con.getConnection()){
				new getthumbnail().execute();
			}else{
				if (offset == 0) {
					mdialog.dismiss();
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
	
				offset += 10;
				lv.onRefreshComplete();
			}
			
			super.onPostExecute(result);
		}
	}

	public void Audiogrip() {
		try {

			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,};

			// A substring match on the full file path. For example, a title of "Music" also
			// matches "/x/OldMusic/a.mp3", not just files under the chosen folder.
			String selection = MediaStore.Audio.Media.DATA
					+ " like ? ";
			String[] selectionArgs = { "%" + i.getString("title") + "%" };

			// Loads the next page of 10 tracks, longest first
			Audiocursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
					selection, selectionArgs,
					android.provider.MediaStore.Audio.Media.DURATION + " DESC LIMIT 10 OFFSET  "+ offset);
			// Row count of this page, at most 10 because of the LIMIT.
			count = Audiocursor.getCount();
			if (Audiocursor.moveToFirst()) {
				do {
					String mtitle = Audiocursor.getString(Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					// The album column is read but its value is not kept.
					Audiocursor.getString(Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					// Stored in milliseconds and formatted by convertDuration only when the row is
					// applied.
					final long duration = Audiocursor.getInt(Audiocursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					int id = Audiocursor.getInt(Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					String path = Audiocursor.getString(Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String artist = Audiocursor
							.getString(Audiocursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					
					// The row's values are captured now, off the UI thread, but added to the lists
					// later in onPostExecute, keeping list changes on the UI thread.
					rows.add(new Runnable() { public void run() {
					arr_duration.add(convertDuration(duration));
					arr_artist.add(artist);
					// arr_album carries the artist, as the player and the cover lookup read it.
					arr_album.add(artist);
					arr_path.add(path);
					arr_title.add(mtitle);
					arr_id.add(id + "");
					} });
					

				} while (Audiocursor.moveToNext());
			}
		}catch (NullPointerException e) {
			// A null cursor from the query makes getCount throw here, so the page ends empty. Rows
			// already queued before a failure are still applied.
			return;
		}  finally {
			// Closes the cursor on every path. A null cursor is skipped.
			if (Audiocursor != null) {
				Audiocursor.close();
			}
		}

	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, padding only the seconds. Example:
	 * 185000 gives 3 minutes and 5 seconds, so "3:05". 3725000 gives 1 hour, then 125000 ms leave
	 * 2 minutes and 5 seconds, so "1:2:05".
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
		if (seconds.length() < 2) {
			seconds = "0" + seconds;
		}

		if (hours > 0) {
			out = hours + ":" + minutes + ":" + seconds;
		} else {
			out = minutes + ":" + seconds;
		}

		return out;
	}

	public class Audioadapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;

		public Audioadapter(Context c) {
			context = c;
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count comes from the titles alone, so the other parallel lists must be at
			// least as long.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.customlist, null);
			TextView tv_name = (TextView) v.findViewById(R.id.title);
			TextView tv_track = (TextView) v.findViewById(R.id.track);
			ImageView iv_image = (ImageView) v.findViewById(R.id.image);
			LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			LinearLayout image_layout = (LinearLayout) v
					.findViewById(R.id.image_layout);
			image_layout.setVisibility(View.VISIBLE);
			

			try {
				tv_name.setText(arr_title.get(position));
				tv_track.setText(arr_album.get(position));
				
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			try {
				 // Re-reads the file's tags on every row draw. A missing tag or missing artwork
				 // surfaces as a NullPointerException from getCover and falls through to the catch
				 // below.
				 audioFile = AudioFileIO.read(new File(arr_path
						 .get(position)));
				 iv_image.setImageBitmap(getCover());
			} catch (CannotReadException | IOException | TagException
					| NullPointerException | ReadOnlyFileException
					| InvalidAudioFrameException e) {
				// No embedded artwork: use the downloaded cover if all covers are loaded
				if(arr_id.size() == arr_album_art.size())
				{
					iv_image.setImageBitmap(arr_album_art.get(position));
				}
				else{
				
				Bitmap icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_no_image);
				iv_image.setImageBitmap(icon);
				}

				
			} 
			// Set on the whole list from each row draw; every call installs the same behaviour, so
			// the latest one applies.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,
						long arg3) {
					// The pull-to-refresh list puts its header at position 0, so tapping the first
					// track (pos 1) opens index 0.
					int i = pos - 1;
					startActivity(new Intent(FolderlistActivity.this,
							PopupActivity.class)
							.putExtra("paths", arr_path.get(i))
							.putExtra("id", arr_id.get(i))
							.putExtra("duration", arr_duration.get(i))
							.putExtra("title", arr_title.get(i)).putExtra("pos", i)
							.putExtra("tag", "0")
							.putExtra("val", "folder"));

				}
			});

			iv_image_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Menu item p matches the order of arr below: 0 plays, 1 deletes, 2 shares, 3
					// renames, 4 searches.
					final int pos = position;
					LayoutInflater li = LayoutInflater
							.from(FolderlistActivity.this);
					View promptsView = li.inflate(
							R.layout.activity_todo_popup, null);
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							FolderlistActivity.this);
					builder.setView(promptsView);
					builder.setTitle(arr_title.get(pos));
					final ListView list = (ListView) promptsView
							.findViewById(R.id.list);
					String[] arr = { "Play", "Delete", "Send to", "Edit tags",
							"Search" };
					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(
							FolderlistActivity.this,
							android.R.layout.simple_list_item_1, arr);
					modedataadapter
							.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int p, long id) {
							if (p == 0) {
								// Unlike a plain row tap, this also passes the artist and sends
								// pos 0 with val "albummain".
								startActivity(new Intent(
										FolderlistActivity.this,
										PopupActivity.class)
										.putExtra("paths", arr_path.get(position))
										.putExtra("id", arr_id.get(position))
										.putExtra("duration", arr_duration.get(position))
										.putExtra("title", arr_title.get(position))
										.putExtra("artist",arr_artist.get(position))
										.putExtra("pos", 0).putExtra("tag", "0")
										.putExtra("val", "albummain"));
							} else if (p == 1) {

								// Removes any favourite entry for this id before deleting the
								// track's MediaStore row.
								if (db.getid(arr_id.get(position))) {
									db.deletefav(arr_id.get(position));
								}
								getContentResolver().delete(
										MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Audio.Media._ID + "="
												+ Integer.parseInt(arr_id.get(position)),
										null);
								// the next page starts one row earlier in the shorter library
								offset--;
								// The same index is removed from every parallel list to keep them
								// aligned. The cover is removed only if it has been fetched,
								// because covers may still be loading.
								arr_title.remove(position);
								arr_duration.remove(position);
								arr_album.remove(position);
								arr_path.remove(position);
								arr_id.remove(position);
								arr_artist.remove(position);
								if (position < arr_album_art.size())
									arr_album_art.remove(position);

								// Re-attaching the adapter redraws the list with the shortened
								// data.
								lv.setAdapter(adapter);
								Toast.makeText(FolderlistActivity.this,
										"Deleted Audio", Toast.LENGTH_LONG)
										.show();

							} else if (p == 2) {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("audio/*");
								share.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.app_name));
								share.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(new File(arr_path.get(position))));
								startActivity(Intent.createChooser(share,
										"Share with"));

							} else if (p == 3) {
								final AlertDialog.Builder alert = new AlertDialog.Builder(
										FolderlistActivity.this);
								alert.setTitle(arr_title.get(position) + " Edit tags");
								// Built from the title, not the file path, and the dialog is
								// pre-filled with that title's last name segment.
								from = new File(arr_title.get(position));
								final EditText input = new EditText(
										FolderlistActivity.this);
								input.setText(from.getName());
								alert.setView(input);
								alert.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String entername = input
														.getEditableText()
														.toString();
												// Only the last segment of the title is swapped.
												// Example: the title "Live/Intro" with the entry
												// "Outro" gives "Live/Outro".
												String replacedname = arr_title
														.get(position)
														.replace(from.getName(),
																entername);
												to = new File(replacedname);
												from.renameTo(to);
												ContentValues values = new ContentValues();
												values.put(
														MediaStore.MediaColumns.TITLE,
														entername);
												// The MediaStore title is set to the bare entry,
												// while the in-memory list keeps the full replaced
												// string.
												getContentResolver()
														.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
																values,
																MediaStore.Audio.Media._ID
																		+ "="
																		+ Integer.parseInt(arr_id
																				.get(position)),
																null);

												arr_title.remove(position);
												arr_title.add(position,
														replacedname);
												lv.setAdapter(adapter);
												Toast.makeText(
														FolderlistActivity.this,
														"Renamed Audio",
														Toast.LENGTH_LONG)
														.show();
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
							} else if (p == 4) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.google.co.in/search?q="
												+ Uri.encode(arr_title.get(position))));
								startActivity(intent);
							}

							// This field holds the menu dialog created below, which exists before
							// any item can be clicked, so every choice closes it.
							dialog.dismiss();
						}
					});
					dialog = builder.create();
					dialog.show();
				}
			});

			return v;
		}
	}

	public class getthumbnail extends AsyncTask<String, String, String> {
		JSONParser jParser;
		Bitmap bmp;
		String link, jsonresult;

		@Override
		protected String doInBackground(String... params) {
			// Fetches covers only for rows that have none yet. Every row adds exactly one
			// bitmap, whether it succeeds or fails, so arr_album_art stays index-aligned with
			// arr_id.
			for (int i = arr_album_art.size(); i < arr_id.size(); i++) {

				// The artist, held in arr_album, has angle brackets stripped (for example,
				// "<unknown>" becomes "unknown") and the track title is sent as the album name.
				// Both values are URL-encoded.
				String mUrl = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist="
						+ Uri.encode(arr_album.get(i)
								.replace("<", "").replace(">", ""))
						+ "&album="
						+ Uri.encode(arr_title.get(i)) + "&format=json";
				jParser = new JSONParser();
				// A network call for each row. It runs on the background thread together with the
				// image download.
				jsonresult = jParser.getJSONFromUrl(mUrl,
						FolderlistActivity.this);
				try {
					JSONObject json = new JSONObject(jsonresult);
					JSONObject album = json.getJSONObject("album");
					JSONArray images = album.getJSONArray("image");

					// Takes the fourth image entry. An array with fewer entries throws
					// JSONException, which adds the placeholder instead.
					JSONObject image = images.getJSONObject(3);

					link = image.getString("#text");
					URL url = new URL(link);
					bmp = BitmapFactory.decodeStream(url.openConnection()
							.getInputStream());
					arr_album_art.add(bmp);

				} catch (JSONException | IOException e1) {
					Bitmap icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_no_image);
					arr_album_art.add(icon);

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Mirrors the offline branch of getSdcardAudios, so the page finishes the same way
			// with or without covers.
			if (offset == 0) {
				mdialog.dismiss();
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Offset advances by 10 to match the query's LIMIT.
			offset += 10;
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Returns true as soon as any title contains the given substring (case-sensitive), and false
	 * for an empty list. It searches arr_title, not arr_album. Example: the titles ["Intro Live"]
	 * with "Live" give true.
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
	 * Same substring test over arr_title as Album.
	 */
	public boolean Title(String mAlbum) {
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
	 * Decodes the first embedded artwork of the file last read into audioFile. A file with no tag
	 * or no artwork throws NullPointerException, which getView catches to pick a fallback image.
	 */
	public Bitmap getCover() throws IOException {
	    byte[] artworkbytes = audioFile.getTag().getFirstArtwork().getBinaryData();
	    return BitmapFactory.decodeByteArray(artworkbytes, 0, artworkbytes.length);
	}

}
