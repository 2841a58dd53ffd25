/*
 * Serializable holder for a web video's remote URL list, local URL list, duration and name.
 */
package com.ralsadex.multiscreen.webvideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetVideoInfo implements Serializable {

	private static final long serialVersionUID = -8808899325126686507L;

	/**
	 * Both lists start empty rather than null, and getters return the stored list reference
	 * itself, so changes made through a returned list show up in this object.
	 */
	private List<String> UrlList = new ArrayList<String>();
	private List<String> LocalUrlList = new ArrayList<String>();
	private int Duration = 0;
	private String VideoName;
	
	public NetVideoInfo() {

	}
	
	public int getDuration() {
		return Duration;
	}
	public List<String> getLocalUrlList() {
		return LocalUrlList;
	}
	public List<String> getUrlList() {
		return UrlList;
	}	
	public String getVideoName() {
		return VideoName;
	}
	public void setDuration(int duration) {
		Duration = duration;
	}
	public void setLocalUrlList(List<String> localUrlList) {
		LocalUrlList = localUrlList;
	}
	public void setUrlList(List<String> urlList) {
		UrlList = urlList;
	}
	public void setVideoName(String videoName) {
		VideoName = videoName;
	}
}
