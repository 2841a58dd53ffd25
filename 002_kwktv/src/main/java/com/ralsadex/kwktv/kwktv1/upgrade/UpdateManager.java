/*
 * Offers an app upgrade to the user and installs the package through the system installer.
 * checkUpdateInfo shows a notice dialog; accepting it copies kwktv.apk from the assets of the
 * package context held in UpgradeActivity.thirdPartContext into the activity's private files
 * directory, then installApk opens it with the installer. A second route, showDownloadDialog,
 * streams the package from a URL on a background thread into the same directory. That thread sends
 * message codes to mHandler, which updates the progress bar or closes the dialog on the thread
 * that built this object. Every route needs UpgradeActivity.at, and the asset route also needs
 * thirdPartContext, to be set before any call.
 */
package com.ralsadex.kwktv.kwktv1.upgrade;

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

public class UpdateManager {

	
	/**
	 * Created only by showDownloadDialog, so it is null on the asset route; the handler checks for
	 * null for that reason.
	 */
	private ProgressBar mProgress;
	private Dialog downloadDialog;
	/* 提示语 */
	private String updateMsg = "";
	/* 安装包下载地址 */
	private String apkUrl = "";
	private String mNewVer = "";
	private Dialog noticeDialog;
	/**
	 * Name the download writes under in the activity's files directory, which is where installApk
	 * looks.
	 */
	private static final String saveFileName =  "kwktv.apk";  
	private Context mContext;
	/* 下载保存路径 */
	String savePath = null;
	/* 记录进度条数量 */
	private int progress=0;

	/* 是否取消更新 */
	private boolean interceptFlag = false;  
	/* 更新进度条 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	
	private static final int DOWN_ERR = 3;
	/**
	 * Connect timeout in milliseconds (5 * 1000 = 5000).
	 */
	private static int mHttpTimeOut = (5 * 1000);

	private Thread downLoadThread;

	//定义Handler对象  
	private Handler mHandler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			// The download thread sends only codes; all view changes and toasts happen here, on
			// the looper of the thread that constructed this object.
			switch (msg.what) {  
			// 正在下载  
			case DOWN_UPDATE:  
				//设置进度条  
				if(null != mProgress)
				{
					// progress is the shared field the download thread writes, so the bar shows
					// the latest value when the message is handled, not when it was sent.
					mProgress.setProgress(progress);
				}
				break;  
			// 下载完成  
			case DOWN_OVER:  
				downloadDialog.dismiss();
				break;
			case DOWN_ERR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, mContext.getString(R.string.download_err), Toast.LENGTH_LONG).show();
				// Closes the whole upgrade screen after a failed download.
				UpgradeActivity.at.finish();
				break;
			default:  
				break;  
			}  
		}  
	};  
	/**
	 * Only stores the values; nothing is shown until checkUpdateInfo runs.
	 */
	public UpdateManager(Context context,String mUpTips,String mNewVer,String mApkURL) {
		this.mContext = context;
		this.apkUrl = mApkURL;
		this.updateMsg = mUpTips;
		this.mNewVer = mNewVer;
	}
	/**
	 * 检测软件更新
	 */
	public void checkUpdateInfo() {
		showNoticeDialog();
	}
	/**
	 * 获取sd卡路径
	 */
	public String getSDPath() {
		String sdcardPathDir = "";
		// 如果SD卡不存在就返回应用数据目录  
		boolean sdCardExist = Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED);  
		// If external storage is mounted, returns its root; otherwise returns the parent of the
		// activity's files directory, which is the app's data directory.
		if (sdCardExist) {  
			sdcardPathDir = Environment.getExternalStorageDirectory().toString();  
		} else {
			sdcardPathDir =UpgradeActivity.at.getFilesDir().getParent().toString();
		}
		return sdcardPathDir;
	}
	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
      
        // 构造对话框  
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
        builder.setTitle(mContext.getString(R.string.SW_upgrade));  
        // 更新内容  
        builder.setMessage(updateMsg);  
        // 更新  
        builder.setPositiveButton(mContext.getString(R.string.upgrade), new DialogInterface.OnClickListener() {  
                  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();  
                // 从资源中复制安装包并安装  
				try {
					// The copy must finish before installApk, which returns silently if the file
					// is missing. Both calls share one try, so a failed copy skips the install and
					// leaves the activity open behind the dismissed dialog.
					UpdateManager.this.getAssetFile("kwktv.apk");
					UpdateManager.this.installApk("kwktv.apk");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }  
        });  
        // 稍后更新  
        builder.setNegativeButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {  
                  
           @Override
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                // Declining closes the activity with no further action.
                UpgradeActivity.at.finish();
            }  
        });  
        noticeDialog = builder.create();  
        noticeDialog.show();  
    }  
	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框  
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
        builder.setTitle(mContext.getString(R.string.SW_upgrade));  
        // 给下载对话框增加进度条  
        final LayoutInflater inflater = LayoutInflater.from(mContext);  
        // The inflated layout must contain a ProgressBar with id progress, or mProgress stays
        // null.
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);  
        builder.setView(v);  
        // 取消更新  
        builder.setNegativeButton(mContext.getString(R.string.cancal), new DialogInterface.OnClickListener() {  
                  
           @Override
            public void onClick(DialogInterface dialog, int which) {  
                // Cancel sets interceptFlag, which the download loop checks after each chunk it
                // writes.
                dialog.dismiss();  
                // 设置取消状态  
                interceptFlag = true;
                UpgradeActivity.at.finish();
            }  
        });  
        downloadDialog = builder.create();  
        downloadDialog.show();  
        // 下载文件  
        downloadApk();  
	
	}
	/**
	 * The thread reads the apkUrl and savePath fields, not these parameters. A null result or any
	 * exception posts DOWN_ERR; success posts DOWN_OVER from inside the copy loop.
	 */
	private void start_update_thread(final  String apkurl,final String 	apksavepath ){

		new Thread(){
			@Override
	        public void run(){
	        	try{
				File api_ver_string = getApkFromServer(apkUrl,savePath);
				if(null == api_ver_string)
					{
					Log.d("zxs","download faild:create file err");
					mHandler.sendEmptyMessage(DOWN_ERR);
					}
				
	        }catch(Exception e1){
	        	e1.printStackTrace();
	        	Log.d("zxs","download faild:download err");
	        	mHandler.sendEmptyMessage(DOWN_ERR);
	        }
			}
			
		}.start();
	}
	/**
	 * Returns null if opening the connection or its input stream throws. s_apk_total comes from
	 * Content-Length and is -1 when the server sends none.
	 */
	private File getApkFromServer(String apkurl,String savepath) throws Exception{
		int s_apk_total ;
		String filename = saveFileName;
		URL url = new URL(apkurl);
		 File file = null;
		 HttpURLConnection conn;
		   
		 try{
			  conn = (HttpURLConnection)url.openConnection();
			  s_apk_total = conn.getContentLength();
			  Log.d("zxs","the apk filelength = " + s_apk_total);
		 }catch(Exception e){
			 return file;
		 }
		  // openConnection does not connect, so a timeout set here still applies when
		  // getInputStream connects.
		  conn.setConnectTimeout(mHttpTimeOut);
		  InputStream is ;
		  try{
			 is = conn.getInputStream();

		  }catch(Exception e){
		   return file;
		  }
		  int total = 0;
		  // Writes into the activity's private files directory, the same place getAssetFile writes
		  // and installApk reads.
		  FileOutputStream fos = UpgradeActivity.at.openFileOutput(filename, Context.MODE_WORLD_READABLE);
		  byte []buffer = new byte[1024];
		  while(true){
		   int len = is.read(buffer);
		   total+=len;
		   // Percentage of bytes read so far. For example, 512000 of 1024000 gives 0.5 * 100 = 50.
		   progress = Double.valueOf((total*1.0/s_apk_total)*100).intValue();
		   mHandler.sendEmptyMessage(DOWN_UPDATE);
		   // The end test comes after the progress update, so one last DOWN_UPDATE goes out before
		   // DOWN_OVER.
		   if(len <=0){
			   mHandler.sendEmptyMessage(DOWN_OVER);
			   break;  
		   }
		   fos.write(buffer, 0, len);
		   // Cancelling stops the loop within one 1024-byte chunk; the streams are still flushed
		   // and closed below.
		   if(interceptFlag)
			   break;
		  }
		  fos.flush();
		  is.close();
		  fos.close();
		  // The File holds only the bare name, not the files-directory path; the caller checks
		  // only whether it is null.
		  file = new File(filename);
		 
		 return file;
}
	/**
	 * 下载文件
	 */
	private void downloadApk() {
		//启动新线程下载软件
		start_update_thread(apkUrl,savePath);
	}
/**
 * Copies the named asset from thirdPartContext's assets into the activity's files directory under
 * the same name. Any I/O failure, including a null thirdPartContext, throws to the caller.
 */
private File getAssetFile(String APK_Name) throws Exception{
	 File file = null;  
		AssetManager asset = UpgradeActivity.thirdPartContext.getAssets();            
		InputStream is = asset.open(APK_Name);  
		FileOutputStream fos = UpgradeActivity.at.openFileOutput(APK_Name,
				Context.MODE_WORLD_READABLE);
		Log.e("zxs", "getAssetFile");
		byte []buffer = new byte[1024];
		while(true){
			int len = is.read(buffer);
			   
			   // read returns -1 only at the end of the stream, so a zero-length read just writes
			   // nothing and the loop continues.
			   if(len == -1){
				   break;
			   }
				fos.write(buffer, 0, len);

		}
		
	     fos.flush();
		  is.close();
		  fos.close();
		  file = new File(APK_Name);
		 return file;
		}

/**
 * Builds the absolute path from getFilesDir and returns without finishing the activity if the file
 * is absent. Otherwise it opens the file with the package-archive MIME type so the system
 * installer handles it, then closes the upgrade screen.
 */
private void installApk(String filename) {
  
	String saveFileName = UpgradeActivity.at.getFilesDir()+"/"+filename;
	Log.e("zxs", "saveFileName"+saveFileName);
	 File apkfile = new File(saveFileName);   
  
    if (!apkfile.exists()) {  
        return;  
    }  
  
  
    Intent i = new Intent(Intent.ACTION_VIEW);  
    i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");   
    UpgradeActivity.at.startActivity(i);
    UpgradeActivity.at.finish();
    
}  

}
