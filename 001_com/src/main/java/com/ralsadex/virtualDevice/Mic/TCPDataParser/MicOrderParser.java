/*
 * Bridges the TCP link and the mic manager. It starts a TCPDataTrans on construction, turns
 * incoming semicolon-separated commands into handler messages, and builds the mic_info and
 * rtsp_server_info replies sent back over the same link. setMicInfo and setRTSPInfo must be called
 * before any reply is built, since the packaging methods dereference those fields without checks.
 * For each non-empty message, startParse first replies with the current mic info, then posts 100
 * for open_mic or 101 for close_mic.
 */
package com.ralsadex.virtualDevice.Mic.TCPDataParser;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.ralsadex.virtualDevice.Mic.MicDataSource.RTSPServerController;
import com.ralsadex.virtualDevice.Mic.TCPDataTrans.TCPDataTrans;

public class MicOrderParser {
	private final static String LOGTAG = "MicOrderParser";
	private TCPDataTrans mDataTrans = null;
	private Handler mMgrHandler = null;
	private IMicInfo mMicInfo = null;
	private IRTSPInfo mRTSPInfo = null;
	
	/**
	 * The transport is started here, before either info source has been set.
	 */
	public MicOrderParser(Handler handler, String inetAddrsIP, int iPort){
		mMgrHandler = handler;
		Log.i(LOGTAG, "MicOrderParser constructor!!!!!");
		mDataTrans = new TCPDataTrans(this, inetAddrsIP, iPort);
		mDataTrans.start();
	}
	
	public boolean isParserReady(){
		// False until a transport exists and reports its TCP link ready.
		return (mDataTrans == null) ? false : mDataTrans.isTCPReady();
	}

	private String packageMicInfo(){
		StringBuilder dataBuilder = new StringBuilder();
		// Any encoding other than 16-bit PCM is reported as 8. With 16-bit, 8000 Hz and an
		// uninitialized recorder, the result is
		// header:mic_info;format:16;channel:N;samplerate:8000;status:unInitialized, where N is the
		// raw channel constant.
		String format = TVCommandToken.v_format.V_8;
		if (mMicInfo.getMicFormat() ==  AudioFormat.ENCODING_PCM_16BIT) {
			format = TVCommandToken.v_format.V_16;
		}else if( mMicInfo.getMicFormat() ==  AudioFormat.ENCODING_PCM_8BIT) {
			format = TVCommandToken.v_format.V_8;
		}
		String channel = Integer.toString(mMicInfo.getMicChannel());
		String samplerate = Integer.toString(mMicInfo.getMicSampleRate());
		dataBuilder.append(TVCommandToken.packageHerder(TVCommandToken.v_header.V_MIC_INFO));
		dataBuilder.append(TVCommandToken.packageT_VWithDiv(TVCommandToken.T_FORMAT, format));
		dataBuilder.append(TVCommandToken.packageT_VWithDiv(TVCommandToken.T_CHANNEL, channel));
		dataBuilder.append(TVCommandToken.packageT_VWithDiv(TVCommandToken.T_SAMPLERATE, samplerate));
		dataBuilder.append(TVCommandToken.packageT_V(TVCommandToken.T_STATUS, mMicInfo.getMicState()));
		return dataBuilder.toString();
	}
	
	private String packageMicReadyInfo(boolean bReady){
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(TVCommandToken.packageHerder(TVCommandToken.v_header.V_MIC_INFO));
		// When not ready, only the header and the status are sent:
		// header:mic_info;status:unusable.
		if (bReady){
			String format = TVCommandToken.v_format.V_8;
			if (mMicInfo.getMicFormat() ==  AudioFormat.ENCODING_PCM_16BIT) {
				format = TVCommandToken.v_format.V_16; 
			}else if( mMicInfo.getMicFormat() ==  AudioFormat.ENCODING_PCM_8BIT) {
				format = TVCommandToken.v_format.V_8;
			}
			String channel = Integer.toString(mMicInfo.getMicChannel());
			String samplerate = Integer.toString(mMicInfo.getMicSampleRate());
			dataBuilder.append(TVCommandToken.packageT_VWithDiv(TVCommandToken.T_FORMAT, format));
			dataBuilder.append(TVCommandToken.packageT_VWithDiv(TVCommandToken.T_CHANNEL, channel));
			dataBuilder.append(TVCommandToken.packageT_VWithDiv(TVCommandToken.T_SAMPLERATE, samplerate));
		}
		dataBuilder.append(TVCommandToken.packageT_V(TVCommandToken.T_STATUS, (bReady? 
				TVCommandToken.v_status.V_USABLE: TVCommandToken.v_status.V_UNUSABLE)));
		return dataBuilder.toString();
	}
	
	private String packageRTSPInfo(){
		StringBuilder dataBuilder = new StringBuilder();
		String addrInfo;
		try {
			addrInfo = mRTSPInfo.getServerAddr();
			if(!addrInfo.startsWith("rtsp://")){
				addrInfo = RTSPServerController.BAD_RTSP_ADDR;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			addrInfo = RTSPServerController.BAD_RTSP_ADDR;
		}
		dataBuilder.append(TVCommandToken.packageHerder(TVCommandToken.v_header.V_RTSP_SERVER_INFO));
		dataBuilder.append(TVCommandToken.packageT_V(TVCommandToken.T_ADDR, addrInfo));
		return dataBuilder.toString();
	}
	
	/**
	 * Does nothing when no handler was given.
	 */
	public void sendEmptyMessageToMgr(int which){
		if (mMgrHandler != null){
			mMgrHandler.sendEmptyMessage(which);
		}
	}
	
	public void sendGenericMsg(String data){
		mDataTrans.sendData(data);
	}
	
	public void sendMicInfoToTV(){
		mDataTrans.sendData(packageMicInfo());
	}
	
	public void sendMicReadyInfoToTV(boolean bReady){
		mDataTrans.sendData(packageMicReadyInfo(bReady));
	}
	
	public void sendRTSPInfoToTV(){
		mDataTrans.sendData(packageRTSPInfo());
	}
	
	public void setMicInfo(IMicInfo iMicInfo){
		mMicInfo = iMicInfo;
	}
	
	public void setRTSPInfo(IRTSPInfo iRTSPInfo){
		mRTSPInfo = iRTSPInfo;
	}
	
	public boolean startParse(String getData){
		//header:mic_cmd;cmd:open_mic;channel:2;format:16;samplerate:16000;
		if (getData == null || getData.equals("")){
			//invalid data
			return false;
		}
		Log.i(LOGTAG,"start parsing..... " + getData);
		// Every non-empty message triggers a mic_info reply before it is parsed.
		sendMicInfoToTV();
		
		// A first pass finds only the header, so command fields are read only for mic_cmd
		// messages. For example, header:mic_cmd;cmd:open_mic;channel:2 splits into three pairs,
		// the header matches, and cmd open_mic posts 100. Only the first two colon-separated
		// pieces of a pair count, so a value containing a colon is cut there, and pairs with no
		// value are skipped.
		String[] subSv = getData.split(TVCommandToken.DIV_T_T);
		String v_header = "", v_cmd = "", v_channel = "", v_format = "", v_samplerate = "";
		for (String sv : subSv) {
			String[] subVV = sv.split(TVCommandToken.DIV_T_V);
			if (subVV.length < 2){
				continue;
			}
			if (subVV[0].equalsIgnoreCase(TVCommandToken.T_HEADER)){
				v_header = subVV[1];
			}
		}
		
		// Headers are compared case-insensitively. Any other header is ignored, and the method
		// still returns true.
		if (v_header.equalsIgnoreCase(TVCommandToken.v_header.V_MIC_CMD)){
			for (String sv : subSv) {
				String[] subVV = sv.split(TVCommandToken.DIV_T_V);
				if (subVV.length < 2){
					continue;
				}
				if (subVV[0].equalsIgnoreCase(TVCommandToken.T_CMD)){
					v_cmd = subVV[1];
				}else if (subVV[0].equalsIgnoreCase(TVCommandToken.T_CHANNEL)){
					v_channel = subVV[1];
				}else if (subVV[0].equalsIgnoreCase(TVCommandToken.T_FORMAT)){
					v_format = subVV[1];
				}else if (subVV[0].equalsIgnoreCase(TVCommandToken.T_SAMPLERATE)){
					v_samplerate = subVV[1];
				}
			}
			if (v_cmd != null){
				// An unrecognised command posts nothing.
				if (v_cmd.equalsIgnoreCase(TVCommandToken.v_cmd.V_OPEN_MIC)){
					mMgrHandler.sendEmptyMessage(100);
				}else if (v_cmd.equalsIgnoreCase(TVCommandToken.v_cmd.V_CLOSE_MIC)){
					mMgrHandler.sendEmptyMessage(101);
				}
			}else {
				return false;
			}
		}
		return true;
	}
	
	public void stopParse(){
		mDataTrans.closeServer();
		mDataTrans.interrupt();
	}
}
