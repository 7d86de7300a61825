/*
 * Shows the lyrics stored in the local database as a list and lets the user narrow it to one typed
 * track. onActivityCreated loads banner and interstitial ads and wires the search button, then
 * starts GetContent. GetContent reads every stored entry into the parallel arr_track and
 * arr_lyrics lists off the UI thread and attaches MyBaseAdapter when it finishes. The same
 * arr_track list backs the search field's suggestions. Tapping a row starts LyricsActivity with
 * that row's track and lyrics as the "track" and "song" extras.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melrivel.MP3SongMusicLyrics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DisplayLyrics extends Utilities {
	
	EditText ed_album_name,ed_artist_name,ed_track_name;
	Button lblsearch;
	Button lblFolder;
	AutoCompleteTextView lblSearchText;
	ListView listview;
	String mSearch,mAlbumName,mArtistName,mTrackName;
	DatabaseHandler db;
	ArrayList<HashMap<String, String>> arrList= new ArrayList<HashMap<String,String>>();	
	/**
	 * arr_track and arr_lyrics are parallel: index i in both lists is one entry. MyBaseAdapter reads
	 * both at the same position, so they must always change together.
	 */
	ArrayList<String> arr_lyrics=new ArrayList<String>();
	ArrayList<String> arr_track=new ArrayList<String>();
	/**
	 * Track and TrackLyrics are static, so the last search result is shared by every instance of
	 * this class.
	 */
	public static String Track,TrackLyrics;
	private InterstitialAd mInterstitial;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_list_lyrics, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		AdView av_banner = (AdView) getView().findViewById(R.id.adMob1);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    av_banner.loadAd(adRequest);
	    
	    mInterstitial=new InterstitialAd(getActivity());
		mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		
		db=new DatabaseHandler(getActivity());
		lyrics_menu();
		view_6.setVisibility(View.GONE);
		view_7.setVisibility(View.VISIBLE);
		view_8.setVisibility(View.GONE);
		btn_artist_lyrics.setTypeface(null, Typeface.NORMAL);
		btn_search_lyrics.setTypeface(null, Typeface.NORMAL);
		btn_found_lyrics.setTypeface(null, Typeface.BOLD);
		// GetContent appends rather than replaces, so both lists are emptied first; running
		// onActivityCreated again on the same instance would otherwise list every entry twice.
		arr_track.clear();
		arr_lyrics.clear();
		listview=(ListView) getView().findViewById(R.id.lv_special_features);
		lblsearch=(Button) getView().findViewById(R.id.lblsearch);
		lblsearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The interstitial is shown on every tap, before the text is checked, so even an
				// empty search triggers it.
				mInterstitial.show();
				mSearch=lblSearchText.getText().toString();
				// Nothing changes for empty text, for an empty table, or when getlyricitemid finds
				// no match; the list keeps what it already showed.
				if(!mSearch.equals("")){
					Cursor c=db.getlyricscount();
					if(c.getCount()>0){
						boolean status=db.getlyricitemid(mSearch);
						if(status){
							// A match replaces the whole list with one row: both lists are cleared
							// and refilled together, so index 0 pairs the typed track with its
							// lyrics.
							arr_track.clear();
							arr_lyrics.clear();
							Track=mSearch;
							TrackLyrics=db.getlyricsitem(mSearch);
							arr_track.add(Track);
							arr_lyrics.add(TrackLyrics);
							listview.setAdapter(new MyBaseAdapter());
						}
					}
				}
			}
		});		
		// The task is started before lblSearchText is looked up; the click listener reads that
		// field only when tapped, by which point it has been assigned.
		new GetContent().execute();
		lblSearchText=(AutoCompleteTextView) getView().findViewById(R.id.lblSearchText);
		// The suggestion adapter is given arr_track, the same list that GetContent fills and a
		// search replaces.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, arr_track);
		lblSearchText.setAdapter(adapter);
	}

	public class GetContent extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;
		String response;
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it after the load.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			// Every stored entry is appended in the order getAlllyrics returns it, with the two
			// lists growing in step.
			List<Lyrics> lyric = db.getAlllyrics();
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
	
	
	/**
	 * Rows come straight from the two parallel lists: getCount is arr_track's size, and row i
	 * shows arr_track and arr_lyrics at i. getItem and getItemId return fixed placeholders, so
	 * callers must index the lists directly.
	 */
	public class MyBaseAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return arr_track.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			 LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // A new row is inflated on every call; the recycled view passed in is not reused.
			 View vi=inflater.inflate(R.layout.row_lyrics_item, null);
			 
			 TextView mSongName=(TextView) vi.findViewById(R.id.mSongName);
			 TextView mSong=(TextView) vi.findViewById(R.id.mSong);
			 mSongName.setTypeface(null,Typeface.NORMAL);
			 mSongName.setText("Track Name : "+arr_track.get(position));
			 mSong.setText("Song :"+arr_lyrics.get(position));
			 RelativeLayout layout=(RelativeLayout) vi.findViewById(R.id.layout);
			 layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent in=new Intent(getActivity(),LyricsActivity.class);
					// putExtra returns the Intent, so track and song hold the Intent's text form
					// for the log, not the extra values themselves.
					String track=in.putExtra("track", arr_track.get(position)).toString();
					String song=in.putExtra("song", arr_lyrics.get(position)).toString();
					Log.d("Sending intent track", track+"");
					Log.d("Sending intent song", song+"");
					Log.d("came","in");
					startActivity(in);
				}
			});
			return vi;
		}
	}
}
