/*
 * Downloads MV files to external storage so playback can begin before the whole file has arrived.
 * StartBuff runs on a new thread: it turns the playing id into a URL with GetMkvUrl, appends the
 * first 2048000 bytes to <id>.dat with KwMkvBuff2M, then KwMkvBuffALL copies that prefix into
 * playing.dat, signals the play listener and streams the rest into that file. Afterwards each id
 * given to SetBuff2MIDs is buffered to its own 2 MB prefix. Progress and stop state live in static
 * fields that all instances and threads share, and Stopbuff clears mDownloadFlag and then waits
 * for mIsDownloading to drop.
 */
package com.ralsadex.kwktv.downbuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsadex.kwktv.common.CreatUID;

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

	private static String TAG = "downbuffer";
	/**
	 * Ids to prefetch after the playing MV; set by SetBuff2MIDs and read only by StartBuff's list
	 * loop, so it must be set before that loop runs.
	 */
	private ArrayList<String> mkvids;
	/**
	 * Static, so each new Downbuffer overwrites the user id that GetMkvUrl uses for every
	 * instance.
	 */
	private static String mUserID;
	/**
	 * GetMkvUrl appends the user id, then "&id=" and the MV id, to this prefix.
	 */
	private static String mkwurl = "http://mvservice.example/ksing.s?type=mv&user=";

	/**
	 * Connect timeout in milliseconds for both downloads; the read timeout is set separately to
	 * 2000 ms.
	 */
	private static int mHttpTimeOut = 5000;
	/**
	 * Percent of the bytes of the current request only; InitBuffProgress resets it to 0.
	 */
	private static int mApkProgress = 0; // 下载进度
	/**
	 * Bytes written to playing.dat by streaming plus the copied prefix; reset to 0 when
	 * KwMkvBuffALL starts.
	 */
	private static int mbufffilelen = 0;
	/**
	 * Set true by each download method on entry and false only by KillDownload; the read loops and
	 * the list loop stop when it is false.
	 */
	private static volatile boolean mDownloadFlag = false;
	/**
	 * True while a download method runs; Stopbuff spins until it becomes false.
	 */
	private static volatile boolean mIsDownloading = false;
	/**
	 * Raised by each stop. A StartBuff thread keeps a snapshot of it, so a stop ends that thread's
	 * list loop even after a newer download has set mDownloadFlag true again.
	 */
	private static volatile int mStopCount = 0;
	/**
	 * Counts started StartBuff threads; it is only passed along for log output.
	 */
	private static int mthread_count = 0;
	/**
	 * Percent buffered for the playing MV; KwMkvBuff2M sets it to 8 when the prefix was already on
	 * disk.
	 */
	private static int mCurrentPlayBufferPercent = 0;
	/**
	 * Error codes passed to ondownloaderror: 0 for the playing prefix, 1 for a list prefix, 2 for
	 * the full download, 3 when no URL was obtained.
	 */
	private static final int DOWNLERR_BUFFPLAYING2M_FAILED = 0;
	private static final int DOWNLERR_BUFF2M_FAILED = 1;
	private static final int DOWNLERR_BUFFALL_FAILED = 2;
	private static final int DOWNLERR_GETPLAYURL_FAILED = 3;

	private MyTellMePlayLinstener mMyTellMePlayLinstener;
	private MyDownErrorLinstener mMyDownErrorLinstener;

	/**
	 * Called when playback can start: by KwMkvBuff2M when the playing prefix is already on disk,
	 * and by KwMkvBuffALL once playing.dat holds the prefix, so one StartBuff can call it twice.
	 */
	public interface MyTellMePlayLinstener {
		public void playme();
	}

	/**
	 * Receives one of the DOWNLERR codes and is called on the download thread.
	 */
	public interface MyDownErrorLinstener {
		public void ondownloaderror(int error_code);
	}

	/** 设置播放通知监听器 */
	public void setMyTellMePlayLinstener(
			MyTellMePlayLinstener myTellMePlayLinstener) {
		mMyTellMePlayLinstener = myTellMePlayLinstener;
	}

	public void setMyDownErrorLinstener(
			MyDownErrorLinstener myDownErrorLinstener) {
		mMyDownErrorLinstener = myDownErrorLinstener;
	}

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException here.
	 */
	public Downbuffer(Context cnt) {
		Log.d(TAG, "create downbuffer class...");
		CreatUID getuid = new CreatUID();
		mUserID = getuid.CreatUserID((Activity) cnt);
		Log.d(TAG, "mUserID = " + mUserID);
	}

	public int GetCurrentPlayBufferPercent() {
		return mCurrentPlayBufferPercent;
	}

	/**
	 * 
	 * @param ids
	 *            需要预缓冲2M的MV ID列表
	 */
	public void SetBuff2MIDs(ArrayList<String> ids) {
		// Keeps the caller's list object itself, so later changes to that list show up in the list
		// loop.
		mkvids = ids;
		Log.d(TAG, "mkv id list size = " + mkvids.size());
		for (int i = 0; i < mkvids.size(); i++) {
			Log.d(TAG, "index :" + i + " mkvid = " + mkvids.get(i));
		}
	}

	/**
	 * 启动下载线程
	 * 
	 * @param plying_id
	 *            下载播放MV的id
	 */
	public void StartBuff(final String plying_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.d(TAG, "start downbuffer thread...,playing mkvid = "
						+ plying_id);
				mthread_count++;
				// A Stopbuff during this thread makes mStopCount differ from this snapshot, which
				// ends the list loop.
				final int stopcount = mStopCount;
				// the sd card's folder, as Environment names it
				String savepath = Environment.getExternalStorageDirectory() + "/tclkwktv/";
				try {
					String mkvurl = GetMkvUrl(plying_id, mUserID);
					Log.e(TAG, "mkvurl = " + mkvurl);
					// GetMkvUrl gives "" when the request fails and "urlerror" when the answer has no url.
					if ("".equals(mkvurl) || "urlerror".equals(mkvurl)) {
						Log.e(TAG, "can not get playing url quit...");
						if (mMyDownErrorLinstener != null) {
							mMyDownErrorLinstener
									.ondownloaderror(DOWNLERR_GETPLAYURL_FAILED);
						}
						return;
					}

					// canplay=true makes this download's progress feed mCurrentPlayBufferPercent
					// and its failures report code 0.
					boolean ret_2m = KwMkvBuff2M(mkvurl, savepath,
							plying_id, true, mthread_count);

					// checkbufferok re-reads the size on disk, because KwMkvBuff2M also returns
					// true after a stop has left fewer than 2048000 bytes.
					if (ret_2m && checkbufferok(plying_id, savepath)) {
						KwMkvBuffALL(plying_id, savepath, mkvurl,
								mthread_count);

						// KwMkvBuffALL sets this flag true and never clears it, so it is false
						// here only when a stop came in meanwhile.
						if (mDownloadFlag) {
							for (int i = 0; i < mkvids.size(); i++) {
								Log.d(TAG, "index :" + i + " mkvid = "
										+ mkvids.get(i));
								// The URL is requested before the stop check, so a stop during the
								// request still costs one round trip.
								String mkvurl1 = GetMkvUrl(mkvids.get(i),
										mUserID);
								if (!mDownloadFlag || stopcount != mStopCount) {
									Log.d(TAG, "quit download list...");
									break;
								}
								if ("".equals(mkvurl1) || "urlerror".equals(mkvurl1)) {
									Log.d(TAG, "index :" + i
											+ " can not get url");
									continue;
								}
								// canplay=false: prefetched files never signal playback, and their
								// failures report code 1.
								ret_2m = KwMkvBuff2M(mkvurl1,
										savepath, mkvids.get(i),
										false, mthread_count);
								if (ret_2m == true) {
									Log.d(TAG, "index :" + i
											+ " buff2M success");
								} else {
									Log.d(TAG, "index :" + i
											+ " buff2M failed");
								}

								if (!mDownloadFlag) {
									Log.d(TAG, "quit download list...");
									break;
								}
							}
						} else {
							Log.d(TAG, "don't start download list...");
						}
					}
				} catch (Exception e) {
					// Any exception from any stage, a null mkvids included, ends up here and is
					// reported as code 0.
					mIsDownloading = false;
					e.printStackTrace();
					if (mMyDownErrorLinstener != null) {
						mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					}
				}
			}
		}).start();
	}

	/**
	 * Percent of the current request, not of the whole file; it restarts at 0 with each download
	 * method.
	 */
	public int GetProgress() {
		return GetBuffProgress();
	}

	/**
	 * Stays 0 until KwMkvBuffALL streams its first block, then counts the prefix plus streamed
	 * bytes.
	 */
	public int GetPlayinfBuffLen() {
		return mbufffilelen;

	}

	/**
	 * Spins without sleeping until the running download method clears mIsDownloading; if none is
	 * running it returns at once.
	 */
	public void Stopbuff() {
		Log.d(TAG, "stop downbuffer...");
		KillDownload();
		while (mIsDownloading) {

		}
		Log.d(TAG, "all download thread quit...");
	}

	private static boolean checkbufferok(String mkv_id, String savepath)
			throws IOException {
		// available() on a newly opened FileInputStream gives the file length; the result is true
		// only above 2048000 bytes and false when the file is absent.
		File file0 = new File(savepath + mkv_id + ".dat");
		boolean ret = false;
		if (file0.exists()) {
			FileInputStream fis = new FileInputStream(savepath + mkv_id
					+ ".dat");
			int available = fis.available();
			fis.close();
			if (2048000 < available) {
				Log.d(TAG, "yes the buffer was ok...");
				ret = true;
			} else {
				ret = false;
			}

		}
		return ret;
	}

	/**
	 * 下载2M缓冲文件
	 * 
	 * @param mkv_id
	 *            待下载MV id
	 * @param canplay
	 *            下载成功时是否通知VLC线程启动播放
	 * @throws Exception
	 */
	private boolean KwMkvBuff2M(String mkvurl, String savepath, String mkv_id,
			boolean canplay, int thread_count) throws Exception {
		// Returns false only when no storage is mounted or the connection fails before reading;
		// other failures throw to StartBuff. start_pos holds the bytes already in <id>.dat, so the
		// request resumes after them.
		int start_pos = 0;
		InitBuffProgress();
		mDownloadFlag = true;
		mIsDownloading = true;
		URL url = null;
		File file = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		InputStream is = null;

		// Without mounted external storage nothing is fetched and false is returned, and no error
		// callback is made.
		if (hasSdcard()) {

			createPath(savepath);
			file = new File(savepath + mkv_id + ".dat");
			if (file.exists()) {
				fis = new FileInputStream(savepath + mkv_id + ".dat");
				int mkv2mbufflen = fis.available();
				Log.d(TAG, "mkv2mbufflenv = " + mkv2mbufflen);
				if (2048000 < mkv2mbufflen) {
					Log.d(TAG, "2M buffer has been ok,donothing...");
					fis.close();
					Log.d(TAG, "buffer has been ok...");
					if (canplay) {
						mCurrentPlayBufferPercent = 8;
						Log.d(TAG, "tell vlc play immediatelly...");
						if (mMyTellMePlayLinstener != null) {
							mMyTellMePlayLinstener.playme();
						}

					}
					mIsDownloading = false;
					return true;
				} else {
					// For example, 1500000 bytes on disk send "Range: bytes=1500000-", and the
					// loop stops once just over 548000 new bytes have arrived.
					start_pos = mkv2mbufflen;
				}
				fis.close();
				fis = null;
			}

			Log.d(TAG, mkvurl);
			url = new URL(mkvurl); // 新建请求对象

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(mHttpTimeOut);
			conn.setReadTimeout(2000); // 读取超时时间
			conn.setRequestProperty("Range", "bytes=" + start_pos + "-"); // 指定断点续传开始位置
														
			int s_mkv_total = 0;
			try {
				// Because of the Range header this is the length of the remaining part, not of the
				// whole file; it is -1 when the server sends no length.
				s_mkv_total = conn.getContentLength(); // 获取下载文件总长
				Log.d(TAG, "the mkv filelength = " + s_mkv_total);

			} catch (Exception e) {
				mIsDownloading = false;
				if (mMyDownErrorLinstener != null) {
					if (canplay) {
						mMyDownErrorLinstener
								.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					} else {
						mMyDownErrorLinstener
								.ondownloaderror(DOWNLERR_BUFF2M_FAILED);
					}
				}
				return false;

			}
			try {
				is = conn.getInputStream(); // 获取输入流对象
			} catch (Exception e) {
				mIsDownloading = false;
				if (mMyDownErrorLinstener != null) {
					if (canplay) {
						mMyDownErrorLinstener
								.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					} else {
						mMyDownErrorLinstener
								.ondownloaderror(DOWNLERR_BUFF2M_FAILED);
					}
				}
				return false;
			}

			Log.d(TAG, "file =" + savepath + mkv_id + ".dat");
			file = new File(savepath + mkv_id + ".dat");
			// Append mode keeps the bytes already on disk in front of the resumed ones.
			fos = new FileOutputStream(file, true);
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int total = 0;
			int len;
			int s_progress = 0;

			Log.d(TAG, "buffer Progress = " + 0 + "%");
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// total counts only this request's bytes; for example, 524288 of a
					// 4194304-byte range makes mApkProgress 12.
					total += len;
					// 获取当前下载量
					mApkProgress = Double.valueOf(total * 1.0 / s_mkv_total
							* 100).intValue();
					if (canplay) {
						mCurrentPlayBufferPercent = mApkProgress;
					}

					if (s_progress != mApkProgress) {
						Log.d(TAG, "buffer Progress = " + mApkProgress + "%"
								+ " mkv id =" + mkv_id + " thread count ="
								+ thread_count);
						s_progress = mApkProgress;
					}
					// 判断已经下载好2M
					if (2048000 - start_pos < total) {
						Log.d(TAG, "buffer ok...");
						break;
					}
					if (!mDownloadFlag) {
						Log.d(TAG, "download quit...");
						break;
					}
				}
			} catch (Exception e) {
				// A read timeout ends the loop and is reported, but the method still returns true
				// with a partial file.
				Log.w(TAG, "http read time out...");
				mIsDownloading = false;
				if (mMyDownErrorLinstener != null) {
					if (canplay) {
						mMyDownErrorLinstener
								.ondownloaderror(DOWNLERR_BUFFPLAYING2M_FAILED);
					} else {
						mMyDownErrorLinstener
								.ondownloaderror(DOWNLERR_BUFF2M_FAILED);
					}
				}
			}

			// Reached after end of stream, the 2 MB limit, a stop or a read error.
			fos.close();
			bis.close();
			is.close();
			conn.disconnect();

			mIsDownloading = false;
		} else {
			mIsDownloading = false;
			return false;
		}

		return true;
	}

	/**
	 * 下载全部缓冲文件
	 * 
	 * @param mkv_id
	 *            待下载MV id
	 * @throws Exception
	 */
	private void KwMkvBuffALL(String mkv_id, String savepath, String mkvurl,
			int thread_count) throws Exception {

		// Needs <id>.dat to exist, which StartBuff checks with checkbufferok first; the remaining
		// range starts at that file's length.
		int start_pos = 0;
		URL url;
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		int s_progress = 0;
		mDownloadFlag = true;
		mIsDownloading = true;
		// Stays 0 while the prefix is copied, so GetPlayinfBuffLen reports nothing until streaming
		// begins.
		mbufffilelen = 0;
		InitBuffProgress();

		FileInputStream fis = null;
		FileOutputStream fos = null;
		InputStream is = null;
		BufferedInputStream bis;

		fis = new FileInputStream(savepath + mkv_id + ".dat");
		int mkv2mbufflen = fis.available();
		Log.d(TAG, "mkv2mbufflenv = " + mkv2mbufflen);
		start_pos = mkv2mbufflen;
		// 拷贝原来2M buffer文件到播放地址

		File file = new File(savepath + "playing.dat");
		// playing.dat is overwritten, then gets the prefix copy followed by the streamed rest, so
		// the player sees one continuous file.
		fos = new FileOutputStream(file);

		while (-1 != (len = fis.read(buffer, 0, buffer.length))) {
			fos.write(buffer, 0, len);
		}

		fis.close();
		Log.d(TAG, "create playing.dat file ok,tell vlc play...");
		// Play is signalled before the rest is requested, so the player reads playing.dat while it
		// is still growing.
		if (mMyTellMePlayLinstener != null) {
			mMyTellMePlayLinstener.playme();
		}

		Log.d(TAG, mkvurl);
		url = new URL(mkvurl); // 新建请求对象

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(mHttpTimeOut);
		conn.setReadTimeout(2000); // 读取超时时间
		conn.setRequestProperty("Range", "bytes=" + start_pos + "-"); // 指定断点续传开始位置
													
		int s_mkv_total = 0;
		try {
			s_mkv_total = conn.getContentLength(); // 获取下载文件总长
			Log.d(TAG, "the mkv filelength = " + s_mkv_total);
		} catch (Exception e) {
			mIsDownloading = false;
			if (mMyDownErrorLinstener != null) {
				mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFALL_FAILED);
			}

			// This return leaves mDownloadFlag true, so StartBuff still runs the list loop after
			// the full download has failed.
			return;

		}

		try {
			is = conn.getInputStream(); // 获取输入流对象
		} catch (Exception e) {
			mIsDownloading = false;
			if (mMyDownErrorLinstener != null) {
				mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFALL_FAILED);
			}

			return;
		}

		bis = new BufferedInputStream(is);

		s_progress = 0;
		Log.d(TAG, "left Progress = " + 0 + "%");
		try {
			// Unlike the 2 MB loop, this one runs to the end of the stream unless it is stopped or
			// a read fails.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 播放文件总大小
				mbufffilelen = mkv2mbufflen + total;
				// 获取当前下载量
				mApkProgress = Double.valueOf(
						total * 1.0 / s_mkv_total * 100).intValue();
				// Percent over the whole file: with a prefix of 2048001, a remaining 8000000 and
				// 1000000 received, 3048001 / 10048001 gives 30.
				mCurrentPlayBufferPercent = Double.valueOf(
						mbufffilelen * 1.0 / (s_mkv_total + start_pos) * 100)
						.intValue();

				if (s_progress != mApkProgress) {
					s_progress = mApkProgress;
				}
				if (!mDownloadFlag) {
					Log.d(TAG, "download quit...");
					break;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "http read time out...");
			if (mMyDownErrorLinstener != null) {
				mMyDownErrorLinstener.ondownloaderror(DOWNLERR_BUFFALL_FAILED);
			}
		}

		is.close();
		fos.close();
		// Cleared so that a waiting Stopbuff can return; the list loop sets it again in each
		// KwMkvBuff2M.
		mIsDownloading = false;
	}

	/**
	 * Clears the flag and counts the stop; the loops check it after each 1024-byte block.
	 */
	private static void KillDownload() {

		mStopCount++;
		mDownloadFlag = false;
	}

	private static void InitBuffProgress() {
		mApkProgress = 0;
	}

	private static int GetBuffProgress() {
		return mApkProgress;

	}

	private static boolean hasSdcard() {
		String status = Environment.getExternalStorageState(); // 1.判断是否存在内存卡
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	private static void createPath(String path) {
		// 2.创建下载的路径
		File file = new File(path);
		if (!file.exists()) // 3.路径不存在就创建
		{
			// mkdir makes only the last path element, which is enough because the storage root
			// exists once hasSdcard has passed.
			file.mkdir();
		}
	}

	/**
	 * Returns "" when getMKVUrl answers "error", and otherwise what parseJson gives: the url field
	 * or "urlerror".
	 */
	private String GetMkvUrl(String mkvID, String uID) {
		String mkvurl = "";
		String request = CreatUID.getMKVUrl(mkwurl + uID + "&id=" + mkvID, 3);
		if (!request.equals("error")) {
			mkvurl = parseJson(request);
		}
		return mkvurl;
	}

	/**
	 * Returns the response body on status 200, "" on any other status, and "error" on a protocol
	 * or I/O failure.
	 */
	private String connServerForResult(String strUrl) {
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";
		HttpResponse httpResponse;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpRequest);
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
	 * A malformed body or a missing url key both give "urlerror" instead of throwing.
	 */
	private String parseJson(String strResult) {
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			url = jsonObject.getString("url");

		} catch (JSONException e) {

			url = "urlerror";
			e.printStackTrace();
		}

		return url;
	}
}
