/*
 * Produces a device identifier and fetches text from HTTP URLs. CreatUserID prefers the telephony
 * device ID, then the CPU serial read by getCPUSerial, then an ID stored through SaveUIDInfo.
 * Failing those, it makes a new random ID and stores it. The getMKVUrl overloads repeat a GET
 * through connServerForResult until a non-empty body comes back; connServerForResult reads the
 * body with readFromInput and decodes it with GBK or a given charset.
 */
package com.ralsadex.kwktv.common;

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
import java.util.Random;

public class CreatUID {
	 public String CreatUserID(Activity ct) {

        TelephonyManager telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei != null) {
            Log.e("zxs", "imei==" + imei);
        } else {  // no IMEI: fall back to the CPU serial, then a stored or new random ID
		    String CPUSerial = getCPUSerial();
		    // The compared string is the default getCPUSerial returns when it finds no Serial
		    // line, so a match means no serial was available.
		    if(!CPUSerial.equals("0000000000000000")){
			    Log.e("zxs", "CPUSerial==" + CPUSerial);
			    imei = CPUSerial;
			}
			else{
				SaveUIDInfo sui = new SaveUIDInfo(ct);
				String UID = sui.GetUIDInfoFromFile();
			    if(UID != null){
				    Log.e("zxs", "UID==" + UID);
				    imei = UID;
				}
			    else{
					// Saved before use, so later calls read it back from the file and return the
					// same ID instead of a new random one.
					String randUID = randDeviceId();
					 sui.SaveUIDInfoToFile(randUID);
				    Log.e("zxs", "randUID==" + randUID);
				    imei = randUID;
				}

			}

		}
		return imei;
     }

	private static String  randDeviceId() {
		Random rand = new Random (System.currentTimeMillis ());

		StringBuilder sb = new StringBuilder ();
		
		// First part: nextInt(5) gives 0..4 and 0 becomes 1, so temp is 10000..40000. Adding
		// nextInt(temp) keeps it at five digits; e.g. 3 gives 30000..59999.
		int temp = rand.nextInt (5);
		if(temp == 0){
			temp = 1;
		}
		temp = temp * 10000;
		temp += rand.nextInt (temp);
		
		sb.append (temp);//5 digit
		
		// Second part is 5..9 times 100000, plus a random amount smaller than that. For example, 9
		// gives 900000..1799999, so this part has six or seven digits and the whole ID has 11 or
		// 12.
		temp = rand.nextInt (5)+5;
		temp = temp * 100000;
		temp += rand.nextInt(temp);
		sb.append(temp);

		return sb.toString ();
	}
	
	public static String getCPUSerial()
	{
		String str = "", strCPU = "", cpuAddress = "0000000000000000";
		//读取CPU信息
		try
		{

			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			//查找CPU序列号
			for (int i = 1; i < 100; i++)
			{

				// Reads at most 99 lines; once output ends, readLine returns null and the
				// remaining passes do nothing. The first line containing Serial wins, and the
				// trimmed text after its first colon is kept. A line with no colon is taken whole,
				// since indexOf gives -1 and -1 + 1 gives 0.
				str = input.readLine();

				if (str != null)
					//查找到序列号所在行
					if (str.indexOf("Serial") > -1)
					{
						//提取序列号

						strCPU = str.substring(str.indexOf(":") + 1,str.length());
						//去空格
						cpuAddress = strCPU.trim();

						break;
					}

				}
		} catch (IOException ex)
		{
			//赋予默认值
			ex.printStackTrace();
		}
		return cpuAddress;
	}
	
	 /*
     * request data from server with at most the given number of tries
     * return mkvUrl, or the last empty or null result if all failed.
     */
    public static String getMKVUrl(String strUrl, int time){
		String mkvUrl = null;
		Log.v("zxs","request url=="+strUrl);
		// Stops at the first non-empty body. Otherwise it returns the last attempt's result, the
		// empty string, which connServerForResult returns on failure. With time 0 or less, no
		// request is made and null is returned.
		for (int i=0;i<time;i++){
			mkvUrl = connServerForResult(strUrl);

			if ( (null == mkvUrl) || (0 == mkvUrl.length())){
				Log.v("zxs","mkvUrl==null or mkvUrl.length==0,continue...");
				continue;
			}
			else{
				Log.v("zxs","mkvUrl is ok,break...mkvUrl=="+mkvUrl);
				break;
			}
		}
		return mkvUrl;
    }

	/* same as above, decoding the response with the given charset */
	public static String getMKVUrl(String strUrl, int retry_num, String decodeType){
	Log.v("zxs","request url=="+strUrl);
	String mkvUrl = null;

	for (int i=0;i<retry_num;i++){
		mkvUrl = connServerForResult(strUrl, decodeType);

		if ( (null == mkvUrl) || (0 == mkvUrl.length())){
			Log.v("zxs","mkvUrl==null or mkvUrl.length==0,continue...");
			continue;
		}
		else{
			Log.v("zxs","mkvUrl is ok,break...mkvUrl=="+mkvUrl);
			break;
		}
	}		
	return mkvUrl;
	}

	/**
	 * Every failure returns the empty string: a bad URL, a failed open, getInputStream throwing
	 * (HttpURLConnection does so for error status codes), or a read error. A failed
	 * setRequestMethod is only logged, since GET is already the default.
	 */
	private static String connServerForResult(String strUrl){
		
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		String strResult = "";
		
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			Log.v("zxs","URL decode failed,quit...");
			e1.printStackTrace();
			return strResult;
		}
		
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			Log.v("zxs","openConnection failed,quit...");
			e1.printStackTrace();
			return strResult;
		}
		
		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
		// Both timeouts are 5000 ms. A timeout surfaces as an exception in getInputStream or
		// readFromInput, and the empty string is returned.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		
		try {
			is = conn.getInputStream();
		} catch (Exception e) {
			Log.v("zxs","getInputStream failed,quit..." + e);
			return strResult;
		}
		
		byte[] data = null;
		try {
			data = readFromInput(is);
		} catch (Exception e) {
			e.printStackTrace();
			return strResult;
		}
		try {
			strResult = new String(data, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.v("SSSS", strResult);
		
		return strResult;
	}
	
	
	private static String connServerForResult(String strUrl,String deCodeType)
	{
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		String strResult = "";

		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e1) {
			Log.v("zxs","URL decode failed,quit...");
			e1.printStackTrace();
			return strResult;
		}

		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			Log.v("zxs","openConnection failed,quit...");
			e1.printStackTrace();
			return strResult;
		}

		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);

		try {
			is = conn.getInputStream();
		} catch (Exception e) {
			Log.v("zxs","getInputStream failed,quit...");
			return strResult;
		}
		
		byte[] data = null;
		try {
			data = readFromInput(is);
		} catch (Exception e) {
			e.printStackTrace();
			return strResult;
		}
		try {
			// If deCodeType names no supported charset, the exception is logged and the empty
			// string is returned.
			strResult = new String(data, deCodeType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();			
		}

		Log.v("SSSS", strResult);

		return strResult;
	}

	
	/*
     * read data from input
     */
	public static byte[] readFromInput(InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		byte[] data = null;
		// Copies in 1024-byte chunks until read returns -1, then closes the stream it was given,
		// so callers must not reuse it.
		while( (len = inStream.read(buffer)) != -1){
			outStream.write(buffer,0,len);
		}
		inStream.close();
		data = outStream.toByteArray();
		return data;
	}

}
