/*
 * Shows the device's audio as a paged grid of albums. onActivityCreated sets up the
 * pull-to-refresh grid and starts getSdcardAudios. Its background Audiogrip reads the next ten
 * MediaStore tracks, longest first, and queues one row per album that is not yet listed.
 * onPostExecute runs those rows into the parallel lists on the UI thread; when con.getConnection()
 * is true, getthumbnail downloads covers for the new entries before the page is finished, and
 * otherwise the page is finished at once. Audioadapter binds the lists to the grid, preferring
 * artwork embedded in the file, and each cell's menu plays, deletes, shares or searches its entry.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.support.JSONParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

public class AlbumsActivity extends Utilities{
	File mPath ;
	Cursor Audiocursor; 
	int Audio_column_index ;
	int uCount;
	/**
	 * arr_title, arr_album, arr_path and arr_id are parallel lists read by the same position,
	 * so every insert or removal must touch all of them. arr_album holds the artist name, and
	 * arr_id holds the MediaStore _ID as text.
	 */
	ArrayList<String> arr_title = new ArrayList<String>();
	/**
	 * Formatted durations, kept at the same positions as the lists above and removed with them on
	 * delete.
	 */
	ArrayList<String> arr_duration = new ArrayList<String>();
	ArrayList<String> arr_id = new ArrayList<String>();
	ArrayList<String> arr_path = new ArrayList<String>();
	ArrayList<String> arr_album = new ArrayList<String>();
	ArrayList<String> arr_artist = new ArrayList<String>();
	/**
	 * Downloaded covers in list order, appended by getthumbnail; this list can be shorter than
	 * arr_id until that task completes.
	 */
	ArrayList<Bitmap> arr_album_art = new ArrayList<Bitmap>();
	private AudioFile audioFile;
	File from ,to;
	String path ;
	DatabaseHandler db;
	/**
	 * Row offset of the next MediaStore page; it grows by 10 after each page is shown and drops by
	 * one per delete.
	 */
	int offset=0;
	Audioadapter adapter;
	/**
	 * The item menu most recently built; its list click closes it through this field.
	 */
	AlertDialog dialog;
	/**
	 * Spinner shown only while the first page loads.
	 */
	ProgressDialog mdialog;
	ImageView iv_image;
	ConnectiveCheckingActivity con;
	DecimalFormat decimalFormat;
	/** A page's rows, read off the UI thread and added to the lists on it, in onPostExecute. */
	ArrayList<Runnable> rows = new ArrayList<Runnable>();
	Activity mActivity;
	String link;
	PullToRefreshGridView lv;
	ArrayList<String> toBeScanned = new ArrayList<String>();
	int count = 0;
	Handler handler,handle;
	Runnable run;
	public static boolean popup =false;
	public int mOffset = 0;
	boolean show = false;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.activity_albums,
					container, false);
		}
	
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = activity;
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		AdView adView = (AdView) getView().findViewById(R.id.adMob1);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		/**
		 * ToolBar Code
		 */
		onAttach(getActivity());
		top_menu();
		view_1.setVisibility(View.VISIBLE);
		view_2.setVisibility(View.GONE);
		view_3.setVisibility(View.GONE);
		view_4.setVisibility(View.GONE);
		view_5.setVisibility(View.GONE);
		btn_album.setTypeface(null, Typeface.BOLD);
		btn_genre.setTypeface(null, Typeface.NORMAL);
		con = new ConnectiveCheckingActivity(getActivity());
		btn_artist.setTypeface(null, Typeface.NORMAL);
		btn_folder.setTypeface(null, Typeface.NORMAL);
		btn_track.setTypeface(null, Typeface.NORMAL);
			// Paging and the lists are reset together, because the first query reads at offset 0
			// and Album checks duplicates against arr_title.
			offset= 0;
			adapter = new Audioadapter(getActivity());
			db= new DatabaseHandler(getActivity());
			lv = (PullToRefreshGridView) getView().findViewById(R.id.lv_gridview);
			decimalFormat = new DecimalFormat("#.##");
			arr_id.clear();
			arr_duration.clear();
			arr_title.clear();
			arr_path.clear();
			arr_album.clear();
			arr_artist.clear();
			arr_album_art.clear();
			// Pulling up at the end of the grid loads the next page; each pull creates a new task
			// because an AsyncTask instance can run only once.
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
				
				@Override
				public void onRefresh(PullToRefreshBase<GridView> refreshView) {
					// Above API 10 the task runs on the thread pool so it doesn't wait behind
					// other AsyncTasks on the default serial executor.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		                new getSdcardAudios().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					 else
			               new getSdcardAudios().execute(); 
				}
			});
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
	                new getSdcardAudios().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			 else
	               new getSdcardAudios().execute();
	}	

/**
 * Runs on the background thread: it only reads the cursor and queues Runnables in rows, leaving
 * every list change to onPostExecute on the UI thread, where the adapter also reads the lists.
 */
public void Audiogrip() {
	try {

			
			String[] proj = { 
					MediaStore.Audio.Media._ID,
	                MediaStore.Audio.Media.DATA,
	                MediaStore.Audio.Media.DISPLAY_NAME,
	                MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DURATION,
	                MediaStore.Audio.Media.ALBUM,
	                MediaStore.Audio.Media.ARTIST,
	                MediaStore.Audio.Media.ALBUM_ID};
	        
	        // Loads the next page of 10 tracks, longest first
	        Audiocursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media.DURATION + " DESC LIMIT 10"+" OFFSET "+" " +offset);
	        count = Audiocursor.getCount();

	        	
	        if ( Audiocursor.moveToFirst() ) {
					do {
						
						// The ALBUM column becomes the entry's title, so each grid cell stands for
						// an album, represented by its first track met in duration order.
						String title = Audiocursor.getString(Audiocursor.getColumnIndexOrThrow( MediaStore.Audio.Media.ALBUM));
						long duration = Audiocursor.getInt(Audiocursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							
						int id =Audiocursor.getInt( Audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						String path = Audiocursor.getString(Audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
						// A null artist or album makes replace or equals throw; the catch drops
						// just that track and the loop goes on to the next row.
						try{
						
							String artist = Audiocursor.getString(Audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						if(!title.equals("Ringtones")){
							final String shown = artist.replace("<unknown>","Unknown artist");
							rows.add(new Runnable() { public void run() {
							// The duplicate check runs when the row is applied, not when it is
							// read, so two tracks of one album in the same page yield one entry:
							// the first adds it and the second finds it.
							if(!Album(title)){
							arr_album.add(shown);
							arr_path.add(path);
							Log.d("array path", ""+path);
							arr_title.add(title);
							arr_duration.add(convertDuration(duration));
							arr_id.add(""+id);
							
							}
							} });
						}
						}catch(NullPointerException e){

						}
						
					}while(Audiocursor.moveToNext());
					
				
			}
        }catch(NullPointerException e){
        	return;
        }finally{
        	Audiocursor.close();
        	
        }
	}
/**
 * Splits milliseconds into hours, minutes and seconds; for example 245,000 ms gives 0 h, 4 min and
 * 5 s, which becomes "4:05".
 */
public String convertDuration(long duration) {
	String out = null;
	long hours=0;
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
	long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
	String seconds = String.valueOf(remaining_seconds);
	// remaining_seconds is always 0 to 59, so single digits get a leading zero and two-digit
	// values keep both digits.
	if (seconds.length() < 2) {
	    seconds = "0" + seconds;
	} else {
	    seconds = seconds.substring(0, 2);
	}

	// Hours appear only when non-zero, and minutes are not padded: 3,725,000 ms gives 1 h, 2 min
	// and 5 s, which becomes "1:2:05".
	if (hours > 0) {
	    out = hours + ":" + minutes + ":" + seconds;
	} else {
	    out = minutes + ":" + seconds;
	}

	return out;
}
	public class getSdcardAudios extends AsyncTask<String, Void, Void> {
		String result;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdialog= new ProgressDialog(getActivity());
			mdialog.setTitle("Loading ");
			mdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mdialog.setMessage("Please wait...");
			mdialog.setCancelable(false);
			// Only the first page blocks the screen with the spinner; later pages end with
			// lv.onRefreshComplete.
			if(offset == 0){
			mdialog.show();
			adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				Audiogrip();
		}catch(NullPointerException e){
			e.getMessage();
		}
		
		return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The queued rows are applied here, on the UI thread, and then cleared, so the next
			// page starts with an empty queue.
			for (Runnable row : rows) {
				row.run();
			}
			rows.clear();
			adapter.notifyDataSetChanged();
			// With a connection, getthumbnail's onPostExecute finishes the page after the covers
			// arrive; otherwise this branch does the same work now, so offset grows by 10 once per
			// page on either path.
			if(con.getConnection()){
				new getthumbnail().execute();
				}else{

				if(offset==0){
					mdialog.dismiss();
					// The adapter is attached once the first page is in the lists; later pages
					// only notify it.
					lv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				offset += 10;
				lv.onRefreshComplete();
				mOffset = arr_id.size() - mOffset;
				}
				super.onPostExecute(result);
		}
	}
	
//********************* BINDING FILE IN GRIDVIEW ********************************
public	class Audioadapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
		public Audioadapter(Context c) {
			context=c;
			inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// A fresh view is inflated for every position instead of reusing convertView, and the
			// file's tag is read again each time a cell is bound.
			View v = inflater.inflate(R.layout.customallist, null);
			final TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			final TextView tv_artist =  (TextView) v.findViewById(R.id.tv_artist);
			iv_image = (ImageView) v.findViewById(R.id.image);
			final LinearLayout  iv_image_menu = (LinearLayout) v.findViewById(R.id.image_menu);
			
				tv_name.setText(arr_title.get(position));
				tv_artist.setText(arr_album.get(position));
				
			try {
				
				audioFile = AudioFileIO.read(new File(
						arr_path.get(position)));
				
				iv_image.setImageBitmap(getCover());
				

			} catch (CannotReadException | IOException | TagException
					| NullPointerException | ReadOnlyFileException
					| InvalidAudioFrameException e) {
				// No embedded artwork: fall back to the downloaded cover or the placeholder
				if(arr_id.size() == arr_album_art.size()){
					// Downloaded covers are used only once arr_album_art has caught up with
					// arr_id, which ensures this position has an entry; while getthumbnail is
					// still filling the list, the placeholder shows.
					iv_image.setImageBitmap(arr_album_art.get(position));
				}else{
						Bitmap icon = BitmapFactory.decodeResource(
								getActivity().getResources(),
								R.drawable.ic_no_image);
					
						iv_image.setImageBitmap(icon);
				}

			}
			// The grid-wide click listener is set again on every bind; it opens the album page
			// with the clicked position's path, id, artist (from arr_album) and album title.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,int pos, long id) {
					startActivity(new Intent(getActivity(),
							AlbumListPageActivity.class)
					.putExtra("path", arr_path.get(pos))
					.putExtra("id", arr_id.get(pos))
					.putExtra("artist", arr_album.get(pos))
					.putExtra("title", arr_title.get(pos)).putExtra("tag","0").putExtra("val", "albummain"));
				}
				
			});
			iv_image_menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every menu choice acts on the entry at this cell's position.
					final int pos = position;
					LayoutInflater li = LayoutInflater.from(getActivity());
                    View promptsView = li.inflate(R.layout.activity_todo_popup, null);
  
                    AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(getActivity());
  
                    alertDialogBuilder.setView(promptsView);
                    alertDialogBuilder.setTitle(arr_title.get(pos)); 
                    final ListView list = (ListView) promptsView.findViewById(R.id.list);
                     String[] arr = new String[] {"Play","Delete","Send to","Search"}; 
					ArrayAdapter<String> modedataadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arr);
					modedataadapter.setDropDownViewResource(R.id.list);
					list.setAdapter(modedataadapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {

							 // Choices are matched by their index in arr, so reordering that array
							 // changes which action runs.
							 if(index == 0){
							    	
							    	startActivity(new Intent(getActivity(),
											PopupActivity.class)
									    		.putExtra("paths",arr_path.get(position))
									    		.putExtra("id",arr_id.get(position))
												.putExtra("duration",arr_duration.get(position))
												.putExtra("title",arr_title.get(position))	    			
												.putExtra("artist",arr_album.get(position))
												.putExtra("pos",0).putExtra("tag","0").putExtra("val", "albummain"));
							    	}
							    	else if(index == 1){
							    			// The entry is removed from favourites if it is stored
							    			// there, then from MediaStore by its _ID, then from
							    			// each parallel list at the same position.
							    			if(db.getid(arr_id.get(position)))
							    				db.deletefav(arr_id.get(position));
											getActivity().getContentResolver()
													.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
														 MediaStore.Audio.Media._ID + "=" + Integer.parseInt(arr_id.get(position)),null);
											// the next page starts one row earlier in the shorter library
											offset--;
											 arr_title.remove(position);
											 arr_duration.remove(position);
										     arr_album.remove(position);
										     arr_path.remove(position);
										     arr_id.remove(position);
										     // arr_album_art can be shorter than the other lists
										     // while covers load, so it is trimmed only when it
										     // holds an entry at this position.
										     if(position < arr_album_art.size())
										    	 arr_album_art.remove(position);
										    // A new adapter is attached so every cell is bound
										    // again with the shifted positions.
										    adapter = new Audioadapter(getActivity());
											lv.setAdapter(adapter);
											Toast.makeText(getActivity(), "Deleted Audio",
													Toast.LENGTH_LONG).show();
							    	}
							    	else if(index == 2){
							    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
							    		shareIntent.setType("audio/*");
							    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
							    		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(arr_path.get(position))));
							    		
							    		startActivity(Intent.createChooser(shareIntent,"Share with"));
							    	}
							     	else if(index == 3){
							     		// The album title is URL-encoded into a web search query.
							     		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.google.co.in/search?q="+Uri.encode(arr_title.get(position))));
										getActivity().startActivity(intent);

							    	}
							dialog.dismiss();
						
						}});
                    dialog = alertDialogBuilder.create();
                    dialog.show();
         	}
			});
			return v;
		}

		
	}

/**
 * Reports a duplicate when any listed title contains mAlbum as a substring, so "Hits" counts as
 * present once "Greatest Hits" is listed; with an empty list it returns false.
 */
public boolean Album(String mAlbum){
	if(arr_title.size()> 0){
		for(int i = 0; i < arr_title.size() ;i++){
			if(arr_title.get(i).contains(mAlbum)){
				return true;
			}
		}
	}
	return false;
}
// ****************AUDIO METADATA  RETREIVE FROM  FILE PATH/HOVER AUDIO FILE*************************
public Bitmap getCover() throws IOException {
	// Decodes the first embedded artwork of audioFile, which getView sets just before calling;
	// getView catches what this throws, including NullPointerException, and falls back.
	byte[] binaryData = audioFile.getTag().getFirstArtwork().getBinaryData();
	return BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
}
/**
 * Scales each axis independently to the requested size; for example, a 200-wide, 100-high bitmap
 * with newHeight 50 and newWidth 50 gets scaleWidth 0.25 and scaleHeight 0.5.
 */
public  Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	int width = bm.getWidth();
	int height = bm.getHeight();
	float scaleWidth = ((float) newWidth) / width;
	float scaleHeight = ((float) newHeight) / height;
	Matrix matrix = new Matrix();
	matrix.postScale(scaleWidth, scaleHeight);
	return Bitmap.createBitmap(bm, 0, 0, width, height,matrix, false);
}
/**
 * Fetches covers only for entries added since the last run, then finishes the page the same way
 * the offline branch of getSdcardAudios does.
 */
public class getthumbnail extends AsyncTask<String, String, String> {
	String jsonresult;
	JSONParser jParser;
	Bitmap bmp;
	@Override
	protected String doInBackground(String... params) {
		// Fetches covers from Last.fm for the entries that have none yet
		for(int i=arr_album_art.size() ; i < arr_id.size();i++){
		// arr_album supplies the artist and arr_title the album; spaces become %20, and angle
		// brackets are removed from the artist.
		String url = "http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&"
				+ "artist="+arr_album.get(i).replace(" ", "%20").replace("<", "").replace(">", "")+"&album="+arr_title.get(i).replace(" ", "%20")+"&format=json";
		jParser = new JSONParser();
		jsonresult = jParser.getJSONFromUrl(url, getActivity());

		try {
			JSONObject json = new JSONObject(jsonresult);
			JSONObject album = json.getJSONObject("album");
			JSONArray images = album.getJSONArray("image");
			// Takes the fourth entry of the album's image array and downloads the picture at its
			// "#text" URL.
			JSONObject image = images.getJSONObject(3);
			
			link = image.getString("#text");
			URL mUrl;
	    	InputStream mInputStream;
				mUrl = new URL(link);
				mInputStream =  mUrl.openConnection().getInputStream();
		       	Bitmap bmp = BitmapFactory.decodeStream(mInputStream);
		        arr_album_art.add(bmp);
		} catch (JSONException | IOException e) {
			// Each iteration appends exactly one bitmap, the placeholder on JSON or I/O failure,
			// so index i of arr_album_art stays matched to entry i.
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
		// The first page dismisses the spinner and attaches the adapter; later pages only refresh
		// it.
		if(offset == 0){
			mdialog.dismiss();
			lv.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		// Audiogrip reads the next page from this offset on the following pull.
		offset += 10;
		lv.onRefreshComplete();
		super.onPostExecute(result);
	}

}
	
}
