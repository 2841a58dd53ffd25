/*
 * Buffers videos for playback into a directory on external storage in two stages, and reports
 * progress and failures through two listener interfaces. StartBuff runs on a new thread and first
 * resolves the playing id to a stream URL with GetMkvUrl. KwMkvBuff2M then fills that id's .dat
 * file with about the first 2000 KB using a ranged HTTP request. KwMkvBuffALL copies that prefix
 * to playing.dat and appends the rest of the stream, after which the first part of each id given
 * to SetBuff2MIDs is pre-buffered. Progress fields are static, so all instances share them, and
 * Stopbuff clears mDownloadFlag, bumps mStopCount and waits for mIsDownloading to drop.
 */
package com.ralsadex.kwktv.kwktv1.downbuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsadex.kwktv.kwktv1.common.CreatUID;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Downbuffer {
	
	public interface MyTellMePlayLinstener{
		void playme();
	}
	
	public interface MyDownErrorLinstener{
		void ondownloaderror(int error_code);
	}

	/**
	 * Codes passed to ondownloaderror: 0 for the playing item's prefix or any exception escaping
	 * the thread, 1 for a list item's prefix, 2 for the full download, 3 for the URL lookup.
	 */
	private static final int DOWNLERR_BUFFPLAYING2M_FAILED=0;
	private static final int DOWNLERR_BUFF2M_FAILED=1;
	private static final int DOWNLERR_BUFFALL_FAILED=2;
	private static final int DOWNLERR_GETPLAYURL_FAILED=3;

	private static String TAG = "downbuffer";
	private static String mkwurl = "http://mvservice.example/ksing.s?type=mv&user="; 
	/**
	 * Connect timeout in milliseconds; each connection's read timeout is set separately to 2000
	 * ms.
	 */
	private static int mHttpTimeOut = 5000;	
	/**
	 * Percent of the current request's bytes received against its Content-Length, zeroed by
	 * InitBuffProgress when each stage starts.
	 */
	private static int mApkProgress = 0;
	private static String mUserID;
	/**
	 * Bytes of playing.dat so far: the copied prefix plus the bytes appended, zeroed when the full
	 * stage starts.
	 */
	private static int mbufffilelen=0;
	/**
	 * Set true when each stage starts and cleared by KillDownload; read loops check it after every
	 * 1024-byte chunk.
	 */
	private static volatile boolean mDownloadFlag = false;	
	private static volatile boolean mIsDownloading = false;
	/**
	 * Stop generation: the worker thread keeps a snapshot, so a stop that lands while a stage has
	 * set mDownloadFlag true again still ends the list loop.
	 */
	private static volatile int mStopCount = 0;
	/**
	 * Counts started worker threads; the value is only passed down for logging.
	 */
	private static int mthread_count = 0;
	private ArrayList<String> mkvids ;
	/**
	 * During the prefix stage this mirrors mApkProgress; it is set to 8 when the prefix already
	 * existed, and during the full stage it is the share of the whole file received.
	 */
	private static int mCurrentPlayBufferPercent = 0;
	private MyTellMePlayLinstener mMyTellMePlayLinstener; 
	private MyDownErrorLinstener mMyDownErrorLinstener;
	
	public void setMyTellMePlayLinstener(MyTellMePlayLinstener l){
		this.mMyTellMePlayLinstener = l;
	}
	
	public void setMyDownErrorLinstener(MyDownErrorLinstener l){
		this.mMyDownErrorLinstener = l;
	}


	/**
	 * The context is cast to Activity, so any other Context type throws; the resulting user id
	 * goes into every URL lookup.
	 */
	public Downbuffer(Context cnt){
		Log.d(TAG,"create downbuffer class...");
		CreatUID getuid = new CreatUID();
		mUserID = getuid.CreatUserID((Activity)cnt);
		Log.d(TAG,"mUserID = "+ mUserID);
	}
	
	public int GetCurrentPlayBufferPercent(){
		return mCurrentPlayBufferPercent;
	}

	public void SetBuff2MIDs(ArrayList<String> ids){
		this.mkvids = ids;
		Log.d(TAG,"mkv id list size = "+this.mkvids.size());
		for(int n=0;n<this.mkvids.size();n++){
			Log.d(TAG,"index :"+n+" mkvid = "+this.mkvids.get(n));
		}
	}


	public void StartBuff(final String plying_id) {
		
		new Thread(new Runnable() {
			public void run() {
				Log.d(TAG,"start downbuffer thread...,playing mkvid = "+plying_id);
				
				mthread_count++;				
				// Snapshot compared in the list loop against later Stopbuff calls.
				final int stopcount = mStopCount;
				try {
					String mkvurl = GetMkvUrl(plying_id,mUserID);	
					Log.e(TAG,"mkvurl = "+ mkvurl);
					// Identity comparison: this branch is taken when GetMkvUrl returns its
					// own initial "" literal, i.e. when the lookup answered "error", or when a
					// parse failure yields "urlerror".
					if( "" == mkvurl || "urlerror".equals(mkvurl)){
						Log.e(TAG,"can not get playing url quit...");
						if(mMyDownErrorLinstener !=null){
							mMyDownErrorLinstener.ondownloaderror(DOWNLERR_GETPLAYURL_FAILED);
						}
					}else{			
						// KwMkvBuff2M also returns true after a stopped or failed read, so
						// checkbufferok is what confirms the file passed 2000 KB before the full
						// stage runs.
						if( KwMkvBuff2M(mkvurl,"/sdcard/tclkwktv/",plying_id,true,mthread_count) )
							if( checkbufferok(plying_id,"/sdcard/tclkwktv/")) {
								KwMkvBuffALL(plying_id,"/sdcard/tclkwktv/",mkvurl,mthread_count);
								// The list stage runs only if no stop arrived during the full
								// download; mkvids must already be set, since a null list throws
								// here and is reported with code 0.
								if( mDownloadFlag ) {
									for(int n=0;n<mkvids.size();n++){
										Log.d(TAG,"index :"+n+" mkvid = "+mkvids.get(n));
										String mkvurl2M = GetMkvUrl(mkvids.get(n),mUserID);
										// Checked after the lookup because the lookup can take
										// long enough for a stop to arrive.
										if( !mDownloadFlag || stopcount != mStopCount )
											break;
										if( "".equals(mkvurl2M) || "urlerror".equals(mkvurl2M) )
											continue;
										boolean bsuccess = KwMkvBuff2M(mkvurl2M,"/sdcard/tclkwktv/",mkvids.get(n),false,mthread_count);
										if( bsuccess )
											Log.d(TAG,"index :"+n+" buff2M success");
										else
											Log.d(TAG,"index :"+n+" buff2M failed");
										
										if( !mDownloadFlag ) {
											Log.d(TAG,"quit download list...");		
											break;
										}
									}
								}else
									Log.d(TAG,"don't start download list...");		
							}						
					}
				} catch (Exception e) {
					mIsDownloading = false;
					e.printStackTrace();
					if(mMyDownErrorLinstener !=null)
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
				}
			}
		}).start();
	}	
	
	public int GetProgress() {
		return GetBuffProgress();
	}
	
	public int GetPlayinfBuffLen(){
		return mbufffilelen;
	}

	/**
	 * Returns at once if nothing is downloading; otherwise it blocks the caller until the running
	 * stage clears mIsDownloading.
	 */
	public void Stopbuff() {
		Log.d(TAG,"stop downbuffer...");
		KillDownload();
		// busy-wait until the download thread has left its read loop
		while(mIsDownloading == true ){}		
		Log.d(TAG,"all download thread quit...");
	}

	/**
	 * The byte count from available() on a fresh stream serves as the file length, and only a
	 * length strictly over 2000*1024 = 2,048,000 bytes counts as buffered.
	 */
	private static boolean checkbufferok(final String mkv_id,final String savepath) throws IOException{
		boolean bret = false;

		File file = new File( savepath + mkv_id + ".dat");
		if (!file.exists()) {
			bret = false;
		}else{
			InputStream is = new FileInputStream(savepath + mkv_id + ".dat");
			int filedatalen =is.available();
			is.close();

			if( 2000*1024 < filedatalen){
				Log.d(TAG,"yes the buffer was ok...");
				bret = true;
			}else{
				bret =false;
			}
		}	
		return bret;
	}

	/**
	 * Resumes a partial prefix: a file of 500,000 bytes leads to the header bytes=500000- and
	 * stops once more than 1,548,000 bytes arrive, leaving the file up to one chunk past
	 * 2,048,000. Only with canplay true does it call playme, and only on the already-complete
	 * path.
	 */
	private boolean KwMkvBuff2M(String mkvurl, String savepath,String mkv_id,boolean canplay,int thread_count) throws Exception {		
		FileOutputStream fos = null;

		int s_progress = 0;
		boolean bret=false;
		mDownloadFlag = true;
		mIsDownloading = true;

		
		InitBuffProgress();	
		if( hasSdcard() ) {
			createPath(savepath);
			int mkv2mbufflen = 0;

			int start_pos   = 0;
			File bufffile = new File(savepath + mkv_id + ".dat");
			if (bufffile.exists()) {
				FileInputStream fis = new FileInputStream(savepath + mkv_id + ".dat");
				mkv2mbufflen = fis.available();
				Log.d(TAG, "mkv2mbufflenv = "+mkv2mbufflen);
				if(2000*1024 < mkv2mbufflen ){
					Log.d(TAG, "2M buffer has been ok,donothing...");				
					fis.close();
					bret = true;
					Log.d(TAG,"buffer has been ok...");
					
					if( canplay )  {
						mCurrentPlayBufferPercent = 8;
						Log.d(TAG,"tell vlc play immediatelly...");
						if(mMyTellMePlayLinstener != null)
							mMyTellMePlayLinstener.playme();											
					}
					
					mIsDownloading = false;					
					return bret;							
				}

				start_pos   = mkv2mbufflen;
				if( fis !=null)
					fis.close();
			}

			HttpURLConnection conn;
			int s_mkv_total;
			InputStream is ;			
			Log.d(TAG,mkvurl);
			URL url = new URL(mkvurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(mHttpTimeOut);	
			conn.setReadTimeout(2000);
			// The server is asked for bytes from the current file length onward, so appended data
			// lines up with what is on disk.
			conn.setRequestProperty("Range", "bytes=" + start_pos + "-");

			try{
				s_mkv_total = conn.getContentLength();
				Log.d(TAG,"the mkv filelength = "+s_mkv_total);
			}catch(Exception e){
				mIsDownloading = false;
				if(mMyDownErrorLinstener != null)				
					if( canplay ) 
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					else
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFF2M_FAILED);
				
				return bret;
			}
			
			try{
				is = conn.getInputStream();
			}catch(Exception e){
				mIsDownloading = false;
				if(mMyDownErrorLinstener != null)				
					if( canplay ) 
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					else
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFF2M_FAILED);
				
				return bret;
			}

			Log.d(TAG,"file ="+savepath+ mkv_id +".dat");
			File file2M = new File( savepath + mkv_id + ".dat");
			// Opened in append mode so the resumed bytes follow the existing ones.
			fos = new FileOutputStream(file2M,true);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total=0; 
			int rate;
			
			Log.d(TAG,"buffer Progress = "+0+"%");			
			try{
				while((len =bis.read(buffer)) != -1){
					fos.write(buffer, 0, len);
					total+= len;
					// s_mkv_total is the length of the ranged response, so with 1,024,000 of
					// 10,240,000 remaining bytes received the rate is 10.
					rate = (int) (total * 1.0 / s_mkv_total * 100);
					mApkProgress = (Double.valueOf(rate)).intValue();
					
					if( canplay )
						mCurrentPlayBufferPercent = mApkProgress;

					if(s_progress != mApkProgress){
						Log.d(TAG,"buffer Progress = "+mApkProgress+"%"+" mkv id ="+mkv_id+" thread count ="+thread_count); 
						s_progress = mApkProgress;
					}		
					
					// Stops once the file as a whole would exceed the threshold: start_pos plus
					// total above 2,048,000.
					if( ( 2000*1024-start_pos) < total ){
						Log.d(TAG,"buffer ok..."); 
						bret = true;
						break;
					}

					if( !mDownloadFlag ){
						Log.d(TAG,"download quit..."); 
						break;
					}
				}
			}catch( Exception e){
				// A read failure is reported, but control still falls through to close the streams
				// and return true.
				Log.w(TAG,"http read time out...");
				mIsDownloading = false;
				if(mMyDownErrorLinstener != null)				
					if( canplay ) 
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					else
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFF2M_FAILED);
			}

			fos.close();				
			bis.close();
			is.close();
			conn.disconnect();
			bret = true;
		}else{
			mIsDownloading = false;
			return bret;
		}
	
		mIsDownloading = false;
		return bret;
	}
	
	/**
	 * Copies the prefix into playing.dat, signals playme so the player can start on it, then
	 * appends the rest of the stream to playing.dat from a Range at the prefix length.
	 */
	private void KwMkvBuffALL(String mkv_id,String savepath,String mkvurl,int thread_count ) throws Exception {		
		byte[] buffer = new byte[1024];
		FileOutputStream fos = null;
		int total=0; 
		int rate;
		int s_progress = 0;
		int len;
		mDownloadFlag = true;
		mIsDownloading = true;
		mbufffilelen = 0;

		InitBuffProgress();	
		FileInputStream fis = new FileInputStream(savepath + mkv_id + ".dat");
		int mkv2mbufflen = fis.available();
		Log.d(TAG, "mkv2mbufflenv = "+mkv2mbufflen);
		int start_pos   = mkv2mbufflen;		

		File bufffile = new File(savepath + "playing.dat");
		// Opened without append, so any earlier playing.dat is replaced.
		fos = new FileOutputStream(bufffile);
		while( true ){
			len = fis.read(buffer, 0, 1024);
			if( -1 == len){
				break;
			}
			fos.write(buffer, 0, len); 
		}
		fis.close();
		
		Log.d(TAG,"create playing.dat file ok,tell vlc play...");
		// playme fires before the connection is opened, so playback begins on the copied prefix
		// alone.
		if(mMyTellMePlayLinstener != null)
			mMyTellMePlayLinstener.playme();
	
		HttpURLConnection conn;
		int s_mkv_total;
		InputStream is ;
		
		Log.d(TAG,mkvurl);
		URL url = new URL(mkvurl);
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(mHttpTimeOut);	
		conn.setReadTimeout(2000);
		conn.setRequestProperty("Range", "bytes=" + start_pos + "-");

		try{
			s_mkv_total = conn.getContentLength();
			Log.d(TAG,"the mkv filelength = "+s_mkv_total);
		}catch(Exception e){
			mIsDownloading = false;
			if( mMyDownErrorLinstener != null)
				mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFALL_FAILED);
			
			return;
		}

		try{
			is = conn.getInputStream();
		}catch(Exception e){
			mIsDownloading = false;
			if( mMyDownErrorLinstener != null)
				mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFALL_FAILED);
			
			return;
		}

		BufferedInputStream bis = new BufferedInputStream(is);
		
		Log.d(TAG,"left Progress = "+0+"%");
		try{
			while((len =bis.read(buffer)) != -1){
				fos.write(buffer, 0, len);
				total+= len;
				mbufffilelen = mkv2mbufflen + total;
				rate = (int) (total * 1.0 / s_mkv_total * 100);
				mApkProgress = (Double.valueOf(rate)).intValue();
				// With a 2,048,100-byte prefix and 8,000,000 remaining bytes, after 1,000,000 more
				// bytes this gives 3,048,100 / 10,048,100 * 100, about 30.
				mCurrentPlayBufferPercent = Double.valueOf( mbufffilelen*1.0/(s_mkv_total+start_pos) * 100 ).intValue();
				if(s_progress != mApkProgress){
					s_progress = mApkProgress;
				}

				if( !mDownloadFlag ){
					Log.d(TAG,"download quit..."); 
					break;
				}
			}
		}catch( Exception e){
			Log.w(TAG,"http read time out...");
			if( mMyDownErrorLinstener != null)
				mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFALL_FAILED);
		}

		is.close();
		fos.close();
		// Reached after a finished, stopped or failed read, so Stopbuff's wait ends in each case.
		mIsDownloading = false;
	}

	/**
	 * Bumping the generation as well as clearing the flag lets the list loop notice a stop that
	 * the next stage's flag reset would hide.
	 */
	private static void KillDownload(){
		mStopCount++;
		mDownloadFlag = false;
	}
	
	private static void InitBuffProgress(){
		mApkProgress = 0;
	}

	private static int GetBuffProgress(){
		return mApkProgress; 
	}

	private static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * mkdir creates only the last path element, and its result is not checked.
	 */
	private static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
	/**
	 * Returns "" when the lookup answers "error", "urlerror" when the reply is not JSON with a url
	 * field, and that url otherwise; the request joins the user id and video id into the query.
	 */
	private String GetMkvUrl(String mkvID ,String uID){
		String mkvurl = "";
		
		String request = mkwurl+uID+"&id="+mkvID;
		String strRet = CreatUID.getMKVUrl(request, 3);
		if( !strRet.equals("error")){
			mkvurl = parseJson(strRet);
		}
		
		return mkvurl;
	}
	
	/**
	 * Returns the body on status 200, "" on any other status, and "error" when the request throws.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		
		String strResult = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			strResult = "error";
			e.printStackTrace();
		} catch (IOException e) {
			strResult = "error";
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * A missing "url" key also throws JSONException, so it also yields "urlerror".
	 */
	private String parseJson(String strResult) {
		String url = "" ;
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			url = jsonObj.getString("url");
		} catch (JSONException e) {
			url = "urlerror";
			e.printStackTrace();
		}
		return url;
	}
}
