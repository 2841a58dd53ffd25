/*
 * Holds one song's ID, name, artist, album and a number, with plain getters and setters;
 * ListAdapter shades rows by whether that number is odd. The number is also a public field, so
 * code can set it without setNUM.
 */
package com.ralsadex.kwktv.common;

public class MusicInfList {

    public int num;
    private String id;
    private String album;
    private String artist;
    private String name;

    public int getNUM() {
        return num;
    }

    public String getID() {
        return id;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public void setNUM(int NUM) {
        this.num = NUM;
    }

    public void setID(String ID) {
        this.id = ID;
    }

    public void setAlbum(String Album) {
        this.album = Album;
    }

    public void setArtist(String Artist) {
        this.artist = Artist;
    }

    public void setName(String Name) {
        this.name = Name;
    }

}
