/*
 * Checks the artist page opened from the player's menu: the artist's name, the picture the image
 * loader fetches and rounds, and the top albums and top tracks lists with their art, including an
 * artist where one picture cannot be fetched but the other rows keep their own art.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.melrivel.MP3SongMusicLyrics.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ArtistInfoTest extends AppTest {

    /** The colour at the middle of the picture that the image loader shows, rounded. */
    static int loaded(ImageView view) throws Exception {
        // Returns 0 until the loader has set a RoundedDrawable, which lets the waiting loop tell a
        // loaded picture from one still on its way.
        if (!(view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable)) {
            return 0;
        }
        // The rounded drawable keeps its bitmap only inside its BitmapShader, so two declared
        // fields are read by reflection to reach the pixels.
        Field shader = RoundedBitmapDisplayer.RoundedDrawable.class.getDeclaredField("bitmapShader");
        shader.setAccessible(true);
        Field bitmap = BitmapShader.class.getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        return middle((Bitmap) bitmap.get(shader.get(view.getDrawable())));
    }

    @Test
    public void theArtistsPictureTopAlbumsAndTopTracksShow() throws Exception {
        PopupActivity player = PlayerTest.playTrack(1);
        shadowOf(player).clickMenuItem(R.id.action_artist);
        ArtistInfo info = open(ArtistInfo.class, started(player));
        assertEquals("Amber Fields", text(info, R.id.prof_name));
        ImageView picture = (ImageView) info.findViewById(R.id.prof_pic);
        // The loader works off the main thread, so the test polls up to 200 times 10 ms apart,
        // about two seconds, idling the main looper each time so a posted result gets shown.
        for (int i = 0; i < 200 && loaded(picture) != Color.rgb(200, 60, 60); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted again after the loop so a timeout fails here, with the last colour seen.
        assertEquals(Color.rgb(200, 60, 60), loaded(picture));

        ListView albums = (ListView) info.findViewById(R.id.albumlist);
        // Each row ends in " |  |" because its second text view is empty.
        assertEquals(Arrays.asList("Sunrise Road |  |"), rows(albums));
        assertEquals(Color.rgb(240, 200, 40), color(albums.getChildAt(0).findViewById(R.id.image)));
        ListView tracks = (ListView) info.findViewById(R.id.tracklist);
        assertEquals(Arrays.asList("Morning Light |  |", "Open Highway |  |"), rows(tracks));
        assertEquals(Color.rgb(240, 200, 40), color(tracks.getChildAt(1).findViewById(R.id.image)));
    }

    @Test
    public void aPictureThatCannotBeFetchedLeavesTheOtherRowsTheirOwn() {
        PopupActivity player = PlayerTest.playTrack(2);
        shadowOf(player).clickMenuItem(R.id.action_artist);
        ArtistInfo info = open(ArtistInfo.class, started(player));
        ListView albums = (ListView) info.findViewById(R.id.albumlist);
        assertEquals(Arrays.asList("Single |  |", "Night Tides |  |"), rows(albums));
        // Only row 1 of each list is checked for art: it must show its own picture whatever
        // happened to the other row's fetch.
        assertEquals(Color.rgb(20, 40, 90), color(albums.getChildAt(1).findViewById(R.id.image)));
        ListView tracks = (ListView) info.findViewById(R.id.tracklist);
        assertEquals(Arrays.asList("Harbor Lights |  |", "Silver Moon |  |"), rows(tracks));
        assertEquals(Color.rgb(20, 40, 90), color(tracks.getChildAt(1).findViewById(R.id.image)));
    }
}
