// Stand-in for the device's media library: Android's MediaStore provider (authority "media") with
// its media scanner. It scans the mp3 files under the emulated external storage, reads their tags
// with jaudiotagger and answers the app's queries from an SQLite table. Standing in for the
// device's audio output, it also tells Robolectric's ShadowMediaPlayer each file's duration.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaLibraryProvider extends ContentProvider {
    private static final int MEDIA = 1, GENRES = 2, MEMBERS = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI("media", "external/audio/media", MEDIA);
        URIS.addURI("media", "external/audio/genres", GENRES);
        URIS.addURI("media", "external/audio/genres/#/members", MEMBERS);
    }
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, _size INTEGER, duration INTEGER, album TEXT, artist TEXT,"
                + " album_id INTEGER, track INTEGER, genre_id INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase().endsWith(".mp3")) {
                add(file);
            }
        }
    }

    /** Reads one file as the device's scanner would: missing tags give its defaults. */
    private void add(File file) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception e) {
            System.err.println("media library: cannot read " + file + ": " + e);
            return;
        }
        Tag tag = audio.getTag();
        String name = file.getName();
        String album = value(tag, FieldKey.ALBUM, file.getParentFile().getName());
        long duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", value(tag, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.'))));
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("duration", duration);
        values.put("album", album);
        values.put("artist", value(tag, FieldKey.ARTIST, "<unknown>"));
        // album_id is the album name's hash here, so albums with the same name share one id;
        // MediaStore takes album ids from rows of its own albums table.
        values.put("album_id", album.hashCode() & 0x7fffffff);
        String genre = value(tag, FieldKey.GENRE, "");
        if (!genre.isEmpty()) {
            db.execSQL("INSERT OR IGNORE INTO genres (name) VALUES (?)", new Object[] { genre });
            try (Cursor c = db.rawQuery("SELECT _id FROM genres WHERE name=?", new String[] { genre })) {
                c.moveToFirst();
                values.put("genre_id", c.getLong(0));
            }
        }
        db.insert("audio", null, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }

    private static String value(Tag tag, FieldKey key, String missing) {
        String value = tag == null ? "" : tag.getFirst(key).trim();
        return value.isEmpty() ? missing : value;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URIS.match(uri)) {
        case MEDIA:
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        case GENRES:
            return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
        case MEMBERS:
            List<String> args = new ArrayList<>();
            args.add(uri.getPathSegments().get(3));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return db.query("audio", projection, "genre_id=?" + (selection == null ? "" : " AND (" + selection + ")"),
                    args.toArray(new String[0]), null, null, sortOrder);
        default:
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the table row goes here, while MediaStore also deletes the underlying file when a
        // media row is deleted.
        return URIS.match(uri) == MEDIA ? db.delete("audio", selection, selectionArgs) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return URIS.match(uri) == MEDIA ? db.update("audio", values, selection, selectionArgs) : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null comes back, where MediaStore adds the row and returns its
        // content Uri.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where MediaStore answers MIME types for its Uris.
        return null;
    }
}
