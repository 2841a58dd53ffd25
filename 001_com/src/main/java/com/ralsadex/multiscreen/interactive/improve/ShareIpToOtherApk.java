/*
 * Stores short text values in files in the app's files directory, opened in world-readable mode,
 * and fetches a version string from a host over TCP. WriteSettings and ReadSettings share one
 * file, while WriteKARAVersion writes a second file for a version string. The file methods catch
 * and log every exception, so their failure shows only as a null return or an unchanged file.
 * getKARAVersion instead throws its connection and read errors to the caller.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.util.Log;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class ShareIpToOtherApk {
	public final static int SENDVERSIONPORT = 6844;

	/**
	 * 读取Multiscreen中存储的信息
	 */
	public String ReadSettings(Context ctx) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;

		char[] inputBuffer = null;
		String settings = null;
		try {
			fIn = ctx.openFileInput("shared_ip_info.dat");
			isr = new InputStreamReader(fIn);
			inputBuffer = new char[fIn.available()];
			isr.read(inputBuffer);
			settings = new String(inputBuffer);
			Log.v("shareIP", "Settings read from multiScreen" + settings);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shareIP", "Settings not read from multiScreen");
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fIn != null) {
					fIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return settings;
	}

	/**
	 * 将存储信息存到文件中，公开存储信息
	 * */
	public void WriteSettings(Context ctx, String ip) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			// Without MODE_APPEND the file is truncated, so each call replaces the previously
			// stored value.
			fOut = ctx.openFileOutput("shared_ip_info.dat", Context.MODE_WORLD_READABLE);
			osw = new OutputStreamWriter(fOut);

			osw.write(ip);
			osw.flush();
			Log.v("shareIP", "Settings saved from multiScreen" + ip);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shareIP", "Settings not saved from multiScreen");
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 获取karaokeversion
	public String getKARAVersion(Context ctx, String ip) throws UnknownHostException, IOException, ClassNotFoundException {
		String vesionString = null;
		Log.v("lyr", "loadAppInfomation");
		Socket socket = new Socket(ip, SENDVERSIONPORT);
		// The 3000 ms timeout bounds each read, so a silent peer makes read throw
		// SocketTimeoutException to the caller; it does not bound the connect already done by the
		// Socket constructor.
		socket.setSoTimeout(3000);
		InputStream is = socket.getInputStream();
		byte[] buffer = new byte[32];

		// Only this single read is used, so the version is at most 32 bytes and is whatever
		// arrived first; -1 means the peer closed without sending anything.
		int temp = is.read(buffer);
		if (temp < 0) {
			throw new EOFException("no karaoke version");
		}
		vesionString = new String(buffer, 0, temp);
		Log.v("shareIP", "get kara ok version is " + vesionString);
		try {
			if (is != null) {
				is.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vesionString;
	}

	// 写Karaoke版本到本地

	public void WriteKARAVersion(Context ctx, String karaoke_version) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			fOut = ctx.openFileOutput("kara_version_info.dat", Context.MODE_WORLD_READABLE);
			osw = new OutputStreamWriter(fOut);
			osw.write(karaoke_version);
			osw.flush();
			Log.v("shareIP", "Settings saved kara version from multiScreen" + karaoke_version);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shareIP", "Settings not saved from multiScreen");
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
