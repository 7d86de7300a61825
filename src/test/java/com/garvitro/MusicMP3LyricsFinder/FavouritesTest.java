/*
 * Checks favourites end to end: the player's star adds or removes the playing track, the
 * Favourites tab lists them ten at a time and plays, renames and deletes them, and a database
 * upgrade drops what was stored.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.view.MenuItem;
import android.widget.ListView;

import com.garvitro.MusicMP3LyricsFinder.db.DatabaseHandler;
import com.garvitro.MusicMP3LyricsFinder.db.Favourite_list;
import com.garvitro.MusicMP3LyricsFinder.db.Lyrics_list;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTest {

    static void star(PopupActivity player) {
        // Choosing the same item a second time removes the favourite again, which
        // theStarRemovesAFavouriteAgain relies on.
        choose(player, R.id.action_fav);
    }

    @Test
    public void theStarAddsAFavouriteThatPlaysRenamesAndDeletes() {
        PopupActivity player = PlayerTest.playTrack(3);
        star(player);
        assertEquals("Added to Favourite", ShadowToast.getTextOfLatestToast());
        // The star icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.star_on, shadowOf(player.abfav.getIcon()).getCreatedFromResId());

        MainActivity app = launch(R.id.action_favourites);
        ListView list = list(app);
        assertEquals(Arrays.asList("Open Highway | Amber Fields | Menu |"), rows(list));
        tap(list, 0);
        PopupActivity fromTap = open(PopupActivity.class, started(app));
        assertPlaying("Sunrise Road/02 Open Highway.mp3");
        assertEquals("Open Highway", text(fromTap, R.id.tv_song_name));
        // The row menu's Play must start the same track as a tap on the row.
        menu(list, 0, "Play");
        open(PopupActivity.class, started(app));
        assertPlaying("Sunrise Road/02 Open Highway.mp3");

        menu(list, 0, "Edit tags");
        // Edit tags renames in three places: the row, the media library, and the stored favourite,
        // whose getpath value then equals the new title.
        answer("Open Road");
        assertEquals(Arrays.asList("Open Road | Amber Fields | Menu |"), rows(list));
        assertEquals(true, libraryTitles().contains("Open Road"));
        assertEquals("Open Road", new DatabaseHandler(app).getAllfav(0).get(0).getpath());

        // Delete removes the track from the media library as well as from favourites, and the
        // empty list shows the info_fav text.
        menu(list, 0, "Delete");
        assertEquals(0, rows(list).size());
        assertEquals(false, libraryTitles().contains("Open Road"));
        assertEquals("No Favorites added", text(app, R.id.info_fav));
        assertEquals(0, new DatabaseHandler(app).getAllfav(0).size());
    }

    @Test
    public void theStarRemovesAFavouriteAgain() {
        PopupActivity player = PlayerTest.playTrack(2);
        star(player);
        star(player);
        assertEquals("Removed from Favourite", ShadowToast.getTextOfLatestToast());
        MenuItem item = player.abfav;
        assertEquals(R.drawable.star_off, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals(0, rows(list(launch(R.id.action_favourites))).size());
    }

    @Test
    public void favouritesComeTenAPageAndMoreOnPull() {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        // Twelve favourites are written straight to the database, so the tab has more than one
        // page: ten show first.
        for (int i = 1; i <= 12; i++) {
            db.addfavlist(new Favourite_list("" + i, "Song " + i, "/music/" + i + ".mp3", "Band", "0:01"));
        }
        MainActivity app = launch(R.id.action_favourites);
        assertEquals(10, Favourite.arr_title.size());
        // After one delete nine show and eleven remain stored; the pull loads the other two,
        // giving 9 + 2 = 11.
        menu(list(app), 0, "Delete");
        pull((PullToRefreshListView) app.findViewById(R.id.lvlist));
        assertEquals(11, Favourite.arr_title.size());
        // Whichever dialog opened last, the row menu or one the pull opened, must be closed once
        // the pull has settled.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUpgradeMakesEachTableAnew() {
        DatabaseHandler db = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        // The lyrics stored for id 1 must be gone after onUpgrade from version 1 to 2, and
        // getlyrics then gives an empty string.
        db.addlyrics(new Lyrics_list("1", "Words"));
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals("", db.getlyrics("1"));
    }
}
