/*
 * Pairs a track id with its lyrics, both kept as strings, set by the constructor and read through
 * getters, with no setters.
 */
package com.garvitro.MusicMP3LyricsFinder.db;

/**
 * Holds one lyrics row: the MediaStore id of a track and the lyrics stored for it.
 */
public class Lyrics_list {

    String id;

    String lyrics;

    public Lyrics_list(String id, String lyrics) {

        this.id = id;

        this.lyrics = lyrics;

    }

    public String getId() {

        return id;

    }

    public String getLyrics() {

        return lyrics;

    }

}
