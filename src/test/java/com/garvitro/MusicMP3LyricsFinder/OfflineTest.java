/*
 * Checks that every screen needing the network warns the user once no active network is reported.
 * Most screens warn with an alert whose message starts "No Internet Connection". The player
 * instead shows a toast and offers its combine button.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melrivel.MP3SongMusicLyrics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends AppTest {

    static void networkOff() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the connectivity manager report no network.
        shadowOf(network).setActiveNetworkInfo(null);
    }

    /** The screen told the user that the network is off. */
    static void assertToldOffline() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("No Internet Connection"));
        // The reset means the next check sees only a dialog raised after this one.
        ShadowAlertDialog.reset();
    }

    static void search(Activity screen, String artist, String track) {
        type(screen, R.id.ed_artist_name, artist);
        type(screen, R.id.ed_track_name, track);
        click(screen, R.id.lblsearch);
    }

    @Test
    public void everyOnlineJobTellsTheUserThatTheNetworkIsOff() {
        MainActivity app = launch();
        networkOff();
        click(app, R.id.btn_track);
        tap(list(app), 1);
        PopupActivity player = open(PopupActivity.class, started(app));
        assertEquals("Enable your Network to get Lyrics", ShadowToast.getTextOfLatestToast());
        assertTrue(PlayerLyricsTest.combineShown(player));

        // Each screen is opened straight from an intent. ArtistInfo gets an artist extra and
        // OnlineLyrics a mid, and Mp3lyricsActivity warns even with an empty intent.
        open(ArtistInfo.class, new Intent().putExtra("artist", "Amber Fields"));
        assertToldOffline();
        open(Mp3lyricsActivity.class, new Intent());
        assertToldOffline();
        search(open(OnlineLyrics.class, new Intent().putExtra("mid", "1")), "Amber Fields", "Morning Light");
        assertToldOffline();

        // The lyrics tabs warn too, for a phrase search and for an artist and track search.
        choose(app, R.id.action_lyrics);
        type(app, R.id.lblSearchText, "moon");
        click(app, R.id.lblsearch);
        assertToldOffline();
        click(app, R.id.btn_artist_lyrics);
        search(app, "Amber Fields", "Morning Light");
        assertToldOffline();
    }
}
