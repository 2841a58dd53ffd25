/*
 * Shows one saved song list in a ListView and offers a popup menu of actions for the tapped song.
 * The list to show is taken from MyListActivity.listid, which overrides the "id" extra. For id
 * "2", a loading screen is shown while a worker thread asks the connected TV socket for its record
 * list. The reply arrives on `handler`, which then builds the list from myService.Recordlist or
 * shows a refresh button. For any other id, the songs come from MainActivity.pl.getLinks() (id
 * "0") or from MyListHelper's database. Row clicks, and the row image in MusiclistAdapter, store
 * the song in the static thismusic/thisnum fields and post POPUP to mHandler. mHandler opens the
 * menu and routes the chosen label to playinglist (list "0") or otherlist.
 */
package com.ralsadex.kwktv.mylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.playing.PrepareGotoTV;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends Activity {

	/**
	 * Static, so other classes see the list last opened here; after onCreate it always equals
	 * MyListActivity.listid, and "2" selects the TV-record mode.
	 */
	public static String id;
	/**
	 * Message codes handled by mHandler; POPUP is also posted by MusiclistAdapter when a row image
	 * is tapped.
	 */
	public static final int POPUP = 222;
	public static final int CLEAN_LIST = 100;
	public static final int REFLASH_LIST = 333;
	/**
	 * Index and song of the last tapped row, set before POPUP is posted and read by the menu
	 * actions.
	 */
	public static int thisnum;
	private static final int MYLIST_ACTIVITY = 1;
	public static MusicList thismusic;
	/**
	 * Menu labels for the current list mode; the dialog's `which` indexes this array, and actions
	 * are chosen by comparing label text, not position.
	 */
	private static String[] array = null;
	private TextView poptextView1 = null;
	private MusiclistAdapter mla = null;
	public static ListView listView1;
	private MyListHelper mlh;
	/**
	 * Row view cache filled by MusiclistAdapter.getView and kept on each row with setTag, so
	 * findViewById runs once per inflated row.
	 */
	public static class ViewHolder {
		public TextView textnum,musicname,artist;
		public ImageView imageView1;
		public LinearLayout linearLayout2;
	}
	private List<MusicList> mulist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclist);

		// Requires the starting intent to carry extras; with no extras getExtras() returns null
		// and this line throws.
		id = getIntent().getExtras().getString("id");
		
		// When the extra and MyListActivity.listid differ, the static listid wins.
		if (id.equals(MyListActivity.listid)) {

		} else {
			id = MyListActivity.listid;

			
		}
		if(!"2".equals(id)){
			initfaces();
			
		}
		else{
			initfaces1();
		}

	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		
		
		// Rebuilds with the id already stored; getIntent() still returns the first intent because
		// setIntent is not called, so the new intent's extras are ignored.
		if(!"2".equals(id)){
			initfaces();
		}
		else{
			initfaces1();
		}
		super.onNewIntent(intent);
	}
	ImageView load = null;

	Button reflashButton = null;
	private final int SUCESS = 1;
	private final int NOTSUCESS = 2;
	mThread mThreadload = null;

	/**
	 * Loading screen for the TV list: shows the loading animation, starts the request thread and
	 * prepares a hidden refresh button that reruns the request.
	 */
	private void initfaces1() {
		
		setContentView(R.layout.loadmain);
		load = (ImageView) findViewById(R.id.ImageViewload);
		load.setBackgroundDrawable(MainActivity.mad);
		MainActivity.mad.start();
		// The animation is stopped at once; preDrawListener starts it again before the next draw.
		MainActivity.mad.stop();
		mThreadload = new mThread("Load");
		mThreadload.start();
		reflashButton = (Button)findViewById(R.id.reflash);
		// Stays hidden until a failure message makes it visible.
		reflashButton.setVisibility(View.GONE);
		reflashButton.setOnClickListener(new View.OnClickListener(){
			@Override	
			public void onClick(View v)
			{
				
				mThreadload = new mThread("load");
				mThreadload.start();
				load.setBackgroundDrawable(MainActivity.mad);
				MainActivity.mad.start();
				MainActivity.mad.stop();
				reflashButton.setVisibility(View.GONE);
			}
			
		});
		
		load.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

	}
	
	
	/**
	 * Created on the UI thread, so it runs there; the worker thread registers it as
	 * myService.Recordhandler, and the service's replies land here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 114:
				Log.v("psm"," SUCESS  ok");
				// The list layout must be set before initfaces2 looks up listView1, or
				// findViewById would search the loading layout.
				setContentView(R.layout.musiclist);
				initfaces2();
                break;
			case 115:
				Log.v("psm","NOTSUCESSNOTSUCESSNOTSUCESS  ok");
				reflashButton.setVisibility(View.VISIBLE);
				load.setBackgroundDrawable(MainActivity.madfail);
				MainActivity.madfail.start();
				MainActivity.madfail.stop();
				break;
			}
		}
	};
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			// Returning true lets the draw go on; the animation is restarted whenever it is found
			// stopped.
			if(!MainActivity.mad.isRunning()) 
				MainActivity.mad.start();
            return true;
		}
	};
/**
 * Failure channel for mThread; the thread posts what=2, which equals NOTSUCESS.
 */
private Handler animHandler = new Handler(){
	public void handleMessage(Message msg){
		switch(msg.what)
		{

		
		case NOTSUCESS:
			Log.v("psm"," madfail    NOTSUCESS  ok");
			reflashButton.setVisibility(View.VISIBLE);
			load.setBackgroundDrawable(MainActivity.madfail);
			MainActivity.madfail.start();
			MainActivity.madfail.stop();
			break;
		
		}
		
	}
};
	/**
	 * Runs off the UI thread, so it touches no views and reports only through the handlers.
	 */
	public class mThread extends Thread {
		
		public mThread(String name){
			super(name);
		}
		
		public void run() {

			try {
				
						
						// With an open socket the request is sent and the result comes back later
						// through `handler`; without one, failure is posted at once.
						if (MainActivity.myService.mSocket != null
								&& MainActivity.myService.checkopenSocket) {
							MainActivity.myService.Recordhandler = handler;
							MainActivity.myService.Recordhandler_alive = true;
							Log.v("psm", "MainActivity.myService.Recordhandler   ok");
							
							MainActivity.myService.mSocket.GET_TV_RECORD_LISTNUMS();
						} else {
						   	
							Message msg=animHandler.obtainMessage();
							msg.what=2;
							animHandler.sendMessage(msg);
						}
					
			} catch (Exception e) {
				e.printStackTrace();
				// Drops any failure message still queued, so only one failure message is pending.
				animHandler.removeMessages(2);
				Message msg=animHandler.obtainMessage();
				msg.what=2;
				animHandler.sendMessage(msg);

			}

		}

	};

	/**
	 * Builds the TV list with only share and delete actions; the adapter wraps
	 * myService.Recordlist itself, so the deletes in otherlist change that same list.
	 */
	private void initfaces2() {

		MainActivity.cleanHandler = mHandler;

		array = new String[] { 
				getString(R.string.sharetotv), 
				getString(R.string.del) };
		mulist = MainActivity.myService.Recordlist;
		mla = new MusiclistAdapter(MusicListActivity.this, mulist, mHandler);
		listView1 = (ListView) findViewById(R.id.listView1);
		
		
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					MusicListActivity.thismusic = mulist.get(arg2);
					MusicListActivity.thisnum = arg2;
					Message msg = mHandler.obtainMessage();
					msg.what = POPUP;
					mHandler.sendMessage(msg);
					
				}
			});
		listView1.setAdapter(mla);

	}

	

	/**
	 * Builds a local list: list "0" gets a priority action, other lists get add-to-TV-playlist;
	 * the helper is opened only around the read.
	 */
	private void initfaces() {
		MainActivity.cleanHandler = mHandler;

		id = getIntent().getExtras().getString("id");
		

		if (id.equals(MyListActivity.listid)) {

		} else {
			id = MyListActivity.listid;
		}
		mlh = new MyListHelper(this);

		if (id.equals("0")) {
			mulist = MainActivity.pl.getLinks();
			
			array = new String[] {
					getString(R.string.sharetotv),
					getString(R.string.playnow),
					getString(R.string.priority),
					getString(R.string.del) };
			
			

			
		} else {

			array = new String[] 
			{
					getString(R.string.sharetotv),
					getString(R.string.playnow),
					getString(R.string.addtotvplaylist),
					getString(R.string.del) };

			mlh.open();
			mulist = mlh.getMusicLists(id);
			mlh.close();

		}

		// Numbers the rows 1..n; the adapter shows this number and uses its parity for row
		// stripes.
		for (int i = 0; i < mulist.size(); i++) {
			mulist.get(i).order = i + 1;
		}

		mla = new MusiclistAdapter(MusicListActivity.this, mulist, mHandler);
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MusicListActivity.thismusic = mulist.get(arg2);
				MusicListActivity.thisnum = arg2;
				Message msg = mHandler.obtainMessage();
				msg.what = POPUP;
				mHandler.sendMessage(msg);
			}
		});
		listView1.setAdapter(mla);
		listView1.setSelection(MainActivity.pl.getThis_num());

	}

	/**
	 * Actions for every list except "0", matched by label; the priority branch does nothing here.
	 */
	private void otherlist(int position, List<MusicList> mulist) {

		if (array[position].equals(getString(R.string.addtotvplaylist))) {
			MusicList pmusic = MusicListActivity.thismusic;
			// Changes the tapped song object itself, then adds it to list "0" in memory and in the
			// database.
			pmusic.setLISTID("0");

			MainActivity.pl.addmuisctolist(pmusic);
			mlh.open();
			mlh.create_musiclist(pmusic);
			mlh.close();
			mla.notifyDataSetChanged();

		}

		else if (array[position].equals(getString(R.string.priority))) {

		}

		else if (array[position].equals(getString(R.string.del))) {

			// Renumbering after removal keeps rows at 1..n, e.g. deleting row 2 of 4 leaves 1,2,3.
			mulist.remove(MusicListActivity.thismusic);
			for (int i = 0; i < mulist.size(); i++) {
				mulist.get(i).order = i + 1;
			}
			mla.notifyDataSetChanged();
			// TV recordings are deleted on the TV by file name; other lists delete the database
			// row.
			if ("2".equalsIgnoreCase(id)) {
				if (MainActivity.myService.mSocket != null
						&& MainActivity.myService.checkopenSocket) {

					MainActivity.myService.mSocket
							.DEL_TV_RECORDED_FILE(MusicListActivity.thismusic
									.getMUSIC_NAME());
				} else {
					// The row has already been removed from the screen even when the TV command
					// cannot be sent.
					Toast.makeText(MusicListActivity.this,
							R.string.disconnect_tv, Toast.LENGTH_SHORT).show();
				}
			} else {
				mlh.open();
				// the shown list's id: the item's own may have been set to "0" above
				mlh.deleteMusicListbylIDAndMusicID(id, MusicListActivity.thismusic.getMUSICID());
				mlh.close();
			}
		}

		else if (array[position].equals(getString(R.string.playnow))) {

			MusicList pmusic = MusicListActivity.thismusic;
			pmusic.setLISTID("0");
			MainActivity.pl.playimmediatelyphone(pmusic);
			for (int i = 0; i < mulist.size(); i++) {
				mulist.get(i).order = i + 1;
			}
			MainActivity.pl.neworderlist();

			mla.notifyDataSetChanged();

			Intent intent = new Intent(MusicListActivity.this,
					VideoPlayerActivity.class);
			startActivity(intent);
		}

		else if (array[position].equals(getString(R.string.sharetotv))) {
			MusicList pmusic = MusicListActivity.thismusic;
			pmusic.setLISTID("0");
			MainActivity.pl.playimmediatelytv(pmusic);
			for (int i = 0; i < mulist.size(); i++) {
				mulist.get(i).order = i + 1;
			}
			MainActivity.pl.neworderlist();

			mla.notifyDataSetChanged();

			PrepareGotoTV ptv = new PrepareGotoTV(MusicListActivity.this);
			ptv.send();
		}

	}

	/**
	 * Actions for list "0"; the priority call returns 1 to rebuild the list, or 2 or 3 to show one
	 * of two different messages.
	 */
	private void playinglist(int position) {
		if (array[position].equals(getString(R.string.priority))) {
			int forreturn = MainActivity.pl
					.priority(MusicListActivity.thismusic);
			if (forreturn == 1) {
				mulist = MainActivity.pl.getLinks();
				mla = new MusiclistAdapter(MusicListActivity.this, mulist,
						mHandler);
				listView1.setAdapter(mla);
				listView1.setSelection(MainActivity.pl.getThis_num());
			} else if (forreturn == 2) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						MusicListActivity.this);
				builder.setMessage(getString(R.string.nopriority));
				builder.setTitle(getString(R.string.title));
				builder.setNegativeButton(getString(R.string.Cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				builder.create().show();
			} else if (forreturn == 3) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						MusicListActivity.this);
				builder.setMessage(getString(R.string.notpriority));
				builder.setTitle(getString(R.string.title));
				builder.setNegativeButton(getString(R.string.Cancel),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				builder.create().show();
			}

		}

		else if (array[position].equals(getString(R.string.del))) {
			MainActivity.pl.remove(MusicListActivity.thismusic);
			mulist = MainActivity.pl.getLinks();
			// A new adapter is needed because getLinks() may return a different list object; its
			// constructor also renumbers the rows.
			mla = new MusiclistAdapter(MusicListActivity.this, mulist, mHandler);
			listView1.setAdapter(mla);
		}

		else if (array[position].equals(getString(R.string.playnow))) {
			// Uses thisnum, the tapped row index, rather than the song object.
			MainActivity.pl.playingnowphone(thisnum);
			mulist = MainActivity.pl.getLinks();
			mla.notifyDataSetChanged();

			Intent intent = new Intent(MusicListActivity.this,
					VideoPlayerActivity.class);
			startActivity(intent);
		}

		else if (array[position].equals(getString(R.string.sharetotv))) {
			MainActivity.pl.playingnowtv(thisnum);
			mulist = MainActivity.pl.getLinks();
			mla.notifyDataSetChanged();

			PrepareGotoTV ptv = new PrepareGotoTV(MusicListActivity.this);
			ptv.send();
		}

	}

	/**
	 * Registered as MainActivity.cleanHandler and as myService.listmHandler, so code outside this
	 * activity can post CLEAN_LIST or REFLASH_LIST to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POPUP:

				new AlertDialog.Builder(MusicListActivity.this).setTitle(
						getString(R.string.musicitem)).setItems(array,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Chooses the action set by MyListActivity.listid, not by the
								// local id field.
								if (MyListActivity.listid.equals("0")) {
									playinglist(which);
								} else {
									otherlist(which, mulist);
								}

							}
						}).show();

				break;

			case CLEAN_LIST:

				// For the TV list only a clear command is sent; local lists delete all of their
				// rows from the database.
				if ("2".equalsIgnoreCase(id)) {
					if (MainActivity.myService.mSocket != null
							&& MainActivity.myService.checkopenSocket) {

						MainActivity.myService.mSocket
								.CLEAR_TV_RECORDED_LIST();
					} else {

						Toast.makeText(MusicListActivity.this,
								R.string.disconnect_tv, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					mlh.open();
					mlh.deleteMusicListbylistID(MyListActivity.listid);
					mlh.close();
					if (MyListActivity.listid.equals("0")) {
						MainActivity.pl.clean();
						MainActivity.pl.setThis_num(0);
					}
				}
				// An empty adapter is shown whether or not the TV command could be sent.
				mla = new MusiclistAdapter(MusicListActivity.this,
						new ArrayList<MusicList>(), mHandler);
				listView1.setAdapter(mla);
				listView1.setSelection(MainActivity.pl.getThis_num());
				break;
			case REFLASH_LIST:
				// mla is null until a list has been built, e.g. while the TV list is still
				// loading.
				if (mla != null) {
					mla.notifyDataSetChanged();
				}
				break;
			}

		}
	};

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Registered on every resume so the service posts to this instance's handler.
		MainActivity.myService.listmHandler = mHandler;
		MainActivity.switchFlag = 1;

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
