/*
 * Lists the device's audio genres from the media store, one row per genre with its track count,
 * and pages through each genre's members ten at a time. onActivityCreated resets the state and
 * starts getSdcardAudios. Its background step, getGenresList, queries every genre and a page of
 * that genre's members, then queues one Runnable per genre in rows. onPostExecute runs those
 * Runnables on the UI thread to fill the parallel arr_ lists, then advances offset. Pulling the
 * list from its end starts the next page, and Audioadapter shows the lists with a per-row menu to
 * play, delete, share or search.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.jaudiotagger.audio.AudioFile;

public class GenresActivity extends Utilities{

	PullToRefreshListView lv;
	String path;
	/**
	 * arr_title, arr_duration, arr_id, arr_path, arr_album and arr_artist are parallel: index i of
	 * each describes the same genre row, so every add or remove must touch all six together.
	 * arr_album holds the track count text, such as "20 Tracks", not an album name.
	 */
	ArrayList<String> arr_title = new ArrayList<String>();
	ArrayList<String> arr_duration = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();
	ArrayList<String> arr_path = new ArrayList<String>();
	ArrayList<String> arr_album = new ArrayList<String>();
	ArrayList<String> arr_artist = new ArrayList<String>();
	ArrayList<String> arr_album_art = new ArrayList<String>();
	File mPath;
	int count;
	/**
	 * Start row of the member page that the next getGenresList reads for each genre. onPostExecute
	 * raises it by 10 after each page. A value of 0 marks the first load, which shows the progress
	 * dialog and installs the adapter.
	 */
	int offset = 0;
	ArrayList<String> toBeScanned = new ArrayList<String>();
	String mCurFilter;
	Audioadapter adapter;
	Cursor Audiocursor;
	int Audio_column_index;
	private AudioFile audioFile;
	/**
	 * Holds the menu dialog most recently built by a row's menu button; the menu's item handler
	 * dismisses whichever dialog this holds.
	 */
	AlertDialog dialog;
	File from;
	File to;
	String artist;
	Handler handler;
	/**
	 * Favorites store, consulted by the delete action before a track is removed.
	 */
	DatabaseHandler db;
	public static boolean popup=false;
	DecimalFormat decimalFormat;
	/** A page's rows, read off the UI thread and added to the lists on it, in onPostExecute. */
	ArrayList<Runnable> rows = new ArrayList<Runnable>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.activity_artists, container, false);
	   }
	
	@Override
	   public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        AdView adView = (AdView) getView().findViewById(R.id.adMob1);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
	        top_menu();
	        view_2.setVisibility(View.VISIBLE);
			view_1.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			view_4.setVisibility(View.GONE);
			view_5.setVisibility(View.GONE);
			
			btn_album.setTypeface(null, Typeface.NORMAL);
			btn_genre.setTypeface(null, Typeface.BOLD);
			btn_artist.setTypeface(null, Typeface.NORMAL);
			btn_folder.setTypeface(null, Typeface.NORMAL);
			btn_track.setTypeface(null, Typeface.NORMAL);
	        
	        // offset and the lists are reset here so that re-creating the screen starts again from
	        // the first page instead of appending to rows already shown.
	        offset = 0;
	        db = new DatabaseHandler(getActivity());
	        lv = (PullToRefreshListView)getView().findViewById(R.id.lvlist);
	        decimalFormat = new DecimalFormat("#.##");
			arr_id.clear();
			arr_duration.clear();
			arr_title.clear();
			arr_path.clear();
			arr_album.clear();
			arr_artist.clear();
			arr_album_art.clear();
			
			// Only a pull from the end of the list triggers a refresh, and that refresh is the
			// paging gesture.
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	       
			adapter = new Audioadapter(getActivity());
			lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pulling from the end loads the next page of genres.
					new getSdcardAudios().execute();
				}
			});
			
			// First page: offset is 0, so this run shows the progress dialog and installs the
			// adapter.
			new getSdcardAudios().execute();
	   }
	
	/**
	 * doInBackground only fills rows. The shared lists and offset change in onPostExecute, so the
	 * lists only change on the UI thread.
	 */
	public class getSdcardAudios extends AsyncTask<String, Void, Void> {
		ProgressDialog mdialog;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mdialog = new ProgressDialog(getActivity());
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait...");
			mdialog.setCancelable(false);
			// Later pages show no dialog; the pull indicator stays up until onRefreshComplete.
			if(offset == 0){
				mdialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			getGenresList();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			for (Runnable row : rows) {
				row.run();
			}
			rows.clear();
			if(offset == 0){
				mdialog.dismiss();
				// The adapter is set only on the first page. Later pages change the same lists, so
				// notifying the adapter is enough.
				lv.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			// Raised even when no genre returned members, so later pulls keep asking for further,
			// empty pages.
			offset += 10;
			lv.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Decodes the first artwork in audioFile's tag into a Bitmap, so audioFile must already hold
	 * an opened file when this is called.
	 */
	public Bitmap getCover() throws IOException {
		byte[] imagedata = audioFile.getTag().getFirstArtwork().getBinaryData();
		return BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
	}

	/**
	 * Scales bm by separate factors on each axis to exactly newWidth by newHeight; the height
	 * parameter comes before the width. A 200 by 100 bitmap with newHeight 50 and newWidth 100
	 * gets factors 0.5 and 0.5 and becomes 100 by 50. Filtering is off, so pixels are sampled
	 * without smoothing.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0,
				width, height, matrix, false);
	}
	
	 /**
	  * Runs on the background thread. It queries every genre, then reads one page of up to 10
	  * members per genre, longest first. For each genre it queues a Runnable in rows instead of
	  * touching the lists, which belong to the UI thread.
	  */
	 private void getGenresList() {
		 // A NullPointerException anywhere here ends the scan quietly. Rows already read are still
		 // added to the lists.
		 try
		        {
		        String mPath ="";
		        int id = 0;
		        long duration = 0; 
		        
		        String[] searchProjection = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID };
		                String[] projection = { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
		                String[] idprojection = { MediaStore.Audio.Genres._ID };
		                String[] dataprojection = { MediaStore.Audio.Media.DATA };
		                // Every genre is read on every page; only the member query is paged.
		                Cursor genrecursor = getActivity().getContentResolver().query( MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI , searchProjection , null , null, null);
		                if(genrecursor.moveToFirst()) {
		                       do
		                       {
		                              int titleIndex = genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
		                              System.out.println("GENRE NAME: " + genrecursor.getString(titleIndex));
		                              System.out.println("======================================");
		                              int nameindex = titleIndex;
		                              
		                              titleIndex = genrecursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
		                              // The genre _ID is read as text and parsed, then used to
		                              // build that genre's members URI on external storage.
		                              long genreid = Long.parseLong(genrecursor.getString(titleIndex));
		                              
		                              Uri gnmMemberUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreid);
		                              
		                              
		                            // The sort order string carries the paging: duration
		                            // descending, with LIMIT 10 OFFSET offset appended. With
		                            // offset 10 this reads the 11th to 20th longest members.
		                            Cursor tempcursor = getActivity().getContentResolver().query(gnmMemberUri, projection, null, null,
						                              MediaStore.Audio.Media.DURATION + " DESC LIMIT 10 OFFSET  "+ offset);
		                           
		                            System.out.println("Total Songs: " + tempcursor.getCount());
		                            if(tempcursor.moveToFirst()) {
		                           
		                            // After this loop, id, mPath, duration and artist hold the last
		                            // row of the page, which is its shortest track.
		                            do {           
		                            titleIndex = tempcursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.DISPLAY_NAME);
		                            System.out.println("    Song Name: " + tempcursor.getString(titleIndex));
		                            id = tempcursor.getInt(tempcursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members._ID));
		                            mPath =tempcursor.getString(tempcursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.DATA));
		                            duration=tempcursor.getLong(tempcursor.getColumnIndex(MediaStore.Audio.Genres.Members.DURATION));
		                            
		                                  artist = tempcursor.getString(tempcursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
		                            } while(tempcursor.moveToNext());
		                            }
		                            
		                            // A genre gets a row only when it still has members in this
		                            // page. Its track count is the members loaded so far: a later
		                            // page adds its members to the genre's row.
		                            final String name = genrecursor.getString(nameindex), rowPath = mPath, rowArtist = artist;
		                            // members is this page's count, 0 to 10. The name, path,
		                            // artist, id and duration are copied to finals because the
		                            // Runnable runs later, after these variables have moved on to
		                            // the next genre.
		                            final int members = tempcursor.getCount(), rowId = id;
		                            final long rowDuration = duration;
		                            rows.add(new Runnable() { public void run() {
		                            // Rows are matched by genre name, so two genres with the same
		                            // name share one row.
		                            int listed = arr_title.indexOf(name);
		                            // The leading number of the listed row's text is parsed back,
		                            // this page's members are added and the text is rewritten. A
		                            // genre of 23 tracks reads 10, then 20, then 23 Tracks over
		                            // pages at offsets 0, 10 and 20, and from offset 30 on it
		                            // stays at 23.
		                            if(members > 0 && listed >= 0){
		                            	arr_album.set(listed, (Integer.parseInt(arr_album.get(listed).split(" ")[0]) + members) + " Tracks");
		                            }else if(members > 0){
				                        	arr_path.add(rowPath);
				                    		// The media _ID is kept as a string in arr_id. The
				                    		// delete action later parses it back to an int.
				                    		arr_id.add(rowId+"");
				                    		arr_artist.add(rowArtist);
				                    		arr_title.add(name);
				                    		arr_album.add(members+" Tracks");
				                    		arr_duration.add(convertDuration(rowDuration));
				                    	}
		                            } });
		                            tempcursor.close();
		                            
		                              System.out.println("======================================");
		                       } while(genrecursor.moveToNext());
		                }
		                genrecursor.close();
		        }
		        catch(NullPointerException ex) {}
		 }
	
	 /**
	  * The input is milliseconds. For 3,725,000 this gives hours 1, minutes 2 and a leftover of
	  * 5000 ms, which is 5 seconds, padded to two digits: "1:2:05".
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
			// Minutes are not padded. With no hours, 65,000 ms gives 1 minute and 5 seconds, shown
			// as "1:05".
			long remaining_minutes = (duration - (hours * 3600000)) / 60000;
			String minutes = String.valueOf(remaining_minutes);
			if (minutes.equals(0)) {
				minutes = "00";
			}
			long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
			String seconds = String.valueOf(remaining_seconds);
			// For non-negative input remaining_seconds is 0 to 59, so it has at most two digits
			// and a single digit gets a leading zero.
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
	  * Feeds the parallel lists to the list view, with getCount following arr_title. Every getView
	  * inflates a fresh row and ignores convertView. getItem and getItemId both just return the
	  * position.
	  */
	 public class Audioadapter extends BaseAdapter {
			Context context;
			LayoutInflater inflater;

			public Audioadapter(Context ctx) {
				context = ctx;
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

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
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				View v = getActivity().getLayoutInflater().inflate(R.layout.customlist, null);
				final TextView tv_name = (TextView) v.findViewById(R.id.title);
				final TextView tv_track = (TextView) v.findViewById(R.id.track);
				LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
				tv_name.setText(arr_title.get(position));
				tv_track.setText(arr_album.get(position));
				// The list's click listener is replaced on every getView. Each one opens the same
				// genre page, so the one set last serves all rows. The click position runs one
				// ahead of the data lists, hence posi - 1.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int posi, long arg3) {
						int i = posi - 1;
						// The "artist" extra carries arr_album, the track count text. "path" and
						// "id" are the track recorded for the genre row, not the genre itself.
						startActivity(new Intent(getActivity(), AlbumListPageActivity.class).putExtra("path", arr_path.get(i)).putExtra("id", arr_id.get(i)).putExtra("artist", arr_album.get(i)).putExtra("title", arr_title.get(i)).putExtra("tag", "0").putExtra("val", "trackmain"));
					}
				});
				
				// The menu indexes the lists with the adapter position directly, without the shift
				// the list click needs.
				iv_image_menu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = position;
						View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_todo_popup, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setView(promptsView);
						builder.setTitle(arr_title.get(pos));
						ListView list = (ListView) promptsView.findViewById(R.id.list);
						String[] arr = { "Play", "Delete", "Send to", "Search" };
						final ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arr);
						modedataadapter.setDropDownViewResource(R.id.list);
						list.setAdapter(modedataadapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
								if (p == 0) {
									startActivity(new Intent(getActivity(), PopupActivity.class).putExtra("paths", arr_path.get(position)).putExtra("id", arr_id.get(position)).putExtra("duration", arr_duration.get(position)).putExtra("title", arr_title.get(position)).putExtra("artist", arr_album.get(position)).putExtra("pos", 0).putExtra("tag", "0").putExtra("val", "albummain"));
								} else if (p == 1) {
									// Removes the single media row whose _ID this genre row
									// recorded, dropping it from favorites first when present. It
									// then removes the whole genre row from all six lists.
									if (db.getid(arr_id.get(position))) {
										db.deletefav(arr_id.get(position));
									}
									getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + Integer.parseInt(arr_id.get(position)), null);
									arr_title.remove(position);
									arr_duration.remove(position);
									arr_album.remove(position);
									arr_path.remove(position);
									arr_id.remove(position);
									arr_artist.remove(position);

									// Setting the adapter again rebuilds the list from the
									// shortened lists.
									lv.setAdapter(adapter);
									Toast.makeText(getActivity(), "Deleted Audio", Toast.LENGTH_LONG).show();
								} else if (p == 2) {

									Intent share = new Intent(Intent.ACTION_SEND);
									share.setType("audio/*");
									share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
									// Shares the recorded track's file, as a file URI, through a
									// chooser of apps that accept audio.
									share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(arr_path.get(position))));
									startActivity(Intent.createChooser(share, "Share with"));
								} else if (p == 3) {
									// Opens a web search for the genre name, encoded for the query
									// string.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.co.in/search?q=" + Uri.encode(arr_title.get(position))));
									getActivity().startActivity(intent);
								}
								// Every menu choice ends by closing the dialog held in the dialog
								// field.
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

}
