/*
 * Holds one hot-recommended song name parsed from the server reply.
 */
package com.ralsadex.kwktv.search;

public class HotRecdInfList
{
	 private String musicName;
	 
	 public String getMusicName() {
		return musicName;
	}
	public void setMusicName(String Name) {
		musicName = Name;
	}
	
}
