/*
 * Plays tracks from the app's library through PopupActivity and the MediaPlayer it keeps in the
 * static PopupActivity.player. The tests check controls, notifications, covers and which track
 * plays next. The tests move time only through play, which idles the main looper for a given span,
 * so track ends and progress updates happen at fixed points. playTrack opens the player from a
 * Tracks-tab row. The other helpers read the background colour, an icon's resource id and the
 * notification manager.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

    /** Opens the player on row n of the Tracks tab. */
    static PopupActivity playTrack(int row) {
        MainActivity app = launch();
        click(app, R.id.btn_track);
        tap(list(app), row);
        return open(PopupActivity.class, started(app));
    }

    static int background(PopupActivity player) {
        // The layout's background bitmap is compared by the colour that middle returns.
        return middle(((BitmapDrawable) player.findViewById(R.id.layout).getBackground()).getBitmap());
    }

    static int icon(PopupActivity player, int id) {
        // Gives the resource id the ImageView's drawable was made from, so icon states compare as
        // R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void play(Duration time) {
        // Idling the main looper for a span runs every callback that falls due in it, such as
        // progress updates and track ends.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playerPlaysPausesSkipsSeeksNotifiesAndGoesOn() {
        PopupActivity player = playTrack(1);
        assertPlaying("Sunrise Road/01 Morning Light.mp3");
        assertEquals("Morning Light", text(player, R.id.tv_song_name));
        assertEquals(Color.rgb(230, 120, 30), background(player));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        play(Duration.ofMillis(2050));
        // After 2050 ms, tv_time shows 0:05 and tv_length 0:02, with the seek bar at 40. So
        // tv_time holds the track length and tv_length the elapsed time, and 2 of 5 seconds gives
        // 40.
        assertEquals("0:05", text(player, R.id.tv_time));
        assertEquals("0:02", text(player, R.id.tv_length));
        assertEquals(40, ((SeekBar) player.findViewById(R.id.seek_bar)).getProgress());

        click(player, R.id.pause);
        // Pause stops the shared player and shows the play button in its place.
        assertFalse(PopupActivity.player.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
        click(player, R.id.play);
        assertTrue(PopupActivity.player.isPlaying());

        click(player, R.id.forward);
        assertPlaying("Night Tides/Silver Moon.mp3");
        assertEquals("Silver Moon", text(player, R.id.tv_song_name));
        // Backward restarts Morning Light, so the 5200 ms below count from its start.
        click(player, R.id.backward);
        assertPlaying("Sunrise Road/01 Morning Light.mp3");

        // Tracks go on by themselves: Morning Light ends within 5200 ms, then Silver Moon within a
        // further 4200 ms.
        play(Duration.ofMillis(5200));
        assertPlaying("Night Tides/Silver Moon.mp3");
        play(Duration.ofMillis(4200));
        assertPlaying("Sunrise Road/02 Open Highway.mp3");
    }

    @Test
    public void playingLeavesTheRingerAsItWasAndReleasesEachDroppedPlayer() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The ringer is set before playing so the test can check the player leaves it as it was.
        // After forward, the replaced MediaPlayer must have been released, reaching END.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        PopupActivity player = playTrack(1);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        MediaPlayer first = PopupActivity.player;
        click(player, R.id.forward);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aLeftPlayerLeavesTheNextOneAlone() {
        // A player left with back must not disturb the one started next from the album grid's Play
        // item. 2500 ms later, the new player still plays.
        PopupActivity left = playTrack(1);
        left.onBackPressed();
        MainActivity app = launch();
        menu(((PullToRefreshGridView) app.findViewById(R.id.lv_gridview)).getRefreshableView(), 0, "Play");
        open(PopupActivity.class, started(app));
        play(Duration.ofMillis(2500));
        assertTrue(PopupActivity.player.isPlaying());
    }

    @Test
    public void theSeekBarMovesPlaybackWhereTapped() {
        PopupActivity player = playTrack(1);
        SeekBar bar = (SeekBar) player.findViewById(R.id.seek_bar);
        // x lies 80% of the way along the bar's track, inside its padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.8f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        play(Duration.ofMillis(300));
        // 80% of the 5-second track is 4 s, shown as 0:04 in tv_length once 300 ms have let the
        // update run.
        assertEquals("0:04", text(player, R.id.tv_length));
    }

    @Test
    public void theNotificationNamesTheTrackThatGoesOnByItself() {
        playTrack(1);
        // The track that starts by itself after 5200 ms must also replace the notification's text.
        play(Duration.ofMillis(5200));
        assertPlaying("Night Tides/Silver Moon.mp3");
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Silver Moon", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nextAndPreviousWrapAtTheEnds() {
        PopupActivity player = playTrack(0);
        // Backward from row 0 wraps to the last track, untagged.mp3. Forward from there wraps back
        // to City Lights.
        click(player, R.id.backward);
        assertPlaying("Music/untagged.mp3");
        click(player, R.id.forward);
        assertPlaying("Music/City Lights.mp3");
    }

    @Test
    public void repeatPlaysTheTrackAgainAndShuffleGoesOn() {
        PopupActivity player = playTrack(4);
        assertEquals(R.drawable.poiljhnble_on_btn, icon(player, R.id.shuffle));
        // Repeat and shuffle exclude each other: pressing repeat changes both icons. 2500 ms
        // later, row 4's track, Low Water, plays again.
        click(player, R.id.repeat);
        assertEquals(R.drawable.tbrtrjukiopeat_once, icon(player, R.id.repeat));
        assertEquals(R.drawable.ujnmko_off_btn, icon(player, R.id.shuffle));
        play(Duration.ofMillis(2500));
        assertPlaying("Night Tides/Low Water.mp3");

        // Pressing shuffle brings back the first shuffle icon and sets the repeat icon to
        // drfrvtghtat_all. The next track then follows, here untagged.mp3.
        click(player, R.id.shuffle);
        assertEquals(R.drawable.poiljhnble_on_btn, icon(player, R.id.shuffle));
        assertEquals(R.drawable.drfrvtghtat_all, icon(player, R.id.repeat));
        play(Duration.ofMillis(2500));
        assertPlaying("Music/untagged.mp3");
    }

    @Test
    public void coverComesFromTheTagElseLastFmElseThePlaceholder() {
        MainActivity app = launch();
        GridView albums = ((PullToRefreshGridView) app.findViewById(R.id.lv_gridview)).getRefreshableView();
        // Albums 2 and 3 are started from the grid's Play item, and their covers are told apart by
        // background colour.
        menu(albums, 2, "Play");
        assertEquals(Color.rgb(20, 40, 90), background(open(PopupActivity.class, started(app))));
        menu(albums, 3, "Play");
        assertEquals(Color.rgb(70, 70, 80), background(open(PopupActivity.class, started(app))));
    }
}
