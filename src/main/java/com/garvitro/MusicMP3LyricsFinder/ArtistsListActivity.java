/*
 * Lists the albums of one artist, named by the intent extra "artist", with a track count and cover
 * art per row, and offers play, delete, share, rename and web search for each album. A load runs
 * as two chained background tasks: getSdcardAudios calls Audiogrip to collect new albums into the
 * page_ lists, then getSdcardAudiosCount calls AudiogripCount for each one. Back on the UI thread,
 * getSdcardAudiosCount appends the page_ lists to the arr_ lists and clears them. Audioadapter
 * draws rows from the arr_ lists by index. Pulling the list from its end repeats the load, which
 * adds only albums not listed yet.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;

/**
 * Rows are kept in parallel lists: arr_album, arr_path, arr_title and arr_id are appended
 * together in Audiogrip, so one index names one album row in all four.
 */
public class ArtistsListActivity extends Activity {
	Intent i;
	Handler handler;
	PullToRefreshListView lv;
	String artist;
	/**
	 * Holds the row count of whichever query ran last, since both queries overwrite it; only
	 * page_count keeps each album's count.
	 */
	int count;
	/**
	 * Shared by Audiogrip and AudiogripCount, which run one after the other within a load because
	 * the count task starts only after the album task has finished.
	 */
	Cursor Audiocursor;
	int Audio_column_index;
	public static ArrayList<String> arr_title = new ArrayList<String>();
	public static ArrayList<String> arr_duration = new ArrayList<String>();
	public static ArrayList<String> arr_path = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();
	ArrayList<Integer> arr_count = new ArrayList<Integer>();
	public static ArrayList<String> arr_artist = new ArrayList<String>();
	ArrayList<String> arr_album = new ArrayList<String>();
	/** New albums and their counts, read off the UI thread and added to the lists above on it. */
	ArrayList<String> page_album = new ArrayList<String>(), page_path = new ArrayList<String>(),
			page_title = new ArrayList<String>(), page_duration = new ArrayList<String>(),
			page_id = new ArrayList<String>();
	ArrayList<Integer> page_count = new ArrayList<Integer>();
	public static boolean popup = false;
	/**
	 * Zero only during the first load, where it picks showing the spinner and attaching the
	 * adapter over notifying it; no query uses it.
	 */
	int offset = 0;
	ArrayList<String> toBeScanned = new ArrayList<String>();
	Audioadapter adapter;
	int pos;
	ProgressDialog mdialog;
	String path;
	File from, to;
	DecimalFormat decimalFormat;
	/**
	 * Set in getView just before getCover reads its tag, so those two calls must stay in that
	 * order.
	 */
	AudioFile audioFile;
	AlertDialog dialog;
	DatabaseHandler db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song);
		i = getIntent();
		artist = i.getStringExtra("artist");
		offset = 0;
		mdialog = new ProgressDialog(this);
		lv = (PullToRefreshListView) findViewById(R.id.lvlist);
		decimalFormat = new DecimalFormat("#.##");
		// The title, duration, path and artist lists are static and outlive this activity, so
		// clearing them here drops rows from an earlier visit before the first load appends.
		arr_id.clear();
		arr_duration.clear();
		arr_title.clear();
		arr_path.clear();
		arr_album.clear();
		arr_artist.clear();
		db = new DatabaseHandler(this);
		// Only pulling up at the bottom refreshes; each pull runs a full load whose rows Album
		// filters against what is already listed.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		adapter = new Audioadapter(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new getSdcardAudios().execute();
			}
		});

		// First load; offset is 0, so the spinner shows and the adapter is attached when the load
		// ends.
		new getSdcardAudios().execute();
	}

	/**
	 * Decodes the first embedded artwork of audioFile; a file with no artwork ends in a
	 * NullPointerException here, which getView catches to show the placeholder image.
	 */
	public Bitmap getCover() throws IOException {
		byte[] imageByte = audioFile.getTag().getFirstArtwork().getBinaryData();
		return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds; seconds get a leading zero, minutes do
	 * not, and the hour part appears only when nonzero. For 185000 ms: hours 0, minutes 3, seconds
	 * 5 padded to "05", giving "3:05"; for 3725000 ms: hours 1, minutes 2, seconds 5, giving
	 * "1:2:05".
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
		// For non-negative input the seconds stay below 60, so a single digit is padded and two
		// digits are kept as they are.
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

	/**
	 * Runs on the background thread and queries external audio whose ARTIST equals the intent's
	 * "artist" extra, writing only to the page_ lists so that the lists the adapter reads are not
	 * touched off the UI thread.
	 */
	public void Audiogrip() {
		try {
			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Albums.ALBUM_ID, };
			// Bound as a selection argument, so the artist name is matched literally, quotes
			// included.
			String mQuery = MediaStore.Audio.Media.ARTIST + "=?";
			String[] mSelectArgs = { String.valueOf(i.getStringExtra("artist")) };
			Audiocursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, mQuery,
					mSelectArgs, null);
			count = Audiocursor.getCount();
			if (Audiocursor.moveToFirst()) {
				do {
					// This holds the album name, not the track title. It fills page_title and is
					// the key that AudiogripCount later matches on.
					String title = Audiocursor.getString(Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

					long duration = Audiocursor
							.getInt(Audiocursor
									.getColumnIndex(MediaStore.Audio.Media.DURATION));
					int id = Audiocursor
							.getInt(Audiocursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

					String path = Audiocursor.getString(Audiocursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					// A null album or artist makes equals or replace throw, and the empty catch
					// then skips just that row.
					try {
						String artist = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						// Albums named "Ringtones" are left out, and Album skips names already in
						// arr_title or page_title, so each album appears once, with the _ID, path
						// and duration of the first track the unsorted cursor returned for it.
						if (!title.equals("Ringtones")) {
							if (!Album(title)) {
								// page_album receives the track's artist, with "<unknown>" shown
								// as "Unknown artist"; this value is later sent as the "artist"
								// extra.
								page_album.add(artist.replace("<unknown>",
										"Unknown artist"));
								page_path.add(path);
								page_title.add(title);
								page_duration.add(convertDuration(duration));
								page_id.add(id + "");
							}
						}
					} catch (NullPointerException e) {
					}
				} while (Audiocursor.moveToNext());
			}
		} catch (NullPointerException e) {
		} finally {
			Audiocursor.close();
		}
	}

	/**
	 * Returns true when a listed title equals mAlbum. For example, a listed "Hits Vol 2" leaves
	 * "Hits" to be listed too.
	 */
	public boolean Album(String mAlbum) {
		if (arr_title.size() > 0) {
			for (int i = 0; i < arr_title.size(); i++) {
				if (arr_title.get(i).equals(mAlbum)) {
					return true;
				}
			}
		}
		return page_title.contains(mAlbum);
	}

	/**
	 * Counts the tracks whose ALBUM equals the given name. Each call appends one count, so counts
	 * line up with page_title only when the calls follow page_title order.
	 */
	public void AudiogripCount(String mAlbum) {
		try {
			// The selection filters on ALBUM alone, so tracks with the same album name by other
			// artists are counted too; the projected ARTIST column is never read.
			String[] proj = { MediaStore.Audio.Artists.ARTIST, };
			String mQuery = MediaStore.Audio.Media.ALBUM + "=?";
			String[] mSelectArgs = { String.valueOf(mAlbum) };
			Audiocursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, mQuery,
					mSelectArgs, null);
			count = Audiocursor.getCount();
			page_count.add(count);

		} catch (NullPointerException e) {
		} finally {
			Audiocursor.close();
		}
	}

	/**
	 * Serves the arr_ lists by index; getItem and getItemId just echo the position, and the click
	 * handlers look rows up in the lists directly.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView, and reads the audio
			// file's tags for the cover each time a row is drawn.
			View v = getLayoutInflater().inflate(R.layout.customlist, null);
			TextView tv_name = (TextView) v.findViewById(R.id.title);
			TextView tv_track = (TextView) v.findViewById(R.id.track);
			ImageView iv_image = (ImageView) v.findViewById(R.id.image);
			LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			LinearLayout iv_image_con = (LinearLayout) v
					.findViewById(R.id.image_layout);
			iv_image_con.setVisibility(View.VISIBLE);
			try {
				tv_name.setText(arr_title.get(position));
				// arr_count lines up with arr_title because both are appended from matching page_
				// lists in the same onPostExecute; the label reads "Track" whatever the count.
				tv_track.setText(arr_count.get(position) + " Track");
				try {
					audioFile = AudioFileIO.read(new File(arr_path
							.get(position)));
					iv_image.setImageBitmap(getCover());
				} catch (CannotReadException | IOException | TagException
						| ReadOnlyFileException | InvalidAudioFrameException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					// Reached when the file has no embedded artwork.
					iv_image.setImageResource(R.drawable.ic_no_image);

				}
			} catch (Exception e) {
				e.getMessage();
			}

			// The item listener is set on the whole list and replaced by an equivalent one each
			// time a row is drawn; it does not use this row's position.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posi, long id) {
					// the pull-to-refresh list counts its header as row 0
					int i = posi -1;
					// The "artist" extra comes from arr_album, which holds the artist name
					// collected in Audiogrip, and path and id are those of the album's first
					// track.
					startActivity(new Intent(ArtistsListActivity.this, AlbumListPageActivity.class)
					.putExtra("path", arr_path.get(i))
					.putExtra("id", arr_id.get(i))
					.putExtra("artist", arr_album.get(i))							
					.putExtra("title", arr_title.get(i))
					.putExtra("tag", "0")
					.putExtra("val", "albummain"));
				}
			});
			iv_image_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final, so the dialog's handlers still refer to the row whose
					// menu was tapped.
					final int posi = position;
					LayoutInflater li = LayoutInflater
							.from(ArtistsListActivity.this);
					View promptsView = li.inflate(
							R.layout.activity_todo_popup, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ArtistsListActivity.this);
					builder.setView(promptsView);
					builder.setTitle(arr_title.get(posi));
					ListView list = (ListView) promptsView
							.findViewById(R.id.list);
					// Menu indexes 0 to 4 match the branches of the click handler below.
					String[] arr = { "Play", "Delete", "Send to", "Edit tags",
							"Search" };
					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(
							ArtistsListActivity.this,
							android.R.layout.simple_list_item_1, arr);
					modedataadapter.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int p, long id) {
							// Play hands the first track's path, id and duration to PopupActivity,
							// starting at position 0.
							if (p == 0) {

								startActivity(new Intent(
										ArtistsListActivity.this,
										PopupActivity.class)
										.putExtra("paths", arr_path.get(posi))
										.putExtra("id", arr_id.get(posi))
										.putExtra("duration", arr_duration.get(posi))
										.putExtra("title", arr_title.get(posi))
										.putExtra("artist", arr_album.get(posi))
										.putExtra("pos", 0)
										.putExtra("tag", "0")
										.putExtra("val", "albummain"));
							} else if (p == 1) {
								// Delete first drops the id from favourites if it is there, then
								// removes that one MediaStore row; the album's other tracks stay
								// in the library.
								if (db.getid(arr_id.get(posi))) {
									db.deletefav(arr_id.get(posi));
								}
								getContentResolver()
										.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												MediaStore.MediaColumns._ID
														+ "="
														+ Integer
																.parseInt(arr_id
																		.get(posi)),
												null);
								// Removing the same index from every arr_ list keeps them
								// parallel; leaving one out would shift every later row's data by
								// one.
								arr_title.remove(posi);
								arr_duration.remove(posi);
								arr_album.remove(posi);
								arr_path.remove(posi);
								arr_id.remove(posi);
								arr_count.remove(posi);
								// Setting the adapter again makes the list redraw from the
								// shortened lists.
								lv.setAdapter(adapter);
								Toast.makeText(ArtistsListActivity.this,
										"Deleted Audio", Toast.LENGTH_LONG)
										.show();
							} else if (p == 2) {

								// Shares the file at the row's path through the system chooser.
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("audio/*");
								share.putExtra(Intent.EXTRA_SUBJECT,
										getString(R.string.app_name));
								share.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(new File(arr_path.get(posi))));
								startActivity(Intent.createChooser(share,
										"Share with"));
							} else if (p == 3) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										ArtistsListActivity.this);
								alert.setTitle(arr_title.get(posi)
										+ " Edit tags");

								// The stored title is treated as a file path here, and the input
								// field starts with its last path segment.
								from = new File(arr_title.get(posi));
								final EditText input = new EditText(
										ArtistsListActivity.this);
								input.setText(from.getName());
								alert.setView(input);

								alert.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String value = input
														.getEditableText()
														.toString();
												// Every occurrence of that last segment in the title
												// string is swapped for the typed name; a title
												// "a/old" with input "new" becomes "a/new".
												String newpath = arr_title
														.get(posi)
														.replace(from.getName(),
																value);
												to = new File(newpath);
												from.renameTo(to);
												ContentValues values = new ContentValues();
												// MediaStore is updated by _ID so the library's
												// title matches; its path stays the track's file.
												values.put(
														MediaStore.Audio.AudioColumns.TITLE,
														value);
												getContentResolver()
														.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
																values,
																MediaStore.Audio.AudioColumns._ID
																		+ "="
																		+ Integer.parseInt(arr_id
																				.get(posi)),
																null);
												// The title is replaced at the same index, so the
												// parallel lists stay aligned.
												arr_title.remove(posi);
												arr_title.add(posi, newpath);
												lv.setAdapter(adapter);
												Toast.makeText(
														ArtistsListActivity.this,
														"Renamed Audio",
														Toast.LENGTH_LONG)
														.show();
											}
										});

								alert.setNegativeButton(
										"CANCEL",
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
								// Search opens a web search for the URI-encoded title in whichever
								// app handles the link.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.google.co.in/search?q="
												+ Uri.encode(arr_title.get(posi))));
								startActivity(intent);
							}
							// dialog holds the menu created below and is assigned before show, so
							// it is set whenever a choice can be clicked.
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

	/**
	 * First half of a load: it shows the spinner only on the first load, gathers new albums off
	 * the UI thread, then starts the count task, which must come after because it reads
	 * page_title.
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
			new getSdcardAudiosCount().execute();
			super.onPostExecute(result);
		}
	}

	/**
	 * Second half of a load: it counts tracks for each new album off the UI thread, then publishes
	 * the page on the UI thread.
	 */
	public class getSdcardAudiosCount extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Goes through the titles not counted yet, in order, so that page_count indexes match
			// page_title indexes.
			for (int i = page_count.size(); i < page_title.size(); i++) {
				AudiogripCount(page_title.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The new albums join the lists here, on the UI thread that the adapter reads them on.
			arr_album.addAll(page_album);
			arr_path.addAll(page_path);
			arr_title.addAll(page_title);
			arr_duration.addAll(page_duration);
			arr_id.addAll(page_id);
			arr_count.addAll(page_count);
			// Clearing the page_ lists readies them for the next pull and resets page_count, so
			// its loop starts again at 0; if A and B are listed and a pull finds A, B and C, only
			// C is counted and appended, as row 3.
			page_album.clear();
			page_path.clear();
			page_title.clear();
			page_duration.clear();
			page_id.clear();
			page_count.clear();
			if (offset == 0) {
				mdialog.dismiss();
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// offset becomes nonzero after the first load, so later pulls skip the spinner and
			// only notify the adapter.
			offset += 10;
			// Ends the pull animation so the list can be pulled again.
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
