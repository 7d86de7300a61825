/*
 * Drives the three lyrics tabs of MainActivity as a user would, through AppTest's helpers. The
 * search tab lists songs whose lyrics hold a typed phrase, opens one in Mp3lyricsActivity and
 * stores what it shows. The saved tab lists and filters DatabaseHandler rows and opens them in
 * LyricsActivity. The artist tab fetches lyrics by artist and track. Every test starts from
 * launch(R.id.action_lyrics), so it begins on the search tab.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics;
import com.melrivel.MP3SongMusicLyrics.R;

import java.util.Arrays;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LyricsScreensTest extends AppTest {

    @Test
    public void aLineOfLyricsFindsSongsWhoseLyricsOpenAndAreSaved() {
        MainActivity app = launch(R.id.action_lyrics);
        ListView found = (ListView) app.findViewById(R.id.lv_special_features);
        click(app, R.id.lblsearch);
        // Searching with an empty box sets no adapter, so the list has no rows at all.
        assertNull(found.getAdapter());

        type(app, R.id.lblSearchText, "the moon");
        click(app, R.id.lblsearch);
        // Only Summer Wind matches: Silver Moon's lyrics hold "moon" but not "the moon".
        assertEquals(Arrays.asList("Song :Summer Wind | Artist :Paper Kites |"), rows(found));
        found.getChildAt(0).performClick();
        // The row click starts an intent, and that intent is opened here as Mp3lyricsActivity.
        Mp3lyricsActivity chart = open(Mp3lyricsActivity.class, started(app));
        assertEquals("Summer Wind", text(chart, R.id.lyric_title));
        assertEquals("Summer wind beneath the moon\nKites are flying, coming soon", text(chart, R.id.lyricTxt));
        // The cover is checked by the colour middle reads from its background bitmap.
        assertEquals(Color.rgb(160, 220, 160),
                middle(((BitmapDrawable) chart.findViewById(R.id.lyric_cover).getBackground()).getBitmap()));

        type(app, R.id.lblSearchText, "moon");
        click(app, R.id.lblsearch);
        // With just "moon" both songs match, and Silver Moon is listed first.
        assertEquals(Arrays.asList("Song :Silver Moon | Artist :Blue Harbor |", "Song :Summer Wind | Artist :Paper Kites |"),
                rows(found));
        found.getChildAt(0).performClick();
        Mp3lyricsActivity wiki = open(Mp3lyricsActivity.class, started(app));
        assertEquals("Silver Moon", text(wiki, R.id.lyric_title));
        assertEquals("Silver moon above the bay\nTides come in and drift away", text(wiki, R.id.lyricTxt));

        DatabaseHandler db = new DatabaseHandler(app);
        // Both opened songs were stored by title. Silver Moon's text goes through clean before the
        // compare, while Summer Wind's must match exactly as stored.
        assertEquals("Silver moon above the bay\nTides come in and drift away",
                clean(db.getlyricsitem("Silver Moon")));
        assertEquals("Summer wind beneath the moon\nKites are flying, coming soon", db.getlyricsitem("Summer Wind"));
    }

    @Test
    public void foundLyricsListNarrowToATrackAndOpen() {
        MainActivity app = launch(R.id.action_lyrics);
        DatabaseHandler db = new DatabaseHandler(app);
        // Rows added straight to the table show in the saved tab in the order they were added.
        db.addgetlyrics(new Lyrics("Silver Moon", "Silver moon above the bay"));
        db.addgetlyrics(new Lyrics("Open Highway", "Open highway calling me"));
        click(app, R.id.btn_found_lyrics);
        ListView saved = (ListView) app.findViewById(R.id.lv_special_features);
        assertEquals(Arrays.asList("Track Name : Silver Moon | Song :Silver moon above the bay |",
                "Track Name : Open Highway | Song :Open highway calling me |"), rows(saved));
        type(app, R.id.lblSearchText, "Open");
        click(app, R.id.lblsearch);
        // A partial title still leaves both rows. Only the whole title below narrows the list to
        // one.
        assertEquals(2, rows(saved).size());
        type(app, R.id.lblSearchText, "Open Highway");
        click(app, R.id.lblsearch);
        assertEquals(Arrays.asList("Track Name : Open Highway | Song :Open highway calling me |"), rows(saved));
        saved.getChildAt(0).performClick();
        // Saved rows open in LyricsActivity, whose title view id is lyricTitle rather than
        // lyric_title.
        LyricsActivity lyrics = open(LyricsActivity.class, started(app));
        assertEquals("Open Highway", text(lyrics, R.id.lyricTitle));
        assertEquals("Open highway calling me", text(lyrics, R.id.lyricTxt));
    }

    @Test
    public void artistAndTrackFindLyricsOrSayNoneWereFound() {
        MainActivity app = launch(R.id.action_lyrics);
        click(app, R.id.btn_artist_lyrics);
        type(app, R.id.ed_artist_name, "amber fields");
        click(app, R.id.lblsearch);
        // With only an artist typed, the search leaves the title empty.
        assertEquals("", text(app, R.id.lyric_title));

        type(app, R.id.ed_track_name, "open highway");
        click(app, R.id.lblsearch);
        // The title echoes the track as typed, in lower case. The fetched text is also stored
        // under that typed name.
        assertEquals("open highway", text(app, R.id.lyric_title));
        assertEquals("Open highway calling me\nMiles of asphalt, wild and free", text(app, R.id.lyricTxt));
        assertEquals("Open highway calling me\nMiles of asphalt, wild and free",
                clean(new DatabaseHandler(app).getlyricsitem("open highway")));

        type(app, R.id.ed_track_name, "Closed Road");
        click(app, R.id.lblsearch);
        // An unknown track sets the title to a fixed message instead of leaving it empty.
        assertEquals("No Lyrics Found", text(app, R.id.lyric_title));
    }

    @Test
    public void theLyricsTabsSwitchBetweenEachOther() {
        MainActivity app = launch(R.id.action_lyrics);
        click(app, R.id.btn_found_lyrics);
        // Each tab button makes tab(app) a different class and makes its own marker view visible:
        // view_7, then view_8, then view_6.
        assertEquals(true, tab(app) instanceof DisplayLyrics);
        assertEquals(android.view.View.VISIBLE, app.findViewById(R.id.view_7).getVisibility());
        click(app, R.id.btn_artist_lyrics);
        assertEquals(true, tab(app) instanceof ArtistLyrics);
        assertEquals(android.view.View.VISIBLE, app.findViewById(R.id.view_8).getVisibility());
        click(app, R.id.btn_search_lyrics);
        assertEquals(true, tab(app) instanceof GetLyrics);
        assertEquals(android.view.View.VISIBLE, app.findViewById(R.id.view_6).getVisibility());
    }
}
