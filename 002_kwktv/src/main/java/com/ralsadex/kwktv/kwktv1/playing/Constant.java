/*
 * Integer message codes passed as Message.what to Handlers; MusicPlayerActivity's update handler
 * switches on most of them to refresh its time labels, play icon, track label and song list.
 */
package com.ralsadex.kwktv.kwktv1.playing;

public class Constant {
	public static final int UPDATE_TIME_END = 100;
	public static final int UPDATE_TIME_BEGIN = 101;
	public static final int UPDATE_PLAYING = 102;
	public static final int UPDATE_VOL = 103;
	public static final int UPDATE_AUDIOTRACK = 104;
	public static final int UPDATE_MICROPHONE = 105;
	public static final int UPDATE_PAUSE = 106;
	public static final int UPDATE_RESUME = 107; 
	public static final int NEXT	 = 108;
	public static final int NOTONLIVE	 = 109;
	public static final int FORWARD	 = 110;
	
	public static final int AUDIOTRACK    	= 112;	
	public static final int PLAYINGSTATUS 	= 113;
	/**
	 * Both list codes sit outside 100–113, and every value here must stay distinct, because a
	 * switch on msg.what cannot tell two equal codes apart.
	 */
	public static final int REFLASH_LIST = 9999;
	public static final int RELASHMUSICLIST = 333;
}
