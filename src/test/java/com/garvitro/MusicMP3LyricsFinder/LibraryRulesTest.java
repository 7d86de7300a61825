/*
 * Checks rules that cut across the library tabs: paging of ten tracks with more on pull,
 * background loading that changes shown lists only on the UI thread, ringtones left out, duration
 * formatting, one row per genre, artist and album even with similar names, and row menus and
 * deletes acting on the right rows. Each test builds its extra tracks with addTracks before
 * launching.
 */
package com.garvitro.MusicMP3LyricsFinder;

import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.MP3SongMusicLyrics.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LibraryRulesTest extends AppTest {

    @Test
    public void albumsAndTracksComeTenTracksAPageAndMoreOnPull() throws Exception {
        // The empty album makes twelve one-track albums, which join the sample's six tracks for
        // eighteen tracks in all.
        addTracks("Extra", "", "Alfa", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel",
                "India", "Juliett", "Kilo", "Lima");
        MainActivity app = launch();
        PullToRefreshGridView albums = (PullToRefreshGridView) app.findViewById(R.id.lv_gridview);
        // the first ten tracks are the sample's six, in four albums, and four one-track albums
        assertEquals(8, albums.getRefreshableView().getAdapter().getCount());
        pull(albums);
        // The pull reads the next tracks, Echo to Lima, eight one-track albums, so the grid grows
        // to 8 + 8 = 16.
        assertEquals(16, albums.getRefreshableView().getAdapter().getCount());

        click(app, R.id.btn_track);
        PullToRefreshListView tracks = (PullToRefreshListView) app.findViewById(R.id.lvlist);
        // Ten tracks show first; after one delete nine show and seventeen are left, and the pull
        // brings the list to all 17.
        assertEquals(10, TrackActivity.arr_title.size());
        menu(list(app), 0, "Delete");
        pull(tracks);
        assertEquals(17, TrackActivity.arr_title.size());
    }

    @Test
    public void aPageReadInTheBackgroundLeavesTheShownListAsItIs() throws Exception {
        for (String name : new String[] { "Alfa", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot" }) {
            // Each added track gets its own artist, so both the track list and the artist list
            // have more to load.
            artist = name;
            addTracks("Extra", "", name);
        }
        MainActivity app = launch();
        click(app, R.id.btn_track);
        // the lists that the adapters show change only on the UI thread, with a notification
        ((TrackActivity) tab(app)).new getSdcardAudios().execute();
        // The main looper does not turn during the sleep, so a size still at 10 shows that the
        // task did not change the list from its own thread.
        Thread.sleep(1000);
        assertEquals(10, TrackActivity.arr_title.size());
        standin.Device.settle();
        // Settling runs the posted result, which adds the two remaining tracks: 10 + 2 = 12.
        assertEquals(12, TrackActivity.arr_title.size());

        click(app, R.id.btn_artist);
        ArtistsActivity artists = (ArtistsActivity) tab(app);
        int shown = artists.arr_album.size();
        artists.new getSdcardAudios().execute();
        Thread.sleep(1000);
        assertEquals(shown, artists.arr_album.size());
        standin.Device.settle();
        // Likewise the artist list grows by two only after the settle.
        assertEquals(shown + 2, artists.arr_album.size());
    }

    @Test
    public void foldersOpenEmptyOnStorageThatCannotBeListed() throws Exception {
        MainActivity app = launch();
        // Files and folders are deleted deepest first, by reverse path order, because File.delete
        // removes a folder only when it is empty; the Folders tab must then open with no rows.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(music("").toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        click(app, R.id.btn_folder);
        assertEquals(0, rows(list(app)).size());
    }

    @Test
    public void ringtonesAreLeftOutOfAlbumsAndTracks() throws Exception {
        // A track in a Ringtones folder and album must appear in neither the album grid, which
        // stays at the sample's four, nor the track list, which stays at six.
        addTracks("Ringtones", "Ringtones", "Bell");
        MainActivity app = launch();
        GridView albums = ((PullToRefreshGridView) app.findViewById(R.id.lv_gridview)).getRefreshableView();
        assertEquals(4, albums.getAdapter().getCount());
        click(app, R.id.btn_track);
        assertEquals(false, TrackActivity.arr_title.contains("Bell"));
        assertEquals(6, TrackActivity.arr_title.size());
    }

    @Test
    public void durationsShowAsMinutesAndSecondsOnePerTrack() {
        TrackActivity tracks = new TrackActivity();
        // 185000 ms is 3 min 5 s, giving 3:05; 3725000 ms is 1 h 2 min 5 s, giving 1:2:05, with
        // hours and minutes unpadded and seconds padded to two digits.
        assertEquals("3:05", tracks.convertDuration(185000));
        assertEquals("1:2:05", tracks.convertDuration(3725000));
        // Every screen with its own convertDuration must agree that 125000 ms is 2:05.
        assertEquals("2:05", new AlbumsActivity().convertDuration(125000));
        assertEquals("2:05", new AlbumListPageActivity().convertDuration(125000));
        assertEquals("2:05", new GenresActivity().convertDuration(125000));
        assertEquals("2:05", new ArtistsListActivity().convertDuration(125000));
        assertEquals("2:05", new FolderActivity().convertDuration(125000));
        MainActivity app = launch();
        click(app, R.id.btn_track);
        // The sample's six tracks, listed longest first, last from six seconds down to one, with
        // one duration per track.
        assertEquals(java.util.Arrays.asList("0:06", "0:05", "0:04", "0:03", "0:02", "0:01"), TrackActivity.arr_duration);
    }

    @Test
    public void aGenrePulledForMoreKeepsOneRowWithAllItsTracks() throws Exception {
        // Nine Rock tracks join the sample's three; after the pull Rock must still be a single row
        // whose count grows to 12, not a second Rock row.
        genre = "Rock";
        addTracks("Extra", "", "Alfa", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India");
        MainActivity app = launch();
        click(app, R.id.btn_genre);
        assertEquals(java.util.Arrays.asList("Rock | 10 Tracks | Menu |", "Jazz | 2 Tracks | Menu |"), rows(list(app)));
        pull((PullToRefreshListView) app.findViewById(R.id.lvlist));
        assertEquals(java.util.Arrays.asList("Rock | 12 Tracks | Menu |", "Jazz | 2 Tracks | Menu |"), rows(list(app)));
    }

    @Test
    public void artistsAndAlbumsWithLikeNamesEachGetARow() throws Exception {
        // Amber begins like the sample artist Amber Fields, and Guest's album shares the name
        // Sunrise Road with a sample album; each must still get its own one-track row.
        artist = "Amber";
        addTracks("Solo", "Solo", "One");
        artist = "Guest";
        addTracks("Guest", "Sunrise Road", "Two");
        artist = "Various";
        // Hits begins like Hits Vol 2, and both go to the default artist Various, which therefore
        // lists two albums.
        addTracks("A", "Hits Vol 2", "Three");
        addTracks("B", "Hits", "Four");
        MainActivity app = launch();
        click(app, R.id.btn_artist);
        assertEquals(true, rows(list(app)).contains("Amber | 1 Track | Menu |"));
        assertEquals(true, rows(list(app)).contains("Guest | 1 Track | Menu |"));

        tap(list(app), rows(list(app)).indexOf("Various | 2 Track | Menu |"));
        ArtistsListActivity albums = open(ArtistsListActivity.class, started(app));
        assertEquals(java.util.Arrays.asList("Hits Vol 2 | 1 Track | Menu |", "Hits | 1 Track | Menu |"),
                rows(list(albums)));
        // Two tracks added after the page is open arrive with the pull as a third album row of two
        // tracks.
        addTracks("C", "Encore", "Five", "Six");
        pull((PullToRefreshListView) albums.findViewById(R.id.lvlist));
        assertEquals("Encore | 2 Track | Menu |", rows(list(albums)).get(2));
    }

    @Test
    public void rowMenuPlayPlaysTheChosenTrackEachTime() {
        MainActivity app = launch();
        GridView albums = ((PullToRefreshGridView) app.findViewById(R.id.lv_gridview)).getRefreshableView();
        // Playing from two rows in turn checks that the second play starts its own row's first
        // track rather than the first row's again.
        menu(albums, 1, "Play");
        open(PopupActivity.class, started(app));
        assertPlaying("Sunrise Road/01 Morning Light.mp3");
        menu(albums, 2, "Play");
        open(PopupActivity.class, started(app));
        assertPlaying("Night Tides/Silver Moon.mp3");
    }

    @Test
    public void deleteKeepsTheRowsThatStayWhole() throws Exception {
        addTracks("Extra", "", "Alfa", "Bravo");
        addTracks("Live Set", "Live Set", "One", "Two", "Three");
        MainActivity app = launch();

        click(app, R.id.btn_folder);
        ListView folders = list(app);
        int live = rows(folders).indexOf("Live Set | 3 Track | Menu |");
        // Deletes the first row that is not Live Set: row 1 when Live Set is row 0, otherwise row
        // 0.
        menu(folders, live == 0 ? 1 : 0, "Delete");
        assertEquals(true, rows(folders).contains("Live Set | 3 Track | Menu |"));
        tap(folders, rows(folders).indexOf("Live Set | 3 Track | Menu |"));
        FolderlistActivity folder = open(FolderlistActivity.class, started(app));
        // After one track of the folder is deleted two rows remain, and tapping the first must
        // play the file named by the row's first word, for example "Two" giving Live Set/Two.mp3.
        menu(list(folder), 0, "Delete");
        assertEquals(2, rows(list(folder)).size());
        tap(list(folder), 0);
        open(PopupActivity.class, started(folder));
        assertPlaying("Live Set/" + rows(list(folder)).get(0).split(" ")[0] + ".mp3");

        click(app, R.id.btn_artist);
        int various = 0;
        // Stops at the first row beginning with "Various | 4 Track" and fails with an index error
        // if there is none.
        while (!rows(list(app)).get(various).startsWith("Various | 4 Track")) {
            various++;
        }
        tap(list(app), various);
        ArtistsListActivity albums = open(ArtistsListActivity.class, started(app));
        // After one album row is deleted two remain, and a tap on the first must start an intent
        // whose title matches that row and whose path contains the title.
        menu(list(albums), 0, "Delete");
        assertEquals(2, rows(list(albums)).size());
        tap(list(albums), 0);
        android.content.Intent album = started(albums);
        assertEquals(rows(list(albums)).get(0).split(" \\| ")[0], album.getStringExtra("title"));
        assertEquals(true, album.getStringExtra("path").contains(album.getStringExtra("title")));
    }
}
