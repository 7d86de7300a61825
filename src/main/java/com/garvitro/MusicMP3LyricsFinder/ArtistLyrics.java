/*
 * A lyrics search screen that fetches song lyrics in two network steps and saves what it finds. A
 * click on the search button reads the artist and track fields and builds a getSong XML query;
 * GetContent runs downloadWikiaXML off the UI thread, which fills the shared fields mLyricsurl and
 * mLyrics. When a page URL came back, GetContent's onPostExecute starts LongOperation, which
 * downloads that HTML page, keeps only the lyricbox markup, shows it as text and stores it with
 * the track name through DatabaseHandler. The steps talk only through these fields, so each step
 * relies on the one before it having finished.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics;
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
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ArtistLyrics extends Utilities {
	TextView lyricTxt,lyricTitle;
	String mTrackName, mSearch, mAlbumName,mArtistName; 
	String mLyrics = "";
	String mLyricsCover = null;
	EditText ed_artist_name, ed_track_name,lblSearchText,ed_album_name;
	private InterstitialAd mInterstitial;
	ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>(); 
	Button lblsearch,lblFolder;
	public static String Artist,Song;
	String mLyricsurl = "";
	DatabaseHandler db ;
	ListView listview;
	ConnectiveCheckingActivity con;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_artist_lyrics, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A banner ad is requested as soon as the view exists; the interstitial below is shown on
		// every search click.
		AdView adView = (AdView) getView().findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();	    
		adView.loadAd(adRequest);
		
		mInterstitial = new InterstitialAd(getActivity());
		mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
		  @Override public void onAdLoaded() {
		  super.onAdLoaded();
		  }
		});
		
		db = new DatabaseHandler(getActivity());
		lyrics_menu();
		con = new ConnectiveCheckingActivity(getActivity());
		
		// The inherited views and buttons mark which lyrics screen is active: view_8 is shown and
		// the artist button is bold.
		view_8.setVisibility(View.VISIBLE);
		view_7.setVisibility(View.GONE);
		view_6.setVisibility(View.GONE);
		
		btn_artist_lyrics.setTypeface(null, Typeface.BOLD);
		btn_found_lyrics.setTypeface(null, Typeface.NORMAL);
		
		lyricTitle = (TextView) getView().findViewById(R.id.lyric_title);
		lyricTxt = (TextView) getView().findViewById(R.id.lyricTxt);
		btn_search_lyrics.setTypeface(null, Typeface.NORMAL);

		ed_artist_name= (EditText) getView().findViewById(R.id.ed_artist_name);
		ed_track_name = (EditText) getView().findViewById(R.id.ed_track_name);
		listview = (ListView) getView().findViewById(R.id.lv_special_features);
		lblSearchText = (EditText)getView().findViewById(R.id.lblSearchText);
		lblsearch = (Button) getView().findViewById(R.id.lblsearch);
		lblsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mInterstitial.show();
				
				mArtistName = ed_artist_name.getText().toString();
				mTrackName = ed_track_name.getText().toString();
				// Both fields are required; if either is empty the click does nothing beyond
				// showing the interstitial.
				if(!mTrackName.equals("") && !mArtistName.equals(""))
				{
					if(con.getConnection())
					{
						// Old results are cleared first, so a failed search never leaves the
						// previous song's text on screen.
						lyricTitle.setText("");
						lyricTxt.setText("");
						// Uri.encode percent-encodes each name, so "Pink Floyd" becomes
						// "Pink%20Floyd" and characters such as & cannot split the query.
						String url ="http://lyrics.wikia.com/api.php?func=getSong&artist="+Uri.encode(mArtistName)+ "&song="+Uri.encode(mTrackName) + "&fmt=xml";
									new GetContent().execute(url);
					}
					else { con.showalert();}
				}
			}
		});
	}
		
	/**
	 * Returns the text of the first descendant of item with tag str; when there is none, item(0)
	 * gives null and getElementValue returns "".
	 */
	protected String getValue(Element item, String str) {  

		return getElementValue(item.getElementsByTagName(str).item(0));  

		} 
	/**
	 * Only the first direct child of type TEXT_NODE counts, so an element that holds only child
	 * elements or other node types yields "" rather than null.
	 */
	public String getElementValue( Node elem ) { 

		Node child; 

		if( elem != null){   

			if (elem.hasChildNodes()){   

				for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){   

						if( child.getNodeType() == Node.TEXT_NODE  ){   

							return child.getNodeValue();   
				}   
			}   
			}   
		}   

		return "";   

	} 

	/**
	 * Results are passed back through mLyricsurl and mLyrics, not through the returned list;
	 * GetContent reads those fields after this returns.
	 */
	public ArrayList<HashMap<String, String>> downloadWikiaXML(String feed_url) {   
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
					// Entity references stay as reference nodes in the tree instead of being
					// replaced by their content.
					dbf.setExpandEntityReferences(false);
					// A failed lookup leaves no answer, not the previous search's.
					mLyricsurl = "";
					mLyrics = "";
			   		try{  
			    			DocumentBuilder db = dbf.newDocumentBuilder();   

			    			URL url = new URL(feed_url);   
			    			InputSource is = new InputSource(url.openStream());   
			    			Document doc;
			    			try {
			    				doc = db.parse(is);
			    			} finally {
			    				// The stream is closed in finally, so it is released even when
			    				// parsing throws.
			    				is.getByteStream().close();
			    			}
			    			// Normalizing merges adjacent text nodes, so the single text child
			    			// read by getElementValue holds the whole value.
			    			doc.getDocumentElement().normalize(); 

			    			// If the response has no LyricsResult element, channel is null and
			    			// getValue throws inside the try below, leaving both fields "", which
			    			// GetContent shows as no lyrics.
			    			Element channel = (Element)doc.getElementsByTagName("LyricsResult").item(0);   
			     		   
			     			XPathFactory factory = XPathFactory.newInstance();   
			     			XPath xpath = factory.newXPath();   
			     			XPathExpression expr;   
			     		   
			     			expr = xpath.compile("/item");   
			     			expr.evaluate(doc, XPathConstants.NODESET);   
			     		   
			     			
			   				expr = xpath.compile("description");   
			     			 
			     			try{
			     				mLyricsurl = getValue(channel,"url");
				    			mLyrics = getValue(channel,"lyrics");
			     			}catch(Exception e){}
			    	   }  catch (MalformedURLException e) {   
			        			e.printStackTrace();   
			         } catch (IOException e) {   
			             	   e.printStackTrace();   
			         } catch (ParserConfigurationException e) {   
			        		   e.printStackTrace();   
			         } catch (SAXException e) {   
			        		   e.printStackTrace();   
			         } catch (XPathExpressionException e) {   
			        		   e.printStackTrace();   
			         }    
			    return arrList;   
			} 

// Strips <script> blocks from the HTML
public String removeTag(String html) {
	
     // The lazy group with DOTALL removes each script block on its own, even across lines:
     // "a<script>x</script>b<script>y</script>c" becomes "abc".
     return Pattern
       .compile("<script[^>]*>(.*?)</script>",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)
       .matcher(html)
       .replaceAll("");
  
  }
 
/**
 * Downloads the lyrics page found by downloadWikiaXML and keeps only the markup of its lyricbox
 * divs in Content.
 */
private class LongOperation  extends AsyncTask<String, Void, Void> {
private final HttpClient client = new DefaultHttpClient();	
private String Content;
private String Error = null;
private ProgressDialog Dialog;

@Override  
protected void onPreExecute() {  
	
    //Start Progress Dialog (Message)  
	Dialog = new ProgressDialog(getActivity());
    Dialog.setMessage("Loading...");
    // A dialog that cannot be cancelled blocks the screen until onPostExecute or onCancelled
    // dismisses it.
    Dialog.setCancelable(false);
    Dialog.show();  
    
    super.onPreExecute();  
}  
    @Override  
    protected Void doInBackground(String... urls) {  
    	try {  
            // Server url call by GET method  
		    HttpGet get = new HttpGet(urls[0]);	
	        HttpResponse resp;resp = client.execute(get);
		     String content = EntityUtils.toString(resp.getEntity());  
		     org.jsoup.nodes.Document doc = Jsoup.parse(content);  
		     // toString returns the outer HTML of every matching div; a page with no match gives
		     // "", which onPostExecute treats as not found.
		     Elements ele = doc.select("div.lyricbox");
		     Content = ele.toString();
		    
        } 
        catch (ClientProtocolException e) {  
        	Error = e.getMessage();  
            // Cancelling makes the task call onCancelled instead of onPostExecute.
            cancel(true);  
        } 
        catch (IOException e) {  
        	Error = e.getMessage();  
            cancel(true);  
        }
        catch (IllegalStateException i)
		{
			Error = i.getMessage();
			cancel(true);
			i.printStackTrace();
		}
		catch (IllegalThreadStateException e)
		{
			// This branch and the next do not cancel, so onPostExecute still runs with Content
			// null and its NullPointerException catch handles that.
			e.getMessage();
		}catch (RuntimeException r)
		{
			r.printStackTrace();
		}			
		return null;
    }  
  
    @Override  
    protected void onCancelled() {  
		// A failed page request ends here, not in onPostExecute.
		Dialog.dismiss();  
		lyricTitle.setText("No Lyrics Found");
    }  

    @Override  
    protected void onPostExecute(Void unused) {  
	  	// Close progress dialog  
		Dialog.dismiss();  
  try {	
			if(Content.equals("")){
				Toast.makeText(getActivity(),"No lyrics Found",Toast.LENGTH_LONG).show();
				lyricTitle.setText("No Lyrics Found");
			} else{
				// The title uses mTrackName as read at click time, not the track name the server
				// returned.
				lyricTitle.setText(mTrackName);
				lyricTxt.setText(Html.fromHtml(removeTag(Content)));
				// The plain-text form replaces the XML snippet in mLyrics and is saved with the
				// track name.
				mLyrics = Html.fromHtml(removeTag(Content)).toString();
				db.addgetlyrics(new Lyrics(mTrackName, mLyrics));
			}
      } catch (NullPointerException e) {  
    	  Error = e.getMessage();  
      }  
    }  
  
}
	 

	/**
	 * Runs the XML lookup in the background, then on the UI thread either reports a miss or chains
	 * LongOperation.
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
			// onPostExecute runs only after this returns, so mLyrics and mLyricsurl are already
			// set when it reads them.
			downloadWikiaXML(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			// A lyrics value of "Not found" or an empty URL counts as a miss; the empty URL also
			// covers every download or parse failure, since both fields are reset first.
			if (mLyrics.equals("Not found") || mLyricsurl.equals("")) {
				lyricTitle.setText("No Lyrics Found");
			} else {
				
				// Connectivity is checked again because the second request starts after the first
				// one has finished.
				if(con.getConnection())
				{
					 new LongOperation().execute(mLyricsurl);
				}
				else { con.showalert();}
				
			}
			super.onPostExecute(result);
		}

	}
}
