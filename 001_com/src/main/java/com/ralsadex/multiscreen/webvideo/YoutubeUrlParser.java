/*
 * Fetches a web page with a desktop browser User-Agent and extracts at most one direct video
 * stream URL from it. Parse downloads the body as UTF-8 and hands it to parseResponseContent. That
 * method pulls the flashvars value and page title with regexes, splits the encoded stream map into
 * segments, and keeps the first mp4 entry, or else the first flv one. Each chosen URL is
 * percent-decoded twice by replaceCode. Network failures or a missing flashvars value give null,
 * and other misses give an empty list.
 */
package com.ralsadex.multiscreen.webvideo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUrlParser implements IUrlParser 
{
	private final String TAG = "YoutubeUrlParser";
	
	public YoutubeUrlParser() {
		
	}

	/**
	 * Returns null on any IOException, which includes a malformed URL and an error status of 400
	 * or above, since getInputStream throws for those.
	 */
	@Override
	public List<NetVideoInfo> Parse(String strUrl) {
		Log.e(TAG, "Parsing " + strUrl);		
		
		String strResponseContent = "";
		URL url = null;
		try {
			url = new URL(strUrl);
			HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();		
			httpUrlConnection.setRequestProperty(
					"User-Agent", 
					"Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.63 Safari/535.7");
			httpUrlConnection.connect();
			
			
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(httpUrlConnection.getInputStream(), "utf-8"));
			StringBuffer strBuf = new StringBuffer();
			String strLine = null;
	        // Lines are appended without separators, so the page becomes one line and the .*
	        // patterns below can run to the end of it.
	        while( null != ( strLine = bufferedReader.readLine()) ){
	        	strBuf.append(strLine);
	        }
	        strResponseContent = strBuf.toString();		
			bufferedReader.close();
			httpUrlConnection.disconnect();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {	
			e.printStackTrace();
			return null;
		}		
		return parseResponseContent(strResponseContent);
	}

	private List<NetVideoInfo> parseResponseContent(String strResponseContent) {		
		if(null == strResponseContent){
			Log.e(TAG, "server responseContent == null...");
			return null;
		}
		
		List<NetVideoInfo> listNetVideoInfo = new ArrayList<NetVideoInfo>();
		String strFlashVars = null;		
		// The . consumes exactly one character between = and the opening double quote; group 1 is
		// everything up to the next double quote.
		Pattern ptnFlashVars = Pattern.compile("flashvars=.\"([^\"]+)\"");
		Pattern ptnTitle = Pattern.compile("<title>([^<]+)</title>");
		Matcher matcherFlashVars = ptnFlashVars.matcher(strResponseContent);
		if(matcherFlashVars.find()){
			strFlashVars = matcherFlashVars.group(1);
		}else{
			Log.e(TAG, "can't find FlashVars...");
		}
		
		String strTitle = null;
		Matcher matcherTitle = ptnTitle.matcher(strResponseContent);
		if(matcherTitle.find()){
			strTitle =  matcherTitle.group(1);
		}
		
		// Greedy, so group 1 runs from the first url%3D to the end of the flashvars value and is
		// then split into one segment per stream.
		Pattern ptnURL1 = Pattern.compile("url_encoded_fmt_stream_map=url%3D(http.*)");
		// Greedy, so within a segment the URL runs to the last %26quality, not the first.
		Pattern ptnUrl2 = Pattern.compile("(http.*)%26quality");
		if(null != strFlashVars){
			Matcher matcherURL1 = ptnURL1.matcher(strFlashVars);
			if(matcherURL1.find()){
				String strURLs = matcherURL1.group(1);
				String[] arrayURL1 = strURLs.split("url%3D");
				if(null != arrayURL1 && arrayURL1.length >= 1){
					// prefer an mp4 stream, fall back to flv
					for(String strSegUrl : arrayURL1){
						// The mp4 test looks anywhere in the still-encoded segment, parameters
						// included.
						if(strSegUrl.contains("mp4")){
							Matcher matcherURL2 = ptnUrl2.matcher(strSegUrl);
							if(matcherURL2.find()){
								String strURL = matcherURL2.group(1);
								// the stream URL is encoded twice
								strURL = replaceCode(strURL);
								strURL = replaceCode(strURL);
								
								NetVideoInfo netVideoInfo = new NetVideoInfo();
								netVideoInfo.setVideoName(strTitle);
								netVideoInfo.getUrlList().add(strURL);
								listNetVideoInfo.add(netVideoInfo);
								break;
							}				
						}
					}
					
					// The flv pass runs only when no mp4 segment produced a URL.
					if(listNetVideoInfo.size() < 1){
						for(String strSegUrl : arrayURL1){
							if(strSegUrl.contains("flv")){
								Matcher matcherURL2 = ptnUrl2.matcher(strSegUrl);
								if(matcherURL2.find()){
									String strURL = matcherURL2.group(1);
									strURL = replaceCode(strURL);
									strURL = replaceCode(strURL);
									
									NetVideoInfo netVideoInfo = new NetVideoInfo();
									netVideoInfo.setVideoName(strTitle);
									netVideoInfo.getUrlList().add(strURL);
									listNetVideoInfo.add(netVideoInfo);
									break;
								}
							}
						}
					}
				}else{
					Log.e(TAG, "URLs split returns empty...");
				}				
			}else{
				Log.e(TAG, "can't match url_encoded_fmt_stream_map=* ...");
			}
		}else{
			// A missing flashvars value returns null, unlike the later misses, which return the
			// empty list.
			return null;
		}
		
		return listNetVideoInfo;
	}
	
	/**
	 * Decodes only these eight escapes plus %25. Because %25 is replaced last, one pass turns
	 * %253A into %3A rather than ":", so two calls undo two encoding layers. Other escapes are
	 * left as they are.
	 */
	private String replaceCode(String strSegment){
		if(null != strSegment){
			strSegment = strSegment.replace("%3D", "=");
			strSegment = strSegment.replace("%3A", ":");
			strSegment = strSegment.replace("%2C", ",");
			strSegment = strSegment.replace("%2D", "-");
			strSegment = strSegment.replace("%2E", ".");//.
			strSegment = strSegment.replace("%2F", "/");///
			strSegment = strSegment.replace("%3F", "?");//?
			strSegment = strSegment.replace("%26", "&");//&
			
			strSegment = strSegment.replace("%25", "%");
		}
		return strSegment;
	}

	/**
	 * Parse time is not recorded: the setter ignores its argument and the getter always returns 0.
	 */
	@Override
	public void setParseTime(long lTime) {
		
	}

	@Override
	public long getParseTime() {
		return 0;
	}
	
}
