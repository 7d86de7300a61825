/*
 * Finds lyrics for the song in GetLyrics.Artist and GetLyrics.Song, shows them under the song
 * title, and saves them through DatabaseHandler. onCreate starts a lyrics wiki API lookup. If that
 * lookup answers "Not found", the activity queries chartlyrics.com; otherwise it scrapes the wiki
 * page the API named, and an empty scrape also falls back to chartlyrics. The three AsyncTasks
 * pass results through shared activity fields (mLyrics, mLyricsurl, mLyricsCover, myImage), which
 * are written on the background thread and read in onPostExecute. Each network step checks the
 * connection first and shows an alert instead when offline.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Mp3lyricsActivity extends ActionBarActivity {
	public static String purl;
	EditText lblSearchText;
	ArrayList<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
	public static WebView web;
	Button lblFolder, lblsearch;
	String mTrackName;
	ProgressBar prgPageLoading;
	String mAlbumName;
	String mArtistName;
	String mSearch;
	ListView listview;
	/**
	 * Lyrics text handed from one task to the next; it starts empty, so a lookup that fails before
	 * assigning it leaves "" for the later checks.
	 */
	String mLyrics = "";
	TextView lyricTxt, lyric_title;

	EditText ed_track_name, ed_album_name, ed_artist_name;
	LinearLayout lyric_cover;
	Bitmap myImage = null;
	/**
	 * Cover image URL from chartlyrics; stays null unless downloadXML reaches its assignment.
	 */
	String mLyricsCover = null;
	Intent i;
	DatabaseHandler db;
	/**
	 * Page URL read from the wiki API result; LongOperation fetches it.
	 */
	String mLyricsurl = "";
	ConnectiveCheckingActivity con;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_lyrics);

		con = new ConnectiveCheckingActivity(Mp3lyricsActivity.this);
		i = new Intent();
		lyricTxt = (TextView) findViewById(R.id.lyricTxt);
		lyric_cover = (LinearLayout) findViewById(R.id.lyric_cover);
		lyric_title = (TextView) findViewById(R.id.lyric_title);
		db = new DatabaseHandler(this);
		getIntent();
		lyricTxt = (TextView) findViewById(R.id.lyricTxt);

		// Only the first request is gated here; every later step repeats the connection check
		// before starting the next task.
		if (con.getConnection()) {
			new GetContentlyricswikia().execute();
		} else {
			con.showalert();
		}

	}

	/**
	 * Deletes each script element together with its body. DOTALL lets a body span lines, and the
	 * lazy group stops at the first closing tag, so "a<script>x</script>b<script>y</script>c"
	 * becomes "abc" and the text between the two scripts is kept.
	 */
	public String removeTag(String original) {
		Pattern scripts = Pattern.compile("<script[^>]*>(.*?)</script>",
				Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

		Matcher m = scripts.matcher(original);

		return m.replaceAll("");

	}

	/**
	 * Any failure, including an unparsable URL, is caught and yields null;
	 * BitmapFactory.decodeStream also returns null when the bytes are not an image.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap img = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			img = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			img = null;
		}

		return img;
	}

	/**
	 * Fallback lookup against chartlyrics.com. It fills mLyrics and the cover image, then shows
	 * and saves the result.
	 */
	public class GetContent extends AsyncTask<String, Void, Void> {
		String response;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Mp3lyricsActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Only spaces are escaped; every other character goes into the query unchanged.
			String mainUrl = "http://api.chartlyrics.com/apiv1.asmx/SearchLyricDirect?artist="
					+ GetLyrics.Artist.replace(" ", "%20")
					+ "&song="
					+ GetLyrics.Song.replace(" ", "%20");
			Log.d("doing background", mainUrl + "");
			// A failed lookup leaves no lyrics, not the lyrics wiki's "Not found".
			mLyrics = "";
			downloadXML(mainUrl);
			// getValue gives "" for an empty or missing cover tag, so a found result without a
			// cover still takes this branch, and getBitmapFromURL("") returns null. The toast
			// appears only when the result element was absent or the download failed.
			if (mLyricsCover != null) {

				myImage = getBitmapFromURL(mLyricsCover);

			} else {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast1 = Toast.makeText(getApplicationContext(),
								"The page cannot be loaded", Toast.LENGTH_SHORT);
						toast1.show();
					}
				});
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			lyric_title.setVisibility(View.VISIBLE);
			lyricTxt.setVisibility(View.VISIBLE);
			lyric_title.setText(GetLyrics.Song);
			lyricTxt.setText(mLyrics);
			// When no image was decoded, the cover keeps its previous background.
			if (myImage != null) {
				Drawable dr = new BitmapDrawable(myImage);
				lyric_cover.setBackgroundDrawable(dr);
			}

			// Only non-empty lyrics are stored, paired with the song title.
			if (!mLyrics.equals("")) {
				db.addgetlyrics(new Lyrics(GetLyrics.Song, mLyrics));
			}
			super.onPostExecute(unused);
		}
	}

	/**
	 * Uses the first descendant with that tag name anywhere below item. A null item throws
	 * NullPointerException, which both callers catch.
	 */
	protected String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return getElementValue(n.item(0));
	}

	/**
	 * Returns the first text child and skips element and other node kinds; null, childless or
	 * text-less nodes give "". For example, <Lyric>Hello</Lyric> gives "Hello".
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
	 * Reads url and lyrics from the first LyricsResult element into mLyricsurl and mLyrics. The
	 * returned list is the shared arrList, which nothing here fills.
	 */
	public ArrayList<HashMap<String, String>> downloadWikiaXML(String url) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Never resolve external entities from the remote document
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			URL qalbinURL = new URL(url);
			InputSource is = new InputSource(qalbinURL.openStream());
			Document doc = null;
			try {
				doc = db.parse(is);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				is.getByteStream().close();
			}
			// normalize merges adjacent text nodes, so the first text child that getElementValue
			// returns carries the whole value.
			doc.getDocumentElement().normalize();
			Element channel = (Element) doc.getElementsByTagName("LyricsResult")
					.item(0);

			XPathFactory xpf = XPathFactory.newInstance();
			XPath path = xpf.newXPath();
			XPathExpression channelexpr = path.compile("/item");
			Object channelresult = channelexpr.evaluate(doc,
					XPathConstants.NODESET);
			XPathExpression description = path.compile("description");
			// With no LyricsResult element, channel is null and getValue throws; the catch leaves
			// both fields as they were.
			try {
				mLyricsurl = getValue(channel, "url");
				mLyrics = getValue(channel, "lyrics");
			} catch (Exception e) {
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

	/**
	 * Same parsing as downloadWikiaXML, for the chartlyrics GetLyricResult element: it sets
	 * mLyricsCover, then mLyrics. A missing element leaves both unchanged.
	 */
	public ArrayList<HashMap<String, String>> downloadXML(String url) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Never resolve external entities from the remote document
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			URL qalbinURL = new URL(url);
			InputSource is = new InputSource(qalbinURL.openStream());
			Document doc = null;
			try {
				doc = db.parse(is);
			} finally {
				is.getByteStream().close();
			}
			doc.getDocumentElement().normalize();
			NodeList ChannelList = doc.getElementsByTagName("GetLyricResult");
			Element channel = (Element) ChannelList.item(0);

			XPathFactory xpf = XPathFactory.newInstance();
			XPath path = xpf.newXPath();
			XPathExpression channelexpr = path.compile("/item");
			Object channelresult = channelexpr.evaluate(doc,
					XPathConstants.NODESET);
			XPathExpression description = path.compile("description");
			try {
				mLyricsCover = getValue(channel, "LyricCovertArtUrl");
				mLyrics = getValue(channel, "Lyric");
			} catch (Exception e) {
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

	/**
	 * Downloads the page at urls[0] and keeps the HTML of its div.lyricbox elements in Content.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {

		private final HttpClient client = new DefaultHttpClient();
		private String Content;
		private ProgressDialog Dialog;

		private String Error = null;

		@Override
		protected void onPreExecute() {
			Dialog = new ProgressDialog(Mp3lyricsActivity.this);
			Dialog.setMessage("Loading...");
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				HttpGet req = new HttpGet(urls[0]);
				HttpResponse resp = client.execute(req);
				String content = EntityUtils.toString(resp.getEntity());

				org.jsoup.nodes.Document doc = Jsoup.parse(content);
				Elements ele = doc.select("div.lyricbox");
				// Elements.toString joins the outer HTML of every match; no match gives "", which
				// sends onPostExecute to the chartlyrics fallback.
				Content = ele.toString();

				Log.d("Content loading from url", Content + "");

			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				cancel(true);
			} catch (IOException e) {
				Error = e.getMessage();
				cancel(true);
			} catch (IllegalStateException e) {
				Error = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// A failed page request ends here, not in onPostExecute: it goes on as a page with no lyrics.
			onPostExecute(null);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// NOTE: You can call UI Element here.
			Dialog.dismiss();

			// A missing or empty lyric box hands the search to chartlyrics.
			if (Content == null || Content.equals("")) {
				if (con.getConnection()) {
					new GetContent().execute();
				} else {
					con.showalert();
				}
			} else {

				lyricTxt.setTextColor(Color.BLACK);
				lyric_title.setTextColor(Color.BLACK);
				lyric_title.setText(GetLyrics.Song);
				Log.i("my lyrics test", Content + "");
				// The view gets the styled Spanned text; the stored copy below is the plain string
				// of the same parsed markup.
				lyricTxt.setText(Html.fromHtml(removeTag(Content)));
				mLyrics = Html.fromHtml(removeTag(Content)).toString();
				db.addgetlyrics(new Lyrics(GetLyrics.Song, mLyrics));
			}
		}
	}

	/**
	 * First stage of the search, started from onCreate: asks the wiki API for the song and picks
	 * the next task from its answer.
	 */
	public class GetContentlyricswikia extends AsyncTask<String, Void, Void> {
		String response;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Mp3lyricsActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Spaces are the only characters escaped before the query is sent.
			String mainUrl = "http://lyrics.wikia.com/api.php?func=getSong&artist="
					+ GetLyrics.Artist.replace(" ", "%20")
					+ "&song="
					+ GetLyrics.Song.replace(" ", "%20") + "&fmt=xml";
			Log.d("OnCreating Url ", mainUrl + "");
			downloadWikiaXML(mainUrl);

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			// Exact string comparison. Any other value, including the "" left by a failed request,
			// takes the page-scraping route with whatever mLyricsurl holds.
			if (mLyrics.equals("Not found")) {
				if (con.getConnection()) {
					new GetContent().execute();
				} else {
					con.showalert();
				}

			} else {
				if (con.getConnection()) {
					Log.d("MYlyrics error", mLyrics);
					new LongOperation().execute(mLyricsurl);
					Log.d("MYlyrics error", "Executing");
				} else {
					con.showalert();
				}
			}

			super.onPostExecute(unused);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.artistinfo, menu);
		// The menu comes from the artistinfo resource, and the superclass result decides whether
		// it is shown.
		return super.onCreateOptionsMenu(menu);
	}
}
