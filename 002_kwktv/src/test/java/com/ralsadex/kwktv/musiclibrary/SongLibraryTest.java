/*
 * Walks the song library of a started app against a SongServerStandIn whose catalogue each test
 * writes, checking the rows each screen shows against counts worked out from writeCatalogue().
 * Screens are reached through the tabs and row clicks of MainActivity's body, found with
 * KaraokeStartTest.current() and waited for with waitFor(); lists are read through their adapters
 * with the footers left out. more() clicks the footer row and waits for the next page, which the
 * tests use to see a page size of 30 and the last page. The server starts before the catalogue
 * file exists, so a test can first see every request fail.
 */
package com.ralsadex.kwktv.musiclibrary;

import static com.ralsadex.kwktv.KaraokeStartTest.current;
import static com.ralsadex.kwktv.KaraokeStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.KaraokeStartTest;
import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.songs.SongServerStandIn;

/**
 * The song library from the app's start: every screen lists what the song-server stand-in's
 * catalogue holds, pages load on "more", and a failed answer offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class SongLibraryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File catalogue;
	private SongServerStandIn server;

	@Before
	public void startServer() throws Exception {
		// Only the path is fixed here; writeCatalogue() writes the file later, and
		// aFailedAnswerOffersRetryWhichThenLoads writes it only after the first failure.
		catalogue = new File(folder.getRoot(), "catalogue.json");
		server = new SongServerStandIn(catalogue, 80).start();
	}

	@After
	public void stopAll() {
		KaraokeStartTest.stop();
		server.stop();
	}

	/** 35 songs; s1..s32 by 张三; every song is a love song; odd ones Cantonese, even ones Mandarin. */
	private void writeCatalogue(int moreSingers) throws Exception {
		JSONObject cat = new JSONObject();
		JSONArray songs = new JSONArray(), ids = new JSONArray();
		for (int i = 1; i <= 35; i++) {
			songs.put(new JSONObject().put("id", "s" + i).put("name", "Song " + i).put("album", "A")
					.put("artist", i <= 32 ? "张三" : "李四").put("language", i % 2 == 0 ? "国语" : "粤语")
					.put("themes", new JSONArray().put("情歌").put(i <= 2 ? "舞曲" : "")));
			ids.put("s" + i);
		}
		cat.put("songs", songs);
		cat.put("charts", new JSONArray()
				.put(new JSONObject().put("id", "5").put("name", "New songs first").put("pic", "")
						.put("smallpic", "").put("sublist", "").put("songs", ids))
				.put(new JSONObject().put("id", "8").put("name", "Karaoke requests").put("pic", "")
						.put("smallpic", "").put("sublist", "").put("songs", new JSONArray().put("s3").put("s4"))));
		// Three categories are written, but the category list is expected to show only the last
		// two.
		cat.put("categories", new JSONArray().put("其他").put("男歌手").put("女歌手"));
		JSONArray singers = new JSONArray();
		for (int i = 0; i < moreSingers; i++) {
			// With moreSingers at 300 the names run from 明星000 to 明星299, all in 男歌手, which then
			// holds 300 + 6 = 306 singers, while 女歌手 holds 3.
			singers.put(new JSONObject().put("name", String.format("明星%03d", i)).put("pic", "").put("category", "男歌手"));
		}
		// last in the server's order, so only a right last page brings them
		for (String name : new String[] { "周杰", "阿杜", "王五", "Beyond", "李四", "张三" }) {
			singers.put(new JSONObject().put("name", name).put("pic", "").put("category", "男歌手"));
		}
		// 王五 and 张三 are in both categories.
		for (String name : new String[] { "那英", "王五", "张三" }) {
			singers.put(new JSONObject().put("name", name).put("pic", "").put("category", "女歌手"));
		}
		cat.put("singers", singers);
		cat.put("languages", new JSONArray().put("国语").put("粤语"));
		cat.put("themes", new JSONArray()
				.put(new JSONObject().put("name", "情歌").put("pic", "http://img.media.example:81/zt/love.png"))
				.put(new JSONObject().put("name", "舞曲").put("pic", "")));
		Files.writeString(catalogue.toPath(), cat.toString());
		// A 4x4 PNG is written at zt/love.png in the catalogue's folder, the path of the first
		// theme's picture, so its row can load a real bitmap.
		File love = new File(folder.getRoot(), "zt/love.png");
		love.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", love);
	}

	/** Waits for the current screen to be a cls showing its list, and gives the list. */
	private static ListView shown(final Class<?> cls, final int listId) throws Exception {
		waitFor(cls.getSimpleName() + "'s list", new Callable<Boolean>() {
			public Boolean call() {
				// While the body changes, current() can be a screen without this list, so the id
				// is checked before the list is read.
				return cls.isInstance(current()) && current().findViewById(listId) != null
						&& list(current(), listId).getAdapter() != null;
			}
		});
		return list(current(), listId);
	}

	private static ListView list(Activity a, int listId) {
		View v = a.findViewById(listId);
		// Some screens wrap their list in a PullDownView and others use a plain ListView under the
		// id; this gives the ListView either way.
		return v instanceof PullDownView ? ((PullDownView) v).getListView() : (ListView) v;
	}

	private static ListView shown(Class<?> cls) throws Exception {
		return shown(cls, R.id.pull_down_view);
	}

	/** The texts of the rows as the list shows them (the footer left out). */
	private static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Footers sit after the rows, so taking their count from the adapter's leaves exactly the
		// rows; each row view is built fresh with a null convertView.
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static void more(ListView lv) throws Exception {
		// The count includes the footer, so any new row makes it larger; the footer, at index
		// count - 1, is the view clicked to ask for the next page, and if no page follows, waitFor
		// fails after its minute.
		final int before = lv.getAdapter().getCount();
		final ListView list = lv;
		lv.getAdapter().getView(before - 1, null, lv).performClick();
		waitFor("next page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > before;
			}
		});
	}

	private static void tab(int id) {
		current().findViewById(id).performClick();
	}

	@Test
	public void chartsAndNewSongsListTheCatalogueAndPage() throws Exception {
		writeCatalogue(0);
		KaraokeStartTest.start();
		ListView charts = shown(MusicHotActivity.class);
		// Each chart row shows the chart's name with "Online " in front, in catalogue order.
		assertEquals("[Online New songs first, Online Karaoke requests]", rows(charts, R.id.name).toString());
		ImageView logo = (ImageView) charts.getAdapter().getView(1, null, charts).findViewById(R.id.logo1);
		// Row 1's chart has no picture in the catalogue, and its logo is the kgdbc drawable.
		assertEquals(R.drawable.kgdbc, shadowOf(logo.getBackground()).getCreatedFromResId());

		click(charts, 1);
		ListView chart = shown(MusicBdActivity.class);
		assertEquals("[Song 3, Song 4]", rows(chart, R.id.search_result_name).toString());

		MainActivity.group.findViewById(R.id.backId).performClick();
		tab(R.id.new_song);
		ListView newSongs = shown(MusicLibraryActivity.class);
		// New songs come 30 to a page: of the 35, the first page holds 30 and one more() brings
		// the other 5, Song 31 first, after which the app toasts loadend.
		assertEquals(30, rows(newSongs, R.id.search_result_name).size());
		more(newSongs);
		List<String> all = rows(newSongs, R.id.search_result_name);
		assertEquals(35, all.size());
		assertEquals("Song 31", all.get(30));
		assertEquals(current().getString(R.string.loadend), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void singersSortByPinyinUnderLettersAndTheBarJumps() throws Exception {
		// 306 singers in one category: two pages of the server's 300
		writeCatalogue(300);
		KaraokeStartTest.start();
		shown(MusicHotActivity.class);
		tab(R.id.songers);
		ListView categories = shown(ArtistActivity.class);
		assertEquals("[男歌手, 女歌手]", rows(categories, R.id.name).toString());

		click(categories, 0);
		final ListView singers = shown(ArtlistActivity.class, R.id.listView);
		List<String> names = rows(singers, R.id.name);
		assertEquals(306, names.size());
		// The expected order puts 阿杜, Beyond and 李四 first, so a name in Latin letters sorts in
		// among the others by its first letter.
		assertEquals("[阿杜, Beyond, 李四]", names.subList(0, 3).toString());
		assertEquals("明星000", names.get(3));
		assertEquals("[王五, 张三, 周杰]", names.subList(303, 306).toString());
		// Only the first row under a letter shows the letter header, here "  M" on row 3; row 4,
		// under the same letter, hides it.
		assertEquals("  M", ((TextView) singers.getAdapter().getView(3, null, singers)
				.findViewById(R.id.alpha)).getText().toString());
		assertEquals(View.GONE, singers.getAdapter().getView(4, null, singers)
				.findViewById(R.id.alpha).getVisibility());

		final QuickAlphabeticBar bar = (QuickAlphabeticBar) current().findViewById(R.id.fast_scroller);
		waitFor("the bar laid out", new Callable<Boolean>() {
			public Boolean call() {
				return bar.getHeight() > 0;
			}
		});
		// With 27 equal slices, the middle of the 14th slice, M, lies at 13.5/27 of the height: a
		// bar 540 high is touched at y 270, inside M's slice from 260 to 280.
		float m = bar.getHeight() * 13.5f / 27; // "#", A..Z: M is the 14th slice
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, m, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, m, 0));
		// The jump puts the first M row, row 3, at the top of the list.
		waitFor("the list at M", new Callable<Boolean>() {
			public Boolean call() {
				return singers.getFirstVisiblePosition() == 3;
			}
		});

		// Row 2 here is 李四, who sings s33 to s35, so the list has three songs.
		click(singers, 2);
		assertEquals(3, rows(shown(MusicGsActivity.class), R.id.search_result_name).size());
		// row 2 of another category opens that category's singer, not the one opened before
		MainActivity.group.findViewById(R.id.backId).performClick();
		// Two backs go from the songs to the singers and then to the categories.
		MainActivity.group.findViewById(R.id.backId).performClick();
		click(categories, 1);
		ListView women = shown(ArtlistActivity.class, R.id.listView);
		assertEquals("[那英, 王五, 张三]", rows(women, R.id.name).toString());
		click(women, 2);
		ListView songs = shown(MusicGsActivity.class);
		// 张三 sings 32 songs, so a page of 30 comes first and then the last 2.
		assertEquals(30, rows(songs, R.id.search_result_name).size());
		more(songs);
		assertEquals(32, rows(songs, R.id.search_result_name).size());
	}

	@Test
	public void languagesAndThemesListTheirSongs() throws Exception {
		writeCatalogue(0);
		KaraokeStartTest.start();
		shown(MusicHotActivity.class);
		tab(R.id.language_type);
		ListView languages = shown(LanguageTypeActivity.class);
		assertEquals("[国语, 粤语]", rows(languages, R.id.name).toString());
		click(languages, 1);
		List<String> cantonese = rows(shown(LanguageTypeContentActivity.class), R.id.search_result_name);
		// Of songs 1 to 35, the 18 odd ones carry this language; row 1 is Song 3, the second odd
		// song.
		assertEquals(18, cantonese.size());
		assertEquals("Song 3", cantonese.get(1));

		MainActivity.group.findViewById(R.id.backId).performClick();
		tab(R.id.theme);
		ListView themes = shown(ThemeActivity.class);
		assertEquals("[情歌, 舞曲]", rows(themes, R.id.name).toString());
		final ImageView pic = (ImageView) themes.getAdapter().getView(0, null, themes).findViewById(R.id.logo1);
		// The picture counts as loaded once it is a bitmap not created from R.drawable.stub.
		waitFor("the theme's picture", new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable() instanceof BitmapDrawable
						&& shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.stub;
			}
		});

		click(themes, 0);
		ListView love = shown(ThemeContentActivity.class);
		// Every song carries this theme: 30 rows, then 35 after more(), with Song 31 at row 30.
		assertEquals(30, rows(love, R.id.search_result_name).size());
		more(love);
		List<String> all = rows(love, R.id.search_result_name);
		assertEquals(35, all.size());
		assertEquals("Song 31", all.get(30));
	}

	@Test
	public void aFailedAnswerOffersRetryWhichThenLoads() throws Exception {
		// no catalogue yet: the server fails every request
		KaraokeStartTest.start();
		// With no catalogue the hot charts' request fails and the screen shows the retry button.
		waitForRetry();
		writeCatalogue(0);
		// Retry asks again, now against the written catalogue, and loads the two charts.
		current().findViewById(R.id.reflash).performClick();
		assertEquals(2, rows(shown(MusicHotActivity.class), R.id.name).size());

		// the themes too
		catalogue.delete();
		tab(R.id.theme);
		waitForRetry();
		writeCatalogue(0);
		current().findViewById(R.id.reflash).performClick();
		assertEquals("[情歌, 舞曲]", rows(shown(ThemeActivity.class), R.id.name).toString());
	}

	private static void waitForRetry() throws Exception {
		waitFor("the retry button", new Callable<Boolean>() {
			public Boolean call() {
				View retry = current().findViewById(R.id.reflash);
				return retry != null && retry.getVisibility() == View.VISIBLE;
			}
		});
	}
}
