/*
 * Defines the text protocol used with the TV. Messages are token:value pairs separated by
 * semicolons, starting with a header pair, and the nested classes hold the allowed values for each
 * token. The package helpers build these pieces; packageT_V serves the final pair because it omits
 * the trailing semicolon.
 */
package com.ralsadex.virtualDevice.Mic.TCPDataParser;

public class TVCommandToken {
	public final static String DIV_T_T 			= ";";
	public final static String DIV_T_V 			= ":";
	//tokens
	public final static String T_HEADER	 		= "header";
	public final static String T_CMD	 		= "cmd";
	public final static String T_CHANNEL 		= "channel";
	public final static String T_FORMAT			= "format";
	public final static String T_SAMPLERATE		= "samplerate";
	public final static String T_STATUS			= "status";
	public final static String T_ADDR			= "addr";
	
	public final static class v_header{
		public final static String V_MIC_CMD			= "mic_cmd"; 		//TV sends instruction to the device
		public final static String V_MIC_INFO			= "mic_info"; 		//device reports configuration
		public final static String V_RTSP_SERVER_INFO	= "rtsp_server_info"; 		//device reports rtsp server configuration
	}
	
	public final static class v_cmd {
		public final static String V_OPEN_MIC 		= "open_mic";
		public final static String V_CLOSE_MIC 		= "close_mic";
	}

	public final static class v_channel {
		/**
		 * These match Android's legacy channel configuration constants, mono 2 and stereo 3, which
		 * MicOrderParser sends as raw integers.
		 */
		public final static String V_MONO 			= "2";
		public final static String V_STEREO 		= "3";
	}

	public final static class  v_format {
		public final static String V_8 				= "8";
		public final static String V_16 			= "16";
	}

	public final static class  v_samplerate {
		public final static String V_8K 			= "8000";
		public final static String V_11K 			= "11025";
		public final static String V_16K 			= "16000";
		public final static String V_22K 			= "22050";
		public final static String V_44K 			= "44100";
	}
	
	public final static class v_status {
		public final static String V_OPENED 		= "opened";
		public final static String V_CLOSED			= "closed";
		public final static String V_INIT			= "initialized";
		public final static String V_UNINIT			= "unInitialized";
		public final static String V_USABLE			= "usable";
		public final static String V_UNUSABLE		= "unusable";
	}
	
	/**
	 * For example, packageHerder("mic_info") gives header:mic_info; with the divider already
	 * appended.
	 */
	public static String packageHerder(String vHeader){
		return T_HEADER + DIV_T_V + vHeader + DIV_T_T;
	}
	
	/**
	 * For example, token status with value usable gives status:usable, with no trailing semicolon.
	 */
	public static String packageT_V(String token, String value){
		return token + DIV_T_V + value;
	}
	public static String packageT_VWithDiv(String token, String value){
		return token + DIV_T_V + value + DIV_T_T;
	}
}
