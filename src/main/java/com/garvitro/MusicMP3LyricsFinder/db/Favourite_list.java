/*
 * Holds one favourites row as five strings. DatabaseHandler fills it with setters when listing
 * favourites and reads it through getters when inserting one.
 */
package com.garvitro.MusicMP3LyricsFinder.db;

public class Favourite_list {

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    String id;

    String path;

    String artist;

    String title;

    String size;

    public Favourite_list() {


    }

    /**
     * Arguments come in the order id, path, artist, title, size, not the table order id, title,
     * path, artist, size, so they must be passed by meaning rather than by column index.
     */
    public Favourite_list(String id,String path,String artist, String title,String size) {

        this.id = id;

        this.path = path;

        this.artist=artist;

        this.title = title;

        this.size=size;

    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getid() {

        return id;

    }

    public String getpath() {

        return path;
    }

    public String getartist() {

        return artist;
    }

    public String gettitle() {

        return title;

    }

    public void setid(String id) {

        this.id = id;

    }

    public void setpath(String path) {

        this.path = path;

    }

    public void setartist(String artist) {

        this.artist= artist;

    }

    public void settitle(String title) {

        this.title = title;

    }

}
