/*
 * Walks each library tab on the sample library: genres, artists, folders and tracks list their
 * rows and open the right page or the player, and the track row menu plays, shares, searches,
 * renames and deletes.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.content.Intent;
import android.widget.ListView;

import com.melrivel.MP3SongMusicLyrics.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LibraryTabsTest extends AppTest {

    @Test
    public void genresListTheirTracks() {
        MainActivity app = launch();
        click(app, R.id.btn_genre);
        assertEquals(Arrays.asList("Rock | 3 Tracks | Menu |", "Jazz | 2 Tracks | Menu |"), rows(list(app)));
        // Tapping Jazz, row 1, opens AlbumListPageActivity in its trackmain mode with the genre's
        // two tracks.
        tap(list(app), 1);
        AlbumListPageActivity page = open(AlbumListPageActivity.class, started(app));
        assertEquals("trackmain", page.getIntent().getStringExtra("val"));
        assertEquals(Arrays.asList("Low Water | 2 Tracks | Menu |", "Silver Moon | 2 Tracks | Menu |"),
                rows(page.lv_list));
    }

    @Test
    public void artistsOpenTheirAlbumsOrTheirOneTrack() {
        MainActivity app = launch();
        click(app, R.id.btn_artist);
        assertEquals(Arrays.asList("Copper Lane | 1 Track | Menu |", "Amber Fields | 2 Track | Menu |",
                "Blue Harbor | 2 Track | Menu |", "Unknown Artist | 1 Track | Menu |"), rows(list(app)));
        // Amber Fields has two tracks on one album, so the tap opens ArtistsListActivity with that
        // album, and a tap there opens the album's track page.
        tap(list(app), 1);
        ArtistsListActivity albums = open(ArtistsListActivity.class, started(app));
        assertEquals(Arrays.asList("Sunrise Road | 2 Track | Menu |"), rows(list(albums)));
        tap(list(albums), 0);
        AlbumListPageActivity album = open(AlbumListPageActivity.class, started(albums));
        assertEquals(Arrays.asList("Morning Light | Amber Fields | Menu |", "Open Highway | Amber Fields | Menu |"),
                rows(album.lv_list));

        // Copper Lane has one track, so its tap goes straight to AlbumListPageActivity in
        // artistmain mode with that track.
        tap(list(app), 0);
        AlbumListPageActivity single = open(AlbumListPageActivity.class, started(app));
        assertEquals("artistmain", single.getIntent().getStringExtra("val"));
        assertEquals(Arrays.asList("City Lights | Copper Lane | Menu |"), rows(single.lv_list));
    }

    @Test
    public void foldersNamedLikeAlbumsListTheirTracks() {
        MainActivity app = launch();
        click(app, R.id.btn_folder);
        List<String> folders = rows(list(app));
        // Folder order is not fixed, so the rows are compared sorted and the Night Tides row is
        // found by its text.
        assertEquals(Arrays.asList("Music | 2 Track | Menu |", "Night Tides | 2 Track | Menu |",
                "Sunrise Road | 2 Track | Menu |"), folders.stream().sorted().collect(java.util.stream.Collectors.toList()));
        tap(list(app), folders.indexOf("Night Tides | 2 Track | Menu |"));
        FolderlistActivity folder = open(FolderlistActivity.class, started(app));
        assertEquals(Arrays.asList("Silver Moon | Blue Harbor | Menu |", "Low Water | Blue Harbor | Menu |"),
                rows(list(folder)));
    }

    @Test
    public void tracksListLongestFirstAndPlayOnTap() {
        MainActivity app = launch();
        click(app, R.id.btn_track);
        // Longest first, from six seconds down to one; the untagged file has no tags, so its row
        // shows untagged and Unknown artist.
        assertEquals(Arrays.asList("City Lights | Copper Lane | Menu |", "Morning Light | Amber Fields | Menu |",
                "Silver Moon | Blue Harbor | Menu |", "Open Highway | Amber Fields | Menu |",
                "Low Water | Blue Harbor | Menu |", "untagged | Unknown artist | Menu |"), rows(list(app)));
        // Row 1 plays the file 01 Morning Light.mp3, while the player shows the tag title without
        // the track number.
        tap(list(app), 1);
        PopupActivity player = open(PopupActivity.class, started(app));
        assertPlaying("Sunrise Road/01 Morning Light.mp3");
        assertEquals("Morning Light", text(player, R.id.tv_song_name));
    }

    @Test
    public void rowMenuPlaysDeletesSendsRenamesAndSearches() {
        MainActivity app = launch();
        click(app, R.id.btn_track);
        ListView tracks = list(app);
        menu(tracks, 2, "Play");
        open(PopupActivity.class, started(app));
        assertPlaying("Night Tides/Silver Moon.mp3");

        // Send to starts a chooser; the ACTION_SEND intent inside it carries the file's Uri as
        // EXTRA_STREAM.
        menu(tracks, 2, "Send to");
        Intent send = started(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(android.net.Uri.fromFile(music("Night Tides/Silver Moon.mp3")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(tracks, 2, "Search");
        // The title is URL-encoded into the search query, its space becoming %20.
        assertEquals("https://www.google.co.in/search?q=Silver%20Moon", started(app).getDataString());

        // Edit tags writes the new title both to the row and to the media library.
        menu(tracks, 2, "Edit tags");
        answer("Silver Sea");
        assertEquals("Silver Sea | Blue Harbor | Menu |", rows(tracks).get(2));
        assertEquals(true, libraryTitles().contains("Silver Sea"));

        // After the delete the next track moves up into row 2, and a tap on row 2 must play that
        // track, so the adapter's data and the tap position stay in step.
        menu(tracks, 2, "Delete");
        assertEquals("Open Highway | Amber Fields | Menu |", rows(tracks).get(2));
        assertEquals(false, libraryTitles().contains("Silver Sea"));
        tap(tracks, 2);
        open(PopupActivity.class, started(app));
        assertPlaying("Sunrise Road/02 Open Highway.mp3");
    }
}
