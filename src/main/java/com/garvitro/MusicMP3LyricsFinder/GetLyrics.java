/*
 * Searches lyrics by a line of text. A click on the search button shows an interstitial ad. Then,
 * if the text is non-empty and a connection exists, it clears arrList and runs GetContent.
 * GetContent fetches the search feed off the UI thread through downloadXML, which parses each
 * result into a map of song, artist and their URLs in arrList, and then installs MyBaseAdapter to
 * list them. Tapping a result stores its artist and song in the static Artist and Song fields and
 * opens Mp3lyricsActivity.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetLyrics extends Utilities{
	ListView listview;
	EditText ed_track_name,ed_artist_name,ed_album_name;
	Button lblFolder;
	EditText lblSearchText;
	Button lblsearch;
	
	/**
	 * Set by a result row's click just before Mp3lyricsActivity starts; the choice travels in
	 * these statics, not in the intent.
	 */
	public static String Song;
	public static String Artist;
	
	String mTrackName, mArtistName, mAlbumName,mSearch;
	/**
	 * Search results, one map per result with the keys songUrl, artistUrl, artist and song.
	 * downloadXML fills it on the background thread and MyBaseAdapter reads it.
	 */
	ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
	DatabaseHandler db;
	ConnectiveCheckingActivity con;
	private InterstitialAd mInterstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.activity_get_lyrics, container, false);
	   }
	
	@Override
	   public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        AdView adView = (AdView) getView().findViewById(R.id.adMob1);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			// The interstitial is loaded once here and shown on each search click.
			mInterstitial = new InterstitialAd(getActivity());
			mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
			mInterstitial.loadAd(new AdRequest.Builder().build());

			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}

			});
	         
	        db = new DatabaseHandler(getActivity());
			 lyrics_menu();
			 con = new ConnectiveCheckingActivity(getActivity());
			 view_6.setVisibility(View.VISIBLE);
				view_7.setVisibility(View.GONE);
				view_8.setVisibility(View.GONE);
			 
				btn_search_lyrics.setTypeface(null, Typeface.BOLD);
				btn_found_lyrics.setTypeface(null, Typeface.NORMAL);
				btn_artist_lyrics.setTypeface(null, Typeface.NORMAL);
			 
	        
	        listview=(ListView)getView().findViewById(R.id.lv_special_features);
	        lblSearchText=(EditText)getView().findViewById(R.id.lblSearchText);
			lblsearch=(Button)getView().findViewById(R.id.lblsearch);
			
 			lblsearch.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View v) {
 	 				  mInterstitial.show();
 	 				mSearch = lblSearchText.getText().toString();
 		         	  // Empty text does nothing beyond showing the ad. Without a connection the
 		         	  // helper's alert shows and no request is made.
 		         	  if (!mSearch.equals("")) {
 		         		 if(con.getConnection()){
 		 					arrList.clear();
 		 					// The list lets go of arrList while it is filled off the UI thread.
 		 					listview.setAdapter(null);
 		 					// The search text is percent-encoded into the lyricText query
 		 					// parameter.
 		 					String sURL = "http://api.chartlyrics.com/apiv1.asmx/SearchLyricText?lyricText="+Uri.encode(mSearch);
 		 					GetContent mGetCon = new GetContent();
 		 					mGetCon.execute(sURL);
 		         		 }else{
 		         			con.showalert();
 		         		 }
 		         	  }
 				}
 			});
	        
	        
	}
	
	/**
	 * Returns the text of the first descendant element named str, or an empty string when there is
	 * none.
	 */
	protected String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
}
	 
	 /**
	  * Returns the value of elem's first text child, skipping other kinds of child. An absent
	  * element, one with no children or one with no text child gives an empty string. For
	  * <Song>Hello</Song> the result is Hello.
	  */
	 public String getElementValue(Node elem) {
         Node kid;
         if (elem !=null){
               if (elem.hasChildNodes()){
                     for( kid = elem.getFirstChild(); kid !=null; kid =kid.getNextSibling()){
                           if( kid.getNodeType() ==Node.TEXT_NODE){

                                 return kid.getNodeValue();
                           }
                     }
               }
         }
         return "";
	}
	 
	 
	 /**
	  * Each SearchLyricResult that has children becomes one map of its SongUrl, ArtistUrl, Artist
	  * and Song.
	  */
	 public ArrayList<HashMap<String, String>> downloadXML(String feed_url) { // fetching xml
			// Results are added to the shared arrList, which the method also returns. The caller
			// ignores the return value and reads arrList.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db;
			try {
				db = dbf.newDocumentBuilder();
				URL url = new URL(feed_url);
				// The finally block closes the stream even when parsing throws.
				InputSource is = new InputSource(url.openStream());

				Document doc;
				try {
					doc = db.parse(is);
				} finally {
					is.getByteStream().close();
				}
				doc.getDocumentElement().normalize();
				NodeList itemList = doc.getElementsByTagName("SearchLyricResult");
				
				NodeList ChannelList = doc.getElementsByTagName("ArrayOfSearchLyricResult");
			 
				Element ChannelElement = (Element) ChannelList.item(0);
				XPath xpath = XPathFactory.newInstance().newXPath();
				XPathExpression expr = xpath.compile("/item");
				Object result = expr.evaluate(doc, XPathConstants.NODESET);
				expr = xpath.compile("description");
				for (int i = 0; i < itemList.getLength(); i++) {
					HashMap<String, String> hmap = new HashMap<String, String>();
					Node node = itemList.item(i);
					// An exception inside one result is swallowed, so the remaining results still
					// load.
					try {
	                    if (node.hasChildNodes()) {
	                        Element e = (Element) itemList.item(i);
	                        String songUrl = getValue(e, "SongUrl");
	                        String artistUrl = getValue(e, "ArtistUrl");
	                        String artist = getValue(e, "Artist");
	                        String song = getValue(e, "Song");
	                        
	                        hmap.put("songUrl", songUrl);
	                        hmap.put("artistUrl", artistUrl);
	                        hmap.put("artist", artist);
	                        hmap.put("song", song);
	                        arrList.add(hmap);
	                    }
	                } catch (Exception e) {
	                }
				}
			} catch (ParserConfigurationException e) {
				// On any of these errors the stack trace is printed and arrList comes back with
				// whatever it held, which is empty after a fresh search.
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			return arrList;
		}
	 
	 
	 /**
	  * Shows a non-cancelable progress dialog, downloads the results in the background, then lists
	  * them.
	  */
	 public class GetContent extends AsyncTask<String, Void, Void> {
		 ProgressDialog dialog;
		 String response;
	 

	 		@Override
	 		protected void onPreExecute() {
	 			 dialog = new ProgressDialog(getActivity());
	 			dialog.setMessage("Loading...");
	 			 dialog.setCancelable(false);
	 			dialog.show(); 
	 			super.onPreExecute();
	 		}
	 		@Override
	 		protected Void doInBackground(String... params) {
	 			downloadXML(params[0]);
	 			return null;
	 		}
	 		@Override
	 		protected void onPostExecute(Void result) {

	 			// A screen left while the search ran has no window or list to show it in.
	 			if (getActivity() == null) {
	 				return;
	 			}
	 			 dialog.dismiss();
	 			// A new adapter is set over arrList, which is now fully filled.
	 			listview.setAdapter(new MyBaseAdapter());
				
	 			
				super.onPostExecute(result);
	 		}
}
	 
	 public class MyBaseAdapter extends BaseAdapter 
		{

			@Override
			public int getCount() 
			{
				// Rows come straight from arrList; getItem and getItemId return fixed values.
				return arrList.size();
			}

			@Override
			public Object getItem(int arg0) 
			{
				return null;
			}

			@Override
			public long getItemId(int pos) 
			{
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
			    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					      Context.LAYOUT_INFLATER_SERVICE);
			      // A fresh row is inflated for each position, ignoring convertView.
			      View vi = inflater.inflate(R.layout.row_lyrics_item, null); 
			      TextView mSongName = (TextView) vi.findViewById(R.id.mSongName);
			      TextView mSong = (TextView) vi.findViewById(R.id.mSong);
			      mSongName.setText("Song :"+arrList.get(position).get("song"));
			      RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.layout);
			      mSong.setText("Artist :"+arrList.get(position).get("artist"));
			      
			      layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Artist = arrList.get(position).get("artist");
							Song = arrList.get(position).get("song");
							startActivity(new Intent(getActivity(), Mp3lyricsActivity.class));
						}
						
					});
		
				return vi;
			}

		}
	
}
