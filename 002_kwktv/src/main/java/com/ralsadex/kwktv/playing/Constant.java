/*
 * Integer codes placed in Message.what and switched on by the updateHandler in
 * MusicPlayerActivity, which compares each against its own case, so every value here must stay
 * distinct.
 */
package com.ralsadex.kwktv.playing;

public class Constant {
	/**
	 * Unlike the neighbouring codes, this one and RELASHMUSICLIST sit outside the 100–117 run;
	 * they still must not equal any other code.
	 */
	public static final int REFLASH_LIST = 9999;
	public static final int UPDATE_TIME_END = 100;
	public static final int UPDATE_TIME_BEGIN = 101;
	public static final int UPDATE_PLAYING = 102;
	public static final int UPDATE_VOL = 103;
	public static final int UPDATE_AUDIOTRACK = 104;
	public static final int UPDATE_MICROPHONE = 105;
	public static final int UPDATE_PAUSE = 106;
	public static final int UPDATE_RESUME = 107;
    public static final int NEXT = 108;
    public static final int NOTONLIVE = 109;
    public static final int FORWARD = 110;
    public static final int AUDIOTRACK = 112;
    public static final int PLAYINGSTATUS = 113;
    public static final int SUCESS = 114;
    public static final int RELASHMUSICLIST = 333;
    public static final int NOTSUCESS = 115;
    public static final int Record_ON=116;
    public static final int Record_OFF=117;
}
