/*
 * Mutable holder for a track name and its lyrics, filled either through the two-argument
 * constructor or through the empty constructor and the setters.
 */
package com.garvitro.MusicMP3LyricsFinder.db;

/**
 * Holds one getlyrics row: a track name and its lyrics.
 */
public class Lyrics {

    String track;

    String lyrics;

    public Lyrics() {


    }

    public Lyrics(String track, String lyrics) {

        this.track = track;

        this.lyrics = lyrics;

    }

    public String getTrack() {

        return track;

    }

    public String getLyrics() {

        return lyrics;

    }

    public void setTrack(String track) {

        this.track = track;

    }

    public void setLyrics(String lyrics) {

        this.lyrics = lyrics;

    }

}
