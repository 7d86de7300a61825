/*
 * Launching MainActivity shows AlbumsActivity first, and each menu choice swaps the current tab.
 * Choosing music last shows that the app returns to albums.
 */
package com.garvitro.MusicMP3LyricsFinder;

import com.melrivel.MP3SongMusicLyrics.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void opensOnAlbumsAndItsMenuSwitchesSections() {
        MainActivity app = launch();
        assertTrue(tab(app) instanceof AlbumsActivity);
        choose(app, R.id.action_lyrics);
        assertTrue(tab(app) instanceof GetLyrics);
        choose(app, R.id.action_favourites);
        assertTrue(tab(app) instanceof Favourite);
        choose(app, R.id.action_music);
        assertTrue(tab(app) instanceof AlbumsActivity);
    }
}
