/*
 * Builds a device user ID and fetches text responses over HTTP. CreatUserID tries identifiers in
 * turn: the telephony device ID, then the CPU serial from /proc/cpuinfo, then an ID stored by
 * SaveUIDInfo, and last a new random number, which it saves through SaveUIDInfo so later calls
 * find it. getMKVUrl repeats a GET until the decoded body is non-empty or the retry count runs
 * out. connServerForResult performs one request and returns an empty string on any failure, and
 * readFromInput turns the response stream into bytes.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.Random;

public class CreatUID {

	public String CreatUserID(Activity activity) {
		String uid = null;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		uid = tm.getDeviceId();
		if (uid != null) {
			Log.e("zxs", "imei==" + uid);
		} else {
			// 1、用CPUID 做唯一ID，获取失败用0替代，idvalue值为16位的0
			String CPUSerial = getCPUSerial();
			// The 16-zero string is the value getCPUSerial returns when no serial line is found or
			// reading fails.
			if (!CPUSerial.equals("0000000000000000")) {
				Log.e("zxs", "CPUSerial==" + CPUSerial);
				uid = CPUSerial;
			} else {
				// 2、从文件读取不成功，返回null
				SaveUIDInfo sui = new SaveUIDInfo(activity);
				String UID = sui.GetUIDInfoFromFile();
				if (UID != null) {
					Log.e("zxs", "UID==" + UID);
					uid = UID;
				} else {
					// 3、生成随机数字ID并保存到文件
					String randUID = randDeviceId();
					sui.SaveUIDInfoToFile(randUID);
					Log.e("zxs", "randUID==" + randUID);
					uid = randUID;
				}
			}
		}
		return uid;
	}

	// 生成唯一标识
	private static String randDeviceId() {
		Random rand = new Random((new Date()).getTime());

		StringBuilder sb = new StringBuilder();

		// 5位数，首位非0
		int res = rand.nextInt(5);
		if (res == 0) {
			res = 1;
		}
		res *= 10000;
		res += rand.nextInt(res);

		sb.append(res);

		// 第二段，首位非0
		res = (rand.nextInt(5) + 5) * 100000;
		res += rand.nextInt(res);

		sb.append(res);

		return sb.toString();
	}

	/**
	 * 获取CPU序列号
	 * 
	 * @return CPU序列号(16位) 读取失败为"0000000000000000"
	 */
	public static String getCPUSerial() {
		String str = "", strCPU = "", cpuAddress = "0000000000000000";
		try {
			// 读取CPU信息
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// 查找CPU序列号
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str != null) {
					// 查找到序列号所在行
					if (str.indexOf("Serial") > -1) {
						// 提取序列号
						strCPU = str
								.substring(str.indexOf(":") + 1, str.length());
						// 去空格
						cpuAddress = strCPU.trim();
						break;
					}
				} else {
					// 文件结尾
					break;
				}
			}
		} catch (IOException ex) {
			// 赋予默认值
			ex.printStackTrace();
		}
		return cpuAddress;
	}

	/**
	 * 带参数url，参数编码为GBK
	 * 
	 * @param strUrl
	 *            url
	 * @param retryNum
	 *            重试次数
	 * @return mkvUrl
	 */
	public static String getMKVUrl(String strUrl, int retryNum) {
		String mkvUrl = null;
		Log.v("zxs", "request url==" + strUrl);
		// If retryNum is 0 or less, no request is made and null is returned. Otherwise the last
		// attempt's result is returned, which is an empty string when every attempt fails.
		for (int i = 0; i < retryNum; i++) {
			mkvUrl = connServerForResult(strUrl);
			if (mkvUrl == null || (0 == mkvUrl.length())) {
				Log.v("zxs", "mkvUrl==null or mkvUrl.length==0,continue...");
				continue;
			} else {
				Log.v("zxs", "mkvUrl is ok,break...mkvUrl==" + mkvUrl);
				break;
			}

		}
		return mkvUrl;
	}

	/**
	 * Same retry loop, but the response bytes are decoded with the given charset name instead of
	 * GBK.
	 */
	public static String getMKVUrl(String strUrl, int retryNum, String decodeType) {
		String mkvUrl = null;
		Log.v("zxs", "request url==" + strUrl);
		for (int i = 0; i < retryNum; i++) {
			mkvUrl = connServerForResult(strUrl, decodeType);
			if (mkvUrl == null || (0 == mkvUrl.length())) {
				Log.v("zxs", "mkvUrl==null or mkvUrl.length==0,continue...");
				continue;
			} else {
				Log.v("zxs", "mkvUrl is ok,break...mkvUrl==" + mkvUrl);
				break;
			}

		}
		return mkvUrl;
	}
	
	/**
	 * function note 发送http请求，并将response转成GBK编码返回 param url 请求的地址,包括参数 return String
	 * 返回的结果，转换成GBK编码
	 */
	private static String connServerForResult(String strUrl) {
		// Every early return below hands back this empty string, so callers see failure as an
		// empty result rather than null or an exception.
		String strResult = "";
		HttpURLConnection conn = null;
		URL url = null;
		InputStream is = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			Log.v("zxs", "URL decode failed,quit...");
			e1.printStackTrace();
			return strResult;
		}
		
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			Log.v("zxs", "openConnection failed,quit...");
			e1.printStackTrace();
			return strResult;
		}
		
		try {
			// A ProtocolException is only logged, so the request still goes ahead with the
			// connection's default method.
			conn.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
		// Both the connect and the read time out after 5 seconds, so one attempt can block for
		// several seconds and should not run on the UI thread.
		conn.setConnectTimeout(5 * 1000); // 超时时长5秒
		conn.setReadTimeout(5 * 1000); // 超时时长5秒
		try {
			is = conn.getInputStream();
		} catch (Exception e) {
			Log.v("zxs", "getInputStream failed,quit..." + e);
			return strResult;
		}
		byte[] data = null;
		try {
			data = readFromInput(is);
		} catch (Exception e) {
			e.printStackTrace();
			return strResult;
		}// 转换成字节;

		try {
			// If readFromInput threw, the empty result was already returned above, so data is
			// not null here.
			strResult = new String(data, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.v("SSSS", strResult);
		return strResult;
	}

	private static String connServerForResult(String strUrl,String deCodeType) {
		String strResult = "";
		HttpURLConnection conn = null;
		URL url = null;
		InputStream is = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			Log.v("zxs", "URL decode failed,quit...");
			e1.printStackTrace();
			return strResult;
		}
		
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			Log.v("zxs", "openConnection failed,quit...");
			e1.printStackTrace();
			return strResult;
		}
		
		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
		conn.setConnectTimeout(5 * 1000); // 超时时长5秒
		conn.setReadTimeout(5 * 1000); // 超时时长5秒
		try {
			is = conn.getInputStream();
		} catch (Exception e) {
			Log.v("zxs", "getInputStream failed,quit...");
			return strResult;
		}
		byte[] data = null;
		try {
			data = readFromInput(is);
		} catch (Exception e) {
			e.printStackTrace();
			return strResult;
		}// 转换成字节;

		try {
			// If deCodeType is not a charset the platform supports, the exception is logged and
			// the empty string is returned even though data was read.
			strResult = new String(data, deCodeType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.v("SSSS", strResult);
		return strResult;
	}
	
	/**
	 * Reads in 1024-byte chunks until end of stream and returns all bytes. The stream is closed
	 * only after a full read; if read throws, the exception goes to the caller and close is
	 * skipped.
	 */
	public static byte[] readFromInput(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
