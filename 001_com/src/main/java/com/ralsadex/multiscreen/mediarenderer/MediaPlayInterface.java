/*
 * Contract a playback backend fulfils so the renderer can drive it: prepare and play a URL from a
 * start point, pause, stop and seek, set volume and mute, and report state, status, position,
 * duration, available transport actions and supported media types.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.util.List;

public interface MediaPlayInterface {
	
	/**
	 * Volume bounds and starting level on a 0 to 100 scale; these fields are static but not final.
	 */
	public static int PLAY_VOLUME_MAX_VALUE = 100;
	public static int PLAY_VOLUME_DEFAULT_VALUE = 20;
	public static int PLAY_VOLUME_MIN_VALUE = 0;
	
	/**
	 * Default zone and HH:mm:ss pattern for rendering times as hours, minutes and seconds.
	 */
	public static final String DEFAULT_TIME_ZONE = "GMT+0:00";
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	public static final String UPNP_NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
	/******************************
	*Define the play status
	*******************************/
	public enum PLAY_STATUS{
		OK,
		ERROR_OCCURRED
	}
	/******************************
	*Define the play state
	*******************************/
	public enum PLAY_STATE{
		STOPPED,
		PLAYING,
		TRANSITIONING,
		PAUSED_PLAYBACK
	}
	
	/******************************
	*Define the media type we can support
	*******************************/
	
	public static final String MEDIA_TYPE_LIST = "List";
	
	public static final String MEDIA_TYPE_VIDEO = "Video";
	
	public static final String MEDIA_TYPE_AUDIO = "Audio";
	
	public static final String MEDIA_TYPE_IMAGE = "Image";
    
    public static final String MEDIA_TYPE_TCLVOD = "Tclvod";

    public static final String MEDIA_TYPE_UNKNOW = "Unknow";
	
	/******************************
	*Prepare to play the media
	*@param url
	*******************************/
	public void preparePlay(String url);
	public void setVolume(final int numValue);
	public void setMute(final boolean isMute);
	public int getVolume();
	public boolean getMute();
	/**
	 * play takes its start point as an int, while seek takes a long.
	 */
	public void play(String url, int begin);
	public void pause();
	public void stop();
	public void seek(long begin);
	public String getCurrentTransportActions();
	public PLAY_STATE getPlayState();
	public PLAY_STATUS getPlayStatus();
	public long getCurPlayPosition();
	public long getMediaDuration();
	public List<String> getSupportedMediaType();
}
