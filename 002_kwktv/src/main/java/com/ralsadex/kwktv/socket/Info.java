/*
 * Holds one song entry as a Java-serializable bean: a name and url, several text metadata fields
 * and a playing flag, each read and written only through plain getters and setters.
 */
package com.ralsadex.kwktv.socket;

import java.io.Serializable;

public class Info implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	/**
	 * These five fields start as empty strings, so their getters return "" until set, unlike name
	 * and url, which stay null.
	 */
	private String ARTIST = "";
	private String ALBUM = "";
	private String LISTID = "";
	private String DURATION = "";
	private String PATH = "";
	private boolean playing=false;

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public String getDURATION() {
		return DURATION;
	}

	public void setDURATION(String dURATION) {
		DURATION = dURATION;
	}

	public String getPATH() {
		return PATH;
	}

	public void setPATH(String pATH) {
		PATH = pATH;
	}

	public String getARTIST() {
		return ARTIST;
	}

	public void setARTIST(String aRTIST) {
		ARTIST = aRTIST;
	}

	public String getALBUM() {
		return ALBUM;
	}

	public void setALBUM(String aLBUM) {
		ALBUM = aLBUM;
	}

	public String getLISTID() {
		return LISTID;
	}

	public void setLISTID(String lISTID) {
		LISTID = lISTID;
	}

}
