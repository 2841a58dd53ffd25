/*
 * Reads and writes small text files kept in the private files area of the package named by
 * PACKAGENAME_MULTISCREEN, reached through a package context opened with CONTEXT_IGNORE_SECURITY.
 * ReadSettings returns the whole text of shared_ip_info.dat, WriteSettings replaces that text, and
 * getkwktv_type parses a number out of kara_version_info.dat. IsCorrenctIP checks that a string is
 * a dotted IPv4 address. Each method opens its own context and streams, so no state is shared and
 * the calls may come in any order.
 */
package com.ralsadex.kwktv.kwktv1.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetIpFromOtherApk {
	private static final String PACKAGENAME_MULTISCREEN = "com.ralsadex.multiscreen.interactive.improve";
	
	/**
	 * Returns the full text of shared_ip_info.dat, or null on any failure: a missing package
	 * leaves ctxMultiScreen null, so openFileInput throws, and the catch swallows that along with
	 * any read error.
	 */
	public String ReadSettings(Context context){
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		char[] inputBuffer = null;
		String data = null;
		Context ctxMultiScreen = null;
		try {
			ctxMultiScreen = context.createPackageContext(PACKAGENAME_MULTISCREEN, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			fIn = ctxMultiScreen.openFileInput("shared_ip_info.dat");
			
			isr = new InputStreamReader(fIn);
			inputBuffer = new char[fIn.available()];
			isr.read(inputBuffer);
			data = new String(inputBuffer);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fIn != null) {
					fIn.close();
				}
				Log.v("shareIP", "IP read from KWKTV");
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("shareIP", "IP read from KWKTV");
			}		
		}
		
		return data;

	}
	
	/**
	 * Returns the number stored in kara_version_info.dat after its first 8 characters, or 1 when
	 * no such number was read.
	 */
	public int getkwktv_type(Context context){
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		char[] inputBuffer = null;
		String data = null;
		Context ctxMultiScreen = null;
		try {
			ctxMultiScreen = context.createPackageContext(PACKAGENAME_MULTISCREEN, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			fIn = ctxMultiScreen.openFileInput("kara_version_info.dat");
			
			isr = new InputStreamReader(fIn);
			inputBuffer = new char[fIn.available()];
			isr.read(inputBuffer);
			data = new String(inputBuffer);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fIn != null) {
					fIn.close();
				}
				Log.v("shareIP", "IP read from KWKTV");
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("shareIP", "IP read from KWKTV");
			}		
		}	
		// An empty or unreadable file gives 1 without any parsing.
		if (data!=null && data.length()>0){
			int num = 1;
			Log.v("ShareIP", "get kara version is "+data);
			try {
				// Text shorter than 8 characters makes substring throw, and non-digits after the
				// prefix make valueOf throw; both are RuntimeExceptions, so num keeps 1. For
				// example, the text "abcdefgh 7" gives " 7", which trims to 7.
				Log.v("ShareIP", "get kara version is "+Integer.valueOf(data.substring(8,data.length()).trim()));
				// the version number follows an 8-character prefix
				num = Integer.valueOf(data.substring(8,data.length()).trim());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			return num;
		}else{
			return  1;
		}
	
	}
	
	public void WriteSettings(Context context,String data){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		Context ctxMultiScreen = null;
		try {
			ctxMultiScreen = context.createPackageContext(PACKAGENAME_MULTISCREEN, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}		
		try {
			// MODE_PRIVATE truncates the file, so data replaces the old address instead of being
			// appended to it.
			fOut = ctxMultiScreen.openFileOutput("shared_ip_info.dat",Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
			Log.v("shareIP", "IP saved from KWKTV");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shareIP", "IP not saved from KWKTV");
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
	public boolean IsCorrenctIP(String teststr){
		// ReadSettings gives null when the multiscreen app saved no address
		if (teststr == null)
			return false;
		Pattern pa = Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
		Matcher ma = pa.matcher(teststr);
		return ma.matches();
	}

}
