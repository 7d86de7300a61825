package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;

import static org.robolectric.Shadows.shadowOf;

/** Starts the device's stand-ins on the sample library, and reads and drives screens as a user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public abstract class AppTest {

    @Before
    public void startDevice() throws Exception {
        PopupActivity.player = null;
        java.lang.reflect.Field instance = Utilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Device.start(new File("stubs/library"));
    }

    static File music(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static MainActivity launch() {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        return app;
    }

    static Fragment tab(MainActivity app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Device.settle();
    }

    /** The texts of each visible row of a list, in order. */
    static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            texts(list.getChildAt(i), text);
            if (text.length() > 0) {
                rows.add(text.toString().trim());
            }
        }
        return rows;
    }

    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The activity that the app started last. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
