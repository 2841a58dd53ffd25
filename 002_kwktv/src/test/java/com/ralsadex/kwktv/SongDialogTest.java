/*
 * Drives the app's library screens under Robolectric against a local song server and, in one test,
 * a KaraokePart TV, and checks what each choice in a song's dialog leads to. Each test calls
 * KaraokeStartTest.start, reaches a song through chooseForSong, then builds the activity the app
 * asked to start from the intent Robolectric recorded. Work done on other threads is awaited with
 * waitFor, while main-looper work is run at once with idle. State is shared through static fields
 * of MainActivity and of the list activity, so each test needs the tear-down to stop the app, the
 * server and any TV before the next one runs.
 */
package com.ralsadex.kwktv;

import static com.ralsadex.kwktv.KaraokeStartTest.current;
import static com.ralsadex.kwktv.KaraokeStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ralsadex.kwktv.common.MusicList;
import com.ralsadex.kwktv.common.MyList;
import com.ralsadex.kwktv.common.PullDownView;
import com.ralsadex.kwktv.musiclibrary.MusicBdActivity;
import com.ralsadex.kwktv.musiclibrary.MusicHotActivity;
import com.ralsadex.kwktv.mylist.MusicListActivity;
import com.ralsadex.kwktv.mylist.MyListActivity;
import com.ralsadex.kwktv.mylist.MyListHelper;
import com.ralsadex.kwktv.myplayer.VideoPlayerActivity;
import com.ralsadex.kwktv.playing.MusicPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.songs.SongServerStandIn;
import standin.tv.KaraokePart;

/**
 * The song dialog of the library screens and where it leads: share to TV and the TV player screen,
 * add to a play list and the list screens, play now on the phone, also of a song that has no media.
 */
@RunWith(RobolectricTestRunner.class)
public class SongDialogTest {
	/**
	 * Holds the catalogue and media files, which the server reads from disk; the folder is removed
	 * after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SongServerStandIn songs;
	/**
	 * Only the share test sets this, so the tear-down checks it for null.
	 */
	private KaraokePart tv;

	/** One chart with Song 1 and Song 2, whose media are 2.1 MB of 1s and of 2s, and Song 3 with none. */
	@Before
	public void startSongServer() throws Exception {
		// The server is built from this file, so the media are written beside it under the paths
		// named in each song's media field.
		File catalogue = folder.newFile("catalogue.json");
		JsonArray list = new JsonArray();
		for (int i = 1; i <= 2; i++) {
			list.add(JsonParser.parseString("{id:'s" + i + "',name:'Song " + i + "',album:'A',artist:'Singer',media:'/s"
					+ i + ".mp4'}"));
			// Each medium is filled with its song's number, so the first byte of whatever file the
			// phone plays tells which song it is.
			byte[] media = new byte[2100000];
			Arrays.fill(media, (byte) i);
			Files.write(new File(folder.getRoot(), "s" + i + ".mp4").toPath(), media);
		}
		// Song 3 is in the chart but has no media field, which is the case the last test plays.
		list.add(JsonParser.parseString("{id:'s3',name:'Song 3',album:'A',artist:'Singer'}"));
		Files.writeString(catalogue.toPath(), "{charts:[{id:'8',name:'Requests',pic:'',smallpic:'',sublist:'',"
				+ "songs:['s1','s2','s3']}],songs:" + list + "}");
		songs = new SongServerStandIn(catalogue, 80).start();
	}

	@After
	public void stopAll() {
		// The app is stopped before the server and the TV, which it may still be talking to.
		KaraokeStartTest.stop();
		songs.stop();
		if (tv != null) {
			tv.stop();
		}
	}

	@Test
	public void shareToTvSendsTheSongAndThePlayerDrivesTheTv() throws Exception {
		tv = new KaraokePart();
		tv.setList(JsonParser.parseString("[{url:'t1',name:'On TV',album:'',artist:'',listid:'0',path:''},"
				+ "{url:'t2',name:'Later',album:'',artist:'',listid:'0',path:''}]").getAsJsonArray());
		tv.start();
		// Saved before start, so the app starts with this address already stored.
		KaraokeStartTest.multiscreenSaved("127.0.0.1");
		KaraokeStartTest.start();
		// a song played on the phone before
		chooseForSong(1, R.string.playnow);
		// Takes the player started by the earlier play-now off the queue, so the next read at 128
		// gives the screen opened by sharing.
		shadowOf(MainActivity.group).getNextStartedActivity();
		chooseForSong(0, R.string.sharetotv);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the shared song takes the place of the one the TV played
		waitFor("the TV's new list", () -> names(tv.getList()).equals("[Song 1, Later]"));
		assertEquals("s1", tv.getList().get(0).getAsJsonObject().get("url").getAsString());

		Intent open = shadowOf(MainActivity.group).getNextStartedActivity();
		final MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
		final ListView list = (ListView) player.findViewById(R.id.listView1);
		waitFor("the TV's song and time", () -> text(player, R.id.time_end).equals("03:00")
				&& !text(player, R.id.time_begin).equals("00:00") && list.getAdapter().getCount() == 2);
		assertEquals("Song 1", text(player, R.id.thismusic));
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.musicname);
		assertEquals("Song 1", first.getText().toString());
		// The first row, the song the TV plays, is drawn in colour 0xffffff00.
		assertEquals(0xffffff00, first.getCurrentTextColor());

		// list updates and track queries from two threads at once: each reaches the TV, and the link stays up
		final int before = tv.link.received.size();
		// 300 list updates here and 300 track queries on the other thread make the 600 messages
		// awaited at 148.
		Callable<Boolean> lists = () -> {
			IntStream.range(0, 300).forEach(i -> MainActivity.myService.sendlist_upate());
			return true;
		};
		Callable<Boolean> tracks = () -> IntStream.range(0, 300).allMatch(i -> MainActivity.myService.mSocket.GetAudioTrack());
		// invokeAll runs both at once and stops waiting after 60 s; get then throws for any task
		// that failed or was cancelled.
		for (Future<Boolean> sent : Executors.newFixedThreadPool(2).invokeAll(List.of(lists, tracks), 60, TimeUnit.SECONDS)) {
			assertTrue(sent.get());
		}
		waitFor("each request at the TV", () -> tv.link.received.size() >= before + 600);

		// pause, and once the TV tells it paused, the same button resumes
		player.findViewById(R.id.mplay).performClick();
		// Both the TV's state and the button's picture have to change, as the button shows bo1
		// only after the TV reports the pause.
		waitFor("the TV paused", () -> tv.isPaused()
				&& shadowOf(((ImageView) player.findViewById(R.id.mplay)).getDrawable()).getCreatedFromResId() == R.drawable.bo1);
		player.findViewById(R.id.mplay).performClick();
		waitFor("the TV playing again", () -> !tv.isPaused());

		// the position bar under a finger stays there while the TV tells its time; the release seeks there
		SeekBar position = (SeekBar) player.findViewById(R.id.seekbar);
		// Reads the time last told before the press, so the wait below sees a newer report from
		// the TV arrive while the finger is down.
		final int told = MainActivity.myService.gettime_begin();
		press(position, MotionEvent.ACTION_DOWN, 90000);
		waitFor("a time from the TV", () -> MainActivity.myService.gettime_begin() != told);
		// Runs the looper so any UI update from that report is applied before the bar is checked.
		idle();
		assertEquals(90000, position.getProgress());
		press(position, MotionEvent.ACTION_UP, 90000);
		// 90000 ms is 01:30, so any time from 01:30 to 01:39 counts as reached.
		waitFor("the TV at the time chosen", () -> text(player, R.id.time_begin).startsWith("01:3"));

		player.findViewById(R.id.mVolume).performClick();
		// The volume bar lives in the popup window opened by the click, not in the player's
		// layout.
		SeekBar volume = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.seekbar);
		drag(volume, 60);
		waitFor("the TV's volume", () -> tv.getVolume() == 60);

		player.findViewById(R.id.imageView3).performClick();
		waitFor("the next song", () -> text(player, R.id.thismusic).equals("Later"));
		// Moving to the next song drops Song 1 from the TV's list.
		assertEquals("[Later]", names(tv.getList()));

		// clearing a list of the phone's leaves the TV link up
		ListView rows = (ListView) tab(R.id.button2Id).findViewById(R.id.listView1);
		// Row 1 of the list tab is opened and cleared through otherId; checkopenSocket must still
		// be true afterwards.
		rows.performItemClick(null, 1, 1);
		MainActivity.group.findViewById(R.id.otherId).performClick();
		idle();
		assertTrue(MainActivity.myService.checkopenSocket);

		// play on phone: the TV's song, not the one played on the phone before
		player.findViewById(R.id.phplay).performClick();
		VideoPlayerActivity onPhone = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		assertEquals("Later", text(onPhone, R.id.player_overlay_info));
	}

	@Test
	public void addToAListStoresItAndTheListScreensShowIt() throws Exception {
		KaraokeStartTest.start();
		MyListActivity lists = (MyListActivity) tab(R.id.button2Id);
		ListView rows = (ListView) lists.findViewById(R.id.listView1);
		// The four built-in lists come first, so a list the user adds becomes row 4.
		assertEquals("[TV playing list   (0), Favourites   (0), Recordings   (0), Played songs   (0)]",
				rows(rows, R.id.textView).toString());

		lists.findViewById(R.id.addlist).performClick();
		answer("Party");
		// Item 2 of the long-press menu opens an input dialog for row 4, and answering "Dance"
		// replaces "Party".
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		answer("Dance");
		rows = (ListView) lists.findViewById(R.id.listView1);
		assertEquals("Dance   (0)", rows(rows, R.id.textView).get(4));

		chooseForSong(0, "Add to Dance");
		MyListHelper db = new MyListHelper(RuntimeEnvironment.getApplication()).open();
		// "5" is the list id that the test expects the first added list to get.
		List<MusicList> dance = db.getMusicLists("5");
		db.close();
		assertEquals("Song 1", dance.get(0).getMUSIC_NAME());

		// The tab is opened again so its counts are read fresh, giving "(1)" after the song was
		// added.
		lists = (MyListActivity) tab(R.id.button2Id);
		rows = (ListView) lists.findViewById(R.id.listView1);
		assertEquals("Dance   (1)", rows(rows, R.id.textView).get(4));
		rows.performItemClick(null, 4, 4);
		assertTrue(current() instanceof MusicListActivity);
		assertEquals("[Song 1]", rows(MusicListActivity.listView1, R.id.musicname).toString());

		// the song goes to the TV's list too, and then leaves this list alone
		songMenu(0, R.string.addtotvplaylist);
		// Deleting from this list must leave the copy in the TV's list, which 227 checks as a
		// count of 1.
		songMenu(0, R.string.del);
		assertEquals(0, MusicListActivity.listView1.getAdapter().getCount());
		MainActivity.group.findViewById(R.id.backId).performClick();
		idle();
		rows = (ListView) lists.findViewById(R.id.listView1);
		assertEquals("[TV playing list   (1), Dance   (0)]",
				Arrays.asList(rows(rows, R.id.textView).get(0), rows(rows, R.id.textView).get(4)).toString());

		// Item 0 of the TV list's menu asks for confirmation; the positive button empties both the
		// row and MainActivity.pl.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		rows = (ListView) lists.findViewById(R.id.listView1);
		assertEquals("TV playing list   (0)", rows(rows, R.id.textView).get(0));
		assertEquals(0, MainActivity.pl.getLinks().size());

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
		// Item 1 deletes the added list, leaving the four built-in rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		rows = (ListView) lists.findViewById(R.id.listView1);
		assertEquals(4, rows.getAdapter().getCount());

		// a list added after an earlier one was deleted takes an id of its own
		for (String name : new String[] { "A", "B" }) {
			lists.findViewById(R.id.addlist).performClick();
			answer(name);
		}
		rows = (ListView) lists.findViewById(R.id.listView1);
		// A and B sit at rows 4 and 5; deleting row 4 removes A, so C is added while B is the last
		// list.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		lists.findViewById(R.id.addlist).performClick();
		answer("C");
		db.open();
		List<MyList> all = db.getMyLists();
		db.close();
		// Ids must differ even though the list count went back down before C was added.
		assertEquals("[B, C]", Arrays.asList(all.get(4).getLISTNAME(), all.get(5).getLISTNAME()).toString());
		assertNotEquals(all.get(4).getLISTID(), all.get(5).getLISTID());
	}

	@Test
	public void playNowPlaysTheSongsMediaOnThePhoneAndForwardTheNext() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every source reports 60000 ms, which the player shows as "01:00".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Keeps the shadow of each player the app creates, in order, so the last one is the one
		// now playing.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		KaraokeStartTest.start();
		tab(R.id.button2Id);
		// Song 2 is queued first so the forward button has a next song to go to.
		chooseForSong(1, "Add to TV playing list");
		chooseForSong(0, R.string.playnow);

		Intent open = shadowOf(MainActivity.group).getNextStartedActivity();
		final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
		// The app plays the song's media from this file, so its first byte reads 1 for Song 1 and
		// 2 for Song 2.
		final File playing = new File(Environment.getExternalStorageDirectory(), "tclkwktv/playing.dat");
		waitFor("Song 1 playing", () -> playingNow(players, playing) == 1 && text(player, R.id.player_overlay_length).equals("01:00"));
		assertEquals("Song 1", text(player, R.id.player_overlay_info));

		player.findViewById(R.id.player_overlay_forward).performClick();
		assertEquals("Song 2", text(player, R.id.player_overlay_info));
		waitFor("Song 2 playing", () -> playingNow(players, playing) == 2);

		// a song without media: the player says so, and Back leaves it
		ShadowToast.reset();
		chooseForSong(2, R.string.playnow);
		ActivityController<VideoPlayerActivity> none = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(MainActivity.group).getNextStartedActivity()).setup();
		waitFor("the download error", () -> current().getString(R.string.download_err).equals(ShadowToast.getTextOfLatestToast()));
		none.get().findViewById(R.id.goback).performClick();
		none.destroy();
	}

	/** The first byte of the file that the last player plays, once it plays; else -1. */
	private static int playingNow(List<ShadowMediaPlayer> players, File playing) throws Exception {
		// -1 while no player exists or the last one is not yet playing, so waitFor keeps polling.
		if (players.isEmpty() || !players.get(players.size() - 1).isReallyPlaying()) {
			return -1;
		}
		// Checks that the last player reads this file, so the byte read below is really the song
		// being played.
		assertEquals(DataSource.toDataSource(playing.getPath()), players.get(players.size() - 1).getDataSource());
		try (FileInputStream in = new FileInputStream(playing)) {
			return in.read();
		}
	}

	/** Opens a tab of MainActivity and gives its screen. */
	private static Activity tab(int button) {
		MainActivity.group.findViewById(button).performClick();
		// The click's work is posted to the main looper, so it is run before the shown screen is
		// read.
		idle();
		return current();
	}

	/** From the library's charts, opens the chart's songs and chooses for one song in its dialog. */
	private static void chooseForSong(int song, Object choice) throws Exception {
		// Always starts over from the library tab, then opens chart row 0, the only chart,
		// Requests.
		tab(R.id.button1Id);
		waitFor("the charts", () -> current() instanceof MusicHotActivity && songsList() != null && songsList().getAdapter() != null
				&& songsList().getAdapter().getCount() >= 1);
		songsList().performItemClick(null, 0, 0);
		// At least two songs must be shown, since callers pick indexes 0 to 2.
		waitFor("the chart's songs", () -> current() instanceof MusicBdActivity && songsList() != null && songsList().getAdapter() != null
				&& songsList().getAdapter().getCount() >= 2);
		songsList().performItemClick(null, song, song);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A choice is either a string resource id, read in the shown screen's locale, or literal
		// text such as "Add to Dance".
		String text = choice instanceof Integer ? current().getString((Integer) choice) : (String) choice;
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(text)) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		// Lists the offered items so a failing test shows what the dialog held instead.
		fail("no " + text + " in " + Arrays.toString(items));
	}

	/** The list of the library screen shown, once it shows its list; else null. */
	private static ListView songsList() {
		View list = current().findViewById(R.id.pull_down_view);
		// Null until the screen has inflated its PullDownView, which lets the waits above poll
		// safely.
		return list == null ? null : ((PullDownView) list).getListView();
	}

	/** Opens a song's menu on the shown play list and chooses. */
	private static void songMenu(int song, int choice) {
		MusicListActivity.listView1.performItemClick(null, song, song);
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the item by its text, so the test does not depend on the menu's order.
		shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(current().getString(choice)));
		idle();
	}

	/** Types into the shown input dialog and confirms. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Builds each row's view from the adapter with no view to reuse and collects the text of the
	 * given child, so rows off screen count too.
	 */
	private static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/**
	 * Gives the JSON list's names in list order, as in "[Song 1, Later]".
	 */
	private static String names(JsonArray list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			out.add(list.get(i).getAsJsonObject().get("name").getAsString());
		}
		return out.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags the bar's thumb to the given progress, as a finger does. */
	private static void drag(SeekBar bar, int progress) {
		press(bar, MotionEvent.ACTION_DOWN, progress);
		press(bar, MotionEvent.ACTION_UP, progress);
		assertEquals(progress, bar.getProgress());
	}

	/** A finger going down on or up from the bar at the point of the progress. */
	private static void press(SeekBar bar, int action, int progress) {
		// A bar never laid out has width 0, so it is laid out 600 wide and 60 high to give the
		// touch a real position.
		if (bar.getWidth() == 0) {
			bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
			bar.layout(0, 0, 600, 60);
		}
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// For example, with no padding and a max of 180000, progress 90000 gives x 300, the middle
		// of the bar; y 30 is its vertical middle.
		float x = bar.getPaddingLeft() + width * progress / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 30, 0));
	}

	private static void idle() {
		// Runs every task already queued on the main looper, including posted messages from the
		// app.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
