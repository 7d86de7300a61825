/*
 * Lists favourite audio entries from the local database ten at a time and offers per-row actions
 * on them. onActivityCreated empties the shared static lists and starts getlist. getlist's
 * onPostExecute appends one page from getAllfav(offset) to the five parallel lists and advances
 * offset, and pulling at the end of the list starts getlist again for the next page. Audioadapter
 * renders the lists and opens PopupActivity on a row tap. Behind each row's menu button it plays,
 * deletes, shares, renames or web-searches that entry. Deleting and renaming change the database,
 * the MediaStore row with the same id and the in-memory lists together.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.garvitro.MusicMP3LyricsFinder.db.Favourite_list;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Favourite extends Fragment {
	/**
	 * These five static lists are parallel: index i in each one is the same favourite. arr_id
	 * holds that favourite's id, which is used as the MediaStore _id and as the database key.
	 * PopupActivity hands Favourite_list the title, path and artist where it takes path, artist
	 * and title, so a stored favourite keeps its title as its path, its path as its artist and its
	 * artist as its title. Every add or remove must touch all five lists at the same index.
	 */
	public static ArrayList<String> arr_artist = new ArrayList<String>();
	public static ArrayList<String> arr_duration = new ArrayList<String>();
	public static ArrayList<String> arr_id = new ArrayList<String>();
	public static ArrayList<String> arr_title = new ArrayList<String>();
	public static ArrayList<String> arr_path = new ArrayList<String>();
	public static boolean popup = false;

	TextView txt;
	int Audio_column_index,max,count;
	Cursor Audiocursor;
	DecimalFormat decimalFormat;
	Audioadapter adapter;
	PullToRefreshListView lv;
	AlertDialog dialog;
	ArrayList<String> arr_album = new ArrayList<String>();
	/**
	 * Start row of the next page passed to getAllfav. It grows by 10 after each load and drops by
	 * one for each deleted stored favourite: after two loads it is 20, and one such delete makes
	 * it 19.
	 */
	int offset = 0;
	Handler handler;
	File from, to;
	String path;
	int pos;
	ArrayList<String> toBeScanned = new ArrayList<String>();
	ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();
	DatabaseHandler db;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fav, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		db = new DatabaseHandler(getActivity());
		max = 0;
		offset = 0;
		txt = (TextView) getView().findViewById(R.id.info_fav);
		lv = (PullToRefreshListView) getView().findViewById(R.id.lvlist);
		decimalFormat = new DecimalFormat("#.##");
		// The lists are static and outlive this fragment; without clearing, getlist would append
		// the first page after entries left by an earlier instance.
		arr_id.clear();
		arr_duration.clear();
		arr_artist.clear();
		arr_title.clear();
		arr_path.clear();
		txt.setText("No Favorites added");
		// Pulling past the last row fires onRefresh, which fetches the next page from the current
		// offset.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new Audioadapter(getActivity());
		// txt takes the list's place whenever the adapter reports no rows.
		lv.setEmptyView(txt);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new getlist().execute();
			}
		});
		// First load, run with offset 0, so onPostExecute attaches the adapter instead of
		// notifying it.
		new getlist().execute();
	}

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
			// All five lists have the same length, so any one of them gives the row count.
			return arr_artist.size();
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
				ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so the row's listeners are
			// rebuilt every time.
			View v = inflater.inflate(R.layout.customlist, null);
			TextView tv_name = (TextView) v.findViewById(R.id.title);
			TextView tv_artist = (TextView) v.findViewById(R.id.track);
			ImageView view = (ImageView) v.findViewById(R.id.image);
			LinearLayout iv_image_menu = (LinearLayout) v
					.findViewById(R.id.image_menu);
			tv_name.setText(arr_title.get(position));
			tv_artist.setText(arr_artist.get(position));
			// The order of these labels fixes the posi values 0 to 4 tested below; reordering them
			// means reordering those branches.
			final String[] arr = { "Play", "Delete", "Send to", "Edit tags",
					"Search" };

			// This sets one listener for the whole list, which the next getView call replaces; it
			// uses only the clicked pos, so it makes no difference which row set it last.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
					// the pull-to-refresh header shifts list positions by one
					Intent in = new Intent(getActivity(), PopupActivity.class);
					in.putExtra("paths", arr_path.get(pos-1));
					in.putExtra("id", arr_id.get(pos-1));
					in.putExtra("duration", arr_duration.get(pos-1));
					in.putExtra("title", arr_title.get(pos-1));
					in.putExtra("pos", pos-1);
					in.putExtra("tag", "0");
					in.putExtra("val", "favourite");
					startActivity(in);
				}
			});
			iv_image_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int pos = position;
					Log.d("starting pos log", pos + "");
					LayoutInflater layoutInflater = LayoutInflater
							.from(getActivity());
					View promptsView = layoutInflater.inflate(
							R.layout.activity_todo_popup, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());
					alertDialogBuilder.setView(promptsView);
					alertDialogBuilder.setTitle(arr_artist.get(pos));
					ListView list = (ListView) promptsView
							.findViewById(R.id.list);
					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_list_item_1, arr);
					modedataadapter.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int posi, long id) {
							Log.d("clicked position", posi + "");
							// Play sends the same extras as a row tap plus artist, keyed by the
							// adapter position, which needs no header offset.
							if (posi == 0) {
								Intent in = new Intent(getActivity(),
										PopupActivity.class);
								in.putExtra("paths", arr_path.get(position));
								in.putExtra("id", arr_id.get(position));
								in.putExtra("duration", arr_duration.get(position));
								in.putExtra("title", arr_title.get(position));
								in.putExtra("artist", arr_artist.get(position));
								in.putExtra("pos", position);
								in.putExtra("tag", "0");
								in.putExtra("val", "favourite");
								startActivity(in);
								Log.d("second pos log", arr_path.get(position)+"");
							} else if (posi == 1) {
								// The database row is removed only when this id is stored; the
								// MediaStore row and the list entries are removed either way.
								// parseInt throws NumberFormatException for a non-numeric id,
								// before any list changes.
								if (db.getid(arr_id.get(position))) {
									db.deletefav(arr_id.get(position));
									// the next page starts one row earlier in the shorter table
									offset--;
								}
								getActivity().getContentResolver()
										.delete(
												MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
												MediaStore.Audio.Media._ID + "="
														+ Integer
																.parseInt(arr_id
																		.get(position)),
												null);
								// All five lists drop the same index so later rows stay aligned.
								// arr_album gets no entries in this class, so its remove throws
								// IndexOutOfBoundsException, which is caught and printed.
								arr_artist.remove(position);
								arr_duration.remove(position);
								arr_title.remove(position);
								arr_id.remove(position);
								arr_path.remove(position);
								try {
									arr_album.remove(position);
								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								}
								// Setting the adapter again redraws the list from the shortened
								// lists.
								lv.setAdapter(adapter);
								Toast.makeText(getActivity(),
										"Deleted Audio", Toast.LENGTH_LONG)
										.show();
							} else if (posi == 2) {
								Intent share = new Intent(
										Intent.ACTION_SEND);
								// The file at the stored path is offered as an audio stream to any
								// app that accepts ACTION_SEND.
								share.setType("audio/*");
								share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
								share.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(new File(arr_path.get(position))));
								startActivity(Intent.createChooser(share,
										"Share with"));
							} else if (posi == 3) {
								AlertDialog.Builder alert = new AlertDialog.Builder(
										getActivity());
								alert.setTitle(arr_title.get(position)
										+ " Edit tags");
								// from treats the title entry as a file path, and its last segment
								// is what the user edits.
								from = new File(arr_title.get(position));
								final EditText input = new EditText(getActivity());
								input.setText(from.getName());
								alert.setView(input);
								alert.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String name = input
														.getEditableText()
														.toString();
												// The new name replaces each occurrence of the old
												// file name in the entry: "/music/a.mp3" with input
												// "b.mp3" becomes "/music/b.mp3".
												String rename = arr_title
														.get(position)
														.replace(from
																.getName(),
																name);
												to = new File(rename);
												from.renameTo(to);
												ContentValues values = new ContentValues();
												// MediaStore gets only the typed name as TITLE,
												// while the list and the database get the full
												// renamed string.
												values.put(MediaStore.Audio.Media.TITLE,name);
												
												getActivity().getContentResolver()
														.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
																values,
																MediaStore.Audio.Media._ID + "="
																		+ Integer
																				.parseInt(arr_id
																						.get(position)),
																null);
												arr_title.remove(position);
												// Removing and then inserting at the same index
												// keeps the five lists aligned.
												arr_title.add(position, rename);
												// The database row is updated only when this id is
												// stored, with the new title entry, the unchanged
												// path and artist, and null as the last value.
												if(db.getid(arr_id.get(position))) {
													db.update(arr_id.get(position), rename,
															arr_path.get(position), arr_artist.get(position), null);
												}
												lv.setAdapter(adapter);
												Toast.makeText(
														getActivity(),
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
							} else if (posi == 4) {
								// The title is URI-encoded so that spaces and symbols stay inside
								// the q parameter.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.google.co.in/search?q="
												+ Uri.encode(arr_title.get(position))));
								startActivity(intent);
							}
							// Every branch, including an unmatched posi, ends by closing the menu
							// dialog held in the field.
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

	class getlist extends AsyncTask<String, String, String> {
		ProgressDialog mdialog;
		String path;
		String artist,title,id,album,duration;
		List<Favourite_list> mlist;
		@Override
		public void onPreExecute() 
		{
			mdialog = new ProgressDialog(getActivity());
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait...");
			mdialog.setCancelable(false);
			mdialog.show();
			super.onPreExecute();
		}
	 
		@Override
		protected String doInBackground(String... arg) {
			// Reads one page starting at offset; the rows wait in mlist for onPostExecute.
			mlist = db.getAllfav(offset);
			return null;
		}

		@Override
		protected void onPostExecute(String unused) 
		{
			// Each run appends its results to the existing lists instead of replacing them, here
			// on the UI thread that the adapter reads them on.
	        for (Favourite_list cn : mlist) {
	        	// Each list reads a differently named getter; this pairing follows the swapped
	        	// storage order described on the fields, and changing it changes what each row
	        	// shows.
	        	arr_title.add(cn.getpath());
	        	arr_id.add(cn.getid());
	        	arr_path.add(cn.getartist());
	        	arr_artist.add(cn.gettitle());
	        	arr_duration.add(cn.getSize());
	        }
			// Only the first load attaches the adapter. Later loads just notify it, so the list
			// keeps its scroll position. The spinner shows for every load, so it goes each time.
			mdialog.dismiss();
			if (offset == 0) {
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// offset grows by 10 whatever mlist held: loads returning 10 and then 3 rows still
			// leave it at 20.
			offset = offset + 10;
			// Ends the pull-to-refresh indicator started by the pull.
			lv.onRefreshComplete();
		}
	}
}
