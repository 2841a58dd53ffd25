/*
 * Plain holder for one song: id, album, artist, name and a public number, with only getters and
 * setters. The activity's field of the same name holds MusicInfList objects, not this class.
 */
package com.ralsadex.kwktv.musiclibrary;

public class NewSongList {
	 private String id;
	 private String album;
	 private String artist;
	 private String name;
	 public int num;
	 public int getNUM() {
			return num;
		}
		public void setNUM(int NUM) {
			this.num = NUM;}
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
			public void setID(String ID){
				this.id = ID;
			}
			public void setAlbum(String Album){
				this.album = Album;
			}
			public void setArtist(String Artist){
				this.artist = Artist;
			}
			public void setName(String Name){
				this.name = Name;
			}
}
