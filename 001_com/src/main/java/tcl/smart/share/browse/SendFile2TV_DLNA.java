/*
 * Sends local media files to a DLNA renderer chosen by SearchDeviceService and tracks which file
 * of a folder is playing. PlayOnTV first works out the file, folder and title from the path;
 * PlayFolderOnTv loads the folder list and then calls it. PlayOnTV picks the screen context for
 * the media type and starts the media server if needed. A worker thread then stops the renderer,
 * builds the item list and calls playWithExtraInfo, opening PlayControl_DLNA on success. The
 * static server, controller, renderer id, path list DL and its node current are shared with later
 * static calls: hasnext or hasprev moves current and PlayNext or PlayPrev then plays it, so the
 * move must come first.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.MainService;
import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import tcl.smart.share.browse.music.MyListView3;
import tcl.smart.share.browse.picture.PictureShowActivity;

public class SendFile2TV_DLNA{
	
	/**
	 * Server and controller are static so the static next/prev calls reuse what the constructor or
	 * a share-type PlayOnTV took from MainService.
	 */
	static MediaServer ms;
	static RemoteController rmc;
	static String server_uuid;
	static String renderer_uuid;
	static String share_path="";
	// 双向链表，保存文件路径
	static Node current=null;
	/**
	 * Path last handed to the renderer; PlayOnTV sets it before the item list is checked, so it is
	 * set even when that play then fails.
	 */
	static String playingPath=null;
	static DoubleLinked DL=new DoubleLinked();
	/**
	 * Shared screen context, replaced by PlayOnTV according to media type; types with no matching
	 * branch keep the previous context, and getCursorfromPath queries through it.
	 */
	private static Context context = null;
	static String PlayingTitle=null;
	static String PicPath=null;
	private static String DeviceType=null;

	String FolderName;
	String Title;

	private Handler hdle;
	String isfolder=null;
	ProgressDialog dialog=null;
	String Path="";
	/**
	 * Only while this is false does a successful play open the control screen.
	 */
	private boolean cancel=false;
	
	Thread  checkUpdate=new Thread();
	private String path2play=null;
	/**
	 * Result of the last playWithExtraInfo; it starts at -1, so on a fresh instance a run that
	 * fails before that call is still treated as a failure in the finally block.
	 */
	int ret=-1;
	String FileID="";
	/**
	 * Handles what 1 (reinitialise devices and open ConnectActivity) and 3 (reinitialise devices,
	 * open Wi-Fi settings and finish the screen, so context must then be an Activity); the alerts
	 * below are given this handler.
	 */
	Handler hd=new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case 1:
				SearchDeviceService.InitDevice(context);
				Intent intent=new Intent();
				intent.setClass(context, ConnectActivity.class);
				context.startActivity(intent);
				break;
			case 3:
				SearchDeviceService.InitDevice(context);
				context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				((Activity)context).finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Takes the server and controller from MainService only when both exist; otherwise the static
	 * ones set by an earlier instance stay in use.
	 */
	public SendFile2TV_DLNA()
	{
		if(MainService.ms!=null&&MainService.rmc!=null)
		{
			ms=MainService.ms;
			rmc=MainService.rmc;
		}
	}
	
	/**
	 * Plays a remote stream: stops the renderer, starts the URL as a video item and opens the
	 * control screen with an empty path and media type online_movie, so no local list is involved.
	 */
	public void PlayStreamOnTV(Context context,String uuid,URL url,String name)
	{
		rmc.stop(uuid);
		rmc.play(uuid, url,"object.item.videoItem");
		Intent intent = new Intent();
		intent.setClass(context, PlayControl_DLNA.class);
		Bundle bundle = new Bundle();
		bundle.putString("uuid",uuid);
		bundle.putString("name", name);
		bundle.putString("type", "file");
		bundle.putString("path","");	
		bundle.putString("media_type","online_movie");			
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public void PlayOnTV(String path,String type)//单播放
	{	
		if(path==null)
		{
			return;
		}
		
		path2play=path;
		
		// Splits the path at the last '/', so it must contain one; for /sdcard/Music/a.mp3, Path
		// is /sdcard/Music, Title is a.mp3 and FolderName is Music.
		Path=path2play.substring(0,path2play.lastIndexOf("/"));
		Title=path2play.substring(path2play.lastIndexOf("/")+1);
		FolderName=Path.substring(Path.lastIndexOf("/")+1);

		if(type.contains("folder"))
		{
			isfolder="folder";
		}
		else
		{
			isfolder="file";
			// Single local files load every file of the same folder into DL so next/prev can move
			// through them; share types leave DL as it was.
			if(!type.contains("share"))
			{
				DL=BrowseActivity.GetAllFilePath(type,Path);
				if(DL!=null)
				{
					current = DL.getHead();
				}
			}	
		}
		
				
		if(type.equals("movie")||type.equals("picture")||type.equals("music_folder")
				||type.equals("picture_folder")||type.equals("movie_folder"))
		{
			context=BrowseActivity.horizontalactivity;
		}
		else if(type.equals("music"))
		{		
			context = MyListView3.music_context;
		}
		else if(type.equals("picture_mode"))
		{		
			context = PictureShowActivity.pictureContext;
		}
		else if(type.equals("picture_share")||type.equals("music_share")||type.equals("movie_share"))
		{						
			context=shareActivity.sharecontext;
		}
		
		// A picture over the 150 MiB limit is refused when sent alone, but in folder mode the next
		// file in DL that fits is played instead.
		if(type.contains("picture"))
		{
			if(!isPicCanBeSend(path2play))//大于150M的不发送
			{
				if(!type.contains("folder"))
				{
					Toast.makeText(context, context.getString(R.string.PicTooLarge), Toast.LENGTH_SHORT).show();
					return;
				}
				path2play=findNextRightPic();
				if(path2play==null)
				{
					Toast.makeText(context, context.getString(R.string.PicTooLarge), Toast.LENGTH_SHORT).show();
					return ;
				}
			}
		}
		
		// Share screens refresh server and controller from MainService before use.
		if(type.contains("share"))
		{
			if(MainService.ms!=null&&MainService.rmc!=null)
			{
				ms=MainService.ms;
				rmc=MainService.rmc;
			}
		}

		if(ms!=null)
		{
			//如果没有运行再开启server服务
			if(!ms.isRunning())
			{	
				ms.start();
			}
		
			renderer_uuid=SearchDeviceService.GetDeviceUuidID();
			
			// These failure branches send what 200 to hdle, so setHdle must have been called
			// first, and then show an alert wired to hd.
			if(!checkNetworkInfo())
			{
				SearchDeviceService.InitDevice(context);
				android.os.Message msg=new android.os.Message();
	           	msg.what=200;
	           	hdle.sendMessage(msg);
	           	alert at=new alert(context, hd, context.getString(R.string.warmTips), context.getString(R.string.No_WIFI), 3, 4);
				at.show();
				return;
			}
			
			if(renderer_uuid==null)//无设备连接
			{									
				SearchDeviceService.InitDevice(context);
				android.os.Message msg=new android.os.Message();
	           	msg.what=200;
	           	hdle.sendMessage(msg);
	           	alert at=new alert(context, hd, context.getString(R.string.warmTips), context.getString(R.string.tips_DisConnectTV), 1, 2);
				at.show();
				return;
			}
						
			// The non-cancelable dialog covers the worker thread; the finally block dismisses it
			// however run ends.
			dialog=new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.tips_RuningPreparing)+Title);
			dialog.setCancelable(false);
			dialog.show();
			
			checkUpdate = new Thread()
			{
				public void run()
				{
					try
					{
						// Rebuilds the folder list and walks it from the head until a node's value
						// equals path2play, leaving current there so next/prev continue from the
						// file being played.
						if(isfolder.equals("file"))
						{
							if(!type.contains("share"))
							{
								DL=BrowseActivity.GetAllFilePath(type,Path);
								if(DL!=null)
								{
									Node temp = DL.getHead();
									boolean find=true;
									while(find)		
									{
										//遍历链表
										if(!DL.hasNext(temp)&&temp!=DL.getLast())
										{														
											find=false;
											continue;
										}
										
										//如果在当前链表中找到该对象，current指向对象的Node
										if(temp.value.toString().equals(path2play))
										{
											current=temp;
											find=false;
											continue;
										}
										temp=temp.next;
									}
								}
							}
							
						}
						// Stops whatever the renderer is playing before the new item list is built
						// from the server's entry for this path.
						rmc.stop(renderer_uuid);//停止										
						ArrayList<MediaServerItem> list=ms.getLocalItemList(path2play);
						playingPath=path2play;//表示正在播放文件的路径
						if(list==null){
							System.out.println("Add Error");	
							return;								
						}
						// The control screen opens only for a non-negative result; its bundle
						// carries file or folder mode, the folder and the media type.
						ret=rmc.playWithExtraInfo(ms.getUdn(),renderer_uuid, list,getExtraInfo(type,path2play));
						Log.v("dlna_play", ret+"===ret");
						if(ret>=0)
						{
							if(cancel==false)
							{
								Intent intent = new Intent();
								intent.setClass(context, PlayControl_DLNA.class);
								Bundle bundle = new Bundle();
								bundle.putString("uuid",renderer_uuid);
								bundle.putString("name", Title);
								bundle.putString("type", isfolder);
								bundle.putString("path",Path);	
								bundle.putString("media_type",type);			
								intent.putExtras(bundle);
								context.startActivity(intent);
							}				
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}	
					finally
					{
						if(dialog!=null){dialog.dismiss();}
						// On failure the alert is built on this worker thread, so Looper.prepare
						// gives the thread a message queue and Looper.loop then keeps it serving
						// that queue.
						if(ret<0)
						{
							SearchDeviceService.InitDevice(context);
							Looper.prepare();
							alert at=new alert(context, hd, context.getString(R.string.warmTips), context.getString(R.string.tips_DisConnectTV), 1, 2);
							at.show();
							Looper.loop();
						}
					}
				}
			};
			checkUpdate.start();
		}
		else
		{
			alert at=new alert(context, hd, context.getString(R.string.warmTips), context.getString(R.string.tips_DisConnectTV), 1, 2);
			at.show();
		}
	}
	
	/**
	 * Loads all files of the folder for the given type and plays the first; when GetAllFilePath
	 * returns null nothing is played.
	 */
	public void PlayFolderOnTv(String path,String type)//双播放
	{
		DL=BrowseActivity.GetAllFilePath(type,path);
		if(DL!=null)
		{
			current = DL.getHead();
			PlayOnTV(current.value.toString(),type);
		}
	}
	
	/**
	 * Advances current one node and records its title and path for the caller; returns 1 on a
	 * move, or 0 at the end of the list with current unchanged.
	 */
	public static int hasnext()
	{
		if(DL.hasNext(current))
		{
			current = DL.getNext(current);
			String tmp_path=current.value.toString();
			PlayingTitle=tmp_path.substring(tmp_path.lastIndexOf("/")+1);
			PicPath=tmp_path;
			return 1;
		}
		return 0;
	}
	
	/**
	 * Plays whatever current points at, normally right after hasnext; returns -1 for an oversized
	 * picture, 0 when the server yields no item list, else 1, without checking the renderer's
	 * return value.
	 */
	public static int PlayNext(String type)
	{
			String path= current.value.toString();
			if(type.contains("picture"))
			{
				if(!isPicCanBeSend(path))
				{
					return -1;
				}

			}
			
			ArrayList<MediaServerItem> list=ms.getLocalItemList(path);
			playingPath=path;
			if(list==null){
				System.out.println("Add Error");								
				return 0;								
			}
			rmc.playWithExtraInfo(ms.getUdn(),renderer_uuid, list ,getExtraInfo(type,playingPath));
			
			return 1;
	}
	
	/**
	 * Moves current forward past oversized pictures and returns the first path within the limit,
	 * or null once the list ends; current is left on the returned node or on the last one.
	 */
	private String findNextRightPic()
	{
		while(DL.hasNext(current))
		{
			current=DL.getNext(current);
			String path= current.value.toString();
			if(isPicCanBeSend(path))
			{
				return path;
			}
		}
		
		return null;
	}
	
	/**
	 * A missing path or a directory counts as size 0 and passes; a 200 MB file is above the limit
	 * and is rejected.
	 */
	private static boolean isPicCanBeSend(String path)
	{
		 long size=0;
		 File tempFile=new File(path);
		 if(tempFile.exists()&&tempFile.isFile())
		 {
			 size=tempFile.length();
		 }
		 
		 if(size>PicSize)
		 {
			 return false;
		 }	 
		 return true;
	}
	
	/**
	 * 150 MiB, that is 157286400 bytes.
	 */
	protected static final long PicSize=1024*1024*150L;

	/**
	 * Same as hasnext but moves backward, returning 0 at the head.
	 */
	public static int hasprev()
	{
		if(DL.hasPrev(current))
		{
			current = DL.getPrev(current);
			String tmp_path=current.value.toString();
			PlayingTitle=tmp_path.substring(tmp_path.lastIndexOf("/")+1);
			PicPath=tmp_path;
			return 1;
		}
		return 0;
	}
	
	/**
	 * Same as PlayNext for the previous node, with the same -1, 0 and 1 results.
	 */
	public static int PlayPrev(String type)
	{
		String path= current.value.toString();
		if(type.contains("picture"))
		{
			if(!isPicCanBeSend(path))
			{
				return -1;
			}
		}
		
		playingPath=path;
		ArrayList<MediaServerItem> list=ms.getLocalItemList(path);
		if(list==null){
			return 0;								
		}
		rmc.playWithExtraInfo(ms.getUdn(),renderer_uuid, list ,getExtraInfo(type,playingPath));
				
		return 1;
	}

	public boolean checkNetworkInfo() {
		return true;
		}

	public Handler getHdle() {
		return hdle;
	}

	public void setHdle(Handler hdle) {
		this.hdle = hdle;
	}
	
	/**
	 * Finds the MediaStore audio row whose DATA equals filePath. With no match the cursor ends on
	 * the last row, and with no rows it is not on a row at all. The caller closes the cursor.
	 */
	private static Cursor getCursorfromPath(String filePath) {
		
		Cursor c=context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
	    if(c.moveToFirst())
	    {
		    while(!c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)).equals(filePath))
		    {
			    if (!c.moveToNext())
			    {
			    	break;
			    }				    	
		    }							    
	    }
	    return c;
	}
	
	//播放文件类型(音乐，视频，图片)
	private static HashMap<String, String> getExtraInfo(String mediaType,String path) {
		HashMap<String, String> extraInfo = new HashMap<String, String>();		
		
		String mytitle=path.substring(path.lastIndexOf("/")+1);
		
		extraInfo.clear();

		String model = Build.MODEL;
		if(model==null)
		{
			DeviceType="Unknown Device";
		}
		else
		{
			DeviceType= model;
		}
		extraInfo.put("tcl_extrainfo_remotedevicename", DeviceType);
		
		if(mediaType.contains("music"))
		{
			// One query and scan per track; the cursor is closed after reading.
			String Album=null;
			String Artist=null;
			String MusicTitle=null;
			Cursor c=getCursorfromPath(path);
			try
			{
				// The position check skips reading when the cursor never reached a row, as with no
				// audio rows at all; the missing fields then take the fallbacks below.
				if(c.getPosition()>=0&&c.getPosition()<c.getCount())
				{
					Album=c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					Artist=c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					MusicTitle=c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				}
			}
			finally
			{
				c.close();
			}
			
			// Album and artist fall back to Unknown, the title to the file name after the last
			// '/'.
			if(Album==null)Album="Unknown";
			if(Artist==null)Artist="Unknown";
			if(MusicTitle==null)MusicTitle=mytitle;
			
			extraInfo.put("tcl_extrainfo_remotefilename", MusicTitle);
			extraInfo.put("tcl_extrainfo_media_albume", Album);
			extraInfo.put("tcl_extrainfo_media_artist", Artist);
			Log.v("dlna_info",MusicTitle+"===MusicTitle");
			Log.v("dlna_info",Album+"===Album");
			Log.v("dlna_info",Artist+"===Artist");
		}
		else
		{
			extraInfo.put("tcl_extrainfo_remotefilename", mytitle);
		}
		
		return extraInfo;
	}
}
