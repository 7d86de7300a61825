/*
 * Shows a profile for the artist named by the "artist" intent extra, with a two-page pager of that
 * artist's albums and top tracks, all pulled from the Last.fm web service. onCreate starts the
 * header load, and the pager adapter starts each list's load through viewpager as it builds that
 * page. Each load is an AsyncTask that fetches JSON in the background and, for the lists,
 * downloads up to ten images into parallel name and bitmap lists held by the activity. Its
 * onPostExecute then hands those lists to a BaseAdapter on the UI thread. A non-cancelable
 * progress dialog is shown while each task runs.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.MusicMP3LyricsFinder.support.JSONParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistInfo extends ActionBarActivity {
	/**
	 * Tab titles indexed by page position: 0 is the album page and 1 the track page, matching
	 * getCount's 2 and the switch in instantiateItem.
	 */
	public final String[] title = { "ALBUMS", "TOP TRACKS" };
	ListView tracklist, albumlist;
	Bundle i;
	List<String> slider_image_arr; 
	ConnectiveCheckingActivity con;
	protected static final String ShareWithTwitterActivity = null;
	MyPagerAdapter adapter1;
	ViewPager myPager;
	public PagerAdapter mPagerAdapter;
	ImageView prof_pic;
	TextView prof_name;
	DisplayMetrics dm;
	DisplayImageOptions circleoption;
	ImageLoader loader;
	String  mArtistName;
	Button buttonPlayVideo,buttonPauseVideo;
	ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Parallel lists: the album name at index i belongs with the bitmap at index i, and
	 * AlbumAdapter reads both by row position. They are filled on the getAlbumlist background
	 * thread and read only after its onPostExecute sets the adapter.
	 */
	ArrayList<Bitmap> arr_album_image = new ArrayList<Bitmap>();
	ArrayList<String> arr_album_name = new ArrayList<String>();

	/**
	 * Same pairing for tracks, filled by getTracklist and read by TrackAdapter.
	 */
	ArrayList<Bitmap> arr_track_image = new ArrayList<Bitmap>();
	ArrayList<String> arr_track_name = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artists_info);
		
		prof_pic = (ImageView) findViewById(R.id.prof_pic);
		prof_name = (TextView) findViewById(R.id.prof_name);
		
		// The ImageLoader is a process-wide singleton; it must be initialised before displayImage
		// is used for the profile picture in getlist.onPostExecute.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(this));
		
	    BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
	    resizeOptions.inSampleSize = 3; //i'm have 3 times resizing
	    resizeOptions.inScaled = true;
		
		// Options for the profile picture: the no-image drawable while loading and when the URI is
		// empty, corners rounded with radius 40, and the result cached in memory and on disc.
		circleoption = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_no_image)
		.displayer(new RoundedBitmapDisplayer(40))
		.showImageForEmptyUri(R.drawable.ic_no_image)
		.cacheInMemory()
		.cacheOnDisc().build();
		
		i = getIntent().getExtras();
		con = new ConnectiveCheckingActivity(this);
		
		adapter1 = new MyPagerAdapter();
		
		myPager = (ViewPager) findViewById(R.id.view_pager_text);
		// The artist name from the intent is URL-encoded into all three request URLs and is the
		// fallback header text; getExtras returns null when the intent carries no extras, so this
		// line requires them.
		mArtistName = i.getString("artist");
	

		PagerTabStrip pts1 = (PagerTabStrip) findViewById(R.id.pts_main);
		pts1.setDrawFullUnderline(false);
		pts1.setTabIndicatorColor(Color.DKGRAY);
		pts1.setBackgroundColor(Color.TRANSPARENT);
		pts1.setNonPrimaryAlpha((float) .5);
		pts1.setTextSpacing(25);
		pts1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
		

		// Only the header info loads here; each list loads when its page is instantiated after
		// setAdapter below.
		if (con.getConnection()) {// connected to internet
			
			new getlist().execute();
		} else {
			// no internet connection
			con.showalert();
			

		}
		
		myPager.setCurrentItem(0);
		// Setting the adapter makes the pager build its pages; with the default offscreen limit of
		// one, both pages, and so both list tasks, are started.
		myPager.setAdapter(adapter1);
			
		
		
	}// oncreate
	
	
	 /**
	  * Two fixed pages built from layouts rather than fragments; building a page also starts that
	  * page's download.
	  */
	 public class MyPagerAdapter extends PagerAdapter {
         @Override
         public int getCount() {
                 return 2;
         }
         @Override
         public Object instantiateItem(View collection, int position) {

                 LayoutInflater inflater = (LayoutInflater) collection.getContext()
                                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 int resId = 0;
                
                 // Position 0 inflates the album layout and 1 the track layout; any other position
                 // would leave resId 0, but getCount limits positions to 0 and 1.
                 switch (position) {
	                 case 0:
	                         resId = R.layout.activity_artist_album;
	                         break;
	                 case 1:
	                         resId = R.layout.activity_artist_track;
	                         break;
                 }
                 
                 View view = inflater.inflate(resId, null);

                 ((ViewPager) collection).addView(view, 0);
                 // Runs after addView so that the activity's findViewById in viewpager can reach
                 // the ListView inside the page just attached.
                 viewpager(position);
                 return view;
                 
                
         }

         @Override
         public void destroyItem(View container, int position, Object object) {
                 ((ViewPager) container).removeView((View) object);
         }

         @Override
         public boolean isViewFromObject(View view, Object object) {
                 return view == ((View) object);
         }

         @Override
         public CharSequence getPageTitle(int position) {
                 return title[position];
         }

         /**
          * Returning null means the pager keeps no adapter state across configuration changes.
          */
         @Override
         public Parcelable saveState() {
                 return null;
         }
	 }
	
	/**
	 * Binds the page's ListView to a field before starting its task, because the task's
	 * onPostExecute sets the adapter on that field. Without a connection no task runs and the list
	 * stays empty.
	 */
	public void viewpager(int v) {
		switch (v) {
		case 0:
        	albumlist = (ListView) findViewById(R.id.albumlist);
			if (con.getConnection()) {
				new getAlbumlist().execute();
			} else {
				con.showalert();
			}
			break;
		case 1:
        	tracklist = (ListView) findViewById(R.id.tracklist);
			if (con.getConnection()) {
				new getTracklist().execute();
			} else {
				con.showalert();
			}
			// 2nd tab
			
			break;
		}
	
      
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.artistinfo, menu);

		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Loads up to ten top tracks for mArtistName: JSON and images are fetched in doInBackground,
	 * and onPostExecute attaches the adapter on the UI thread.
	 */
	class getTracklist extends AsyncTask<String, String, String> {
		String link, name;
		String jsonlist;
		int length = 10;
		JSONParser jParser;
		ProgressDialog pDialog;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(ArtistInfo.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... arg) {

			String url = "http://ws.audioscrobbler.com/2.0/?method=artist.gettoptracks&artist="
					+ Uri.encode(mArtistName) + "&api_key=YOUR_LASTFM_API_KEY&format=json&limt=10";
			jParser = new JSONParser();
			jsonlist = jParser.getJSONFromUrl(url, ArtistInfo.this);

			try {
				JSONObject obj = new JSONObject(jsonlist).getJSONObject("toptracks");

				JSONArray arr = obj.getJSONArray("track");
				// length starts at 10 and this branch sets it to 10 again, so the loop bound is
				// always 10.
				if (arr.length() >= 10) {
					length = 10;
				}
			
				// With fewer than ten tracks, getJSONObject(i) throws a JSONException at the first
				// missing index, the outer catch ends the loop, and the rows read so far are kept;
				// for example 7 tracks give 7 rows.
				for (int i = 0; i < length; i++) {

					JSONObject json = arr.getJSONObject(i);

					String mName = json.getString("name");

					// Only the image lookup here can throw JSONException, and it runs before the
					// name is added, so the catch below adds the name once with the placeholder
					// image.
					try{
					// Index 2 of the image array is the third size entry listed for the track.
					String mLink = json.getJSONArray("image")
							.getJSONObject(2).getString("#text");
					// Each track adds one name and one bitmap, so rows keep their own image.
					arr_track_name.add(mName);
				
					try{
						Bitmap bmp = null;
						URL mUrl;
						
						// A malformed link throws MalformedURLException, an IOException, so it
						// also falls through to the placeholder.
						mUrl = new URL(mLink);
						InputStream in = mUrl.openConnection().getInputStream();
						// decodeStream returns null when the bytes are not a decodable image, and
						// that null is stored as the row's bitmap.
						bmp = BitmapFactory.decodeStream(in);
						in.close();
						arr_track_image.add(bmp);
					} catch (IOException e) {
						e.printStackTrace();
						arr_track_image.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_image));
					}
					
					}catch(JSONException e){
						
						Bitmap icon = BitmapFactory.decodeResource(getResources(),
						         R.drawable.ic_no_image);
						arr_track_name.add(mName);
						arr_track_image.add(icon);
						
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// tracklist was set by viewpager(1) before this task started.
			tracklist.setAdapter(new TrackAdapter(ArtistInfo.this));
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds each row from the shared track lists by position; getCount follows the name list.
	 */
	public class TrackAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		public TrackAdapter(Context c) {
			context = c;
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return arr_track_name.size();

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
			
			// A new row is inflated for every call; convertView is not reused.
			View v = inflater.inflate(R.layout.customlist, null);
			TextView tv_name = (TextView) v.findViewById(R.id.title);
			
			TextView view = (TextView) v.findViewById(R.id.tv_artist);
			
			ImageView iv_image = (ImageView) v.findViewById(R.id.image);
			LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			LinearLayout image_layout = (LinearLayout) v
					.findViewById(R.id.image_layout);
			// Rows here show the picture and hide the menu area of the shared customlist layout.
			iv_image_menu.setVisibility(View.GONE);
			image_layout.setVisibility(View.VISIBLE);
			
			tv_name.setText(arr_track_name.get(position));
			
			// If the image list is shorter than the name list, IndexOutOfBoundsException is logged
			// and the row keeps the layout's own image.
			try {
				iv_image.setImageBitmap(arr_track_image.get(position));
			} catch (NullPointerException e) {
				iv_image.setImageResource(R.drawable.ic_no_image);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch(RuntimeException r){
				r.printStackTrace();
			
			}
			
			return v;
			
		}// getview

	}
	/**
	 * Loads up to ten top albums with the same steps as getTracklist, but using the gettopalbums
	 * method and the topalbums and album keys.
	 */
	class getAlbumlist extends AsyncTask<String, String, String> {
		String link, name;
		String jsonlist;
		int length = 10;
		JSONParser jParser;
		ProgressDialog pDialog;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArtistInfo.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... arg) {

			String url = "http://ws.audioscrobbler.com/2.0/?method=artist.gettopalbums&artist="
					+ Uri.encode(mArtistName) + "&api_key=YOUR_LASTFM_API_KEY&format=json&limit=10";
			jParser = new JSONParser();
			jsonlist = jParser.getJSONFromUrl(url, ArtistInfo.this);

			try {
				JSONObject obj = new JSONObject(jsonlist).getJSONObject("topalbums");

				JSONArray arr = obj.getJSONArray("album");
				if (arr.length() >= 10) {
					length = 10;
				}
			
				// This loop has the same bound. A shorter array throws to the outer catch and stops
				// the loop with what was collected so far. An album without a third image entry
				// gets the placeholder.
				for (int i = 0; i < length; i++) {

					JSONObject json = arr.getJSONObject(i);

					String mName = json.getString("name");

					// optJSONObject returns null instead of throwing when the third image entry is
					// missing; a missing image array still throws and ends the loop through the
					// outer catch.
					JSONObject mImage = json.getJSONArray("image").optJSONObject(2);
					// The empty link makes new URL throw MalformedURLException, which the
					// IOException catch turns into the placeholder bitmap.
					String mLink = mImage == null ? "" : mImage.getString("#text");
					// The name is added before the download so both the success and IOException
					// paths pair it with exactly one bitmap.
					arr_album_name.add(mName);
					try {
						Bitmap bmp = null;
						URL mUrl;
						
						mUrl = new URL(mLink);
						InputStream in = mUrl.openConnection().getInputStream();
						bmp = BitmapFactory.decodeStream(in);
						in.close();
						arr_album_image.add(bmp);
					} catch (IOException e) {
						e.printStackTrace();
						arr_album_image.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_no_image));
					}catch(IndexOutOfBoundsException e){
						e.getStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			albumlist.setAdapter(new AlbumAdapter(ArtistInfo.this));
			super.onPostExecute(result);
		}

	}

	/**
	 * Mirrors TrackAdapter over the album lists; the row count follows arr_album_name.
	 */
	public class AlbumAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		public AlbumAdapter(Context c) {
			context = c;
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return arr_album_name.size();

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
			
			View v = inflater.inflate(R.layout.customlist, null);
			TextView tv_name = (TextView) v.findViewById(R.id.title);
			
			TextView view = (TextView) v.findViewById(R.id.tv_artist);
			
			ImageView iv_image = (ImageView) v.findViewById(R.id.image);
			LinearLayout iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			LinearLayout image_layout = (LinearLayout) v
					.findViewById(R.id.image_layout);
			iv_image_menu.setVisibility(View.GONE);
			image_layout.setVisibility(View.VISIBLE);
			
			tv_name.setText(arr_album_name.get(position));
			

			// Unlike TrackAdapter, only NullPointerException and IndexOutOfBoundsException are
			// caught here.
			try {
				iv_image.setImageBitmap(arr_album_image.get(position));
			} catch (NullPointerException e) {
				iv_image.setImageResource(R.drawable.ic_no_image);
			} catch (IndexOutOfBoundsException s) {
				s.printStackTrace();
			}
			
			return v;
			
		}// getview

	}

	/**
	 * Loads the artist's display name and the third image URL for the header card.
	 */
	class getlist extends AsyncTask<String, String, String> {
		String link, name;
		String jsonlist;
		
		JSONParser jParser;
		ProgressDialog pDialog;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArtistInfo.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... arg) {

			String url = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist="
					+ Uri.encode(mArtistName) + "&api_key=YOUR_LASTFM_API_KEY&format=json";
			jParser = new JSONParser();
			jsonlist = jParser.getJSONFromUrl(url, ArtistInfo.this);

			try {
				JSONObject obj = new JSONObject(jsonlist);
				JSONObject json = obj.getJSONObject("artist");
				
				
				// If parsing fails, name and link stay null; the exception is only logged.
				name = json.getString("name");

				link = json.getJSONArray("image").getJSONObject(2)
						.getString("#text");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			
		// prof_name falls back to the intent's artist name only when a call in this block throws.
		try{
			
			
			prof_name.setText(name);
		
			// The image loads asynchronously with circleoption, so this returns before the picture
			// appears.
			loader.displayImage(link, prof_pic, circleoption);
			
			
		}catch(Exception e){
			prof_name.setText(mArtistName);
			
		}
			
			
			
			super.onPostExecute(result);
		}

	}

	


}
