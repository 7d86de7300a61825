/*
 * Lists the artists found in the device's MediaStore audio library in a pull-to-refresh list,
 * loading tracks in pages of ten ordered by duration, longest first. onActivityCreated clears the
 * lists and starts getSdcardAudios, whose background Audiogrip query fills the page_* lists with
 * one row per artist not yet seen. Its onPostExecute then starts getSdcardAudiosCount, which
 * counts each new artist's tracks off the UI thread. On the UI thread it moves the page into the
 * arr_* lists the adapter reads and advances offset. Pulling at the list's end repeats this chain
 * for the next page, and row clicks and row menus read the same shared arr_* lists by position.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the artist tab of the shared top menu and pages artist rows out of MediaStore, keeping
 * every list it fills in fields so the adapter, the tasks and the click handlers all see the same
 * state.
 */
public class ArtistsActivity extends Utilities {
	ProgressDialog mdialog;
	File from, to;
	/**
	 * These lists run in parallel. Index i of arr_album, arr_path, arr_size, arr_title and
	 * arr_id describes the same track, so every add and remove must touch all of them. As
	 * Audiogrip reads them, arr_title holds album names and arr_album holds artist names.
	 */
	ArrayList<String> arr_title = new ArrayList<String>();
	ArrayList<String> arr_size = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();
	ArrayList<String> arr_path = new ArrayList<String>();
	ArrayList<Integer> title = new ArrayList<Integer>();
	/**
	 * getSdcardAudiosCount counts each page's rows, which join the lists with their counts.
	 */
	ArrayList<Integer> arr_count = new ArrayList<Integer>();
	ArrayList<String> arr_album = new ArrayList<String>();
	/** A page's rows and counts, read off the UI thread and added to the lists above on it. */
	ArrayList<String> page_album = new ArrayList<String>(), page_path = new ArrayList<String>(),
			page_size = new ArrayList<String>(), page_title = new ArrayList<String>(),
			page_id = new ArrayList<String>();
	ArrayList<Integer> page_count = new ArrayList<Integer>();
	/**
	 * Counts MediaStore tracks already paged through, not rows shown: a page of 10 tracks by 3
	 * artists adds 3 rows, and offset still moves from 0 to 10.
	 */
	int offset = 0;
	/**
	 * Shared by Audiogrip and AudiogripCount, which each reassign and close it within one call.
	 */
	Cursor Audiocursor, Albumcursor;
	PullToRefreshListView lv;
	Audioadapter adapter;
	ArrayList<String> toBeScanned = new ArrayList<String>();

	int uCount = 0;
	Handler handler;
	/**
	 * Holds the row count of whichever query ran last; AudiogripCount copies it into page_count.
	 */
	int count;
	int Audio_column_index;
	DecimalFormat decimalFormat;
	public static boolean popup = false;;
	AlertDialog dialog;
	String path;
	ArrayList<Bitmap> arr_album_art = new ArrayList<Bitmap>();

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
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
		// Of the five tab indicators only view_3 is made visible and only the artist button is
		// bold, marking this tab as the current one.
		top_menu();
		view_3.setVisibility(View.VISIBLE);
		view_2.setVisibility(View.GONE);
		view_1.setVisibility(View.GONE);
		view_4.setVisibility(View.GONE);
		view_5.setVisibility(View.GONE);
		btn_album.setTypeface(null, Typeface.NORMAL);
		btn_genre.setTypeface(null, Typeface.NORMAL);
		btn_artist.setTypeface(null, Typeface.BOLD);
		btn_folder.setTypeface(null, Typeface.NORMAL);
		btn_track.setTypeface(null, Typeface.NORMAL);
		lv = (PullToRefreshListView) getView().findViewById(R.id.lvlist);
		// Reset to 0 so the first task shows the progress dialog and sets the adapter instead of
		// only notifying it.
		offset = 0;
		decimalFormat = new DecimalFormat("#.##");
		arr_id.clear();
		arr_size.clear();
		arr_title.clear();
		arr_count.clear();
		arr_album.clear();
		arr_path.clear();

		// Only pulling at the bottom triggers a refresh, and each refresh loads the page after the
		// rows already shown.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new Audioadapter(getActivity());

		mdialog = new ProgressDialog(getActivity());
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				new getSdcardAudios().execute();
			}
		});

		new getSdcardAudios().execute();
	}

	public class Audioadapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public Audioadapter(Context ctx) {
			context = ctx;
			inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Row count follows arr_album, so only rows already moved out of the page lists on the UI
		 * thread are shown.
		 */
		public int getCount() {
			return arr_album.size();

		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on each call, so convertView is never reused.
			View v = getActivity().getLayoutInflater().inflate(R.layout.customlist, null);
			TextView tv_name = (TextView) v.findViewById(R.id.title);
			TextView tv_track = (TextView) v.findViewById(R.id.track);
			LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			// Any exception while filling the texts is swallowed, leaving the rest of the row as
			// inflated.
			try {

				tv_name.setText(arr_album.get(position).replace("<unknown>",
						"Unknown Artist"));

				tv_track.setText(arr_count.get(position) + " Track");

			} catch (Exception e) {
				e.getMessage();
			}
			// Each getView call replaces the list's single item listener with an equivalent one.
			// An artist with more than one track opens ArtistsListActivity; one with exactly one
			// opens AlbumListPageActivity for that track; a count of 0 matches neither branch and
			// nothing opens.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos,
						long id) {
					// the pull-to-refresh list counts its header, so positions are shifted by one
					if (arr_count.get(pos - 1) > 1) {
						startActivity(new Intent(getActivity(), ArtistsListActivity.class).putExtra(
								"artist", arr_album.get(pos - 1)));
					} else if (arr_count.get(pos - 1) == 1) {
						startActivity(new Intent(getActivity(), AlbumListPageActivity.class).putExtra("path", arr_path.get(pos - 1))
								.putExtra("id", arr_id.get(pos - 1)).putExtra("artist", arr_album.get(pos - 1))
								.putExtra("title", arr_title.get(pos - 1)).putExtra("tag", "0").putExtra("val", "artistmain"));
					}

				}
			});
			// The menu uses the adapter position captured by getView directly, with no header
			// shift, unlike the list's item listener.
			iv_image_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int pos = position;
					LayoutInflater li = LayoutInflater.from(getActivity());
					View promptsView = li.inflate(R.layout.activity_todo_popup, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());

					alertDialogBuilder.setView(promptsView);

					// arr_title holds the album name of the artist's representative track, so the
					// dialog is titled with that album.
					alertDialogBuilder.setTitle(arr_title.get(pos));

					final ListView list = (ListView) promptsView.findViewById(R.id.list);
					String[] arr = { "Play", "Delete", "Search" };
					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(
							getActivity(), android.R.layout.simple_list_item_1, arr);
					modedataadapter.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int item, long arg3) {
							// Items are matched by position in arr: 0 is Play, 1 is Delete and 2
							// is Search.
							if (item == 0) {

								startActivity(new Intent(getActivity(),
										PopupActivity.class).putExtra("paths", arr_path.get(pos))
										.putExtra("id", arr_id.get(pos)).putExtra("duration", arr_size.get(pos))
										.putExtra("title", arr_title.get(pos))
										.putExtra("artist", arr_album.get(pos)).putExtra("pos", 0)
										.putExtra("tag", "0")
										.putExtra("val", "albummain"));
							}

							else if (item == 1) {
								// arr_id holds the MediaStore _ID as text. The favourites entry
								// is removed before the track, and the ID is parsed back to an int
								// to build the delete selection.
								if (db.getid(arr_id.get(pos))) {
									db.deletefav(arr_id.get(pos));

								}
								getActivity()
										.getContentResolver()
										.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												MediaStore.Audio.Media._ID
														+ "="
														+ Integer.parseInt(arr_id.get(pos)),
												null);
								// the next page starts one row earlier in the shorter library
								offset--;
								// All five parallel lists drop the same index so later positions
								// stay aligned.
								arr_title.remove(pos);
								arr_size.remove(pos);
								arr_album.remove(pos);
								arr_path.remove(pos);
								arr_id.remove(pos);
								// arr_count is trimmed only when it is long enough to hold this
								// position.
								if (pos < arr_count.size()) {
									arr_count.remove(pos);
								}
								// Setting the adapter again rebuilds the list from the shortened
								// lists.
								lv.setAdapter(adapter);
								Toast.makeText(getActivity(), "Deleted Audio",
										Toast.LENGTH_LONG).show();

							}
							 else if (item == 2) {
									
									// The album name is URI-encoded into a web search query and
									// opened with ACTION_VIEW.
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.co.in/search?q="+Uri.encode(arr_title.get(pos))));
									getActivity().startActivity(i);
									
								}

							// dialog is assigned before show() below, so by the time an item is
							// clicked it refers to this menu's dialog.
							dialog.dismiss();
						}

					});
					dialog = alertDialogBuilder.create();
					// show it
					dialog.show();
				}
			});

			return v;
		}

	}

	/**
	 * Reads one page of tracks into the page_* lists; it runs in getSdcardAudios' background
	 * thread and does not touch the lists the adapter reads.
	 */
	public void Audiogrip() {
		try {

			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST };
			// LIMIT and OFFSET are appended to the sort order to page the query: with offset 20 it
			// returns the 21st to 30th longest tracks.
			Audiocursor = getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							proj,
							null,
							null,
							MediaStore.Audio.Media.DURATION
									+ " DESC LIMIT 10 OFFSET " + offset);

			count = Audiocursor.getCount();
			if (Audiocursor.moveToFirst()) {
				do {
					try {
						// The ALBUM, SIZE, _ID, DATA and ARTIST columns of the row are read; the
						// other projected columns are not used here.
						String title = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

						String size = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
						int id = Audiocursor
								.getInt(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						String path = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						String artist = Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						// keep one entry per artist
						if (!Album(artist)) {
						// The first track met for an artist, which is its longest within this
						// paging, supplies that row's path, size, album and id.
						page_album.add(artist);
						page_path.add(path);
						page_size.add(size);
						page_title.add(title);
						page_id.add(id + "");
						}
						
					} catch (NullPointerException e) {

					}

				} while (Audiocursor.moveToNext());
			}

		} catch (NullPointerException e) {

		} finally {
			// Runs even when reading a row fails, so each call closes the cursor it opened.
			Audiocursor.close();
		}

	}

	/**
	 * True when a stored album name contains the argument.
	 */
	public boolean Title(String mAlbum) {
		// Matches by substring: with "Greatest Hits Vol 2" stored, Title("Greatest Hits") returns
		// true.
		if (arr_title.size() > 0) {
			for (int i = 0; i < arr_title.size(); i++) {
				if (arr_title.get(i).contains(mAlbum))
					return true;
			}
		}
		return false;
	}

	/**
	 * Only an equal entry counts as a match, so with "Joanna" stored, "Ann" is still listed. A
	 * null artist is never equal and gets its own row.
	 */
	public boolean Album(String mAlbum) {
		if (arr_album.size() > 0) {
			for (int i = 0; i < arr_album.size(); i++) {
				if (arr_album.get(i).equals(mAlbum))
					return true;
			}
		}
		// Artists already taken earlier in the current page also count as seen, so one page never
		// lists an artist twice.
		return page_album.contains(mAlbum);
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
			// Only the first page shows the blocking dialog; later pages rely on the
			// pull-to-refresh indicator.
			if (offset == 0)
				mdialog.show();
		}

		protected Void doInBackground(String... args0) {

			Audiogrip();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Counting starts only after this page's rows are in page_album, which the count task
			// indexes.
			new getSdcardAudiosCount().execute();
			super.onPostExecute(result);
		}

	}

	public class getSdcardAudiosCount extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Void doInBackground(String... args0) {

			// Counts only the rows of this page, which keeps page_count index-aligned with
			// page_album.
			for (int i = page_count.size(); i < page_album.size(); i++) {
			// AudiogripCount adds exactly one count per call, so page_count grows in step with
			// this loop.
			AudiogripCount(page_album.get(i), page_title.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The page's rows join the lists here, on the UI thread that the adapter reads them on.
			arr_album.addAll(page_album);
			arr_path.addAll(page_path);
			arr_size.addAll(page_size);
			arr_title.addAll(page_title);
			arr_id.addAll(page_id);
			arr_count.addAll(page_count);
			page_album.clear();
			page_path.clear();
			page_size.clear();
			page_title.clear();
			page_id.clear();
			page_count.clear();
			// The first page dismisses the dialog and attaches the adapter; later pages only
			// notify it of the appended rows.
			if (offset == 0)
			{
				mdialog.dismiss();
				lv.setAdapter(adapter);
			}
		else
			adapter.notifyDataSetChanged();
			// Advances by a full page of 10 tracks whether or not any new artist rows were added.
			offset = offset + 10;
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Counts the tracks whose ARTIST equals mArtist exactly and appends that number to page_count.
	 */
	public void AudiogripCount(String mArtist, String mTitle) {
		try {

			String[] proj = { MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ARTIST, };
			// The artist is bound as a selection argument; a null artist becomes the text "null"
			// through String.valueOf.
			String mQuery = MediaStore.Audio.Media.ARTIST + "=?";
			Audiocursor = getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							proj,
							mQuery,
							new String[] { String.valueOf(mArtist) },
							null);

			count = Audiocursor.getCount();
			// Added before the rows are walked, so one count is recorded per call even when no
			// track matches.
			page_count.add(count);
			if (Audiocursor.moveToFirst()) {
				do {
					try {
						// The album value is read and discarded; only the row count above is kept.
						Audiocursor
								.getString(Audiocursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

					} catch (Exception e) {
					}

				} while (Audiocursor.moveToNext());
			}

		} catch (NullPointerException e) {

		} finally {
			Audiocursor.close();
		}

	}

	/**
	 * Fetches an artist image for each row from offset onward from the Last.fm artist.getinfo web
	 * service and collects the bitmaps in arr_album_art.
	 */
	public class getthumbnail extends AsyncTask<String, String, String> {
		JSONParser jParser;
		String jsonresult;
		String link;
		Bitmap bmp;

		protected String doInBackground(String... args0) {
			// Starting at offset covers only rows not yet paged past, since offset counts tracks
			// and is advanced by 10 after each load.
			for (int i = offset; i < arr_id.size(); i++)

			{

				// Spaces are escaped as %20 and angle brackets stripped, so "<unknown>" is sent as
				// "unknown".
				String url = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist="
						+ arr_album
								.get(i)
								.replace(" ", "%20")
								.replace("<", "")
								.replace(">", "")
						+ "&api_key=YOUR_LASTFM_API_KEY&format=json";

				jParser = new JSONParser();
				jsonresult = jParser.getJSONFromUrl(url, getActivity());
				try {
					JSONObject reader = new JSONObject(jsonresult);
					JSONObject album = reader.getJSONObject("album");
					JSONArray image = album.getJSONArray("image");
					// Takes the third entry of the image array and downloads the bitmap at its
					// "#text" link.
					JSONObject imagetext = image.getJSONObject(2);
					link = imagetext.getString("#text");

					URL mUrl = new URL(link);
					Bitmap bmp = BitmapFactory.decodeStream(mUrl.openConnection()
							.getInputStream());
					arr_album_art.add(bmp);
				} catch (JSONException | IOException e) {

					// On a JSON or I/O failure a placeholder icon is added instead, so those
					// failures still add one entry for the row.
					Bitmap icon = BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.ic_no_image);
					arr_album_art.add(icon);

				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Follows the same first-page and later-page handling as getSdcardAudiosCount, then
			// sets the adapter again whichever branch ran.
			if (offset == 0) {
				mdialog.dismiss();
				lv.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
			lv.setAdapter(adapter);
			offset = offset + 10;
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
