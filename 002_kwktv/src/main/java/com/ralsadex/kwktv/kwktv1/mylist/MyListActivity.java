/*
 * Shows the user's playlists from the MyListHelper database as a list and lets the user open one,
 * add one, or long-press one for a menu to clear, delete or rename it. Most changes follow the
 * same path: open the helper, re-read the lists and the per-list counts from musicgroupby, rebuild
 * the row maps with changetomap, and set a fresh MylistAdapter. The static listid holds the list
 * last tapped or long-pressed, and the dialog callbacks read it when they run. In onResume,
 * mHandler is published to MainActivity so other screens can request a reload or a menu. Ids "0",
 * "1" and "2" get shorter menus than user-made lists.
 */
package com.ralsadex.kwktv.kwktv1.mylist;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.kwktv1.MainActivity;
import com.ralsadex.kwktv.kwktv1.common.MusicList;
import com.ralsadex.kwktv.kwktv1.common.MyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyListActivity extends Activity {

	private Button addnewlist;
	private ListView listView1;
	private EditText inputServer;
	/**
	 * Id the next new list will get; changetomap raises it above every existing id and the add
	 * dialog increments it after each use.
	 */
	private int listi = 0;
	private MylistAdapter adapter;
	private MyListHelper dbHelper;
	private List<HashMap<String, String>> sharem;
	private HashMap<String, String> listmap;
	/**
	 * Static so that callbacks and other classes see the same value; setPoplist and every confirm
	 * handler act on whatever id is stored here when they run, not when the dialog opened.
	 */
	public static String listid = "";
	private ArrayList<MyList> mylists = new ArrayList<MyList>();
	private ListView poplist;
	private ListView poplist0;
	private ListView poplist1;
	private PopupWindow popupWindow;
	/**
	 * Menu labels; the order in array_new (clean, delete, rename) is what the which values 0, 1
	 * and 2 in setPoplist rely on.
	 */
	private static String[] array_new = null;
	private static String[] array_play = null;
	private static String[] array_like = null;
	/**
	 * Message codes for mHandler: POPLIST shows the menu for the current listid, REFLASHLIST
	 * reloads the whole list.
	 */
	private static final int POPLIST = 1;
	private static final int REFLASHLIST = 2;
	private final int MYLIST_ACTIVITY = 1;
	/**
	 * Reserved list ids: "0" is the playing list, "1" the like list and "2" is treated like "1" in
	 * setPoplist, so none of them can be deleted or renamed there.
	 */
	private static final String PLAY_LIST_ID = "0";
	private static final String LIKE_LIST_ID = "1";
	private static final String HAVEPLAY_LIST_ID = "2";
	private TextView poptextView1 = null;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == POPLIST) {
				setPoplist(listid);
			}
			if (msg.what == REFLASHLIST) {
				dbHelper.open();
				listmap = dbHelper.musicgroupby();
				mylists = dbHelper.getMyLists();
				// The stored count for list "0" is replaced by the size of the in-memory player
				// links, so the playing list shows what the player holds; this is skipped when the
				// map is empty.
				if (listmap.size() > 0) {
					listmap.remove("0");
					listmap.put("0", MainActivity.pl.getLinks().size() + "");
				}
				// An empty table means no lists exist yet; initlist creates the two default lists
				// and reloads mylists before the rows are built.
				if (mylists.size() == 0) {
					initlist();
				}
				sharem = new ArrayList<HashMap<String, String>>();
				// changetomap also recomputes listi, so a reload keeps new ids above existing
				// ones.
				sharem = changetomap(mylists);
				adapter = new MylistAdapter(MyListActivity.this, sharem,
						mHandler, listmap);
				listView1.setAdapter(adapter);
				dbHelper.close();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylist);

		dbHelper = new MyListHelper(this);
		listView1 = (ListView) findViewById(R.id.listView1);
		addnewlist = (Button) findViewById(R.id.addlist);

		String[] array_new = { getString(R.string.cleanlist),
				getString(R.string.dellist), getString(R.string.rename) };
		MyListActivity.array_new = array_new;
		String[] array_play = { getString(R.string.cleanlist) };
		MyListActivity.array_play = array_play;
		String[] array_like = { getString(R.string.cleanlist) };
		MyListActivity.array_like = array_like;

		LayoutInflater inflater = getLayoutInflater();
		View popupWindow_view = inflater
				.inflate(R.layout.pop, null, false);
		poplist = (ListView) popupWindow_view.findViewById(R.id.listView1);

		listView1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The body holds one screen at a time, so the current list view is removed before
				// the chosen list's view is added.
				MainActivity.bodyLayout.removeAllViews();
				Intent ine = new Intent(MyListActivity.this,
						MusicListActivity.class);
				Bundle bundle = new Bundle();
				// The adapter maps a row position to its list id; the same id is stored in listid
				// for later menus.
				bundle.putString("id", adapter.getid(arg2));
				ine.putExtras(bundle);
				listid = adapter.getid(arg2);
				// Appending the current time gives each open a distinct activity id, so the
				// LocalActivityManager starts a new MusicListActivity instead of returning an
				// earlier one.
				View view = ((ActivityGroup) MainActivity.group)
						.getLocalActivityManager()
						.startActivity(
								"MusicListActivity" + System.currentTimeMillis(),
								ine).getDecorView();
				view.setTag("MusicListActivity");
				DisplayMetrics dm = new DisplayMetrics();
				MyListActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// The view height is the screen height minus 85 pixels; for example, an
				// 800-pixel-tall screen gives 715.
				int dmheight = dm.heightPixels;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, dmheight - 85);
				view.setLayoutParams(param);
				MainActivity.listviews.add(view);
				MainActivity.bodyLayout.addView(view);
				MainActivity.isShowRightButton(true, false,false);
				MainActivity.isShowBack(true);
				MainActivity.cleanTitleList();
				
				// mylists and the adapter rows are built in the same order, so the clicked
				// position also indexes the list's name here.
				String name = mylists.get(arg2).getLISTNAME();
				MainActivity.addTitleToList(name);
				MainActivity.setTitle(name);				
			}

		});

		listView1.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// listid must be set before setPoplist, because its dialogs read the static field
				// rather than a parameter.
				listid = adapter.getid(arg2);
				setPoplist(listid);
				dbHelper.open();
				mylists = dbHelper.getMyLists();
				sharem = changetomap(mylists);
				listmap = dbHelper.musicgroupby();
				adapter = new MylistAdapter(MyListActivity.this, sharem,
						mHandler, listmap);
				listView1.setAdapter(adapter);
				dbHelper.open();
				// Returning true consumes the long press, so the normal click handling does
				// not also happen.
				return true;
			}

		});

		addnewlist.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// at most seven lists may exist
				if (mylists.size() + 1 < 7) {

					Builder builder = new AlertDialog.Builder(
							MyListActivity.this);
					inputServer = new EditText(MyListActivity.this);
					builder.setTitle(MyListActivity.this.getString(R.string.addnewlist))
							.setIcon(android.R.drawable.arrow_down_float)
							.setView(inputServer).setNegativeButton(getString(R.string.Cancel), null);
					builder.setPositiveButton(MyListActivity.this.getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dbHelper.open();
									MyList ml = new MyList();
									// New user lists get the next free id from listi and type "1",
									// which gives them the list icon and the full menu.
									ml.setLISTID(listi + "");
									ml.setLISTNAME(inputServer.getText()
											.toString());
									ml.setLISTTYPE("1");
									dbHelper.create_mylist(ml);
									// The new list is appended to both mylists and sharem instead
									// of being re-read, so positions in the two stay aligned for
									// the click handler.
									mylists.add(ml);
									listmap = dbHelper.musicgroupby();
									dbHelper.close();
									HashMap<String, String> m3 = new HashMap<String, String>();
									m3.put("iv", R.drawable.listicon + "");
									m3.put("tv", inputServer.getText()
											.toString());
									m3.put("id", listi + "");
									sharem.add(m3);
									adapter = new MylistAdapter(
											MyListActivity.this, sharem,
											mHandler, listmap);
									listView1.setAdapter(adapter);
									// listi is incremented only after the id was used, so the next
									// list added gets the following number.
									listi++;
								}
							});
					builder.show();
				} else {
					Dialog dialog = new AlertDialog.Builder(MyListActivity.this)
							.setTitle(getString(R.string.list_number))
							.setNegativeButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
			}
		});
	}

	/**
	 * Reads the songs stored for a list and relabels each returned entry with the playing-list id
	 * before returning them.
	 */
	private ArrayList<MusicList> getMusiclistbylistid(String list_id) {
		ArrayList<MusicList> mulist = new ArrayList<MusicList>();
		dbHelper.open();
		mulist = dbHelper.getMusicLists(list_id);
		dbHelper.close();
		for (int i = 0; i < mulist.size(); i++) {
			mulist.get(i).setLISTID(PLAY_LIST_ID);
		}
		return mulist;
	}
	
	/**
	 * Picks the menu by list id: the playing list and lists "1"/"2" only offer clearing, and any
	 * other list also offers delete and rename.
	 */
	private void setPoplist(String list_id) {
		if (list_id.equals(PLAY_LIST_ID)) {

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.listitem))
					.setItems(array_play,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									new AlertDialog.Builder(MyListActivity.this)
											.setTitle(
													MyListActivity.this
															.getString(R.string.cleanlist)
															+ "?")
											.setPositiveButton(
													MyListActivity.this
															.getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dbHelper.open();
															// Removes only the song rows of the list; the list
															// itself stays and its count drops after the re-read
															// below.
															dbHelper.deleteMusicListbylistID(MyListActivity.listid);
															mylists = dbHelper
																	.getMyLists();
															sharem = changetomap(mylists);
															listmap = dbHelper.musicgroupby();
															adapter = new MylistAdapter(
																	MyListActivity.this,
																	sharem,
																	mHandler,
																	listmap);
															listView1
																	.setAdapter(adapter);
															dbHelper.close();
															// Clearing the playing list also empties the
															// in-memory player and resets its current position
															// to 0, so the player matches the emptied table.
															if (MyListActivity.listid
																	.equals(PLAY_LIST_ID)) {
																MainActivity.pl
																		.clean();
																MainActivity.pl
																		.setThis_num(0);
															}
															dialog.dismiss();
														}
													})
											.setNegativeButton(
													MyListActivity.this
															.getString(R.string.Cancel),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
								}
							}).show();
		} else if (list_id.equals(LIKE_LIST_ID) || list_id.equals(HAVEPLAY_LIST_ID)) {

			new AlertDialog.Builder(MyListActivity.this)
					.setTitle(getString(R.string.listitem))
					.setItems(array_like,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {

										new AlertDialog.Builder(
												MyListActivity.this)
												.setTitle(
														MyListActivity.this
																.getString(R.string.cleanlist)
																+ "?")
												.setPositiveButton(
														MyListActivity.this
																.getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																dbHelper.open();
																// The clear only proceeds when listid still names a
																// list in mylists; otherwise the helper is just
																// closed.
																int mli = findMyList(
																		mylists,
																		listid);
																if (mli != -1) {
																	dbHelper.deleteMusicListbylistID(listid);
																	mylists = dbHelper
																			.getMyLists();
																	sharem = changetomap(mylists);
																	listmap = dbHelper
																			.musicgroupby();
																	adapter = new MylistAdapter(
																			MyListActivity.this,
																			sharem,
																			mHandler,
																			listmap);
																	listView1
																			.setAdapter(adapter);
																}
																dbHelper.close();
																dialog.dismiss();
															}
														})
												.setNegativeButton(
														MyListActivity.this
																.getString(R.string.Cancel),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).show();
									}

								}
							}).show();
		} else {

			new AlertDialog.Builder(MyListActivity.this)
					.setTitle(getString(R.string.listitem))
					.setItems(array_new,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {

										new AlertDialog.Builder(
												MyListActivity.this)
												.setTitle(
														MyListActivity.this
																.getString(R.string.cleanlist)
																+ "?")
												.setPositiveButton(
														MyListActivity.this
																.getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																dbHelper.open();
																int mli = findMyList(
																		mylists,
																		listid);
																if (mli != -1) {
																	dbHelper.deleteMusicListbylistID(listid);
																	mylists = dbHelper
																			.getMyLists();
																	sharem = changetomap(mylists);
																	listmap = dbHelper
																			.musicgroupby();
																	adapter = new MylistAdapter(
																			MyListActivity.this,
																			sharem,
																			mHandler,
																			listmap);
																	listView1
																			.setAdapter(adapter);
																}
																dbHelper.close();
																dialog.dismiss();
															}
														})
												.setNegativeButton(
														MyListActivity.this
																.getString(R.string.Cancel),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).show();
									} else if (which == 1) {
										// parseLong throws for an id that is not numeric; ids of 1
										// or less are skipped, keeping the default lists.
										int thisid = (int) Long
												.parseLong(listid);
										if (thisid > 1) {
											dbHelper.open();
											int mli = findMyList(mylists, listid);
											if (mli != -1) {
												// Song rows are deleted before the list row, then
												// the entry is removed from mylists by index without
												// a re-read, so sharem is rebuilt from the local
												// copy.
												dbHelper.deleteMusicListbylistID(listid);
												dbHelper.deleteMyList(listid);
												mylists.remove(mli);
												sharem = changetomap(mylists);
												listmap = dbHelper
														.musicgroupby();
												adapter = new MylistAdapter(
														MyListActivity.this,
														sharem, mHandler,
														listmap);
												listView1.setAdapter(adapter);
											}
											dbHelper.close();
										}
									} else if (which == 2) {
										int thisid = (int) Long
												.parseLong(listid);
										if (thisid > 1) {
											Builder builder = new AlertDialog.Builder(
													MyListActivity.this);
											inputServer = new EditText(
													MyListActivity.this);
											builder.setTitle(
															MyListActivity.this
																	.getString(R.string.putlistname))
													.setIcon(
															android.R.drawable.arrow_down_float)
													.setView(inputServer)
													.setNegativeButton(
															MyListActivity.this
																	.getString(R.string.Cancel),
															null);
											builder.setPositiveButton(
													MyListActivity.this
															.getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dbHelper.open();
															int mli = findMyList(
																	mylists,
																	listid);
															if (mli != -1) {
																// The name is changed on the in-memory entry,
																// written back with update_MyList, then all lists
																// are re-read so the rows show the stored state.
																mylists.get(
																		mli)
																		.setLISTNAME(
																				inputServer
																						.getText()
																						.toString());
																dbHelper.update_MyList(mylists
																		.get(mli));
																mylists = dbHelper
																		.getMyLists();
																sharem = changetomap(mylists);
																listmap = dbHelper
																		.musicgroupby();
																adapter = new MylistAdapter(
																		MyListActivity.this,
																		sharem,
																		mHandler,
																		listmap);
																listView1
																		.setAdapter(adapter);
															}
															dbHelper.close();
														}
													});
											builder.show();
										}
									}
								}
							}).show();
		}
	}

	/**
	 * Linear search by id returning the first matching index; an empty list or no match ends with
	 * i equal to the size, which becomes -1.
	 */
	private int findMyList(ArrayList<MyList> ml, String listid) {
		int i;
		for (i = 0; i < ml.size(); i++) {
			if (listid.equals(ml.get(i).getLISTID())) {
				break;
			}
		}
		if (i == ml.size()) {
			i = -1;
		}
		return i;
	}

	/**
	 * Builds one map per list with keys "iv" (icon resource id as text), "tv" (name) and "id", in
	 * the same order as the input; types "0" and "2" get the play-list icon.
	 */
	private ArrayList<HashMap<String, String>> changetomap(
			ArrayList<MyList> mylist) {
		ArrayList<HashMap<String, String>> li = new ArrayList<HashMap<String, String>>();
		int next = 0;
		for (int i = 0; i < mylist.size(); i++) {
			MyList ml = mylist.get(i);
			HashMap<String, String> m1 = new HashMap<String, String>();
			if ("0".equals(ml.getLISTTYPE()) || "2".equals(ml.getLISTTYPE())) {
				m1.put("iv", R.drawable.play_list + "");
			} else {
				m1.put("iv", R.drawable.listicon + "");
			}
			m1.put("tv", ml.getLISTNAME());
			m1.put("id", ml.getLISTID());
			li.add(m1);
			// listi is set to at least the count of lists plus one (last index i plus 2), and
			// above the highest existing list id, so the next list created gets an unused id.
			next = Math.max(next, Math.max(i + 2, Integer.parseInt(ml.getLISTID()) + 1));
			// Assigned inside the loop, so an empty input leaves listi unchanged.
			listi = next;
		}
		return li;
	}

	/**
	 * Creates the playing list (id "0", type "0") and like list (id "1", type "1") and reloads
	 * mylists from the table; the caller must already have opened dbHelper.
	 */
	private void initlist() {
		MyList PLAY_LIST = new MyList();
		MyList LIKE_LIST = new MyList();
		PLAY_LIST.setLISTID(PLAY_LIST_ID);
		LIKE_LIST.setLISTID(LIKE_LIST_ID);
		PLAY_LIST.setLISTNAME(getString(R.string.playinglist));
		LIKE_LIST.setLISTNAME(getString(R.string.likelist));
		PLAY_LIST.setLISTTYPE("0");
		LIKE_LIST.setLISTTYPE("1");
		dbHelper.create_mylist(PLAY_LIST);
		dbHelper.create_mylist(LIKE_LIST);
		mylists = dbHelper.getMyLists();
	}

	/**
	 * Holds the row views so an adapter can reuse them instead of looking them up for each row.
	 */
	public static class ViewHolder {
		public ImageView ImageView;
		public TextView textView;
		public ImageView ImageView1;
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
	 * Same reload as the REFLASHLIST message, but listmap is read before mylists and the adapter
	 * is notified afterwards.
	 */
	public void initmylist(){
		dbHelper.open();
		listmap = dbHelper.musicgroupby();
		if (listmap.size() > 0) {
			listmap.remove("0");
			listmap.put("0", MainActivity.pl.getLinks().size() + "");
		}
		mylists = dbHelper.getMyLists();
		if (mylists.size() == 0) {
			initlist();
		}
		sharem = new ArrayList<HashMap<String, String>>();
		sharem = changetomap(mylists);
		adapter = new MylistAdapter(this, sharem, mHandler, listmap);
		listView1.setAdapter(adapter);
		dbHelper.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume brings in changes made on other screens, such as songs added
		// to a list.
		initmylist();
		super.onResume();
		// Publishing the handler lets other screens post POPLIST or REFLASHLIST to this activity
		// while it is showing.
		MainActivity.mylistmHandler = mHandler;
		
		MainActivity.cleanTitleList();
		MainActivity.isShowRightButton(false, false,false);
		MainActivity.isShowBack(false);
		// Resets the shared header to the top-level state: no back or right buttons, the app name
		// as the title and the title list cleared.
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

}
