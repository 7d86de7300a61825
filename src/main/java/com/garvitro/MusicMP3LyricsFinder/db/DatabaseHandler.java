/*
 * Stores favourite tracks and two kinds of lyrics in one SQLite database through three tables
 * whose columns are all nullable text: favourites keyed by id, lyrics keyed by id, and fetched
 * lyrics keyed by track. Insert methods open a writable handle and close it after the insert,
 * while updates, deletes and queries leave the handle open. Text lookups return an empty string
 * when no row matches. The boolean lookups store the row they find in a field and return false
 * when the cursor has no row to read.
 */
package com.garvitro.MusicMP3LyricsFinder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

  /**
   * Raising this value makes the helper run onUpgrade on the existing database, which wipes every
   * stored row.
   */
  private static final int DATABASE_VERSION = 1;
  public static final String DATABASE_NAME = "MP3Lyrics";

  private static final String TABLE_FAVOURITE = "favourite";
  private static final String TABLE_LYRICS = "lyrics";
  private static final String TABLE_GET_LYRICS = "getlyrics";

  private static final String KEY_ID = "id";
  private static final String KEY_TITLE = "title";
  private static final String KEY_PATH = "path";
  private static final String KEY_ARTIST = "artist";
  private static final String KEY_SIZE = "size";
  private static final String KEY_LYRICS = "lyrics";
  private static final String KEY_TRACK = "track";

  /**
   * The order matches the favourites table's column order, so in getid index 0 to 4 read id,
   * title, path, artist and size.
   */
  private static final String[] PLAYLIST_COLUMNS = {KEY_ID, KEY_TITLE, KEY_PATH, KEY_ARTIST, KEY_SIZE};
  private static final String[] LYRICS_COLUMNS = {KEY_ID, KEY_LYRICS};
  private static final String[] GET_LYRICS_COLUMNS = {KEY_TRACK, KEY_LYRICS};

  private static String DB_PATH;
  protected static String DB_NEWPATH;

  public static String uid;

  private static String NEW_DB_NAME = "MP3LyRICS_NEW";

  /**
   * Holds the row found by the last successful getid call; a failed lookup leaves the previous
   * value in place.
   */
  Favourite_list fav_list;

  Lyrics_list lyric_list;

  Lyrics lyric;

  private SQLiteDatabase myDataBase;
  private Context context;

  public DatabaseHandler(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    // No column is a primary key or unique, so rows with the same id or track can coexist. Updates
    // and deletes then touch every matching row, while the single-value lookups read only the
    // first one.
    String CREATE_FAV_TABLE =
        "CREATE TABLE " + TABLE_FAVOURITE + "("
            + KEY_ID + " TEXT NULL," + KEY_TITLE + " TEXT NULL," + KEY_PATH + " TEXT NULL," + KEY_ARTIST + " TEXT NULL," + KEY_SIZE
            + " TEXT NULL"
            + ")";

    String CREATE_LYRICS_TABLE =
        "CREATE TABLE " + TABLE_LYRICS + "("
            + KEY_ID + " TEXT NULL," + KEY_LYRICS + " TEXT NULL" + ")";

    String CREATE_GET_LYRICS_TABLE =
        "CREATE TABLE " + TABLE_GET_LYRICS + "("
            + KEY_TRACK + " TEXT NULL," + KEY_LYRICS + " TEXT NULL" + ")";

    db.execSQL(CREATE_FAV_TABLE);
    db.execSQL(CREATE_LYRICS_TABLE);
    db.execSQL(CREATE_GET_LYRICS_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Every table that onCreate makes is dropped first, so stored favourites and lyrics are lost
    // on upgrade.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LYRICS);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_GET_LYRICS);
    // Rebuilding through onCreate gives an upgraded database the same empty schema as a fresh
    // install.
    onCreate(db);
  }

  public void addfavlist(Favourite_list play_list) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put(KEY_ID, play_list.getid());
    values.put(KEY_TITLE, play_list.gettitle());
    values.put(KEY_PATH, play_list.getpath());
    values.put(KEY_ARTIST, play_list.getartist());
    values.put(KEY_SIZE, play_list.getSize());
    db.insert(TABLE_FAVOURITE, null, values);
    // Closing here is harmless for later calls because getWritableDatabase reopens the database
    // when it is closed.
    db.close();
  }

  public void update(String id, String title) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put(KEY_TITLE, title);

    // String.valueOf turns a null id into the text "null", so a null id matches only rows whose id
    // is literally that text.
    db.update(TABLE_FAVOURITE, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
  }

  public void updatelyrics(String id, String title) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put(KEY_LYRICS, title);

    db.update(TABLE_LYRICS, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
  }

  public void addlyrics(Lyrics_list lyric_list) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put(KEY_ID, lyric_list.getId());
    values.put(KEY_LYRICS, lyric_list.getLyrics());
    db.insert(TABLE_LYRICS, null, values);
    db.close();
  }

  public void addgetlyrics(Lyrics lyric) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put(KEY_TRACK, lyric.getTrack());
    values.put(KEY_LYRICS, lyric.getLyrics());
    db.insert(TABLE_GET_LYRICS, null, values);
    db.close();
  }

  /**
   * Returns an open cursor over every fetched-lyrics row, so the caller owns it and must close it;
   * the row count comes from the cursor itself.
   */
  public Cursor getlyricscount() {

    SQLiteDatabase db = this.getWritableDatabase();

    String selectQuery = "SELECT  * FROM " + TABLE_GET_LYRICS;

    return db.rawQuery(selectQuery, null);
  }

  public void deletefav(String id) {
    SQLiteDatabase db = this.getWritableDatabase();
    Log.i("", " delete " + id);
    db.delete(TABLE_FAVOURITE, KEY_ID + "=?", new String[] { String.valueOf(id) });
  }

  public List<Favourite_list> getAllfav(int max) {
    List<Favourite_list> inlist = new ArrayList<>();

    // SQLite reads "LIMIT a,b" as offset a and count b, so max is a row offset. For example max =
    // 20 returns at most rows 21 to 30, and an offset past the end returns an empty list.
    String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " LIMIT " + max + ",10";

    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);

    // moveToFirst is false on an empty result, so the loop is skipped and an empty list comes
    // back.
    if (cursor.moveToFirst()) {
      do {
        Favourite_list playlist = new Favourite_list();
        playlist.setid(cursor.getString(0));
        playlist.settitle(cursor.getString(1));
        playlist.setpath(cursor.getString(2));
        playlist.setartist(cursor.getString(3));
        playlist.setSize(cursor.getString(4));
        inlist.add(playlist);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return inlist;
  }

  public List<Lyrics> getAlllyrics() {
    List<Lyrics> inlist = new ArrayList<>();

    String selectQuery = "SELECT  * FROM " + TABLE_GET_LYRICS;

    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, null);

    if (cursor.moveToFirst()) {
      do {
        Lyrics lyric = new Lyrics();
        // Column 0 is track and column 1 is lyrics, following the order in which onCreate declares
        // them.
        lyric.setTrack(cursor.getString(0));
        lyric.setLyrics(cursor.getString(1));

        inlist.add(lyric);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return inlist;
  }

  public String getlyrics(String id) {
    String selectQuery = "SELECT " + KEY_LYRICS + " FROM " + TABLE_LYRICS + " WHERE id=?";

    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });

    // The empty string stands for "no row with this id", so callers cannot tell that case apart
    // from stored empty lyrics.
    String val = "";
    if (cursor.moveToFirst()) {
      val = cursor.getString(0);
    }
    cursor.close();
    return val;
  }

  public String getlyricsitem(String track) {
    SQLiteDatabase db = this.getWritableDatabase();

    String selectQuery =
        "SELECT " + KEY_LYRICS + " FROM " + TABLE_GET_LYRICS + " WHERE " + KEY_TRACK + " Like ?";
    Log.i("", " query " + selectQuery);

    // The track is wrapped in % wildcards, so this is a substring match: "Love" also matches
    // "Lovely Day". Any % or _ inside track also acts as a wildcard, and SQLite's LIKE ignores
    // ASCII case by default.
    Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + track + "%" });

    String val = "";
    if (cursor.moveToFirst()) {
      val = cursor.getString(0);
    }
    return val;
  }

  public void updatename(String id, String name) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put(KEY_TITLE, name);

    db.update(TABLE_FAVOURITE, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
  }

  /**
   * Only title, path and artist are written; the stored size stays as it was.
   */
  public void update(String id, String path, String artist, String title, String album) {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues values = new ContentValues();

    values.put(KEY_TITLE, title);
    values.put(KEY_PATH, path);
    values.put(KEY_ARTIST, artist);

    db.update(TABLE_FAVOURITE, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
  }

  /**
   * Returns true when a favourite with this id exists and loads that row into fav_list.
   */
  public boolean getid(String id) {

    SQLiteDatabase db = this.getReadableDatabase();

    Cursor cursor = db.query(TABLE_FAVOURITE, PLAYLIST_COLUMNS, " id=?", new String[] { id }, null, null, null,
        null);

    if (cursor != null) {
      cursor.moveToFirst();
    }

    boolean check = true;

    try {
      // On an empty result moveToFirst leaves no current row, so getString throws. The catch turns
      // that into false, and the thrown exception is the only not-found signal here.
      fav_list = new Favourite_list(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
          cursor.getString(4));

      Log.i("", " curosr " + cursor.getString(0));
    } catch (Exception e) {
      check = false;
      Log.i("", " curosr false" + e.getMessage());
    }

    return check;
  }

  /**
   * The track argument is compared with the lyrics table's id column, and a found row is kept in
   * lyric_list.
   */
  public boolean getlyricid(String track) {

    SQLiteDatabase db = this.getReadableDatabase();

    Cursor cursor = db.query(TABLE_LYRICS, LYRICS_COLUMNS, " id=?", new String[] { track }, null, null, null,
        null);

    if (cursor != null) {
      cursor.moveToFirst();
    }

    boolean check = true;

    try {
      lyric_list = new Lyrics_list(cursor.getString(0), cursor.getString(1));

      Log.i("", " curosr " + cursor.getString(0));
    } catch (Exception e) {
      check = false;
      Log.i("", " curosr false" + e.getMessage());
    }

    return check;
  }

  /**
   * Unlike getlyricsitem's substring LIKE, this requires an exact match on the track column, and a
   * found row goes into the lyric field.
   */
  public boolean getlyricitemid(String id) {

    SQLiteDatabase db = this.getReadableDatabase();

    Cursor cursor = db.query(TABLE_GET_LYRICS, GET_LYRICS_COLUMNS, KEY_TRACK + "=?", new String[] { id }, null,
        null, null, null);

    if (cursor != null) {
      cursor.moveToFirst();
    }

    boolean check = true;

    try {
      lyric = new Lyrics(cursor.getString(0), cursor.getString(1));

      Log.i("", " curosr " + cursor.getString(0));
    } catch (Exception e) {
      check = false;

      e.printStackTrace();
    }

    return check;
  }
}
