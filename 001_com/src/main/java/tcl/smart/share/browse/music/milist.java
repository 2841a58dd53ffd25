/*
 * Serializable record for one song: file path, display name, type taken from the extension, mm:ss
 * duration text, singer, a running number and the path of a matched lyric file. GetmusicList fills
 * these fields, and the list and player screens read them.
 */
package tcl.smart.share.browse.music;

import java.io.Serializable;

public class milist implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String musicpath;
	private String musictime;
	private String musicname;
	private int number;
	private String songer;
	private String musictype;
	/**
	 * Starts empty, so songs that never get setMusiclrc, such as those with no lyric match, still
	 * return a string.
	 */
	private String musiclrc = "";

	

	public String getMusiclrc() {
		return musiclrc;
	}

	public String getMusicname() {
		return musicname;
	}

	public String getMusicpath() {
		return musicpath;
	}

	public String getMusictime() {
		return musictime;
	}

	public String getMusictype() {
		return musictype;
	}

	public int getNumber() {
		return number;
	}

	public String getSonger() {
		return songer;
	}

	public void setMusiclrc(String musiclrc) {
		this.musiclrc = musiclrc;
	}

	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}

	public void setMusicpath(String musicpath) {
		this.musicpath = musicpath;
	}

	public void setMusictime(String musictime) {
		this.musictime = musictime;
	}

	public void setMusictype(String musictype) {
		this.musictype = musictype;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setSonger(String songer) {
		this.songer = songer;
	}


	
}
