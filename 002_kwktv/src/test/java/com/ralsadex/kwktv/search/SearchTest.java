package com.ralsadex.kwktv.search;

import static com.ralsadex.kwktv.KaraokeStartTest.current;
import static com.ralsadex.kwktv.KaraokeStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.KaraokeStartTest;
import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.PullDownView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import standin.songs.SongServerStandIn;

/**
 * Search from the search tab: hot keywords from the song-server stand-in, their songs and the
 * typed or spoken keyword's songs, paged.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Holds catalogue.json; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SongServerStandIn server;

	/** 35 love songs by 张三, 3 songs by 李四; seven hot keywords. */
	@Before
	public void startServer() throws Exception {
		// Ids run s1 to s38; songs 1 to 35 are named "Love i" and songs 36 to 38 are named "Rain
		// i", so "Love" matches 35 songs and the second artist matches 3.
		JSONArray songs = new JSONArray();
		for (int i = 1; i <= 38; i++) {
			songs.put(new JSONObject().put("id", "s" + i).put("album", "A")
					.put("name", i <= 35 ? "Love " + i : "Rain " + i).put("artist", i <= 35 ? "张三" : "李四"));
		}
		// Order matters: slot 1 shows "Rain", slot 2 "Love", and slot i shows "Hot i" for i from 3
		// to 7, which is why slot 6 reads "Hot 6".
		JSONArray hot = new JSONArray().put("Rain").put("Love");
		for (int i = 3; i <= 7; i++) {
			hot.put("Hot " + i);
		}
		File catalogue = folder.newFile("catalogue.json");
		Files.writeString(catalogue.toPath(), new JSONObject().put("songs", songs).put("hotkeys", hot).toString());
		// Kept in a field so stopAll can stop the same server after each test.
		server = new SongServerStandIn(catalogue, 80).start();
	}

	@After
	public void stopAll() {
		KaraokeStartTest.stop();
		server.stop();
	}

	/** Starts the app and opens the search tab; waits for the hot keywords. */
	private static SearchActivity searchTab() throws Exception {
		KaraokeStartTest.start();
		// The cast below fails with ClassCastException if this tab button does not leave a
		// SearchActivity as the current activity.
		MainActivity.group.findViewById(R.id.button4Id).performClick();
		final SearchActivity search = (SearchActivity) current();
		// Hot keywords arrive asynchronously; a non-empty first slot is taken as the sign that
		// they have loaded.
		waitFor("hot keywords", new Callable<Boolean>() {
			public Boolean call() {
				return text(search, R.id.search_text1_id).length() > 0;
			}
		});
		return search;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the result screen's list and gives the song names it shows (footer left out). */
	private static List<String> results() throws Exception {
		waitFor("search results", new Callable<Boolean>() {
			public Boolean call() {
				return current() instanceof SearchResultsActivity && list() != null && list().getAdapter() != null;
			}
		});
		List<String> out = new ArrayList<String>();
		ListView lv = list();
		ListAdapter a = lv.getAdapter();
		// getCount includes footer views such as the load-more row, so they are subtracted; this
		// assumes footers come after the songs in the adapter.
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(R.id.search_result_name)).getText().toString());
		}
		return out;
	}

	/**
	 * Returns null while the current screen has no PullDownView, so the polling in results can run
	 * before the result screen exists.
	 */
	private static ListView list() {
		PullDownView pd = (PullDownView) current().findViewById(R.id.pull_down_view);
		return pd == null ? null : pd.getListView();
	}

	@Test
	public void hotKeywordSearchesAndPages() throws Exception {
		SearchActivity search = searchTab();
		assertEquals("Rain", text(search, R.id.search_text1_id));
		assertEquals("Hot 6", text(search, R.id.search_text6_id));

		search.findViewById(R.id.search_text2_id).performClick();
		List<String> songs = results();
		// 35 songs match "Love", but the first page holds only 30 of them.
		assertEquals(30, songs.size());
		assertEquals("Love 1", songs.get(0));
		// The shared title bar in MainActivity.group shows the keyword that was searched.
		assertEquals("Love", text(MainActivity.group, R.id.titltextId));

		final ListView lv = list();
		// The adapter's last item is the footer; clicking it requests the next page, which adds
		// the remaining 5 songs (30 + 5 = 35).
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor("the next page", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 35;
			}
		});
		// With all 35 songs loaded, the app shows the loadend toast.
		assertEquals(current().getString(R.string.loadend), ShadowToast.getTextOfLatestToast());
		MainActivity.group.findViewById(R.id.backId).performClick();
		// Runs the queued back navigation so the current activity has changed before assertSame
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(search, current());
		((EditText) search.findViewById(R.id.search_edittext_id)).setText("李四");
		search.findViewById(R.id.search_imageview_id).performClick();
		// The typed keyword matches the second artist's three songs, in catalogue order.
		assertEquals("[Rain 36, Rain 37, Rain 38]", results().toString());
		assertEquals("李四", text(MainActivity.group, R.id.titltextId));
	}

	@Test
	public void emptyKeywordAsksForOneAndTheSpokenOneFillsTheBox() throws Exception {
		SearchActivity search = searchTab();
		// With the box empty, this click only shows the searchInput toast and stays on the tab.
		search.findViewById(R.id.search_imageview_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(search.getString(R.string.searchInput), ShadowToast.getTextOfLatestToast());
		assertSame(search, current());

		EditText box = (EditText) search.findViewById(R.id.search_edittext_id);
		box.setText("old");
		// Clicking the voice button clears the box and opens the dialog, and the dialog starts a
		// SpeechRecognizer.
		search.findViewById(R.id.voicerecog).performClick();
		assertEquals("", box.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH, shadowOf(recognizer).getLastRecognizerIntent()
				.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		Bundle heard = new Bundle();
		ArrayList<String> phrases = new ArrayList<String>();
		phrases.add("李四");
		phrases.add("lisi");
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, phrases);
		// Two phrases are heard; the box gets only the first one.
		shadowOf(recognizer).triggerOnResults(heard);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四", box.getText().toString());
	}
}
