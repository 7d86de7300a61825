package com.melrivel.MP3SongMusicLyrics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
