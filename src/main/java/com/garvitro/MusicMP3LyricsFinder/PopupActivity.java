/*
 * Plays a track chosen on another screen, showing its lyrics, its cover art and a seek bar, and
 * posts a notification that reopens the screen. onCreate picks the shared title, path, duration,
 * artist and id lists by the "val" extra. It then either starts a fresh static MediaPlayer at
 * "pos" (tag "0") or reattaches to the one already playing (tag "1"). Forward, backward and
 * completion with shuffle on all change track the same way: release and recreate the player, move
 * fpos, refresh the star, call lyrics() and load the cover from the file tag or, failing that,
 * through getthumbnail. lyrics() reads stored lyrics from DatabaseHandler, or starts GetContent,
 * which fills mLyrics and mLyricsurl through downloadWikiaXML and passes the page URL to
 * LongOperation to scrape and store. updateSeekProgress reposts itself every 100 ms through
 * handler to keep the bar and time labels current.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Favourite_list;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics_list;
import com.garvitro.MusicMP3LyricsFinder.support.JSONParser;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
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
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Listens for clicks on every player control and for end of playback, because each new MediaPlayer
 * it creates gets this activity as its completion listener.
 */
public class PopupActivity extends ActionBarActivity implements
		View.OnClickListener, MediaPlayer.OnCompletionListener {

	/**
	 * Set from the "paths" extra in onCreate.
	 */
	public static String mPath = null;
	/**
	 * Tag reader for the current track's file; getCover reads it, so it must be reassigned by
	 * AudioFileIO.read before each getCover call.
	 */
	public static AudioFile audioFile = null;
	protected static final int RESULT_SPEECH = 1;
	/**
	 * Static so that an instance reopened from the notification with tag "1" finds the player of
	 * the earlier instance still running; every track change releases it before creating the next
	 * one.
	 */
	public static MediaPlayer player = null, bplayer = null, fplayer = null;
	/**
	 * Position in milliseconds from the last updateSeekProgress run.
	 */
	public static int currentDuration = 0;
	/**
	 * Name of the list source, put back into the notification intent so a reopened screen selects
	 * the same lists.
	 */
	public static String val;
	/**
	 * Of play and pause only one is visible at a time; each start shows pause and hides play.
	 */
	public static ImageButton play, pause, forward, backward;
	public static NotificationManager nm;
	/**
	 * The five lists are parallel: index i of each describes the same track. onCreate points them
	 * at the calling screen's lists instead of copying them.
	 */
	public static ArrayList<String> title = new ArrayList<String>();
	public static ArrayList<String> artist = new ArrayList<String>();
	public static ArrayList<String> id = new ArrayList<String>();
	public static ArrayList<String> duration = new ArrayList<String>();
	public static ArrayList<String> path = new ArrayList<String>();
	/**
	 * Copy of fpos written at each track change; notification() sends it as "pos" so the reopened
	 * screen resumes at this index.
	 */
	public static int mfpos;
	Intent i;
	MenuItem abfav;
	TextView tv_song_name;
	boolean isFavButton;
	/**
	 * Index of the current track in the lists; bpos is read from the same "pos" extra as fpos.
	 */
	int fpos = 0, bpos = 0;
	Handler handle = new Handler();
	ImageView imageCover;
	public final boolean FOCUSED_STATE_SET = false;

	/**
	 * Length of the current track in milliseconds, as reported by the player.
	 */
	public static int totalDuration = 0;

	public static TextView lyricTxt;
	TextView tv_length, tv_time;
	Context ctx;
	/**
	 * Playback position in whole seconds, written after a track starts in onCompletion.
	 */
	int mCurrentPosition;
	// SeekBar Bar
	public static int progress = 0;
	SeekBar seek_bar;
	ImageView repeat, shuffle;
	/**
	 * mplayer is true after this screen starts playback and false after a pause. rsong makes
	 * updateSeekProgress loop the player, and ssong lets onCompletion advance. The repeat and
	 * shuffle clicks keep rsong and ssong opposite.
	 */
	boolean mplayer, rsong, ssong;
	/**
	 * Runs both the delayed favourite check and the 100 ms seek-bar refresh on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The pending favourite check; onBackPressed removes it so it does not run after the screen is
	 * left.
	 */
	Runnable run;
	LinearLayout layout;
	ConnectiveCheckingActivity con;
	DatabaseHandler db;
	// lyrics variable
	String mSongName = "", mArtistName = "";
	/**
	 * Number of words, at most 3, taken from the title and from the artist for the lyrics query.
	 */
	int mSongLength = 0, mArtistLength = 0;
	Menu menu;
	String lyric = "";
	String mLyricTxt;
	Notification notification;
	public static Button btn_combine_lyrics;
	/**
	 * mLyrics and mLyricsurl are written by downloadWikiaXML and copied out by GetContent while it
	 * holds the activity's lock.
	 */
	String mLyrics = "", mLyricsCover = null, mLyricsurl = "";
	private static final int DAYS_UNTIL_PROMPT = 0;
	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	/**
	 * count is raised by one on each counting() call.
	 */
	int count = 5, count1 = 10, count2 = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuplayout);
		// For Rate Us Option
		RateUs.app_launched(this);

		con = new ConnectiveCheckingActivity(this);
		btn_combine_lyrics = (Button) findViewById(R.id.btn_combine_lyrics);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);

		tv_length = (TextView) findViewById(R.id.tv_length);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_song_name = (TextView) findViewById(R.id.tv_song_name);
		seek_bar = (SeekBar) findViewById(R.id.seek_bar);
		rsong = false;

		db = new DatabaseHandler(this);
		imageCover = (ImageView) findViewById(R.id.imageCover);
		// nm is static, so a notification posted by an earlier instance is withdrawn here before
		// this screen sets up.
		notifycancel();
		lyricTxt = (TextView) findViewById(R.id.lyricTxt);
		layout = (LinearLayout) findViewById(R.id.layout);
		i = getIntent();
		// Both the "val" and the "tag" extras must be present, because equals on a missing extra
		// throws. A "val" matching none of the branches leaves the lists from any earlier instance
		// in place.
		if (i.getStringExtra("val").equals("track")) {
			title = TrackActivity.arr_title;
			path = TrackActivity.arr_path;
			duration = TrackActivity.arr_duration;
			// The artist list is taken from the source's arr_album list, so the lyric, cover and
			// artist-info lookups use those values as the artist.
			artist = TrackActivity.arr_album;
			id = TrackActivity.arr_id;
			val = "song";
		} else if (i.getStringExtra("val").equals("album")) {
			title = AlbumListPageActivity.arr_title;
			path = AlbumListPageActivity.arr_path;
			duration = AlbumListPageActivity.arr_duration;
			id = AlbumListPageActivity.arr_id;
			artist = AlbumListPageActivity.arr_album;
			val = "album";
		} else if (i.getStringExtra("val").equals("albummain")) {
			// A track played from a row menu plays on lists of its own; the notification reopens
			// it with tag "1" and keeps them.
			if (i.getStringExtra("tag").equals("0")) {
				title = new ArrayList<String>();
				path = new ArrayList<String>();
				duration = new ArrayList<String>();
				artist = new ArrayList<String>();
				id = new ArrayList<String>();
			}
			// Each "albummain" open appends one track to the lists, whether they were just emptied
			// with tag "0" or kept with tag "1".
			title.add(i.getStringExtra("title"));
			path.add(i.getStringExtra("paths"));
			duration.add(i.getStringExtra("duration"));
			artist.add(i.getStringExtra("artist"));
			id.add(i.getStringExtra("id"));
			val = "albummain";
		} else if (i.getStringExtra("val").equals("folder")) {
			title = FolderlistActivity.arr_title;
			path = FolderlistActivity.arr_path;
			duration = FolderlistActivity.arr_duration;
			artist = FolderlistActivity.arr_album;
			id = FolderlistActivity.arr_id;
			val = "folder";
		} else if (i.getStringExtra("val").equals("favourite")) {
			title = Favourite.arr_title;
			path = Favourite.arr_path;
			duration = Favourite.arr_duration;
			id = Favourite.arr_id;
			artist = Favourite.arr_artist;
			val = "favourite";
		}

		mplayer = false;
		// Shows the passed duration text until updateSeekProgress replaces it with the player's
		// own length.
		tv_time.setText(i.getStringExtra("duration"));
		tv_length.setText("0.00");
		tv_song_name.setText(i.getStringExtra("title"));
		// A missing "pos" extra defaults to index 1.
		fpos = i.getIntExtra("pos", 1);
		Log.d("Fposition", fpos + "");
		bpos = i.getIntExtra("pos", 1);
		Log.d("bposition", bpos + "");
		mfpos = fpos;

		play = (ImageButton) findViewById(R.id.play);
		backward = (ImageButton) findViewById(R.id.backward);
		forward = (ImageButton) findViewById(R.id.forward);
		pause = (ImageButton) findViewById(R.id.pause);
		repeat = (ImageView) findViewById(R.id.repeat);
		shuffle = (ImageView) findViewById(R.id.shuffle);
		// Shuffle starts on and repeat off; a list of one track switches this around further down.
		ssong = true;
		shuffle.setImageResource(R.drawable.poiljhnble_on_btn);

		play.setOnClickListener(this);
		backward.setOnClickListener(this);
		forward.setOnClickListener(this);
		pause.setOnClickListener(this);
		repeat.setOnClickListener(this);
		shuffle.setOnClickListener(this);
		// Dragging seeks only while playing. The target is duration / 100 * progress in integer
		// steps: a 245000 ms track at 40 gives 2450 * 40 = 98000 ms. Returning false lets the
		// SeekBar handle the touch too, so its thumb still moves.
		seek_bar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					/** seekBar change progress */
					if (player != null && player.isPlaying() == true) {
						SeekBar sb = (SeekBar) v;
						/***
						 * Getting particular duration of total played song.
						 */
						int lengthOfAudio = player.getDuration();
						/**
						 * Calculating barlength of current time of song
						 */
						player.seekTo(lengthOfAudio / 100 * sb.getProgress());
						player.setOnCompletionListener(PopupActivity.this);
					}
				} catch (Exception e) {

				}

				return false;
			}
		});
		// Tag "0" is a fresh start: any player from an earlier instance is stopped and released
		// first, so only one MediaPlayer holds audio.
		if (i.getStringExtra("tag").equals("0")) {
			lyrics(fpos);
			mfpos = fpos;
			try {
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}
				if (player == null) {
					player = new MediaPlayer();
				}
				pause.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				player.setOnCompletionListener(this);
				// prepare() is synchronous and blocks the main thread until the file is ready;
				// start() must follow it.
				player.setDataSource(path.get(fpos));
				player.prepare();
				player.start();

				// Starts the 100 ms refresh loop, then replaces any earlier notification with one
				// for this track.
				updateSeekProgress();
				notifycancel();
				notification();
				mplayer = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (i.getStringExtra("tag").equals("1")) {
			tv_song_name.setText(title.get(fpos));
			mPath = i.getStringExtra("paths");

			// Get Lyrics as per FPOS
			lyrics(fpos);
			updateSeekProgress();
		}
		// Artwork from the file's own tag is tried first. getCover throws NullPointerException for
		// a file with no tag or no artwork, and that case shares the fallback of the read errors.
		try {
			mPath = i.getStringExtra("paths");
			audioFile = AudioFileIO.read(new File(path.get(fpos)));
			BitmapDrawable background = new BitmapDrawable(getCover());
			layout.setBackgroundDrawable(background);
		} catch (CannotReadException e) {
			// Every catch below does the same: online, getthumbnail looks up the cover by artist
			// and title; offline, the placeholder is shown. executeOnExecutor on API levels above
			// 10 runs it on the thread pool beside the lyrics tasks rather than queued behind
			// them.
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new getthumbnail().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { artist.get(fpos), title.get(fpos) });
				} else {
					new getthumbnail().execute(new String[] {
							artist.get(fpos), title.get(fpos) });
				}
			} else {
				// setBackground exists only from API 16, so older versions use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.big_placeholder));
				} else {
					layout.setBackground(getResources().getDrawable(
							R.drawable.big_placeholder));
				}
			}
		} catch (IOException e) {
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new getthumbnail().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { artist.get(fpos), title.get(fpos) });
				} else {
					new getthumbnail().execute(new String[] {
							artist.get(fpos), title.get(fpos) });
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.big_placeholder));
				} else {
					layout.setBackground(getResources().getDrawable(
							R.drawable.big_placeholder));
				}
			}
		} catch (TagException e) {
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new getthumbnail().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { artist.get(fpos), title.get(fpos) });
				} else {
					new getthumbnail().execute(new String[] {
							artist.get(fpos), title.get(fpos) });
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.big_placeholder));
				} else {
					layout.setBackground(getResources().getDrawable(
							R.drawable.big_placeholder));
				}
			}
		} catch (NullPointerException e) {
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new getthumbnail().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { artist.get(fpos), title.get(fpos) });
				} else {
					new getthumbnail().execute(new String[] {
							artist.get(fpos), title.get(fpos) });
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.big_placeholder));
				} else {
					layout.setBackground(getResources().getDrawable(
							R.drawable.big_placeholder));
				}
			}
			// No Artwork Available
		} catch (ReadOnlyFileException e) {
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new getthumbnail().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { artist.get(fpos), title.get(fpos) });
				} else {
					new getthumbnail().execute(new String[] {
							artist.get(fpos), title.get(fpos) });
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.big_placeholder));
				} else {
					layout.setBackground(getResources().getDrawable(
							R.drawable.big_placeholder));
				}
			}
		} catch (InvalidAudioFrameException e) {
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new getthumbnail().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { artist.get(fpos), title.get(fpos) });
				} else {
					new getthumbnail().execute(new String[] {
							artist.get(fpos), title.get(fpos) });
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.big_placeholder));
				} else {
					layout.setBackground(getResources().getDrawable(
							R.drawable.big_placeholder));
				}
			}
		}

		// update the favourite icon after a delay
		fav();

		// A list of one track turns repeat on and shuffle off, so at its end the player loops the
		// track instead of advancing.
		if (id.size() == 1) {
			rsong = true;
			repeat.setImageResource(R.drawable.tbrtrjukiopeat_once);
			ssong = false;
			shuffle.setImageResource(R.drawable.ujnmko_off_btn);
		}

		// check the connection
		if (con.getConnection() == false) {
			Toast.makeText(getApplicationContext(),
					"Enable your Network to get Lyrics", Toast.LENGTH_SHORT)
					.show();
		}
		// Lets the user pick a lyrics source when none is shown.
		btn_combine_lyrics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialg();
			}
		});
	}

	/**
	 * Both choices pass the current track's id as "mid"; fpos is read at click time, so a track
	 * change while the dialog is open sends the newer track.
	 */
	public void showDialg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Search Lyrics");
		builder.setPositiveButton("From History",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						startActivity(new Intent(PopupActivity.this,
								DBLyrics.class).putExtra("mid", id.get(fpos)));

					}
				});
		builder.setNegativeButton("From Online",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The online search also gets the artist and title so it can build its own
						// query.
						startActivity(new Intent(PopupActivity.this,
								OnlineLyrics.class).putExtra("mid", id.get(fpos))
								.putExtra("martist", artist.get(fpos))
								.putExtra("mtitle", title.get(fpos)));

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.favourite, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * abfav is assigned here and the star is reset to off each time the menu is prepared; fav()
	 * and the track changes then set the real state. Those handlers use abfav, so they depend on
	 * the menu having been prepared first.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		abfav = menu.findItem(R.id.action_fav);
		isFavButton = false;
		abfav.setIcon(R.drawable.star_off);
		return super.onPrepareOptionsMenu(menu);
	}

	// Delayed update of the Fav button icon
	public void fav() {
		run = new Runnable() {
			@Override
			public void run() {
				if (db.getid(id.get(fpos))) {
					isFavButton = false;
					abfav.setIcon(R.drawable.star_on);
				} else {
					isFavButton = true;
					abfav.setIcon(R.drawable.star_off);
				}

			}
		};
		handler.postDelayed(run, 2 * 1000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int mid = item.getItemId();
		// Toggles the current track against the favourites table, using db.getid as the test;
		// adding stores the whole row of id, title, path, artist and duration.
		if (mid == R.id.action_fav) {
			if (db.getid(id.get(fpos))) {
				isFavButton = false;
				abfav.setIcon(R.drawable.star_off);
				Toast.makeText(getApplicationContext(),
						"Removed from Favourite", Toast.LENGTH_SHORT).show();
				db.deletefav(id.get(fpos));
			} else {
				isFavButton = true;
				abfav.setIcon(R.drawable.star_on);
				Toast.makeText(getApplicationContext(), "Added to Favourite",
						Toast.LENGTH_SHORT).show();
				db.addfavlist(new Favourite_list(id.get(fpos), title.get(fpos),
						path.get(fpos), artist.get(fpos), duration.get(fpos)));
			}

			return true;
		} else if (mid == R.id.action_artist) {
			if (con.getConnection()) {
				startActivity(new Intent(PopupActivity.this, ArtistInfo.class)
						.putExtra("artist", artist.get(fpos)));
			} else {
				Toast.makeText(getApplicationContext(),
						"Enable your Nework", Toast.LENGTH_SHORT)
						.show();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Throws NullPointerException when the file has no tag or no artwork, which every caller
	 * catches to fall back on the web cover; decodeByteArray returns null for bytes it cannot
	 * decode.
	 */
	public Bitmap getCover() throws IOException {

		byte[] binaryData = audioFile.getTag().getFirstArtwork()
				.getBinaryData();
		return BitmapFactory.decodeByteArray(binaryData, 0,
				binaryData.length);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Turning repeat on turns shuffle off and the other way round. Looping changes at the next
		// updateSeekProgress run, within about 100 ms.
		case R.id.repeat:
			if (rsong == true) {
				Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_LONG)
						.show();
				rsong = false;
				repeat.setImageResource(R.drawable.drfrvtghtat_all);
				ssong = true;
				shuffle.setImageResource(R.drawable.poiljhnble_on_btn);
			} else {
				Toast.makeText(getApplicationContext(), "Repeat is ON",
						Toast.LENGTH_LONG).show();
				rsong = true;
				repeat.setImageResource(R.drawable.tbrtrjukiopeat_once);
				ssong = false;
				shuffle.setImageResource(R.drawable.ujnmko_off_btn);
			}
			break;
		// Mirror of the repeat toggle, keeping the two flags opposite.
		case R.id.shuffle:
			if (ssong == true) {
				Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_LONG)
						.show();
				ssong = false;
				shuffle.setImageResource(R.drawable.ujnmko_off_btn);
				rsong = true;
				repeat.setImageResource(R.drawable.tbrtrjukiopeat_once);
			} else {
				Toast.makeText(getApplicationContext(), "Shuffle is ON",
						Toast.LENGTH_LONG).show();
				ssong = true;
				shuffle.setImageResource(R.drawable.poiljhnble_on_btn);
				rsong = false;
				repeat.setImageResource(R.drawable.drfrvtghtat_all);
			}
			break;
		// The old player is released before the index moves, so a failure later in this case
		// leaves a new, unprepared player behind.
		case R.id.backward:
			try {
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}
				if (player == null) {
					player = new MediaPlayer();
				}
				pause.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				// Steps back one place, and from 0 wraps to the last track: with 5 tracks, fpos 3
				// becomes 2 and fpos 0 becomes 4. A position past the end also lands on the last
				// track.
				if (fpos <= path.size() && fpos != 0) {
					fpos = fpos - 1;
				} else if (fpos > path.size() && fpos != 0) {// Go to last
																// position
					fpos = path.size() - 1;
				} else if (fpos == 0) {// Position is 0 Now go to last position.
					fpos = path.size() - 1;
				} else if (fpos == path.size() && fpos != 0) {
					fpos = path.size() - 1;
				}

				mfpos = fpos;

				// Uses abfav, so this needs the options menu to have been prepared.
				if (db.getid(id.get(fpos))) {
					isFavButton = false;
					abfav.setIcon(R.drawable.star_on);
				} else {
					isFavButton = true;
					abfav.setIcon(R.drawable.star_off);
				}

				// Get Lyrics as per FPOS
				lyrics(fpos);

				// The same cover lookup as in onCreate, for the new index.
				try {
					audioFile = AudioFileIO.read(new File(path.get(fpos)));
					BitmapDrawable background = new BitmapDrawable(getCover());
					layout.setBackgroundDrawable(background);
				} catch (CannotReadException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (IOException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (TagException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (NullPointerException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
					// No Artwork Available
				} catch (ReadOnlyFileException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (InvalidAudioFrameException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				}

				// A new MediaPlayer has no listener, so completion must be wired again before it
				// starts.
				player.setOnCompletionListener(PopupActivity.this);
				player.setDataSource(path.get(fpos));
				tv_time.setText(duration.get(fpos));
				// The labels reset to "0.00" and the passed duration text until the refresh loop
				// overwrites them.
				tv_length.setText("0.00");
				tv_song_name.setText(title.get(fpos));
				player.prepare();
				player.start();
				notification();
				mplayer = true;
				updateSeekProgress();
			} catch (IndexOutOfBoundsException e) {
			} catch (IllegalArgumentException e) {
			} catch (SecurityException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			break;
		// Resumes the existing player and posts the notification again; with no player only the
		// buttons change.
		case R.id.play:
			pause.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			if (player != null) {
				player.start();
				notification();
				mplayer = true;
			}
			break;
		case R.id.pause:
			pause.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			if (player != null) {
				// Also pauses when isPlaying() is already false but this screen last started
				// playback; the notification is withdrawn while paused.
				if (player.isPlaying() || mplayer == true) {
					player.pause();
					notifycancel();
					mplayer = false;
				}
			}
			break;
		// Same order as backward: release the player, move the index, refresh the star, lyrics and
		// cover, then start the new file.
		case R.id.forward:
			try {

				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}
				if (player == null) {
					player = new MediaPlayer();
				}
				pause.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				// Steps forward one place, and from the last track wraps to 0: with 5 tracks, fpos
				// 2 becomes 3 and fpos 4 becomes 0. A position at or past the end also resets to
				// 0.
				if (fpos == path.size() - 1) {
					if (path.size() == fpos + 1) {
						fpos = 0;
					}
				} else if (fpos < path.size()) {
					fpos = fpos + 1;
				} else if (fpos > path.size()) {
					fpos = 0;
				} else if (fpos == path.size()) {
					fpos = 0;
				} else if (fpos == 0) {
					fpos = 1;
				}

				mfpos = fpos;

				if (db.getid(id.get(fpos))) {
					isFavButton = false;
					abfav.setIcon(R.drawable.star_on);
				} else {
					isFavButton = true;
					abfav.setIcon(R.drawable.star_off);
				}

				// Get Lyrics as per FPOS
				lyrics(fpos);

				try {
					audioFile = AudioFileIO.read(new File(path.get(fpos)));
					BitmapDrawable background = new BitmapDrawable(getCover());
					layout.setBackgroundDrawable(background);
				} catch (CannotReadException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (IOException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (TagException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (NullPointerException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
					// No Artwork Available
				} catch (ReadOnlyFileException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (InvalidAudioFrameException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				}

				player.setOnCompletionListener(PopupActivity.this);
				player.setDataSource(path.get(fpos));
				tv_time.setText(duration.get(fpos));
				tv_length.setText("0.00");
				tv_song_name.setText(title.get(fpos));
				player.prepare();
				player.start();
				notification();
				mplayer = true;
				updateSeekProgress();
			} catch (IndexOutOfBoundsException e) {

			} catch (IllegalArgumentException e) {
			} catch (SecurityException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
			break;

		}

	}

	/**
	 * The same start sequence as onCreate with tag "0", for the current fpos. Lyrics are requested
	 * before the old player is released.
	 */
	public void player() {
		// Get Lyrics as per FPOS
		lyrics(fpos);
		mfpos = fpos;
		try {

			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
				player = null;
			}
			if (player == null) {
				player = new MediaPlayer();
			}
			pause.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			player.setOnCompletionListener(this);
			player.setDataSource(path.get(fpos));
			player.prepare();
			player.start();

			updateSeekProgress();
			notifycancel();
			notification();
			mplayer = true;
		} catch (IOException i) {
			i.printStackTrace();
		} catch (IllegalStateException i) {
			i.printStackTrace();
		} catch (SecurityException i) {
			i.printStackTrace();
		} catch (IndexOutOfBoundsException i) {
			i.printStackTrace();
		} catch (IllegalArgumentException i) {
			i.printStackTrace();
		}

	}

	/**
	 * Builds the lyrics query from the first three words at most of the artist and of the title.
	 * Each word is trimmed, stripped of hyphens and followed by "%20". Title "Blue Sky Over Town"
	 * gives "Blue%20Sky%20Over%20", and artist "The Night-Owls" gives "The%20NightOwls%20".
	 */
	public void lyrics(int mid) {


		// Split text
		String[] mart = artist.get(mid).split(" ");
		String[] mtit = title.get(mid).split(" ");

		
		if (mtit.length > 3) {
			mSongLength = 3;
		} else {
			mSongLength = mtit.length;
		}

		// check length for title and artist
		if (mart.length > 3) {
			mArtistLength = 3;
		} else {
			mArtistLength = mart.length;
		}

		// build the query words for the current song only
		mSongName = "";
		mArtistName = "";

		// first words of the title
		for (int i = 0; i < mSongLength; i++) {
			mSongName += mtit[i].trim().replace("-", "") + "%20";
		}

		// first words of the artist
		for (int i = 0; i < mArtistLength; i++) {
			mArtistName += mart[i].trim().replace("-", "") + "%20";
		}
		
		// A stored entry wins over the network. An empty stored string records an earlier lookup
		// that found nothing, so the button is shown without asking again.
		if (db.getlyricid(id.get(mid))) {
			
			
			if (db.getlyrics(id.get(mid)).equals("")) {
				// no lyrics stored
				btn_combine_lyrics.setVisibility(View.VISIBLE);
				lyricTxt.setVisibility(View.GONE);
			} else {
				btn_combine_lyrics.setVisibility(View.GONE);
				lyricTxt.setVisibility(View.VISIBLE);
				lyricTxt.setText(db.getlyrics(id.get(mid)));
			}

		} else {
			// lyrics
			String url = "http://lyrics.wikia.com/api.php?func=getSong&artist="
					+ mArtistName + "&song=" + mSongName + "&fmt=xml";

			// check the network
			if (con.getConnection()) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					new GetContent(mid).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
				} else {
					new GetContent(mid).execute(new String[] { url });
				}
			} else {
				// Nothing is stored offline, so the next visit to this track tries the network
				// again.
				btn_combine_lyrics.setVisibility(View.VISIBLE);
				lyricTxt.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// go on to the next song only when shuffle is on
		try {
			// The next track is fpos + 1, wrapping to 0, not a random one. When repeat is on, the
			// player was set to loop by updateSeekProgress and this listener does not advance it.
			if (ssong == true) {
				player.stop();
				player.release();
				player = null;
				if (player == null) {
					player = new MediaPlayer();
				}
				pause.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);

				// Same wrap as forward: with 5 tracks, fpos 4 becomes 0.
				if (fpos == path.size() - 1) {
					if (path.size() == fpos + 1) {
						fpos = 0;
					}
				} else if (fpos < path.size()) {
					fpos = fpos + 1;
				} else if (fpos > path.size()) {
					fpos = 0;
				} else if (fpos == path.size()) {
					fpos = 0;
				}

				mfpos = fpos;

				if (db.getid(id.get(fpos))) {
					isFavButton = false;
					abfav.setIcon(R.drawable.star_on);
				} else {
					isFavButton = true;
					abfav.setIcon(R.drawable.star_off);
				}

				// Get Lyrics as per FPOS
				lyrics(fpos);

				try {
					audioFile = AudioFileIO.read(new File(path.get(fpos)));
					BitmapDrawable background = new BitmapDrawable(getCover());
					layout.setBackgroundDrawable(background);
				} catch (CannotReadException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (IOException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (TagException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (NullPointerException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
					// No Artwork Available
				} catch (ReadOnlyFileException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				} catch (InvalidAudioFrameException e) {
					if (con.getConnection()) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							new getthumbnail().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { artist.get(fpos),
											title.get(fpos) });
						} else {
							new getthumbnail().execute(new String[] {
									artist.get(fpos), title.get(fpos) });
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.big_placeholder));
						} else {
							layout.setBackground(getResources().getDrawable(
									R.drawable.big_placeholder));
						}
					}
				}

				player.setOnCompletionListener(PopupActivity.this);
				player.setDataSource(path.get(fpos));
				tv_time.setText(duration.get(fpos));
				tv_length.setText("0.00");
				tv_song_name.setText(title.get(fpos));
				player.prepare();
				player.start();
				notification();
				mplayer = true;
				// Right after start this is about 0 seconds; updateSeekProgress then replaces the
				// bar value with a percentage.
				mCurrentPosition = player.getCurrentPosition() / 1000;
				seek_bar.setProgress(mCurrentPosition);
				updateSeekProgress();
				// Off the Repeat
				rsong = false;
			}
		} catch (IndexOutOfBoundsException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		} catch (NullPointerException e) {
		}

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateSeekProgress() {
		// Each run reposts r 100 ms later, so the loop goes on until player is null or a call
		// before the repost throws, for example on a released player. Each run also applies rsong
		// to looping, so the repeat toggle takes effect on the next tick.
		try {
			if (player != null) {
				totalDuration = player.getDuration();
				currentDuration = player.getCurrentPosition();
				// Updating progress bar
				progress = getProgressPercentage(currentDuration,
						totalDuration);
				seek_bar.setProgress(progress);

				// Displaying Total Duration time and time completed playing
				tv_time.setText(milliSecondsToTimer(totalDuration));
				tv_length.setText(milliSecondsToTimer(currentDuration));

				handler.postDelayed(r, 100);

				/**
				 * Repeat the song
				 */
				if (rsong) {
					player.setLooping(true);
				} else {
					player.setLooping(false);
				}
			}
		} catch (Exception e) {
		}
	}

	// Background runnable that keeps the seekbar updated
	private final Runnable r = new Runnable() {
		@Override
		public void run() {
			updateSeekProgress();
		}
	};

	/**
	 * Both values are cut to whole seconds before dividing: 95500 of 245000 ms gives 95 / 245 *
	 * 100 = 38.8, returned as 38. A total under one second divides by zero, giving NaN (returned
	 * as 0) or infinity (returned as Integer.MAX_VALUE).
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage = (((double) currentSeconds) / totalSeconds) * 100;

		// return percentage
		return percentage.intValue();
	}

	public String milliSecondsToTimer(long milliseconds) {
		// converting milliseconds into minutes and seconds
		String finalTimerString = "";
		String secondsString = "";

		// 3725000 ms gives hours 1, minutes 125000 / 60000 = 2 and seconds 5000 / 1000 = 5, so
		// "1:2:05"; 245000 ms gives "4:05". Only seconds are zero-padded, and hours appear only
		// when above 0.
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		// Adding hours if any
		if (hours > 0) {
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit

		if (seconds < 10) {
			secondsString = "0" + seconds;

		} else {
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	/**
	 * The notification reopens this screen with the current list source, index and path and with
	 * tag "1", so the new instance attaches to the running static player instead of restarting it.
	 */
	public void notification() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		CharSequence from = getString(R.string.app_name);
		notification = new Notification(R.drawable.mxm_icon_mic, from, 0);
		Intent notify_intent = new Intent(this, PopupActivity.class);
		notify_intent.putExtra("val", val);
		notify_intent.putExtra("pos", mfpos);
		notify_intent.putExtra("tag", "1");
		notify_intent.putExtra("paths", path.get(fpos));
		// CLEAR_TOP brings an existing instance of this screen forward instead of stacking another
		// on it.
		notify_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A request code that differs on each call keeps the system from handing back an earlier
		// PendingIntent that still holds the old extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				(int) System.currentTimeMillis(), notify_intent, 0);
		CharSequence message = title.get(fpos);
		notification.setLatestEventInfo(this, from, message, contentIntent);
		// Tapping the notification removes it, and DEFAULT_ALL asks for the default sound,
		// vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_ALL;

		// The ringer is silenced just around notify() so the default sound does not play on every
		// track change, then set back to the mode read before.
		AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audiomanager.getRingerMode();
		audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Id 0 is the one notifycancel() removes.
		nm.notify(0, notification);
		audiomanager.setRingerMode(ringerMode);
	}

	/**
	 * nm stays null until notification() first runs, so before that there is nothing to cancel.
	 */
	public void notifycancel() {
		if (nm != null) {
			nm.cancel(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Drops the pending favourite check. When the screen was opened fresh (tag "0"), a paused
		// player is released; a playing one keeps playing through the static field.
		super.onBackPressed();
		handler.removeCallbacks(run);
		if (i.getStringExtra("tag").equals("1")) {

			if (player != null) {
				player.isPlaying();
			}
		} else {
			if (!player.isPlaying()) {
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Looks up the album image for an artist and title on a web service, downloads the third
	 * listed image and applies it as the background on the main thread. An empty link, a parse
	 * error or a download error gives the placeholder.
	 */
	public class getthumbnail extends AsyncTask<String, Bitmap, Bitmap> {
		ProgressDialog mdialog;
		Bitmap bmp;
		JSONParser jParser;
		String jsonresult, link;

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// The artist loses '<', '>', '.' and '/' and has spaces turned into "%20"; the
				// title, sent as the album name, only gets its spaces turned into "%20".
				String url =

				"http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=YOUR_LASTFM_API_KEY&artist="
						+ params[0].replace(" ", "%20").replace("<", "")
								.replace(">", "").replace(".", "")
								.replace("/", "") + "&album="
						+ params[1].replace(" ", "%20") + "&format=json";
				jParser = new JSONParser();
				jsonresult = jParser.getJSONFromUrl(url, PopupActivity.this);
				try {
					JSONObject object = new JSONObject(jsonresult);
					JSONObject obj = object.getJSONObject("album");
					JSONArray jsonarray = obj.getJSONArray("image");
					// The third entry of the image array is used; a shorter array throws
					// JSONException and so yields the placeholder.
					JSONObject imgobj = jsonarray.getJSONObject(2);
					try {
						link = imgobj.getString("#text");
						URL mUrl;
						try {
							if (!link.equals("")) {
								mUrl = new URL(link);
								bmp = BitmapFactory.decodeStream(mUrl
										.openConnection().getInputStream());
							} else {
								bmp = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.big_placeholder);
							}

						} catch (IOException e) {
							bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.big_placeholder);
							e.printStackTrace();
						}
					} catch (JSONException e) {
						bmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.big_placeholder);
						e.printStackTrace();
					}

				} catch (JSONException e) {
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.big_placeholder);
					e.printStackTrace();
				}
			} catch (IllegalArgumentException e) {

			} catch (NullPointerException e) {

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// After an IllegalArgumentException, a NullPointerException or an
			// IndexOutOfBoundsException, bmp stays null, and that is what onPostExecute shows.
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Reads the field bmp, which holds the same bitmap as result.
			BitmapDrawable background = new BitmapDrawable(bmp);
			layout.setBackgroundDrawable(background);
			super.onPostExecute(bmp);
		}
	}

	// Collect lyrics

	public class GetContent extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog;
		String response;
		int mId;
		// This lookup's own track name and answer, so that lookups running side by side keep
		// theirs apart.
		String name = mSongName, lyrics, url;

		/**
		 * Index into the shared lists that the result will be stored under.
		 */
		public GetContent(int mid) {
			mId = mid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			// A failed lookup leaves both empty rather than the previous track's answer.
			synchronized (PopupActivity.this) {
				mLyrics = "";
				mLyricsurl = "";
				try {
					// downloadWikiaXML handles its own parse and I/O errors, so on failure both
					// fields stay empty.
					downloadWikiaXML(params[0]);
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
				lyrics = mLyrics;
				url = mLyricsurl;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A "Not found" answer is stored as empty lyrics for the track, so later visits show
			// the search button from the database without asking the API again.
			if (lyrics.equals("Not found") && !lyrics.equals("")) {
				lyricTxt.setVisibility(View.GONE);
				btn_combine_lyrics.setVisibility(View.VISIBLE);
				db.addlyrics(new Lyrics_list(id.get(mId), ""));
			} else if (url.equals("")) {
				// the lookup failed: nothing to fetch or store
				lyricTxt.setVisibility(View.GONE);
				btn_combine_lyrics.setVisibility(View.VISIBLE);
			} else {
				// Start Another AsyncTask
				if (con.getConnection()) {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						new LongOperation(mId, name).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
					} else {
						new LongOperation(mId, name).execute(new String[] { url });
					}
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the lyrics page, keeps the HTML of its lyricbox div, then shows the text and stores
	 * it under the track id and in the history.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		private final HttpClient client = new DefaultHttpClient();
		private String Content;
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(PopupActivity.this);
		int mid;
		// the track name that the lyrics are kept under in the history
		String name;

		public LongOperation(int mId, String mName) {
			mid = mId;
			name = mName;
		}

		@Override
		protected Void doInBackground(String... urls) {

			/************ Fetch the lyrics page ***********/

			try {

				HttpGet get = new HttpGet(urls[0]);
				HttpResponse resp = client.execute(get);
				// Reads the whole response body as a string for Jsoup to parse.
				String content = EntityUtils.toString(resp.getEntity());

				org.jsoup.nodes.Document document = Jsoup.parse(content);
				// Elements.toString joins the outer HTML of every match and is empty when no div
				// has that class.
				Elements ele = document.select("div.lyricbox");
				Content = ele.toString();

			} catch (ClientProtocolException e) {
				Error = e.getMessage();
				cancel(true);
			} catch (Exception e) {
				Error = e.getMessage();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The result is stored before the empty check, so a page with no lyricbox is cached as
			// empty lyrics and later visits show the button. removeTag drops script blocks, and
			// Html.fromHtml turns the remaining markup into text.
			db.addlyrics(new Lyrics_list(id.get(mid), Html.fromHtml(
					removeTag(Content)).toString()));

			if (Content.equals("")) {
				lyricTxt.setVisibility(View.GONE);
				btn_combine_lyrics.setVisibility(View.VISIBLE);
			} else {
				lyricTxt.setText(Html.fromHtml(removeTag(Content)));
				// The history key is the query name with "%20" turned back into spaces and
				// trimmed: "Blue%20Sky%20Over%20" becomes "Blue Sky Over".
				db.addgetlyrics(new Lyrics(name.replace("%20", " ").trim(), Html
						.fromHtml(removeTag(Content)).toString()));
				lyricTxt.setVisibility(View.VISIBLE);
				btn_combine_lyrics.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Text of the first descendant element with the given tag, or "" when there is none; a null
	 * item throws, and downloadWikiaXML catches that.
	 */
	protected String getValue(Element item, String tagName) {

		return getElementValue(item.getElementsByTagName(tagName).item(0));

	}

	/**
	 * Returns the first direct text child's value. An element with no children, or whose content
	 * is only CDATA or other elements, yields "".
	 */
	public String getElementValue(Node elem) {

		Node child;

		if (elem != null) {

			if (elem.hasChildNodes()) {

				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {

					if (child.getNodeType() == Node.TEXT_NODE) {

						return child.getNodeValue();

					}

				}

			}

		}

		return "";

	}

	/**
	 * Opens the URL, parses the XML and copies the url and lyrics children of the first
	 * LyricsResult element into mLyricsurl and mLyrics. It returns null in every case and must run
	 * off the main thread, because openStream does network I/O.
	 */
	public ArrayList<HashMap<String, String>> downloadWikiaXML(String feed_url)
			throws UnknownHostException {

		// establish what document builder we're going to use
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			XPath xpath;
			URL url;
			InputSource is;
			Document doc;
			XPathExpression expr;
			XPathFactory factory;
			XPathExpression expr_link;
			url = new URL(feed_url);
			is = new InputSource(url.openStream());
			doc = db.parse(is);
			// normalize() merges adjacent text nodes, so the first text child that getElementValue
			// returns holds the whole value.
			doc.getDocumentElement().normalize();

			Element channel = (Element) doc.getElementsByTagName("LyricsResult")
					.item(0);

			// create a XPath factory and get a xpath object from it
			factory = XPathFactory.newInstance();
			xpath = factory.newXPath();
			expr = xpath.compile("/item");

			expr.evaluate(doc, XPathConstants.NODESET);
			expr_link = xpath.compile("description");

			try {

				// The url is read before the lyrics; when there is no LyricsResult element both
				// calls throw, are caught, and leave the fields as GetContent set them.
				mLyricsurl = getValue(channel, "url");
				mLyrics = getValue(channel, "lyrics");

			} catch (Exception e) {

			}

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();

		}

		return null;

	}

	/**
	 * Same flow as downloadWikiaXML, reading the Lyric child of the first GetLyricResult element
	 * into lyric and printing any failure.
	 */
	public ArrayList<HashMap<String, String>> downloadXML(String feed_url) {

		// establish what document builder we're going to use
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			XPath xpath;
			URL url;
			InputSource is;
			
			XPathExpression expr;
			XPathFactory factory;
			XPathExpression expr_link;
			url = new URL(feed_url);
			is = new InputSource(url.openStream());
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();

			Element channel = (Element) doc.getElementsByTagName(
					"GetLyricResult").item(0);

			// create a XPath factory and get a xpath object from it
			factory = XPathFactory.newInstance();
			xpath = factory.newXPath();
			expr = xpath.compile("/item");

			expr.evaluate(doc, XPathConstants.NODESET);
			expr_link = xpath.compile("description");

			try {

				lyric = getValue(channel, "Lyric");

			} catch (Exception e) {
				e.printStackTrace();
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

		return null;

	}

	/**
	 * Removes every script element together with its body. DOTALL lets a body span lines, and the
	 * non-greedy match removes each of two scripts separately instead of the text between them:
	 * "<p>a</p><script>x</script>b" becomes "<p>a</p>b". A null input throws.
	 */
	public String removeTag(String data) {

		Pattern p = Pattern.compile("<script[^>]*>(.*?)</script>",
				Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher m = p.matcher(data);
		return m.replaceAll("");
	}

	/**
	 * Raises count by one and returns it; since count starts at 5, the first call returns 6.
	 */
	public int counting() {
		count = count + 1;
		if (count == 3) {
			Log.d("count values", "" + i);
		}
		return count;

	}
}
