package com.ralsadex.multiscreen.webvideo;

import java.util.List;

/** Finds the videos of a web page: their names and stream URLs. */
public interface IUrlParser {
	public List<NetVideoInfo> Parse(String strUrl);

	/**
	 * Stores a time that getParseTime hands back unchanged.
	 */
	public void setParseTime(long lTime);

	public long getParseTime();
}
