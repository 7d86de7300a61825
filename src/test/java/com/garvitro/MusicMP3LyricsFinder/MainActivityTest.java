package com.garvitro.MusicMP3LyricsFinder;

import com.melrivel.MP3SongMusicLyrics.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import standin.Device;

public class MainActivityTest extends AppTest {

    @Test
    public void opensOnAlbumsAndItsMenuSwitchesSections() {
        MainActivity app = launch();
        assertTrue(tab(app) instanceof AlbumsActivity);
        shadowOf(app).clickMenuItem(R.id.action_lyrics);
        Device.settle();
        assertTrue(tab(app) instanceof GetLyrics);
        shadowOf(app).clickMenuItem(R.id.action_favourites);
        Device.settle();
        assertTrue(tab(app) instanceof Favourite);
        shadowOf(app).clickMenuItem(R.id.action_music);
        Device.settle();
        assertTrue(tab(app) instanceof AlbumsActivity);
    }
}
