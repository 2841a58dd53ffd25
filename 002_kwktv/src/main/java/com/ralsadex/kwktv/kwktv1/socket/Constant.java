/*
 * Holds the six-character string codes that begin the command messages NetSocket exchanges with
 * its peer. NetSocket writes some of these codes and matches incoming strings against others by
 * their leading characters. A code that carries a number has the decimal value appended directly
 * after it, with no separator.
 */
package com.ralsadex.kwktv.kwktv1.socket;

public class Constant {
	
	/**
	 * NetSocket compares this many leading characters to identify a message, and parses any number
	 * from the text that follows them.
	 */
	public static final int CMD_TPYE_LEN = 6; //TV命令字长度6位
												//APP命令字长度6位

	public static final String TV_PLAY_END = "012300";
	
	public static final String TV_PAUSE = "012301";
	
	/**
	 * Arrives with a decimal time after the code. NetSocket passes that number to
	 * myService.update_time_begin.
	 */
	public static final String TV_CURRENT_TIME = "012302";
	
	public static final String CHANGE_VOLUME = "012303"; // + 数值
	
	public static final String TV_CURRENT_VOLUME = "012305";  // + 数值
	
	public static final String TV_PLAY_NEXT = "012306"; 
	
	public static final String TV_PLAY_FORWARD = "012307"; 
	
	public static final String TV_CHANGE_AUDIOTRACK = "012308"; 
	
	public static final String TV_STOPED = "012309"; 
	
	public static final String RECORD_START = "012310"; 
	
	public static final String RECORD_STOP = "012311";
	
	public static final String MIC_ON = "012312";
	
	public static final String MIC_OFF = "012313";
	
	public static final String PLAY_NEXT = "012314";
	
	public static final String PLAY_FORWARD = "012315";
	
	/**
	 * Sent with a decimal time appended, in the same layout as CHANGE_VOLUME.
	 */
	public static final String SEEK_TO = "012316";
	
	public static final String STOP_PLAY = "012317"; 
	
	public static final String TV_RECORD_START = "012318";
	
	public static final String TV_RECORD_STOP = "012319";
	
	public static final String PAUSE_PLAY = "012320";
	
	public static final String RESUME_PLAY = "012321";
	
	public static final String CHANGE_AUDIOTRACK = "012322";
	
	public static final String TV_MIC_ON = "012323";
	
	public static final String TV_MIC_OFF = "012324"; 
	
	public static final String TV_SEND_CMD = "012325";
	
	public static final String SEND_CMD = "012326";
	
	public static final String TV_TOTALTIME = "012327";
	
	public static final String TV_RESUME = "012328";
	
	public static final String GET_VOLUME = "012329";
	
	public static final String ON_LIVE = "012330";
	
	public static final String KTV_EXIT = "012331";
	
	public static final String GET_AUDIOTRACK = "012332";
	
	public static final String TV_AUDIOTRACK = "012333";
	
	
	public static final String TV_PLAYINGSTATUS = "012334";
	
	public static final String PHONE_LIVE = "012335";
	
	public static final String REPEAT = "012336";
	
	public static final String CHANGE_MICVOLUME = "012337";
	
	public static final String GET_MICVOLUME = "012338";
	
	public static final String CHANGE_ACCOMVOLUME = "012339";
	
	public static final String GET_ACCOMVOLUME = "012340";
	
	public static final String TV_CURRENT_MICVOLUME = "012341";
	
	public static final String TV_CURRENT_ACCOMVOLUME = "012342";
	
	public static final String PLAYING_COMPLETE = "012343";
	
	
	public static final String PHONE_EXIT = "012344";

}
