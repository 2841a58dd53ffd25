/*
 * Holds the fixed six-character command codes sent between the phone and the TV box, grouped by
 * the direction given in the block comments. The class has only public static final strings and no
 * behaviour, so callers compare or send the values as they are. Each value differs from every
 * other, across both directions, so a code alone identifies one command.
 */
package com.ralsadex.kwktv.socket;

public class Constant {
	/**
	 * Every code in this class is exactly six characters long, matching this value, so a new code
	 * must keep that width to agree with it.
	 */
	public static final int CMD_TPYE_LEN = 6;

	/***
	 * phone to TV_Box
	 * ***/

	public static final String MIC_ON = "012312";
	public static final String MIC_OFF = "012313";
	public static final String CHANGE_VOLUME = "012303";

	    
	/**
	 * All codes share the same first four characters and differ only in the last two, which run
	 * from 00 to 60 with no repeats across both directions; reusing a pair would make two commands
	 * impossible to tell apart.
	 */
	public static final String SEND_LIST_TO_TV_PLAY = "012354";
	
	public static final String GET_TV_RECORD_STATUS = "012358";
	
	public static final String DELETE_RECORDED_FILE = "012359";
	
	public static final String CLEAR_RECORDED_LIST = "012360";


	
	/***
	 * Audio track control
	 * ***/

	public static final String CHANGE_AUDIOTRACK = "012322";
	
	public static final String GET_AUDIOTRACK = "012332";


	/**
	 * MIC----Volume real time gain
	 * */
	
	public static final String CHANGE_MICVOLUME = "012337";
	
	public static final String GET_MICVOLUME = "012338";

	
	/**
	 * ACCOMPANY----Volume real time gain
	 * */
	public static final String CHANGE_ACCOMVOLUME = "012339";
	
	public static final String GET_ACCOMVOLUME = "012340";


	/***
	 * pause the current playing and resume the paused song
	 * ***/
	public static final String PAUSE_PLAY = "012320";
	public static final String RESUME_PLAY = "012321";

	/***
	 * move to point
	 * ***/
	public static final String SEEK_TO = "012316";

	public static final String PLAY_NEXT = "012314";
	public static final String PLAY_FORWARD = "012315";


	public static final String RECORD_START = "012310";
	public static final String RECORD_STOP = "012311";
	
	public static final String STOP_PLAY = "012317";
	
	
	
	/***
	 * TV_Box to phone
	 * ***/

	// response the current record status
	public static final String TV_RECORD_START = "012318";
	public static final String TV_RECORD_STOP = "012319";

	//response to phone current presist time
	public static final String TV_CURRENT_TIME = "012302";
	//response the current song is over
	public static final String TV_PLAY_END = "012300";
	public static final String TV_TOTALTIME = "012327";
    public static final String TV_PAUSE = "012301";
	public static final String TV_CURRENT_VOLUME = "012305";

	public static final String SEND_CMD = "012326";
	public static final String GET_VOLUME = "012329";
	public static final String ON_LIVE = "012330";
	public static final String KTV_EXIT = "012331";

	public static final String TV_CHANGE_AUDIOTRACK = "012308";
	public static final String TV_AUDIOTRACK = "012333";

	public static final String TV_PLAYINGSTATUS = "012334";
	public static final String PHONE_LIVE = "012335";
	public static final String REPEAT = "012336";
	public static final String TV_MIC_ON = "012323";
	public static final String TV_MIC_OFF = "012324";
	public static final String TV_SEND_CMD = "012325";
	public static final String TV_RESUME = "012328";
	public static final String TV_PLAY_NEXT = "012306";
	public static final String TV_PLAY_FORWARD = "012307";
	public static final String TV_CURRENT_MICVOLUME = "012341";
	public static final String TV_CURRENT_ACCOMVOLUME = "012342";
	public static final String PLAYING_COMPLETE = "012343";
	public static final String TV_STOPED = "012309";

	public static final String PHONE_EXIT = "012344";
	public static final String GET_TV_LIST = "012345";
	public static final String SEND_TV_LIST = "012346";


	public static final String GET_TV_LIST_NUMS = "012347";
	public static final String SEND_TV_LIST_NUMS = "012348";
	/**
	 * This pair is declared out of numeric order: the SEND constant holds 012350 and the GET
	 * constant holds 012349, so declaration order does not follow the numbers.
	 */
	public static final String SEND_TV_LIST_FORUPDATE = "012350";
	public static final String GET_TV_LIST_FORUPDATE = "012349";

	public static final String TV_SEND_RECORD_LIST = "012352";
	public static final String TV_SEND_RECORD_LISTNUMS = "012356";
	public static final String TV_SEND_RECORD_STATUS = "012357";



	/**
	 * The record-list codes are split up: 012352, 012356 and 012357 sit under the TV-side names
	 * above, while the requests 012353 and 012355 are declared separately here.
	 */
	public static final String GET_TV_RECORD_LIST = "012353";

	public static final String SEND_PHONE_LIST_FORUPDATE = "012351";

	public static final String GET_TV_RECORD_LISTNUMS = "012355";

}
