/*
 * Base of the screen tests: before each test it resets static state that would otherwise leak from
 * the test before and starts Device on the sample library, and its helpers drive the app the way a
 * user does and read back what the screens show. Every helper that acts calls Device.settle before
 * returning, so an assertion on the next line sees the result of that action. A row is read as its
 * visible texts joined with " | ", which is the form every test compares against.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import standin.Device;
import standin.MediaLibraryProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the device's stand-ins on the sample library, and reads and drives screens as a user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public abstract class AppTest {

    /** The artist and genre that addTracks gives the tracks it adds. */
    static String artist, genre;

    @Before
    public void startDevice() throws Exception {
        artist = "Various";
        genre = null;
        PopupActivity.player = null;
        java.lang.reflect.Field instance = Utilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Device.start(new File("stubs/library"));
    }

    static File music(String path) {
        // Paths resolve against Environment's external storage directory, which the tests treat as
        // the root of the music library.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Adds a tagged copy of the sample's one-second track to the library, which scans again. */
    static void addTracks(String folder, String album, String... titles) throws Exception {
        for (String title : titles) {
            File file = music(folder + "/" + title + ".mp3");
            file.getParentFile().mkdirs();
            // Files.copy without a replace option fails when the target exists, so each title can
            // be added only once per folder in a test.
            Files.copy(new File("stubs/library/Music/untagged.mp3").toPath(), file.toPath());
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            // With genre null no genre field is written, so these tracks take no genre.
            if (genre != null) {
                tag.setField(FieldKey.GENRE, genre);
            }
            // An empty album gives each track an album named after its title, so twelve titles
            // make twelve one-track albums.
            tag.setField(FieldKey.ALBUM, album.isEmpty() ? title : album);
            audio.commit();
        }
        // Runs once after all files are tagged, not once per title.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
    }

    static MainActivity launch() {
        // setup drives the activity through create, start and resume, so the Albums tab put in by
        // onCreate is already in the container when this returns.
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        return app;
    }

    /** Launches the app and switches to a section from its menu. */
    static MainActivity launch(int section) {
        MainActivity app = launch();
        choose(app, section);
        return app;
    }

    static void choose(Activity activity, int menuItem) {
        // Goes through the activity's onOptionsItemSelected, the same path a real menu tap takes.
        shadowOf(activity).clickMenuItem(menuItem);
        Device.settle();
    }

    static Fragment tab(MainActivity app) {
        // Gives the fragment MainActivity.show last put in the container.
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
            // Rows with no visible text are dropped, and trim removes the space after the last
            // separator, so a cell with album, artist and menu label reads "Sunrise Road | Amber
            // Fields | Menu |".
            if (text.length() > 0) {
                rows.add(text.toString().trim());
            }
        }
        return rows;
    }

    private static void texts(View view, StringBuilder text) {
        // Hidden views are skipped with all their children, so invisible labels never enter a row.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Any TextView subclass, buttons included, adds its text followed by " | "; an empty
            // text still adds the separator, which is why some rows read "Name |  |".
            text.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            // Children are walked in layout order, which fixes the order of texts within a row.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The activity that the app started last. */
    static Intent started(Activity from) {
        // Each call takes the next intent off the shadow's queue, so a second call for the same
        // start gives null.
        return shadowOf(from).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The activity the app asked to start is not created by itself in the test; this builds it
        // from the captured intent so the test can look at it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Device.settle();
        return activity;
    }

    /** The list position of row n, counting the pull-to-refresh header as the list does. */
    static int position(AdapterView<?> list, int row) {
        // For a ListView with one header, row 0 is position 1; a GridView has no headers, so its
        // row number is its position.
        return row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
    }

    /** Taps row n of a list. */
    static void tap(AdapterView<?> list, int row) {
        int position = position(list, row);
        // The position also serves as the child index and as the id, so the row must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        Device.settle();
    }

    /** Opens the menu of row n and chooses an item of it. */
    static void menu(AdapterView<?> list, int row, String item) {
        // Opens the row's image_menu, then takes the latest dialog's list and picks the item whose
        // label equals the given text exactly.
        list.getChildAt(position(list, row)).findViewById(R.id.image_menu).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).equals(item)) {
                items.performItemClick(null, i, i);
                Device.settle();
                return;
            }
        }
        // A label that matches no item fails the test instead of doing nothing.
        throw new AssertionError("no menu item " + item);
    }

    /** Scrolls a pull-to-refresh list to its end and drags it up, as a user asks for the next page. */
    static void pull(PullToRefreshBase<? extends AbsListView> view) {
        // Twenty half-height scrolls, with a settle after each, bring the tests' lists to their
        // end and let any work a scroll starts finish.
        for (int i = 0; i < 20; i++) {
            view.getRefreshableView().scrollListBy(view.getHeight() / 2);
            Device.settle();
        }
        // The finger goes down 10 pixels above the bottom edge, in the middle of the width.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hundred moves, 8 pixels and 10 ms apart, drag the finger 800 pixels up over one second
        // before the release at 1010 ms.
        for (int i = 1; i <= 100; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, y - 800, 0));
        Device.settle();
    }

    static ListView list(Activity screen) {
        // Works only on screens whose layout has R.id.lvlist; on others findViewById gives null
        // and getRefreshableView throws NullPointerException.
        return ((PullToRefreshListView) screen.findViewById(R.id.lvlist)).getRefreshableView();
    }

    /** The player plays the given file of the library. */
    static void assertPlaying(String file) {
        // PopupActivity.player must already be set by a play action; its data source is compared
        // with the one built from the file's absolute path, then it must also be playing.
        assertEquals(DataSource.toDataSource(music(file).getAbsolutePath()),
                shadowOf(PopupActivity.player).getDataSource());
        assertTrue(PopupActivity.player.isPlaying());
    }

    /** The text a view of the screen shows, with the spaces that lyrics markup leaves trimmed. */
    static String text(Activity screen, int id) {
        return clean(((TextView) screen.findViewById(id)).getText().toString());
    }

    static String clean(String text) {
        // Spaces and tabs before a line break and all whitespace after it collapse into one break,
        // so "a  \n\n  b " becomes "a\nb" and blank lines vanish.
        return text.replaceAll("[ \\t]*\n\\s*", "\n").trim();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types into the text box of the latest dialog and presses its OK button. */
    static void answer(String text) {
        // The latest dialog must be an AlertDialog whose custom view is the EditText itself,
        // otherwise a cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** The titles that the media library holds. */
    static List<String> libraryTitles() {
        List<String> titles = new ArrayList<>();
        // Reads titles from the media library sorted by title, so renames and deletes are checked
        // where they are stored, not on screen; try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "title" }, null, null, "title")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /** The colour at the middle of the picture an image view shows. */
    static int color(View image) {
        // The image view must hold a BitmapDrawable, otherwise the cast fails.
        return middle(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
    }

    static int middle(Bitmap bitmap) {
        // Samples the pixel at half width and half height, for example (50, 50) in a 100 by 100
        // bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
