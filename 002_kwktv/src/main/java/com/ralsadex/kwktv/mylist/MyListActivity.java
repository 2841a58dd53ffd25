/*
 * Shows the user's song lists from a MyListHelper database in a ListView, and lets the user open,
 * add, clear, delete and rename them. Each reload reads the lists and per-list counts from the
 * helper and turns each list into a row map of icon, name and id. It then builds a new
 * MylistAdapter from those maps. Tapping a row starts MusicListActivity inside MainActivity's
 * shared body layout, and a long press opens an options dialog that depends on the list id. The
 * static listid, the in-memory lists and the adapter are shared across all these paths, and every
 * database call is wrapped between helper.open() and helper.close(). mHandler lets the adapter and
 * MainActivity ask this screen to show options or reload.
 */
package com.ralsadex.kwktv.mylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.common.MyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyListActivity extends Activity {
	private Button addnewlist;
	private ListView listView1;
	private ListView poplist;
	private ListView poplist0;
	private ListView poplist1;
	/**
	 * Message code for mHandler that rereads lists and counts from the database and rebuilds the
	 * adapter.
	 */
	private static final int REFLASHLIST = 2;
	private MyListHelper helper;
	private EditText inputServer;
	/**
	 * Id of the row last tapped or long-pressed; the option dialogs read this field when the user
	 * confirms, not the id passed to setPoplist.
	 */
	public static String listid = "";
	/**
	 * Next id for a user-added list; changetomap only ever raises it, so it never goes down while
	 * this instance lives.
	 */
	private int listi = 0;
	/**
	 * Ids of the built-in lists that initlist seeds; setPoplist picks each row's options by
	 * comparing against these.
	 */
	private static final String PLAY_LIST_ID = "0";
	private static final String LIKE_LIST_ID = "1";
	private static final String RECORDER_LIST_ID = "2";
	private static final String HAVEPLAY_LIST_ID = "3";

	/**
	 * Option labels; entries are matched by index in setPoplist, so array_new's order must stay
	 * clear, delete, rename.
	 */
	private static String[] array_new = null;
	private static String[] array_play = null;
	private static String[] array_like = null;

	/**
	 * List id to count text from musicgroupby; the entry for "0" is replaced by the in-memory
	 * playing queue size on reload.
	 */
	private HashMap<String, String> listmap;
	private MylistAdapter adapter;
	private PopupWindow popupWindow;
	private static final int POPLIST = 1;

	private TextView poptextView1 = null;

	/**
	 * In-memory copy of the lists, in the same order as shareList and the adapter rows, so a row
	 * position indexes all three.
	 */
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private List<HashMap<String, String>> shareList;

	private final int MYLIST_ACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mylist);
		helper = new MyListHelper(this);
		listView1 = (ListView) findViewById(R.id.listView1);
		addnewlist = (Button) findViewById(R.id.addlist);

		array_new = new String[] { getString(R.string.cleanlist),
				getString(R.string.dellist), getString(R.string.rename) };
		array_play = new String[] { getString(R.string.cleanlist) };
		array_like = new String[] { getString(R.string.cleanlist)};
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop, null,
				false);
		poplist = (ListView) popupWindow_view.findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored first, so MusicListActivity navigation and any later dialog see the
				// tapped list.
				listid = adapter.getid(position);
				// List "2" is the TV's recorded list; it opens only while MainActivity.myService
				// has a socket and checkopenSocket is true, otherwise a notice is shown and
				// navigation stops.
				if ("2".equals(listid)){
					if((MainActivity.myService.mSocket==null)||(!MainActivity.myService.checkopenSocket)){
					Dialog dialog = new AlertDialog.Builder(MyListActivity.this)
					        .setTitle(getString(R.string.connecttotvfirst))
					        .setNegativeButton(getString(R.string.ok),
					            new DialogInterface.OnClickListener() {
					            	@Override  
								    public void onClick(DialogInterface dialog, int which) {  
								     dialog.dismiss();  
							    }  
							}).create();
				dialog.show();
				return;
					}
				}
				// Replaces MainActivity's body with the decor view of a new MusicListActivity,
				// which gets the list id under the "id" extra.
				MainActivity.bodyLayout.removeAllViews();
				Intent intent=new Intent(MyListActivity.this,MusicListActivity.class);    
		    	Bundle bundle=new Bundle();
		    	bundle.putString("id", adapter.getid(position));
		    	intent.putExtras(bundle); 
		    	// The timestamp makes each LocalActivityManager id unique, so each tap starts a
		    	// new activity rather than an already started one.
		    	long now = System.currentTimeMillis();
		    	View view1= MainActivity.group.getLocalActivityManager().startActivity("MusicListActivity"+now, intent).getDecorView();
		    	view1.setTag("MusicListActivity");
		    	DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The view's height is the screen height minus 85 pixels, e.g. 1920 - 85 = 1835 on
				// a 1920-pixel screen.
				int dmheight = dm.heightPixels; // 屏幕高_像素
		    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.MATCH_PARENT, dmheight-85);
		    	view1.setLayoutParams(param);
		    	MainActivity.listviews.add(view1);
				MainActivity.bodyLayout.addView(view1);
				MainActivity.isShowRightButton(true, false, false);
		    	MainActivity.isShowBack(true);
		    	MainActivity.cleanTitleList();
		    	// Reads the title from mylists at the tapped position, which relies on mylists and
		    	// the adapter rows sharing one order.
		    	String name = mylists.get(position).getLISTNAME();
		    	MainActivity.addTitleToList(name);
		    	MainActivity.setTitle(name);
			}

		});

		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long id) {
				listid = adapter.getid(position);

				// Shows the options dialog, then rereads lists and counts so the rows match the
				// database while the dialog is open.
				setPoplist(listid);
				helper.open();
				mylists = helper.getMyLists();
				shareList = changetomap(mylists);
				listmap = helper.musicgroupby();
				adapter = new MylistAdapter(MyListActivity.this, shareList,
						mHandler, listmap);
				listView1.setAdapter(adapter);
				helper.open();

				// Returning true consumes the long press so the click handler does not also run.
				return true;
			}
		});

		addnewlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The list count caps how many lists can exist before the add dialog is refused.
				// Each new list takes listi as its id, and listi is then advanced.
				if (mylists.size() < 6) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyListActivity.this);
				// A new EditText is made for each dialog and kept in the field; the OK handler
				// reads that field when it is clicked.
				inputServer = new EditText(MyListActivity.this);
				builder.setTitle(getString(R.string.addnewlist))
						.setIcon(android.R.drawable.arrow_down_float)
						.setView(inputServer)
						.setNegativeButton(getString(R.string.Cancel), null);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The new list is stored with type "1", which changetomap maps to
								// the default icon, the same one given to newMap below.
								helper.open();
								MyList ml = new MyList();
								ml.setLISTID(listi + "");
								ml.setLISTNAME(inputServer.getText().toString());
								ml.setLISTTYPE("1");
								helper.create_mylist(ml);
								// The new list is appended to mylists and shareList rather than
								// reread, so both gain one entry at the end and stay aligned.
								mylists.add(ml);
								listmap = helper.musicgroupby();
								helper.close();
								HashMap<String, String> newMap = new HashMap<String, String>();
								newMap.put("iv", "2130837580" + "");
								newMap.put("tv", inputServer.getText()
										.toString());
								newMap.put("id", listi + "");
								shareList.add(newMap);
								adapter = new MylistAdapter(MyListActivity.this,
										shareList, mHandler, listmap);
								listView1.setAdapter(adapter);
								// Moves past the id just used; with ids 0 to 3 loaded, listi is 5,
								// the new list gets "5", and listi becomes 6.
								listi++;
							}
						});
				builder.show();
			
				}else{
					Dialog dialog = new AlertDialog.Builder(MyListActivity.this)
			        .setTitle(getString(R.string.list_number))
			        .setNegativeButton(getString(R.string.ok),
			            new DialogInterface.OnClickListener() {
			            	@Override
						    public void onClick(DialogInterface dialog, int which) {  
						     dialog.dismiss();  
					    }  
					}).create();
			         dialog.show();
				}
			}
		});
	}

	/**
	 * Reads the tracks of one list, opening and closing the helper itself, and sets each track's
	 * LISTID to "0", the playing list's id.
	 */
	private ArrayList<MusicList> getMusiclistbylistid(String list_id) {
		ArrayList<MusicList> mulist = new ArrayList<MusicList>();
		helper.open();
		mulist = helper.getMusicLists(list_id);
		helper.close();
		for (int i = 0; i < mulist.size(); i++) {
			mulist.get(i).setLISTID("0");
		}
		return mulist;
	}

	/**
	 * List "0" offers only clear, list "2" offers nothing, lists "1" and "3" offer only clear, and
	 * every other id offers clear, delete and rename.
	 */
	private void setPoplist(String list_id) {
		if (list_id.equals(PLAY_LIST_ID)) {
			new AlertDialog.Builder(MyListActivity.this)
					.setTitle(getString(R.string.listitem))
					.setItems(array_play, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new AlertDialog.Builder(MyListActivity.this)
									.setTitle(
											getString(R.string.cleanlist)
													+ "?")
									.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													helper.open();
													// Deletes the list's tracks, then rereads lists and
													// counts so the row counts show the cleared list.
													helper.deleteMusicListbylistID(listid);
													mylists = helper
															.getMyLists();
													shareList = changetomap(mylists);
													listmap = helper
															.musicgroupby();
													adapter = new MylistAdapter(
															MyListActivity.this,
															shareList,
															mHandler, listmap);
													listView1
															.setAdapter(adapter);
													helper.close();
													// Clearing the playing list also empties
													// MainActivity.pl and sets its position back to 0,
													// so the queue in memory matches the database.
													if (listid.equals("0")){
														MainActivity.pl.clean();
														MainActivity.pl.setThis_num(0);
													}
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											getString(R.string.Cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();

						}
					}).show();
		} else if (list_id.equals(RECORDER_LIST_ID)) {
			return;
		} else if (list_id.equals(LIKE_LIST_ID)
				|| list_id.equals(HAVEPLAY_LIST_ID)) {
			new AlertDialog.Builder(MyListActivity.this)
					.setTitle(getString(R.string.listitem))
					.setItems(array_like, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								new AlertDialog.Builder(MyListActivity.this)
										.setTitle(
												getString(R.string.cleanlist)
														+ "?")
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														helper.open();
														// Clearing happens only when the id is present in
														// mylists; otherwise nothing changes, but the helper
														// is still closed.
														int mli = findMyList(
																mylists, listid);
														if (mli != -1) {
															helper.deleteMusicListbylistID(listid);
															mylists = helper
																	.getMyLists();
															shareList = changetomap(mylists);
															listmap = helper
																	.musicgroupby();
															adapter = new MylistAdapter(
																	MyListActivity.this,
																	shareList,
																	mHandler,
																	listmap);
															listView1
																	.setAdapter(adapter);
														}
														helper.close();
														dialog.dismiss();
													}
												})
										.setNegativeButton(
												getString(R.string.Cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();

							}
						}
					}).show();
		} else
			new AlertDialog.Builder(MyListActivity.this)
					.setTitle(getString(R.string.listitem))
					.setItems(array_new, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								new AlertDialog.Builder(MyListActivity.this)
										.setTitle(
												getString(R.string.cleanlist)
														+ "?")
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														helper.open();
														int mli = findMyList(
																mylists, listid);
														if (mli != -1) {
															helper.deleteMusicListbylistID(listid);
															mylists = helper
																	.getMyLists();
															shareList = changetomap(mylists);
															listmap = helper
																	.musicgroupby();
															adapter = new MylistAdapter(
																	MyListActivity.this,
																	shareList,
																	mHandler,
																	listmap);
															listView1
																	.setAdapter(adapter);
														}
														helper.close();
														dialog.dismiss();
													}
												})
										.setNegativeButton(
												getString(R.string.Cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							} else if (which == 1) {
								// listid must be numeric; a non-numeric id would make parseLong
								// throw NumberFormatException.
								int thisid = (int) Long.parseLong(listid);
								// Ids 0 and 1, the playing and like lists that initlist creates,
								// can never be deleted or renamed here.
								if (thisid > 1) {
									helper.open();
									int mli = findMyList(mylists, listid);
									if (mli != -1) {
										// Tracks are deleted before the list row, and the row is
										// removed from mylists directly, which keeps the remaining
										// rows in order.
										helper.deleteMusicListbylistID(listid);
										helper.deleteMyList(listid);
										mylists.remove(mli);
										shareList = changetomap(mylists);
										listmap = helper.musicgroupby();
										adapter = new MylistAdapter(
												MyListActivity.this, shareList,
												mHandler, listmap);
										listView1.setAdapter(adapter);
									}
									helper.close();
								}
							} else if (which == 2) {
								int thisid = (int) Long.parseLong(listid);
								if (thisid > 1) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MyListActivity.this);
									// The rename dialog gets its own EditText in the shared field,
									// read by the OK handler below.
									inputServer = new EditText(
											MyListActivity.this);
									builder.setTitle(
											getString(R.string.putlistname))
											.setIcon(
													android.R.drawable.arrow_down_float)
											.setView(inputServer)
											.setNegativeButton(
													getString(R.string.Cancel),
													null);
									builder.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													helper.open();
													int mli = findMyList(
															mylists, listid);
													if (mli != -1) {
														// The new name is set on the in-memory list, saved
														// with update_MyList, and then all lists are reread
														// from the database.
														mylists.get(mli)
																.setLISTNAME(
																		inputServer
																				.getText()
																				.toString());
														helper.update_MyList(mylists
																.get(mli));
														mylists = helper
																.getMyLists();
														shareList = changetomap(mylists);
														listmap = helper
																.musicgroupby();
														adapter = new MylistAdapter(
																MyListActivity.this,
																shareList,
																mHandler,
																listmap);
														listView1
																.setAdapter(adapter);
													}
													helper.close();
												}
											});
									builder.show();
								}
							}
						}
					}).show();
	}

	/**
	 * Linear search returning the index of the first list whose id equals listid, or -1 when none
	 * matches; listid must not be null.
	 */
	private int findMyList(ArrayList<MyList> mylists, String listid) {
		for (int i = 0; i < mylists.size(); i++) {
			if (listid.equals(mylists.get(i).getLISTID()))
				return i;
		}
		return -1;
	}

	/**
	 * Builds one row map per list in the same order. Because listi is raised to at least the row
	 * count plus one and to one past each id, four lists with ids 0 to 3 leave listi at 5.
	 */
	private ArrayList<HashMap<String, String>> changetomap(
			ArrayList<MyList> mylist) {
		int i = 0;
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		while (i < mylist.size()) {
			MyList ml = mylist.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			// "iv" holds the icon's drawable resource id as text
			if ("0".equals(ml.getLISTTYPE())) {
				map.put("iv", "2130837613" + "");
			} else if ("2".equals(ml.getLISTTYPE())) {
				map.put("iv", "2130837559" + "");
			}else if ("3".equals(ml.getLISTTYPE())) {
				map.put("iv", "2130837558" + "");
			}
			else {
				map.put("iv", "2130837580" + "");
			}
			map.put("tv", ml.getLISTNAME());
			map.put("id", ml.getLISTID());
			// id given to the next list the user adds, kept above every existing id
			listi = Math.max(++i + 1, Math.max(listi, (int) Long.parseLong(ml.getLISTID()) + 1));
			result.add(map);
		}
		return result;
	}

	/**
	 * Given to each adapter and to MainActivity.mylistmHandler in onResume, so other code can post
	 * POPLIST or REFLASHLIST; it runs on the thread that built this activity.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			if (msg.what == POPLIST) {
				// Opens options for whatever listid holds when the message arrives.
				setPoplist(listid);
			}
			if (msg.what == REFLASHLIST) {
				helper.open();
				listmap = helper.musicgroupby();
				mylists = helper.getMyLists();
				// When any counts exist, the playing list's count is replaced by the size of
				// MainActivity.pl's links, so that row shows the live queue length.
				if (listmap.size() > 0) {
					listmap.remove("0");
					listmap.put("0", MainActivity.pl.getLinks().size() + "");
				}
				// If the database has no lists at all, the four built-in lists are created before
				// the rows are built.
				if (mylists.size() == 0) {
					initlist();
				}
				shareList = new ArrayList<HashMap<String, String>>();
				shareList = changetomap(mylists);
				adapter = new MylistAdapter(MyListActivity.this, shareList,
						mHandler, listmap);
				listView1.setAdapter(adapter);
				helper.close();
			}
		}
	};

	/**
	 * Seeds the playing list (id "0", type "0"), the like list (id "1", type "1"), the TV's
	 * recorded list (id "2", type "2") and the played list (id "3", type "3"), then rereads them.
	 * The helper must already be open, because this method neither opens nor closes it.
	 */
	private void initlist() {
		MyList PLAY_LIST = new MyList();
		MyList LIKE_LIST = new MyList();
		MyList RECORDER_LIST = new MyList();
		MyList HAVEPLAY_LIST = new MyList();

		PLAY_LIST.setLISTID(PLAY_LIST_ID);
		LIKE_LIST.setLISTID(LIKE_LIST_ID);
		RECORDER_LIST.setLISTID(RECORDER_LIST_ID);
		HAVEPLAY_LIST.setLISTID(HAVEPLAY_LIST_ID);

		PLAY_LIST.setLISTNAME(getString(R.string.tvplayinglist));
		LIKE_LIST.setLISTNAME(getString(R.string.likelist));
		RECORDER_LIST.setLISTNAME(getString(R.string.recodlist));
		HAVEPLAY_LIST.setLISTNAME(getString(R.string.haveplaylist));

		PLAY_LIST.setLISTTYPE("0");
		LIKE_LIST.setLISTTYPE("1");
		RECORDER_LIST.setLISTTYPE("2");
		HAVEPLAY_LIST.setLISTTYPE("3");

		helper.create_mylist(PLAY_LIST);
		helper.create_mylist(LIKE_LIST);
		helper.create_mylist(RECORDER_LIST);
		helper.create_mylist(HAVEPLAY_LIST);
		mylists = helper.getMyLists();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Same reload as REFLASHLIST: counts, then lists, then seeding when empty, then rows and a new
	 * adapter, all within one open and close of the helper.
	 */
	public void initmylist() {
		helper.open();
		listmap = helper.musicgroupby();
		if (listmap.size() > 0) {
			listmap.remove("0");
			listmap.put("0", MainActivity.pl.getLinks().size() + "");
		}
		mylists = helper.getMyLists();
		if (mylists.size() == 0) {
			initlist();
		}
		shareList = new ArrayList<HashMap<String, String>>();
		shareList = changetomap(mylists);
		adapter = new MylistAdapter(this, shareList, mHandler, listmap);
		listView1.setAdapter(adapter);
		helper.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// The rows are rebuilt on every resume, so changes made in MusicListActivity show up when
		// this screen returns.
		initmylist();
		super.onResume();
		// Registers this instance's handler with MainActivity, then resets the shared title bar:
		// no back button, no right buttons, the app name as title, and switchFlag set to 1.
		MainActivity.mylistmHandler = mHandler;
		MainActivity.cleanTitleList();
		MainActivity.isShowRightButton(false,false,false);
    	MainActivity.isShowBack(false);
		MainActivity.switchFlag=1;
    	MainActivity.setTitle(getString(R.string.app_name));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public static class ViewHolder {
		public TextView textView;
		public ImageView ImageView;
		public ImageView ImageView1;
	}
}
