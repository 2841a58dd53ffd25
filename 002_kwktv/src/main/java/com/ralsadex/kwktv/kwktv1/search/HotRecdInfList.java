/*
 * Holds one hot-recommended song name parsed from the server's hot list.
 */
package com.ralsadex.kwktv.kwktv1.search;

public class HotRecdInfList{
	private String musicName;
	
	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String name) {
		this.musicName = name;
	}	
	
}
