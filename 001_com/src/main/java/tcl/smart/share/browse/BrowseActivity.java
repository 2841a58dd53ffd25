/*
 * Lists the device's pictures, music and videos in a three-tab grid, first as folders and then as
 * the files of one folder, and sends a folder or file to a connected screen when the phone is
 * shaken. onCreate shows a progress dialog and scans media on a worker thread into the folder and
 * path maps, then posts GOTOINIT so that init builds the tabs on the main thread. disPlayView
 * rebuilds the grid at folder level and DealwithGridviewClick at file level, and the static
 * worklayer records which level is showing. Handler messages, the back key and tab changes move
 * between the levels by setting worklayer and folderpath before a redraw. The static loader and
 * maps also back the static lookups getImageList and GetAllFilePath.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import tcl.smart.share.browse.Load_Media.Audio_Class;
import tcl.smart.share.browse.Load_Media.Image_Class;
import tcl.smart.share.browse.Load_Media.Video_Class;
import tcl.smart.share.browse.ShakeDetector.OnShakeListener;
import tcl.smart.share.browse.picture.PictureShowActivity;
import tcl.smart.share.browse.music.GetmusicList;
import tcl.smart.share.browse.music.MyListView3;
import tcl.smart.share.browse.music.Serialmilist;
import tcl.smart.share.browse.music.milist;
import tcl.smart.share.browse.video.VideoPlayerActivity;

/**
 * The maps, loader, tabHost, worklayer, tx and rendererId are static, so every instance shares
 * them, and so do the static lookups near the end of the class.
 */
public class BrowseActivity extends Activity
{
	/**
	 * Message codes for mHandler. SHOULDHANDLER redraws the folder grid and SHOULDUPDATEPICTUR
	 * reopens folderpath at file level. GOTOINIT (90) and linketoserv (200) are declared further
	 * down.
	 */
	private static final int SHOULDHANDLER=1;
	private static final int SHOULDUPDATEPICTUR=2;
	DragGridView gridviewDrag = null;
	/**
	 * Tab tags passed to newTabSpec. The visible labels come from TabDisplayName, which onCreate
	 * fills from string resources. Indexes 0, 1 and 2 match the tab positions that every switch on
	 * getCurrentTab uses.
	 */
	private String [] TabName = {"Picture_Tab","Music_Tab","Video_Tab"};
	private String[] TabDisplayName = new String[3];
	private String SDCardDirName = Environment.getExternalStorageDirectory().toString();
	/**
	 * Folder-level data. Each key is a folder key from the media loader, and each value is the
	 * parent name of that folder's first item. The scan thread in onCreate fills these maps.
	 */
	private Map<String, String> mFolderPicture = new HashMap<String, String>();
	private Map<String, String> mFolderMusic = new HashMap<String, String>();
	private Map<String, String> mFolderVideo = new HashMap<String, String>();
	/**
	 * File-level data. These maps are static, so they outlive an instance until onCreate clears
	 * them. For pictures and videos each file path maps to the file name; for music each file path
	 * maps to its folder key.
	 */
	private static Map<String, String> mPicPathFiles = new HashMap<String, String>();
	private static Map<String, String> mMusicPathFiles = new HashMap<String, String>();
	private static Map<String, String> mVideoPathFiles = new HashMap<String, String>();
	/**
	 * Runs on the main thread. The scan thread and the grids reach the UI only through the codes
	 * handled here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what ==SHOULDHANDLER) {
				disPlayView();
			}else if(msg.what == GOTOINIT){
				// GOTOINIT arrives once the scan thread has filled the maps. init builds the tabs
				// and queues the first grid draw, and then the search dialog can close.
				init();
				mDlgSearch.dismiss();
				String strDeviceName = SearchDeviceService.GetDeviceName();
				if (strDeviceName == null) {
					tx.setText(R.string.connect_no);				
				} else {					 
					tx.setText(getString(R.string.already_connect_to)+ getSubName(strDeviceName,14)); 
				}
			}else if (msg.what ==SHOULDUPDATEPICTUR) {
				
				// Rebuilds the file grid for the last opened folder, read from the instance field
				// folderpath.
				DealwithGridviewClick(folderpath);
				 
			}else if(msg.what==linketoserv){
				// Rebinds the connection label and refreshes the cached rendererId from
				// SearchDeviceService, as init does.
				tx = (TextView)findViewById(R.id.Hint02);
				rendererId = SearchDeviceService.GetDeviceUuidID();
				String strDeviceName = SearchDeviceService.GetDeviceName();
				if (strDeviceName == null) {
					tx.setText(R.string.connect_no);				
				} else {					 
					tx.setText(getString(R.string.already_connect_to)+ getSubName(strDeviceName,14)); 
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Drawables used as the thumbnail when an item has no thumbnail path.
	 */
	private static final int UNDECODE_PIC_ID=R.drawable.undecode_pic_id;
	private static final int UNDECODE_VIDEO_ID=R.drawable.undecode_video_id;
	protected static final int MENU_ABOUT = 1;
	protected static final int MENU_Quit = 2;
	/** shake */
	public static ShakeDetector mShakeDetector;
	private static final int linketoserv=200;
	private String folderpath = null;
	private String filename_key = null;
	/**
	 * The last tab the user picked. A value of -1 means none has been picked yet, so
	 * createHorizontalTab_port starts on tab 0.
	 */
	private int tabHost_port_id =-1;
	public static TabHost tabHost;
	private static final int GOTOINIT=90;
	private ProgressDialog mDlgSearch;
	Context thisct;
	/**
	 * Thumbnail bitmaps, paths and names of the open folder's items, kept index-aligned for
	 * LoadBitbmpAdapter. They are refilled each time a picture or video folder opens, and the old
	 * bitmaps are recycled first.
	 */
	private List<Bitmap> picList = new ArrayList<Bitmap>();
	private List<String> totalFile = new ArrayList<String>();
	private List<String> totalFileName = new ArrayList<String>();
	AdapterView.OnItemClickListener Listener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			worklayer = 1;
			ImageAdapter adapter = (ImageAdapter)parent.getAdapter();
			folderpath = adapter.getItem(position).toString();
			DealwithGridviewClick(folderpath);
		}
	};
	/**
	 * UUID of the connected device, refreshed in init and on the linketoserv message.
	 */
	public static String rendererId;
	private ImageView Layoutsendtv;
	static TextView tx;
	/**
	 * Set to 0 while the folder grid shows and to 1 while one folder's files show. The redraw
	 * paths, the shake listener, the back key and onResume all read it.
	 */
	public static int worklayer=0;
	static Context horizontalactivity=null;
	/**
	 * Media loader built on the scan thread. It is static so the static lookups can reach it, and
	 * it stays null until that thread has run.
	 */
	private static Load_Media lm;
	static String pathForShake;
	static Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse_main);

		 /** shake */
            try {
	        	// A failure to start the shake detector is logged and ignored. Later calls check
	        	// mShakeDetector for null before using it.
	        	mShakeDetector = new ShakeDetector(BrowseActivity.this);
				mShakeDetector.start();
            }catch (Exception e) {
                if (e.getMessage() != null)
                Log.w("zwh", e.getMessage()); 
                e.printStackTrace();
            }
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("TCLDevDisconnect");
		intentFilter.addAction("TCLDevConnect");
		// The receiver updates the connection label. onDestroy unregisters it, so these two calls
		// stay paired.
		registerReceiver(br, intentFilter);
		// Opens the translucent first screen over this one with a fade, while the scan below goes
		// on behind it.
		startActivityForResult(new Intent(BrowseActivity.this, transalucent_first.class),0);   
		overridePendingTransition(R.anim.fade, R.anim.hold);    

		TabDisplayName[0] = getString(R.string.picture);
		TabDisplayName[1] = getString(R.string.music);
		TabDisplayName[2] = getString(R.string.video);	
		horizontalactivity = this;
		if(SDCardDirName==null)
			SDCardDirName = "/";
		// The path maps are static, so without these clears the entries from an earlier instance
		// would mix into this scan's results.
		if(!mPicPathFiles.isEmpty())
			mPicPathFiles.clear();
		if(!mMusicPathFiles.isEmpty())
			mMusicPathFiles.clear();
		if(!mVideoPathFiles.isEmpty())
			mVideoPathFiles.clear();
		if(!mFolderPicture.isEmpty())
			mFolderPicture.clear();
		if(!mFolderMusic.isEmpty())
			mFolderMusic.clear();
		if(!mFolderVideo.isEmpty())
			mFolderVideo.clear();
		// worklayer is static as well: a new instance starts on the folder level, because the
		// folder that an earlier instance had open (folderpath) is not carried over.
		worklayer = 0;
		thisct=this;

		mDlgSearch = ProgressDialog.show(this, this.getString(R.string.multiscreen), this.getString(R.string.files_searching));
		// Swallows the search key and the first back press, so the user cannot dismiss the dialog
		// before the scan posts GOTOINIT.
		mDlgSearch.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0)) {
					return true;
				} else {
					return false;
				}
			}
		});
		tx = (TextView)findViewById(R.id.Hint02);
		String strDeviceName = SearchDeviceService.GetDeviceName();
		if (strDeviceName == null) {
			tx.setText(R.string.connect_no);				
		} else {					 
			tx.setText(getString(R.string.already_connect_to)+ getSubName(strDeviceName,14)); 
		}
		mDlgSearch.show();
		// Scans on a worker thread. The maps are written here and are read on the main thread only
		// after GOTOINIT is handled.
		Thread thrd = new Thread(new Runnable(){
			@Override
			public void run() {		
				lm = new Load_Media(thisct);
				int i = 0;
				for (i = 0; i<lm.imageStringlist.size(); i++) {
					String s = lm.imageStringlist.get(i);
					ArrayList<Image_Class> Imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(s);
					// Reads get(0), so every folder list the loader returns must hold at least one
					// item.
					mFolderPicture.put(s, Imagelist.get(0).getParent_name());
					for (int j = 0; j<Imagelist.size(); j++) {
						Image_Class ic = Imagelist.get(j);
						mPicPathFiles.put(ic.getPath(), ic.getName());
					}
				}
				for (i = 0; i<lm.videoStringlist.size(); i++) {
					String s = lm.videoStringlist.get(i);
					ArrayList<Video_Class> videolist = (ArrayList<Video_Class>) lm.getVideolist().get(s);
					mFolderVideo.put(s, videolist.get(0).getParent_name());
					for (int j = 0; j<videolist.size(); j++) {
						Video_Class ic = videolist.get(j);
						mVideoPathFiles.put(ic.getPath(), ic.getName());
					}
				}
				for (i = 0; i<lm.audioStringlist.size(); i++) {
					String s = lm.audioStringlist.get(i);
					ArrayList<Audio_Class> audiolist = (ArrayList<Audio_Class>) lm.getAudiolist().get(s);
					mFolderMusic.put(s, audiolist.get(0).getParent_name());
					for (int j = 0; j<audiolist.size(); j++) {
						Audio_Class ic = audiolist.get(j);
						// For music the stored value is the folder key s, not the file name as for
						// pictures and videos.
						mMusicPathFiles.put(ic.getPath(), s);
					}
				}

				// Posting to mHandler moves the rest of the setup back to the main thread.
				Message msg = new Message();
				msg.what = GOTOINIT; 
				mHandler.sendMessage(msg);				

			}				
		});			
		thrd.start();

		
		// Shake handler, registered in onResume and removed in onPause. It does nothing until
		// onResume has set vt, and sends nothing when no device is connected or no key is found.
		// Device type 1 sends through SendFile2TV_DLNA and any other type through SendFile2TV.
		listener = new OnShakeListener() {
        	@Override
            public void onShake(boolean back) {
        		int id = 0;
    			String temp_folderpath = null;
    			String key = null;
        		if (tabHost != null) {
                    id = tabHost.getCurrentTab();
        		}else
        			return;
        		
        		if (vt != null) {
					if (worklayer==0) {
						if (id == 0) {
							Iterator<Entry<String, String>> it = null;
							// At folder level the first entry in HashMap iteration order is sent.
							// That entry need not be the first folder shown in the grid.
							it = mFolderPicture.entrySet().iterator();
							if (it.hasNext()) {
								Map.Entry<String, String> mapentry = it.next();
								key = mapentry.getKey().toString();
							}
							if(SearchDeviceService.GetDeviceConnectState() && key != null){
								if(SearchDeviceService.getDeviceType() == 1){
									new SendFile2TV_DLNA().PlayFolderOnTv (key,"picture_folder" );
								}else{
									new SendFile2TV().PlayFolderOnTv (key,"picture_folder" );
								}
							}
						}						
						if (id==1) {
							Iterator<Entry<String, String>> it = null;
							it = mFolderMusic.entrySet().iterator();
							if (it.hasNext()) {
								Map.Entry<String, String> mapentry = it.next();
								key = mapentry.getKey().toString();
							}
							if(SearchDeviceService.GetDeviceConnectState() && key != null){
								if(SearchDeviceService.getDeviceType() == 1){
									new SendFile2TV_DLNA().PlayFolderOnTv (key, "music_folder");
								}else{
									new SendFile2TV().PlayFolderOnTv (key, "music_folder");
								}
							}
						}						
						if (id==2) {
							Iterator<Entry<String, String>> it = null;
							it = mFolderVideo.entrySet().iterator();
							if (it.hasNext()) {
								Map.Entry<String, String> mapentry = it.next();
								key = mapentry.getKey().toString();
							}
							if(SearchDeviceService.GetDeviceConnectState() && key != null){
								if(SearchDeviceService.getDeviceType() == 1){
									new SendFile2TV_DLNA().PlayFolderOnTv (key, "movie_folder");
								}else{
									new SendFile2TV().PlayFolderOnTv (key,"movie_folder" );
								}
							}
						}    					
					} else {
						// At file level a file is sent only if its directory, the path up to the
						// last slash, equals folderpath. For example, /sdcard/DCIM/a.jpg matches
						// the folder key /sdcard/DCIM. Map order decides which matching file goes.
						Iterator<Entry<String, String>> it = null;
						if (id==0) {
							it = mPicPathFiles.entrySet().iterator();
							while(it.hasNext()){
								Map.Entry<String, String> mapentry = it.next();
								Log.v("BrowseActivity", folderpath );
								temp_folderpath = mapentry.getKey().toString();
								Log.v("BrowseActivity", temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')));
								if(temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')).equals(folderpath)){
									Log.v("BrowseActivity", temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')));
									key = temp_folderpath;
									Log.v("BrowseActivity", key);
									break;
								}
							}

							if(SearchDeviceService.GetDeviceConnectState() && key != null){
								if(SearchDeviceService.getDeviceType() == 1){
									new SendFile2TV_DLNA().PlayOnTV(key,"picture" );
								}else{
									new SendFile2TV().PlayOnTV(key,"picture" );
								}
							}
						}						
						if (id==1) {
							it = mMusicPathFiles.entrySet().iterator();
							while(it.hasNext()){
								Map.Entry<String, String> mapentry = it.next();
								Log.v("BrowseActivity", folderpath );
								temp_folderpath = mapentry.getKey().toString();
								Log.v("BrowseActivity", temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')));
								if(temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')).equals(folderpath)){
									Log.v("BrowseActivity", temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')));
									key = temp_folderpath;
									Log.v("BrowseActivity", key);
									break;
								}
							}

							if(SearchDeviceService.GetDeviceConnectState() && key != null){
								if(SearchDeviceService.getDeviceType() == 1){
									new SendFile2TV_DLNA().PlayOnTV(key, "music");
								}else{
									new SendFile2TV().PlayOnTV(key, "music");
								}
							}
						}						
						if (id==2) {
							it = mVideoPathFiles.entrySet().iterator();
							while(it.hasNext()){
								Map.Entry<String, String> mapentry = it.next();
								Log.v("BrowseActivity", folderpath );
								temp_folderpath = mapentry.getKey().toString();
								Log.v("BrowseActivity", temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')));
								if(temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')).equals(folderpath)){
									Log.v("BrowseActivity", temp_folderpath.substring(0,temp_folderpath.lastIndexOf('/')));
									key = temp_folderpath;
									Log.v("BrowseActivity", key);
									break;
								}
							}

							if(SearchDeviceService.GetDeviceConnectState() && key != null){
								if(SearchDeviceService.getDeviceType() == 1){
									new SendFile2TV_DLNA().PlayOnTV(key, "movie");
								}else{
									new SendFile2TV().PlayOnTV(key, "movie");
								}
							}
						}    					
					}
				}
        		
        		Log.v("222","onShake Browse:" + id + ";" + worklayer + ";" + key);
        	}
		};
	}
	
	 /** shake **/
	    OnShakeListener listener;
	    Vibrator vt;
	    PowerManager.WakeLock wakeLock;
	 
	/**
	 * Shortens a name for the connection label. A null name or negative n gives a single space,
	 * and n of 0 or at least the length returns the name whole. Otherwise it returns the first n
	 * characters plus "...", so a 20-character name with n 14 becomes 14 characters and "...".
	 */
	private String getSubName(String name,int n)  
	{  
	     if (name == null || n < 0) return " ";  
	     if (n == 0 || n >=name.length()) return name;  
	     String s = name.substring(0, n);  
	     return s+"...";     
	}
	/**
	 * Called from the GOTOINIT message after the scan. It rebinds the views, builds the tabs and
	 * then queues a draw of the level worklayer names, rather than drawing at once.
	 */
	private void init() {
		horizontalactivity = this;
		Layoutsendtv = (ImageView) findViewById(R.id.Layoutsendtv);
		Layoutsendtv.setBackgroundResource(R.drawable.tv_anim);
		tx = (TextView)findViewById(R.id.Hint02);
		rendererId = SearchDeviceService.GetDeviceUuidID();
		String strDeviceName = SearchDeviceService.GetDeviceName();
		if (strDeviceName == null) {
			tx.setText(R.string.connect_no);				
		} else {					 
			tx.setText(getString(R.string.already_connect_to)+ getSubName(strDeviceName,14)); 
		}
		parseHorizontalTab();
		Message msg = new Message();
		// If worklayer is neither 0 nor 1, the message goes out with what 0, and the handler
		// passes it to the base class.
		if(worklayer==0 ){
			msg.what = SHOULDHANDLER;
		}
		if (worklayer==1) {
			msg.what = SHOULDUPDATEPICTUR;
		}
		mHandler.sendMessage(msg);
	} 

 
	private void parseHorizontalTab()
	{
		// setup() must run before addTab because the host comes from the layout through
		// findViewById.
		tabHost = (TabHost)findViewById(R.id.tabHost);
		tabHost.setup();
 
		createHorizontalTab_port(tabHost);
	}
	private void createHorizontalTab_port(final TabHost tabHost){
		tabHost.addTab(tabHost.newTabSpec(TabName[0])
				.setIndicator(createIndicatorView_port(getApplicationContext(),tabHost,TabDisplayName[0],0))
				.setContent(R.id.framelayoutpicturecontent));
		tabHost.addTab(tabHost.newTabSpec(TabName[1])
				.setIndicator(createIndicatorView_port(getApplicationContext(),tabHost,TabDisplayName[1],1))
				.setContent(R.id.framelayoutmusiccontent));
		tabHost.addTab(tabHost.newTabSpec(TabName[2])
				.setIndicator(createIndicatorView_port(getApplicationContext(),tabHost,TabDisplayName[2],2))
				.setContent(R.id.framelayoutvideocontent));
		 
		if(tabHost_port_id == -1){
			tabHost.setCurrentTab(0);
		}else{
			tabHost.setCurrentTab(tabHost_port_id);
		}
		// A tab change always drops back to folder level and forgets the open folder, then
		// redraws.
		tabHost.setOnTabChangedListener(new OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabid){ 
				 
				tabHost_port_id = tabHost.getCurrentTab();
				worklayer = 0;		
				folderpath =  null;
				// Only the music frame is cleared here. disPlayView then clears the frame of the
				// newly chosen tab itself.
				FrameLayout framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutmusiccontent);  
				framelayout.removeAllViews();
				switch(tabHost_port_id){
					case 0:
						setCurrentTabId(TabId.PICTURE);
						break;
					case 1:
						setCurrentTabId(TabId.MUSIC);
						break;
					case 2:
						setCurrentTabId(TabId.VIDEO);
						break;
					default:
						break;
				}
				disPlayView();
			}
		});
	}
	
	/**
	 * Inflates a tab label from tab_indicator_horizontal with the given title. temp picks the
	 * background: 0 for picture, 1 for music and any other value for video.
	 */
	private View createIndicatorView_port(Context context, TabHost tabHost, String title,int temp) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.tab_indicator_horizontal,tabHost.getTabWidget(),false);
    	TextView tabTextView = (TextView)tabIndicator.findViewById(R.id.tab_text);
    	tabTextView.setText(title);
    	if (temp == 0) {
    		tabIndicator.setBackgroundResource(R.drawable.tab_pic_port);
		}else if (temp == 1) { 
			tabIndicator.setBackgroundResource(R.drawable.tab_mis_port);
		}else { 
			tabIndicator.setBackgroundResource(R.drawable.tab_vid_port);
		}
		return tabIndicator;
	}

	private synchronized void setCurrentTabId(TabId tabId){
	}

	/*
	  * display all of view
	  * */
	private void disPlayView(){
		// Inflates a fresh grid from displayview on each call and puts it into the current tab's
		// frame, replacing whatever was there.
		gridviewDrag = null;
		LayoutInflater inflater = LayoutInflater.from(this);
        View displayview = inflater.inflate(R.layout.displayview, null);
        gridviewDrag = (DragGridView) displayview
				.findViewById(R.id.gridview);
		// -1 is GridView.AUTO_FIT. The folder level overrides it with 3 or 4 columns, while the
		// file level keeps it.
		gridviewDrag.setNumColumns(-1);
		gridviewDrag.setHdle(mHandler);
        ImageAdapter adapter = null;    	    	
    	FrameLayout framelayout = null;
    	// tabid is read once, here. The click listener below reads tabHost again at tap time.
    	int tabid = tabHost.getCurrentTab();
    	// A folder tap on the music tab opens MyListView3 with that folder's songs. On the other
    	// tabs it switches to file level and opens the folder in place.
    	gridviewDrag.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				TabHost tabhost = tabHost;
				if (tabhost.getCurrentTab() == 1) {
					int temp = 0;
					Intent it = new Intent();	
					ImageAdapter adapter = (ImageAdapter)arg0.getAdapter();						
					it.setClass(adapter.getContext(), MyListView3.class);	
					temp = arg2;
					folderpath =  adapter.getItem(temp).toString();
					// The folder's songs with their lyric files, as GetmusicList pairs them.
					Serialmilist serlist = new GetmusicList(thisct, mMusicPathFiles, lm.getLrclist(), folderpath).getseriallist();
					Bundle b = new Bundle();
					b.putSerializable("serial", serlist);
					it.putExtras(b);
					startActivityForResult(it, 0);
				} else {
					worklayer = 1;			
				 	ImageAdapter adapter = (ImageAdapter)arg0.getAdapter();
				 	folderpath =  adapter.getItem(arg2).toString();
					DealwithGridviewClick(folderpath);
				}
			}});
    	switch(tabid){
    		case 0:
    	    	framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutpicturecontent);    
    	    	framelayout.removeAllViews();
        		if (worklayer==0) {
	    			// Folders show three to a row on the picture tab and four to a row on the
	    			// music and video tabs.
	    			gridviewDrag.setNumColumns(3);
	        		adapter = new ImageAdapter(this,mFolderPicture,0,null, 0);
				}
        		if (worklayer==1) {
	    			// At file level the adapter gets the whole path map together with folderpath,
	    			// the last tapped folder.
	    			adapter = new ImageAdapter(this,mPicPathFiles,1,folderpath, 0);
				}
        		 

        		break;
        		 //music
    		case 1:
    	    	framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutmusiccontent);  
    	    	framelayout.removeAllViews();
				if (worklayer==0) {
					gridviewDrag.setNumColumns(4);
	        		adapter = new ImageAdapter(this,mFolderMusic,0,null, 1);
				}
				if (worklayer==1) {
	    			adapter = new ImageAdapter(this,mMusicPathFiles,1,folderpath, 1);
				}
    		
				break;
    			//video
    		case 2:
    	    	framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutvideocontent);
    	    	framelayout.removeAllViews();	    	    	
				if (worklayer==0) {
					gridviewDrag.setNumColumns(4);
					System.out.println("mFolderVideo's size = " + mFolderVideo.size());
	        		adapter = new ImageAdapter(this,mFolderVideo,0,null, 2);
				}
				if (worklayer==1) {
	    			adapter = new ImageAdapter(this,mVideoPathFiles,1,folderpath, 2);
				}    		 
				
				break;
    			default:
    				// Used only for a tab index outside 0 to 2. The empty map gives a count of 0,
    				// so no adapter is set below.
    				adapter = new ImageAdapter(this, new HashMap<String, String>(),0,null,-1);
	   			break;   			 
	   	}
    	
    	// An empty list leaves the grid without an adapter, but the grid is still added to the
    	// frame, so an empty tab shows a blank area.
    	if(adapter != null && adapter.getCount() > 0){
    		gridviewDrag.setAdapter(adapter);
			gridviewDrag.invalidate();
	   	}
    	if (framelayout != null) {
    		framelayout.addView((View)gridviewDrag);
    	}

	} 
	
	 // the deal method for GridviewClick
	 private void DealwithGridviewClick(final String path){
			// Opens one folder at file level on the current tab. Pictures decode on a worker
			// thread behind the progress dialog, and videos decode on the calling thread. The new
			// grid enters the frame at the end of this method, before the picture thread has
			// filled it.
			LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayoutsend);
			ll.setBackgroundResource(R.drawable.bottom_port);
			LayoutInflater inflater = LayoutInflater.from(this);
			View displayview = inflater.inflate(R.layout.displayview, null);
			final DragGridView gridview = (DragGridView) displayview.findViewById(R.id.gridview);
			gridview.setHdle(mHandler);
			final int tabid = tabHost.getCurrentTab();
			// A final copy of the path, so the click listeners built later can look the folder up
			// in the loader again.
			final String floderpath = path;
			switch(tabid){
			case 0:
				mDlgSearch.show();
				framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutpicturecontent);
				framelayout.removeAllViews();			    	
	    		// Decoding runs off the main thread. Only the adapter and listener setup is posted
	    		// back with runOnUiThread.
	    		Thread showpic = new Thread(new Runnable(){
					@Override
					public void run() {	
						
		    			if (worklayer==1) {
			    			gridview.setNumColumns(3);
			    			Log.v("zxs", "3333");
			    			// Recycles the previous folder's bitmaps to free their pixel memory
			    			// before the lists are refilled.
			    			for(int i=0;i<picList.size();i++){
			    				if (picList.get(i)!=null) {
			    					picList.get(i).recycle();
								}
			    			}
			    			picList.clear();
			    			totalFile.clear();
			    			totalFileName.clear();
			    			ArrayList<Image_Class> Imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(path);
			    			for (int j = 0; j<Imagelist.size(); j++) {
								if (Imagelist.get(j).getThumbnails() == null) {
									picList.add(BitmapFactory.decodeResource(getResources(), UNDECODE_PIC_ID));
								} else {
									// getBitmap_pic returns null when decoding fails, so picList
									// can hold null entries.
									picList.add(getBitmap_pic(Imagelist.get(j).getThumbnails()));
								}
								totalFile.add(Imagelist.get(j).getPath());
								totalFileName.add(Imagelist.get(j).getName());
			    			}
			    			// The adapter is built on the worker thread, but it is attached to the
			    			// grid only on the main thread below.
			    			bmpadapter = new LoadBitbmpAdapter(BrowseActivity.this, picList,totalFile,totalFileName);
			    			Log.v("zxs", "2222");
			    			runOnUiThread(new Runnable(){
			    				@Override
								public void run() {
			    					if (tabid != 1 && adapter != null && adapter.getCount() > 0) {
			    						gridview.setAdapter(adapter);
			    						gridview.invalidate();
			    						gridview.setOnItemClickListener(new OnItemClickListener(){

			    							@Override
			    							public void onItemClick(
			    									AdapterView<?> arg0, View arg1,
			    									int arg2, long arg3) {
			    								TabHost tabhost = tabHost;
			    								if (tabhost.getCurrentTab() == 2) {
			    									Intent intent = new Intent();
			    									ImageAdapter adapter = (ImageAdapter)arg0.getAdapter();
			    									intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
			    									intent.putExtra("path", adapter.getItem(arg2).toString());
			    									intent.putExtra("name", adapter.getname(arg2));
			    									startActivity(intent);
			    								}
			    							}
			    						});
			    					}
			    					// On the picture tab a tap sets file level and opens
			    					// PictureShowActivity. It passes every image path of the
			    					// folder, the tapped item's id as the start index, and
			    					// isSend2TV as false.
			    					if ((tabid == 0 || tabid == 2) && bmpadapter != null && bmpadapter.getCount() > 0) {
			    						gridview.setAdapter(bmpadapter);
			    						gridview.invalidate();
			    						gridview.setOnItemClickListener(new OnItemClickListener(){
			    							@Override
			    							public void onItemClick(
			    									AdapterView<?> arg0, View arg1,
			    									int arg2, long arg3) {
			    								TabHost tabhost = tabHost;
			    								if (tabhost.getCurrentTab() == 2) {
			    									Intent intent = new Intent();
			    									LoadBitbmpAdapter adapter = (LoadBitbmpAdapter)arg0.getAdapter();
			    									intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
			    									intent.putExtra("path", adapter.getallfile(arg2));
			    									intent.putExtra("name", adapter.getfilename(arg2));
			    									intent.putStringArrayListExtra("alllist", (ArrayList<String>) adapter.getAllFile());
			    									intent.putStringArrayListExtra("allname", (ArrayList<String>) adapter.getFileName());
			    									startActivity(intent);
			    								} else if (BrowseActivity.tabHost.getCurrentTab() == 0) {
			    									BrowseActivity.worklayer = 1;
			    					        		 
			    					        		ArrayList<String> it = new ArrayList<String>();
			    					        		LoadBitbmpAdapter adapter = (LoadBitbmpAdapter)arg0.getAdapter();
			    					        		ArrayList<Image_Class> Imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(floderpath);
			    					        		for (int j = 0; j < Imagelist.size(); j++) {
			    										it.add(Imagelist.get(j).getPath());
			    									}
			    					        		Intent it1 = new Intent(BrowseActivity.this,PictureShowActivity.class);
			    					        		it1.putStringArrayListExtra("pathes",it);
			    					        		int id = (int)adapter.getItemId(arg2);
			    					        		it1.putExtra("index", id);
													it1.putExtra("isSend2TV", false);
													startActivity(it1);
			    								}
			    							}
			    						});
			    					}
			    					// The dialog shown at the start of this case closes here,
			    					// after the grid is filled.
			    					mDlgSearch.dismiss();
			    				}
			    			});
						} 
					}    				
	    		});
	    		showpic.start();
				break;
			case 1:
				framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutmusiccontent);  
				framelayout.removeAllViews();
				if (worklayer==1) {
	    			adapter = new ImageAdapter(this, mMusicPathFiles, 1, folderpath, 1);
				} 
	    		if (tabid != 1 && adapter != null && adapter.getCount() > 0) {
					gridview.setAdapter(adapter);
					gridview.invalidate();
					gridview.setOnItemClickListener(new OnItemClickListener(){

						@Override
						public void onItemClick(
								AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							TabHost tabhost = tabHost;
							if (tabhost.getCurrentTab() == 2) {
								Intent intent = new Intent();
								ImageAdapter adapter = (ImageAdapter)arg0.getAdapter();
								intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
								intent.putExtra("path", adapter.getItem(arg2).toString());
								intent.putExtra("name", adapter.getname(arg2));
								startActivity(intent);
							}
						}
					});
									}
		    	if ((tabid == 0 || tabid == 2) && bmpadapter != null && bmpadapter.getCount() > 0) {
					gridview.setAdapter(bmpadapter);
					gridview.invalidate();
					gridview.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(
								AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							TabHost tabhost = tabHost;
							if (tabhost.getCurrentTab() == 2) {
								Intent intent = new Intent();
								LoadBitbmpAdapter adapter = (LoadBitbmpAdapter)arg0.getAdapter();
								intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
								intent.putExtra("path", adapter.getallfile(arg2));
								intent.putExtra("name", adapter.getfilename(arg2));
								intent.putStringArrayListExtra("alllist", (ArrayList<String>) adapter.getAllFile());
								intent.putStringArrayListExtra("allname", (ArrayList<String>) adapter.getFileName());
								startActivity(intent);
							} else if (BrowseActivity.tabHost.getCurrentTab() == 0) {
								BrowseActivity.worklayer = 1;
				        		 
				        		ArrayList<String> it = new ArrayList<String>();
				        		LoadBitbmpAdapter adapter = (LoadBitbmpAdapter)arg0.getAdapter();
				        		ArrayList<Image_Class> Imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(floderpath);
				        		for (int j = 0; j < Imagelist.size(); j++) {
									it.add(Imagelist.get(j).getPath());
								}
				        		Intent it1 = new Intent(BrowseActivity.this,PictureShowActivity.class);
				        		it1.putStringArrayListExtra("pathes",it);
				        		int id = (int)adapter.getItemId(arg2);
				        		it1.putExtra("index", id);
								it1.putExtra("isSend2TV", false);
								startActivity(it1);
							}
						}
					});
				}
				break;
				//video
			case 2:
				framelayout = (FrameLayout)tabHost.findViewById(R.id.framelayoutvideocontent);
				framelayout.removeAllViews();
	    		// Same rebuild as the picture case, but it runs on the calling thread with no
	    		// dialog. Videos that have no thumbnail get UNDECODE_VIDEO_ID.
	    		if (worklayer==1) {
	    			gridview.setNumColumns(3);
	    			for(int i=0;i<picList.size();i++){
	    				if (picList.get(i)!=null) {
	    					picList.get(i).recycle();
						}
	    			}
	    			picList.clear();
	    			totalFile.clear();
	    			totalFileName.clear();
	    			ArrayList<Video_Class> videolist = (ArrayList<Video_Class>) lm.getVideolist().get(path);
	    			for (int j = 0; j<videolist.size(); j++) {
						if (videolist.get(j).getThumbnails() == null) {
							picList.add(BitmapFactory.decodeResource(getResources(), UNDECODE_VIDEO_ID));
						} else {
							picList.add(getBitmap_pic(videolist.get(j).getThumbnails()));
						}
						totalFile.add(videolist.get(j).getPath());
						totalFileName.add(videolist.get(j).getName());
	    			}
	    			bmpadapter = new LoadBitbmpAdapter(BrowseActivity.this, picList,totalFile,totalFileName);
	    			if (tabid != 1 && adapter != null && adapter.getCount() > 0) {
						gridview.setAdapter(adapter);
						gridview.invalidate();
						gridview.setOnItemClickListener(new OnItemClickListener(){

							@Override
							public void onItemClick(
									AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								TabHost tabhost = tabHost;
								if (tabhost.getCurrentTab() == 2) {
									Intent intent = new Intent();
									ImageAdapter adapter = (ImageAdapter)arg0.getAdapter();
									intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
									intent.putExtra("path", adapter.getItem(arg2).toString());
									intent.putExtra("name", adapter.getname(arg2));
									startActivity(intent);
								}
							}
						});
					}
					if ((tabid==0 || tabid == 2) && bmpadapter != null && bmpadapter.getCount() > 0) {
						gridview.setAdapter(bmpadapter);
						gridview.invalidate();
						gridview.setOnItemClickListener(new OnItemClickListener(){
							@Override
							public void onItemClick(
									AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								TabHost tabhost = tabHost;
								// A tap on the video tab plays the tapped file in
								// VideoPlayerActivity. It also passes the folder's full path and
								// name lists, which are index-aligned with the grid.
								if (tabhost.getCurrentTab() == 2) {
									Intent intent = new Intent();
									LoadBitbmpAdapter adapter = (LoadBitbmpAdapter)arg0.getAdapter();
									intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
									intent.putExtra("path", adapter.getallfile(arg2));
									intent.putExtra("name", adapter.getfilename(arg2));
									intent.putStringArrayListExtra("alllist", (ArrayList<String>) adapter.getAllFile());
									intent.putStringArrayListExtra("allname", (ArrayList<String>) adapter.getFileName());
									startActivity(intent);
								} else if (BrowseActivity.tabHost.getCurrentTab() == 0) {
									BrowseActivity.worklayer = 1;
					        		 
					        		ArrayList<String> it = new ArrayList<String>();
					        		LoadBitbmpAdapter adapter = (LoadBitbmpAdapter)arg0.getAdapter();
					        		ArrayList<Image_Class> Imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(floderpath);
					        		for (int j = 0; j < Imagelist.size(); j++) {
										it.add(Imagelist.get(j).getPath());
									}
					        		Intent it1 = new Intent(BrowseActivity.this,PictureShowActivity.class);
					        		it1.putStringArrayListExtra("pathes",it);
					        		int id = (int)adapter.getItemId(arg2);
					        		it1.putExtra("index", id);
									it1.putExtra("isSend2TV", false);
									startActivity(it1);
								}
							}
						});
					}
	    		}
				break;   			 
			}
			// framelayout is the field set by whichever case ran. For a tab index outside 0 to 2
			// it keeps its earlier value.
			if (framelayout != null) {
				framelayout.addView((View)gridview);
			}
	 }
	 
	 private void releaseResource(){
		 super.finish();
		 
	 }
	 
	 @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	      boolean result=true;
	      // The search key is consumed and does nothing.
	      if(keyCode==KeyEvent.KEYCODE_SEARCH){
	    	  Log.v("zxs", "KeyCode Search");
	   	      return true;
	      }
	      
	      // Back at file level returns to the folder grid through SHOULDHANDLER and restores the
	      // plain bottom bar. Back at folder level finishes the activity. In both cases the key is
	      // consumed.
	      if((keyCode==KeyEvent.KEYCODE_BACK) && event.getRepeatCount()==0){
	    	  	if (worklayer == 1) {
	    	  		worklayer = 0;
	    	  		Message msg = new Message();
	    	  		msg.what = SHOULDHANDLER;
	    	  		mHandler.sendMessage(msg);
	    	  		LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayoutsend);
	    	  		ll.setBackgroundResource(R.drawable.bottom);
				} else
					releaseResource();
	    	  return true;
	      }else          	
	          result=super.onKeyDown(keyCode, event);      
	      return result;      
	   }
	 
		/**
		 * Returns the paths of one image folder in the loader's order. It needs lm from a finished
		 * scan, and path must be a key of the loader's image list.
		 */
		public static ArrayList<String> getImageList(String path) {
			ArrayList<String> list = new ArrayList<String>();
			ArrayList<Image_Class> imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(path);
			for (int i = 0; i < imagelist.size(); i++) {
				list.add(imagelist.get(i).getPath());
			}
			return list;
		}
	 /**
	  * Builds a linked list of one folder's file paths for a media type. The type is matched by
	  * substring, so picture_folder counts as picture and movie_folder counts as movie. A type
	  * containing none of picture, music or movie gives an empty list. folderPath must be a key of
	  * the matching loader list.
	  */
	 public static DoubleLinked GetAllFilePath(String mediaType,String folderPath ){
		 Log.v("zxs", "folder path == " + folderPath);
		 DoubleLinked dl = new DoubleLinked();
		 int i = 0;
		 if (mediaType.contains("picture")) {
			ArrayList<Image_Class> imagelist = (ArrayList<Image_Class>) lm.getImagelist().get(folderPath);
			for (i = 0; i < imagelist.size(); i++) {
				dl.addLast(new Node(imagelist.get(i).getPath()));
			}
		}
		 if (mediaType.contains("music")) {
			ArrayList<Audio_Class> audiolist = (ArrayList<Audio_Class>) lm.getAudiolist().get(folderPath);
			for (i = 0 ; i < audiolist.size(); i++) {
				dl.addLast(new Node(audiolist.get(i).getPath()));
			}
		}
		 if (mediaType.contains("movie")) {
			 ArrayList<Video_Class> videolist = (ArrayList<Video_Class>) lm.getVideolist().get(folderPath);
			 for (i = 0; i < videolist.size(); i++) {
				dl.addLast(new Node(videolist.get(i).getPath()));
			} 

					}
		if(dl == null)
			dl = null;
		return dl;
	 }
	@Override
	protected void onResume() 
	{
		super.onResume();

		// The bottom bar background shows the level: bottom at folder level and bottom_port at
		// file level. DealwithGridviewClick and the back key set it the same way.
		if (worklayer==0) {
			LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayoutsend);
			ll.setBackgroundResource(R.drawable.bottom);
		} else {
			LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayoutsend);
			ll.setBackgroundResource(R.drawable.bottom_port);
		}
		 // vt is first set here, so the shake listener stays idle until the first resume.
		 vt = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		if (mShakeDetector != null) mShakeDetector.registerOnShakeListener(listener);
		// Each resume creates and acquires a new screen-bright wake lock, and onPause releases it,
		// so the screen stays on only while this screen is in front. ON_AFTER_RELEASE keeps the
		// screen on briefly after the release.
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
		wakeLock.acquire(); 
	}
	
	   /** shake **/
    protected void onDestroy() {
    	// Undoes the registerReceiver call from onCreate, then stops the shake detector started
    	// there.
    	unregisterReceiver(br);
        super.onDestroy();
        if (mShakeDetector != null) mShakeDetector.stop();;
    }

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Stops any vibration and detaches the shake listener, so shakes are ignored while the
		// activity is paused.
		if (vt != null) vt.cancel();
		 /** shake */
        if (mShakeDetector != null) mShakeDetector.unregisterOnShakeListener(listener);
        if (wakeLock != null) wakeLock.release();
	}
	
	LoadBitbmpAdapter bmpadapter = null;
	/**
	 * Decodes a thumbnail scaled so its longer side comes near 80 pixels. The first pass reads
	 * only the bounds, and the sample size is the longer side divided by 80, with a minimum of 1.
	 * For 1600 by 1200 that gives 20; for 60 by 40 it gives 0, raised to 1. Any exception is
	 * swallowed and null is returned.
	 */
	private Bitmap getBitmap_pic(String path){
		 Bitmap bitmap = null;
 		try {
			 File file = new File(path);
			 BitmapFactory.Options Options=new BitmapFactory.Options();
			 Options.inJustDecodeBounds=true;
			 BitmapFactory.decodeFile(file.getAbsolutePath(), Options);
			 if (Options.outHeight>Options.outWidth) {
				 int heightSample=Options.outHeight/80;
				 Options.inSampleSize=heightSample>0?heightSample:1;
			 } else {
				 int widthSample=Options.outWidth/80;
				 Options.inSampleSize=widthSample>0?widthSample:1;
			 }
			 Options.inJustDecodeBounds=false; 
			 bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), Options);	
		} catch (Exception e) {
		} 
	  	   return bitmap;
	}
	/**
	 * Shared by DealwithGridviewClick's cases and its picture thread. adapter holds the
	 * ImageAdapter last built there.
	 */
	FrameLayout framelayout = null;
	ImageAdapter adapter = null;
	/**
	 * Updates the connection label for the connect and disconnect actions registered in onCreate.
	 * It does nothing until tx has been bound.
	 */
	private BroadcastReceiver br = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String strDeviceName = SearchDeviceService.GetDeviceName();
			if(tx!=null){
				if (intent.getAction().equals("TCLDevDisconnect")) {
					Log.v("zxs", "TCLDevDisconnect");
					tx.setText(getString(R.string.connect_no));
				}
				if (intent.getAction().equals("TCLDevConnect")) {
					tx.setText(getString(R.string.already_connect_to)+ getSubName(strDeviceName,14));
					Log.v("zxs", "TCLDevDisconnect");
				} 
			}
		}
	};
	
	/**
	 * Formats milliseconds as mm:ss. Minutes wrap at 60, so hours are dropped: 3725000 ms gives
	 * 3725 s, which is 62 minutes wrapped to 2 plus 5 seconds, so the result is 02:05.
	 */
	public String ShowTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
}
