/*
 * Offers an app upgrade in a notice dialog. Confirming copies an APK out of another package's
 * assets into this app's private files directory and opens it in the system installer. A second
 * path streams the APK from a URL on a background thread and posts progress, completion or error
 * codes to a Handler that updates a progress dialog. All paths read the static UpgradeActivity.at
 * and UpgradeActivity.thirdPartContext, so UpgradeActivity.onCreate must have set them first. The
 * cancel button sets interceptFlag, and the download loop checks it after each chunk.
 */
package com.ralsadex.kwktv.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralsadex.kwktv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager{

	private Context mContext;
	private String updateMsg = "";
	private String apkUrl = "";
	private String mNewVer = "";
	private Dialog noticeDialog; 
	private Dialog downloadDialog; 
	private static final String saveFileName ="kwktv.apk";
	private ProgressBar mProgress;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERR = 3;
	/**
	 * Connect timeout in milliseconds, as HttpURLConnection.setConnectTimeout expects.
	 */
	private static int mHttpTimeOut = 5000;
	private Thread downLoadThread;	
	String savePath = null;
	/**
	 * Download percentage written by the download thread and read by mHandler when it handles
	 * DOWN_UPDATE.
	 */
	private int progress=0;
	private boolean interceptFlag = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * messages sent from the download thread are handled there, and that is where the views are
	 * touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// mProgress stays null until showDownloadDialog inflates the progress layout.
				if(mProgress != null)
					mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				break;
			case DOWN_ERR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.download_err), Toast.LENGTH_LONG).show();
				// On an error the dialog is closed, a toast is shown and the upgrade activity is
				// finished.
				UpgradeActivity.at.finish();
				break;
			default:
				break;
			}
		};
	};
	
	public UpdateManager(Context context,String mUpTips,String mNewVer,String mApkURL){
		this.mContext = context;
		this.apkUrl =mApkURL;
		this.updateMsg = mUpTips;
		this.mNewVer = mNewVer;
	}
	

	/**
	 * Returns the external storage root when it is mounted, otherwise the parent of the app's
	 * files directory.
	 */
	public  String getSDPath(){ 
		boolean sdCardExist = Environment.getExternalStorageState().equals(
                           Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if(sdCardExist) 
		{               
			return Environment.getExternalStorageDirectory().toString();
		}
		else
		{
			return UpgradeActivity.at.getFilesDir().getParent().toString();
		}
	}
	public void checkUpdateInfo(){
		showNoticeDialog();
	}
	private void showNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.SW_upgrade));
		builder.setMessage(updateMsg);
		builder.setPositiveButton(mContext.getString(R.string.upgrade), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// getAssetFile writes the APK into the files directory under the same name that
				// installApk resolves, so the order matters; any failure is only printed and the
				// activity stays open.
				try {
					getAssetFile(saveFileName);
					installApk(saveFileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				UpgradeActivity.at.finish();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	
	private void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.SW_upgrade));

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar)v.findViewById(R.id.progress);
		
		builder.setView(v);
		builder.setNegativeButton(mContext.getString(R.string.cancal), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag makes the download loop stop after its current write, without sending
				// DOWN_OVER.
				interceptFlag = true;	
				UpgradeActivity.at.finish();
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		
		// The download starts as soon as the dialog is visible.
		downloadApk();
	}
	private void start_update_thread(final String apkurl,final String apksavepath)
	{
		new Thread()
		{						
			public void run()
			{				
			    try
			    {
			        // A null result means the connection or its input stream could not be opened,
			        // because those failures return null rather than throw; errors while reading
			        // or writing throw and reach the catch below.
			        File apkFile = getApkFromServer(apkUrl, savePath);		        
	                if (apkFile==null)
	                {
	                    Log.d("zxs", "download faild:create file err");
	                    mHandler.sendEmptyMessage(DOWN_ERR);
	                }	                
			    }
			    catch(Exception e)
			    {
                    e.printStackTrace();
                    Log.d("zxs", "download faild:download err");
                    mHandler.sendEmptyMessage(DOWN_ERR);
			    }
			}
		}.start();
	}
	private File getApkFromServer(String apkurl,String savepath) throws  Exception
	{
		URL url = new URL(apkurl);	
		HttpURLConnection conn = null;
		InputStream is = null;			
		FileOutputStream fos = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		int s_apk_total = -1;
		int file_len =0;
		File rfile = null;

		try
		{
		 	//create http
			conn = (HttpURLConnection) url.openConnection();			 			 
			// getContentLength returns -1 when the server does not report a length.
			s_apk_total = conn.getContentLength();
			 Log.d("zxs","the apk filelength = "+s_apk_total);
		}
		 catch(Exception e)
		 {
    		return rfile;
		 }	
		conn.setConnectTimeout(mHttpTimeOut);
		try
		{
		     is = conn.getInputStream();
		}
		catch(Exception e)
		{
			return rfile;
		}
		// Writes into the app's private files directory with world-readable mode, so the installer
		// can read the file later.
		fos = UpgradeActivity.at.openFileOutput("kwktv.apk",  Context.MODE_WORLD_READABLE);
		while(true)
		{
			len = is.read(buffer);
			file_len += len;
			// The percentage comes from bytes so far over the total: 512000 of 1024000 gives 50.
			progress = (Double.valueOf((file_len*1.0/s_apk_total)*100)).intValue();
				mHandler.sendEmptyMessage(DOWN_UPDATE);
				// end of stream: signal completion
				if (len<=0)
				{
					 mHandler.sendEmptyMessage(DOWN_OVER);
					 break;
				}
				fos.write(buffer, 0, len);
				// Cancel is checked only after a chunk has been written.
				if (interceptFlag)
				{
					break;
				}
		}
		fos.flush();
		is.close();
		fos.close();						
		// The caller only tests this File for null; it is a relative name, not the written path.
		rfile = new File(saveFileName);						
	   return rfile;
	 	  
	}
	
	private void downloadApk(){

		start_update_thread(apkUrl, savePath);		
	}
	
	/**
	 * Copies the named asset from the other package's context into the files directory in 1 KB
	 * chunks; it throws if the asset cannot be opened, and callers ignore the returned relative
	 * File.
	 */
	private File getAssetFile(final String APK_Name) throws Exception{
		File file = new File(APK_Name);
		AssetManager asset = UpgradeActivity.thirdPartContext.getAssets();
		InputStream is = asset.open(APK_Name);
		FileOutputStream fos = UpgradeActivity.at.openFileOutput(APK_Name,  Context.MODE_WORLD_READABLE);
		Log.e("zxs", "getAssetFile");
		byte[] buffer = new byte[1024];
		int len;
		while((len = is.read(buffer)) != -1){
			fos.write(buffer, 0, len);
		}
		fos.flush();
		is.close();
		fos.close();
		return file;
	}
	private void installApk(String filename){
		// Rebuilds the absolute path that openFileOutput wrote to.
		String saveFileName = UpgradeActivity.at.getFilesDir()+ "/"+filename ;
		Log.e("zxs", "saveFileName" + saveFileName);
		File apkfile = new File(saveFileName);
		// If the file is missing, it returns without starting the installer or finishing the
		// activity.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type asks the system package installer to open the file.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		UpgradeActivity.at.startActivity(i);
		UpgradeActivity.at.finish();
	}
}
