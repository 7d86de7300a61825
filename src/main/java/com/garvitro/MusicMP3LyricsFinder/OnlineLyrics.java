/*
 * Lets the user look up lyrics for an artist and track, show them, and attach them to the item
 * whose id arrived in the intent. A search click runs GetContent, which reads the lyrics API's XML
 * result into the mLyrics and mLyricsurl fields off the UI thread. Its onPostExecute then starts
 * LongOperation, which fetches the page at mLyricsurl, cuts out the lyric box, and replaces
 * mLyrics with that page's plain text. The two tasks must run in that order because each reads
 * fields the previous one wrote. The combine button saves whatever mLyrics holds by id and writes
 * it into PopupActivity's static views.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics_list;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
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

public class OnlineLyrics extends Activity {

	Button lblsearch, lblCombine;
	EditText lblSearchText, ed_artist_name, ed_track_name, ed_album_name;
	ListView listview;
	/**
	 * downloadWikiaXML returns this list, but none of the shown code adds to it.
	 */
	ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();

	ArrayList<String> arr_song = new ArrayList<String>();
	ArrayList<String> arr_track = new ArrayList<String>();

	String mArtistName, mTrackName, mSearch, mAlbumName;

	// Declare
	DatabaseHandler db;
	ConnectiveCheckingActivity con;

	// TextView
	TextView lyricTitle, lyricTxt;
	public static String Artist, Song;
	LinearLayout top_layout;
	Button lblFolder;

	Bundle bundle;

	/**
	 * mLyrics first holds the API's lyrics value and then the extracted page text, and the combine
	 * button saves it whenever it is non-empty. An empty mLyricsurl means the API result gave no
	 * page to fetch.
	 */
	String mLyrics = "", mLyricsCover = null, mLyricsurl = "";
	String mid;

	// add interestial
	private InterstitialAd mInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_lyrics);

		// Admob Initialization
		AdView adView = (AdView) this.findViewById(R.id.adMob1);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// InterAd
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getString(R.string.InterstitialUnitId));
		mInterstitial.loadAd(new AdRequest.Builder().build());
		mInterstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		db = new DatabaseHandler(this);

		bundle = getIntent().getExtras();
		// mid is the database key the combine button saves under, while martist and mtitle only
		// prefill the two edit fields.
		mid = bundle.getString("mid");
		mArtistName = bundle.getString("martist");
		mTrackName = bundle.getString("mtitle");

		// assign TextView
		lyricTitle = (TextView) findViewById(R.id.lyric_title);
		lyricTxt = (TextView) findViewById(R.id.lyricTxt);
		ed_artist_name = (EditText) findViewById(R.id.ed_artist_name);
		ed_track_name = (EditText) findViewById(R.id.ed_track_name);
		con = new ConnectiveCheckingActivity(OnlineLyrics.this);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		top_layout.setVisibility(View.GONE);

		// Set Frame
		listview = (ListView) findViewById(R.id.lv_special_features);
		lblSearchText = (EditText) findViewById(R.id.lblSearchText);
		lblsearch = (Button) findViewById(R.id.lblsearch);
		lblCombine = (Button) findViewById(R.id.lblCombine);

		ed_artist_name.setText(mArtistName);
		ed_track_name.setText(mTrackName);

		lblsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mInterstitial.show();

				mArtistName = ed_artist_name.getText().toString();
				mTrackName = ed_track_name.getText().toString();

				// If either field is empty, the click does nothing beyond showing the
				// interstitial.
				if (!mTrackName.equals("") && !mArtistName.equals("")) {
					if (con.getConnection()) {
						lyricTitle.setText("");
						lyricTxt.setText("");
						// For example, artist "AC/DC" and track "Back in Black" give
						// artist=AC%2FDC&song=Back%20in%20Black.
						String url = "http://lyrics.wikia.com/api.php?func=getSong&artist="
								+ encodeParam(mArtistName)
								+ "&song="
								+ encodeParam(mTrackName) + "&fmt=xml";
						new GetContent().execute(url);
					} else {
						con.showalert();
					}
				}
			}
		});

		lblCombine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInterstitial.show();
				// Updates the existing row for mid, or inserts one, before pushing the text
				// straight into PopupActivity's static views, so those views must already be
				// assigned.
				if (!mLyrics.equals("")) {
					if (db.getlyricid(mid)) {
						db.updatelyrics(mid, mLyrics);
					} else {
						db.addlyrics(new Lyrics_list(mid, mLyrics));
					}
					PopupActivity.btn_combine_lyrics.setVisibility(View.GONE);
					PopupActivity.lyricTxt.setVisibility(View.VISIBLE);
					PopupActivity.lyricTxt.setText(mLyrics);
					finish();
				}
				finish();
			}
		});
	}

	// Percent-encodes a query parameter value, spaces as %20
	private String encodeParam(String value) {
		try {
			// URLEncoder writes spaces as '+' and a literal plus as %2B, so this replace changes
			// only the spaces. For example, "Rock & Roll" becomes Rock%20%26%20Roll.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// The fallback escapes spaces only and leaves every other character raw.
			return value.replace(" ", "%20");
		}
	}

	protected String getValue(Element item, String tagName) {
		// Takes the first matching descendant at any depth. If there is none, item(0) is null and
		// the result is "".
		return getElementValue(item.getElementsByTagName(tagName).item(0));

	}

	/**
	 * Returns the value of the first direct TEXT_NODE child only. CDATA sections have their own
	 * node type and are passed over, and a null node or one with no text child yields "".
	 */
	public String getElementValue(Node elem) {
		Node kid;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (kid = elem.getFirstChild(); kid != null; kid = kid
						.getNextSibling()) {
					if (kid.getNodeType() == Node.TEXT_NODE) {
						return kid.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Runs on the background thread and reports through the mLyricsurl and mLyrics fields, not
	 * through its return value. Any parse or network failure is printed and leaves both fields
	 * empty.
	 */
	public ArrayList<HashMap<String, String>> downloadWikiaXML(String feed_url) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		// A failed lookup leaves no answer, not the previous search's.
		mLyricsurl = "";
		mLyrics = "";

		try {
			db = dbf.newDocumentBuilder();
			URL url = new URL(feed_url);
			InputSource is = new InputSource(url.openStream());
			Document doc;
			try {
				doc = db.parse(is);
			} finally {
				// The stream is closed even when parse throws.
				is.getByteStream().close();
			}
			doc.getDocumentElement().normalize();
			// If the document has no LyricsResult element, channel is null and getValue throws.
			// The inner catch below absorbs that, so both fields stay empty.
			Element channel = (Element) doc.getElementsByTagName("LyricsResult")
					.item(0);
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr = xpath.compile("/item");
			expr.evaluate(doc, XPathConstants.NODESET);
			xpath.compile("description");
			try {
				mLyricsurl = getValue(channel, "url");
				mLyrics = getValue(channel, "lyrics");
			} catch (Exception ex) {

			}
		} catch (MalformedURLException e) {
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

	public class GetContent extends AsyncTask<String, Void, Void> {

		String response;

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(OnlineLyrics.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			downloadWikiaXML(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();

			// A lyrics value of exactly "Not found", or an empty url, ends the lookup here without
			// a second request.
			if (mLyrics.equals("Not found") || mLyricsurl.equals("")) {
				lyricTitle.setText("No Lyrics Found");
			} else {
				if (con.getConnection()) {
					// The connection is checked again before the second, page-level request.
					new LongOperation().execute(mLyricsurl);
				} else {
					con.showalert();
				}
			}
			super.onPostExecute(unused);

		}
	}

	// get for combine
	private class LongOperation extends AsyncTask<String, Void, Void> {

		private final HttpClient Client = new DefaultHttpClient();
		private String Content;
		private String Error = null;
		/**
		 * The dialog is built when the task is constructed, which happens in
		 * GetContent.onPostExecute on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(OnlineLyrics.this);

		protected void onPreExecute() {
			Dialog.setMessage("Loading...");
			Dialog.show();
		}

		// Call after onPreExecute method
		protected Void doInBackground(String... urls) {

			// Fetch the lyrics page and keep the lyric box markup
			try {
				HttpGet httpget = new HttpGet(urls[0]);
				HttpResponse response = Client.execute(httpget);
				String CLResp = EntityUtils.toString(response.getEntity());
				// Elements.toString joins the outer HTML of every matching div. With no match it
				// is "", which onPostExecute treats as not found.
				Elements ele = Jsoup.parse(CLResp).select("div.lyricbox");
				Content = ele.toString();
			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				// Cancelling routes completion to onCancelled, so onPostExecute never sees the
				// Content field that was left unset on failure.
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// A failed page request ends here, not in onPostExecute.
			Dialog.dismiss();
			lyricTitle.setText("No Lyrics Found");
		}

		protected void onPostExecute(Void unused) {
			// Close progress dialog
			Dialog.dismiss();

			if (Content.equals("")) {

				lyricTitle.setText("No Lyrics Found");

			} else {
				lblCombine.setVisibility(View.VISIBLE);
				lyricTitle.setText(mTrackName);
				// Script elements and their bodies are cut out before the markup becomes styled
				// text.
				lyricTxt.setText(Html.fromHtml(removeTag(Content)));

				// This overwrites the API value, so the combine button saves the page text rather
				// than the first response.
				mLyrics = Html.fromHtml(removeTag(Content)).toString();

				// Stores the result keyed by track name through addgetlyrics, separately from the
				// per-id row the combine button writes.
				db.addgetlyrics(new Lyrics(mTrackName, mLyrics));

			}
		}

	}

	/**
	 * DOTALL lets a script body span lines, and the lazy .*? ends each match at the nearest
	 * closing tag. For example, "a<script>x</script>b<script>y</script>c" becomes "abc".
	 * CASE_INSENSITIVE also catches <SCRIPT>.
	 */
	public String removeTag(String data) {
		Pattern scriptPattern = Pattern.compile("<script[^>]*>(.*?)</script>",
				Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matcher = scriptPattern.matcher(data);
		return matcher.replaceAll("");
	}

}
