/*
 * Follows lyrics through PopupActivity. Lyrics fetched for the playing track are shown and stored
 * twice in DatabaseHandler: by track id (getlyrics) and by title (getlyricsitem). When a track has
 * none, the combine button lets the user take text from saved history (DBLyrics) or search online
 * (OnlineLyrics). The chosen text is then shown and stored under that track's id.
 * PlayerTest.playTrack supplies the player, and PopupActivity.id holds the track ids by list
 * position.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics_list;
import com.melrivel.MP3SongMusicLyrics.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayerLyricsTest extends AppTest {
    /**
     * Lyrics expected for Morning Light, which is row 1 of the Tracks tab.
     */
    static final String MORNING = "Morning light upon the road\nI carry home a heavy load\nThe sun is rising over me";

    static String lyrics(PopupActivity player) {
        return text(player, R.id.lyricTxt);
    }

    static boolean combineShown(PopupActivity player) {
        return player.findViewById(R.id.btn_combine_lyrics).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lyricsAreFetchedStoredAndOtherwiseCombinedFromHistoryOrOnline() {
        PopupActivity player = PlayerTest.playTrack(1);
        assertEquals(MORNING, lyrics(player));
        DatabaseHandler db = new DatabaseHandler(player);
        assertEquals(MORNING, clean(db.getlyrics(PopupActivity.id.get(1))));
        assertEquals(MORNING, clean(db.getlyricsitem("Morning Light")));

        // Going back to City Lights (row 0), which gets no lyrics, brings up the combine button.
        click(player, R.id.backward);
        assertEquals(true, combineShown(player));
        String cityLights = PopupActivity.id.get(0);
        click(player, R.id.btn_combine_lyrics);
        // The positive button chooses history; the negative one, used further down, chooses online
        // search.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle lets the app's background work and its results finish before the started intent
        // is read.
        Device.settle();
        Intent history = started(player);
        // The history screen learns which track to fill from the mid extra.
        assertEquals(cityLights, history.getStringExtra("mid"));
        DBLyrics saved = open(DBLyrics.class, history);
        ListView found = (ListView) saved.findViewById(R.id.lv_special_features);
        type(saved, R.id.lblSearchText, "Morning Light");
        click(saved, R.id.lblsearch);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(true, rows(found).get(0).startsWith("Track Name : Morning Light | Song :Morning light"));
        // Picking the saved row shows its text in the still-open player and stores it under City
        // Lights' id.
        found.getChildAt(0).performClick();
        Device.settle();
        assertEquals(MORNING, lyrics(player));
        assertEquals(MORNING, clean(db.getlyrics(cityLights)));

        click(player, R.id.backward);
        assertEquals(true, combineShown(player));
        click(player, R.id.btn_combine_lyrics);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        Intent online = started(player);
        // The online search gets the track's artist in martist, which is "Unknown artist" for City
        // Lights.
        assertEquals("Unknown artist", online.getStringExtra("martist"));
        OnlineLyrics search = open(OnlineLyrics.class, online);
        type(search, R.id.ed_artist_name, "Blue Harbor");
        type(search, R.id.ed_track_name, "Silver Moon");
        click(search, R.id.lblsearch);
        // lblCombine hands the found text back to the player, which shows it and stores it under
        // the mid it was given.
        click(search, R.id.lblCombine);
        assertEquals("Silver moon above the bay\nTides come in and drift away", lyrics(player));
        assertEquals(lyrics(player), clean(db.getlyrics(online.getStringExtra("mid"))));
    }

    @Test
    public void lookupsSideBySideKeepTheirOwnTrack() {
        PopupActivity player = PlayerTest.playTrack(1);
        // The first press is a bare performClick and the second goes through click, so the lookups
        // for Silver Moon (row 2) and the next track overlap. Silver Moon's result must still land
        // under its own id and title.
        player.findViewById(R.id.forward).performClick();
        click(player, R.id.forward);
        DatabaseHandler db = new DatabaseHandler(player);
        String silverMoon = "Silver moon above the bay\nTides come in and drift away";
        assertEquals(silverMoon, clean(db.getlyrics(PopupActivity.id.get(2))));
        assertEquals(silverMoon, clean(db.getlyricsitem("Silver Moon")));
    }

    @Test
    public void aFailedLookupNeitherShowsNorStoresTheLastTracksLyrics() {
        android.content.ContentValues title = new android.content.ContentValues();
        // Renames Open Highway in the media library to a title with a percent sign, so the lookup
        // for row 3 fails.
        title.put("title", "Open 100%");
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().update(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title, "title=?",
                new String[] { "Open Highway" });
        PopupActivity player = PlayerTest.playTrack(2);
        assertEquals("Silver moon above the bay\nTides come in and drift away", lyrics(player));
        // After the failed lookup the player offers combine rather than keeping Silver Moon's
        // text. It stores an empty string for row 3.
        click(player, R.id.forward);
        assertEquals(true, combineShown(player));
        assertEquals("", new DatabaseHandler(player).getlyrics(PopupActivity.id.get(3)));
    }

    @Test
    public void aTrackFromAGenrePageKeepsItsArtist() {
        MainActivity app = launch();
        click(app, R.id.btn_genre);
        tap(list(app), 1);
        AlbumListPageActivity page = open(AlbumListPageActivity.class, started(app));
        // Clicking the inner layout view of row 1 on the genre page starts the player on Silver
        // Moon.
        page.lv_list.getChildAt(1).findViewById(R.id.layout).performClick();
        PopupActivity player = open(PopupActivity.class, started(page));
        assertEquals("Silver moon above the bay\nTides come in and drift away", lyrics(player));
        choose(player, R.id.action_artist);
        // The artist action then passes Blue Harbor, the artist of that genre track.
        assertEquals("Blue Harbor", started(player).getStringExtra("artist"));
    }

    @Test
    public void storedLyricsShowAndStoredEmptyOnesAskToCombine() {
        MainActivity app = launch();
        DatabaseHandler db = new DatabaseHandler(app);
        click(app, R.id.btn_track);
        // Lyrics stored by track id before playing are used as they are. Real text is shown, while
        // a stored empty string counts as none and brings up combine.
        db.addlyrics(new Lyrics_list(TrackActivity.arr_id.get(0), "Neon lines"));
        db.addlyrics(new Lyrics_list(TrackActivity.arr_id.get(1), ""));
        tap(list(app), 0);
        PopupActivity player = open(PopupActivity.class, started(app));
        assertEquals("Neon lines", lyrics(player));
        click(player, R.id.forward);
        assertEquals(true, combineShown(player));
        // No lyrics are then saved under the title Morning Light.
        assertEquals("", db.getlyricsitem("Morning Light"));
    }
}
