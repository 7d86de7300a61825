/*
 * Checks the Albums tab that the app opens on: each grid cell shows album, artist and menu, each
 * shows its own art or the placeholder, and tapping an album opens its track page with the same
 * art.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.graphics.Color;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.melrivel.MP3SongMusicLyrics.R;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AlbumsTest extends AppTest {

    @Test
    public void albumsShowTheirCoversAndOpenTheirTracks() {
        MainActivity app = launch();
        GridView grid = ((PullToRefreshGridView) app.findViewById(R.id.lv_gridview)).getRefreshableView();
        assertEquals(Arrays.asList("Neon Avenue | Copper Lane | Menu |", "Sunrise Road | Amber Fields | Menu |",
                "Night Tides | Blue Harbor | Menu |", "Music | Unknown artist | Menu |"), rows(grid));
        // Row 0's picture is taken as the placeholder, and the untagged Music album in row 3 must
        // show that same picture.
        int placeholder = color(grid.getChildAt(0).findViewById(R.id.image));
        assertEquals(Color.rgb(230, 120, 30), color(grid.getChildAt(1).findViewById(R.id.image)));
        assertEquals(Color.rgb(20, 40, 90), color(grid.getChildAt(2).findViewById(R.id.image)));
        assertEquals(placeholder, color(grid.getChildAt(3).findViewById(R.id.image)));

        tap(grid, 1);
        // The tap must start AlbumListPageActivity; open builds it from the captured intent, which
        // carries val albummain, and the page repeats the album's art and lists its two tracks.
        AlbumListPageActivity page = open(AlbumListPageActivity.class, started(app));
        assertEquals("albummain", page.getIntent().getStringExtra("val"));
        assertEquals("Sunrise Road", text(page, R.id.tv_name));
        assertEquals("2 Track", text(page, R.id.tv_track_count));
        assertEquals(Arrays.asList("Morning Light | Amber Fields | Menu |", "Open Highway | Amber Fields | Menu |"),
                rows(page.lv_list));
        assertEquals(Color.rgb(230, 120, 30), color(page.findViewById(R.id.image)));
    }
}
