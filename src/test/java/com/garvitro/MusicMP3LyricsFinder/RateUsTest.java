/*
 * Checks the rating prompt. Utilities.ratefun counts player starts and answers true on every
 * fifth. Once "rated" is set in the "mp3" preferences, it never asks again. startPlayer clears
 * earlier dialogs first, so a null return means that start raised none.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.melrivel.MP3SongMusicLyrics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;

import static org.junit.Assert.assertEquals;

public class RateUsTest extends AppTest {

    /** Starts the player from the Tracks tab and tells whether it asked for a rating. */
    static AlertDialog startPlayer(MainActivity app) {
        ShadowAlertDialog.reset();
        tap(list(app), 0);
        open(PopupActivity.class, started(app));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that exists but is not showing counts as no prompt.
        return prompt != null && prompt.isShowing() ? prompt : null;
    }

    @Test
    public void everyFifthPlayerStartAsksForARatingUntilTheUserRates() {
        MainActivity app = launch();
        click(app, R.id.btn_track);
        for (int start = 1; start < 5; start++) {
            assertEquals(null, startPlayer(app));
        }
        AlertDialog prompt = startPlayer(app);
        // Rating opens a view intent and ends the prompts, so none of the next five starts asks.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(Intent.ACTION_VIEW, started(app).getAction());
        for (int start = 1; start <= 5; start++) {
            assertEquals(null, startPlayer(app));
        }
    }

    @Test
    public void theLaunchCounterStartsAgainAfterEachPrompt() {
        Context context = RuntimeEnvironment.getApplication();
        Utilities launches = Utilities.getInstance(context);
        StringBuilder prompts = new StringBuilder();
        for (int launch = 1; launch <= 10; launch++) {
            prompts.append(launches.ratefun() ? 'Y' : '-');
        }
        // Launches 5 and 10 answer true, since the count starts again after each prompt.
        assertEquals("----Y----Y", prompts.toString());
        context.getSharedPreferences("mp3", 0).edit().putBoolean("rated", true).commit();
        for (int launch = 1; launch <= 5; launch++) {
            assertEquals(false, launches.ratefun());
        }
    }
}
