/*
 * Starts the app against a SongServerStandIn whose catalogue holds two recordings, with two files
 * in the phone's AudioRecorder folder, and walks the recordings screens from MainActivity's title
 * bar. rows() waits for a given screen with a given row count and gives the rows as name|artist
 * texts in a set, so their order goes unchecked.
 */
package com.ralsadex.kwktv.record;

import static com.ralsadex.kwktv.KaraokeStartTest.current;
import static com.ralsadex.kwktv.KaraokeStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.kwktv.KaraokeStartTest;
import com.ralsadex.kwktv.MainActivity;
import com.ralsadex.kwktv.R;
import com.ralsadex.kwktv.common.MusicList;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.songs.SongServerStandIn;

/**
 * The recordings from the app's start: the title bar's right button opens the server's
 * recordings, choosing one looks up its play URL, and the two buttons switch to the phone's
 * recordings folder and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SongServerStandIn server;

	@After
	public void stopAll() {
		KaraokeStartTest.stop();
		if (server != null) {
			server.stop();
		}
	}

	/** Waits for the body to show a cls whose list holds count rows, and gives their texts. */
	private static Set<String> rows(final Class<?> cls, final int count) throws Exception {
		// Both the class and the exact count are waited for: here the server's list and the
		// phone's list both hold two rows, and only the class tells them apart.
		waitFor(cls.getSimpleName() + " with " + count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) current().findViewById(R.id.listView_record);
				return cls.isInstance(current()) && list.getAdapter() != null
						&& list.getAdapter().getCount() == count;
			}
		});
		// The screen must also be the one placed in MainActivity's body.
		assertSame(current().getWindow().getDecorView(),
				MainActivity.bodyLayout.getChildAt(0));
		ListView list = (ListView) current().findViewById(R.id.listView_record);
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.musicname)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.artist)).getText());
		}
		return rows;
	}

	@Test
	public void serverRecordingsPlayUrlAndThePhonesRecordings() throws Exception {
		File catalogue = folder.newFile("catalogue.json");
		Files.writeString(catalogue.toPath(), "{\"songs\":[{\"id\":\"s1\",\"name\":\"Song 1\",\"artist\":\"A\"}],"
				+ "\"charts\":[{\"id\":\"5\",\"name\":\"New\",\"pic\":\"\",\"smallpic\":\"\",\"sublist\":\"\",\"songs\":[\"s1\"]}],"
				+ "\"recordings\":[{\"kid\":\"k1\",\"title\":\"Morning\",\"uid\":\"ann\",\"media\":\"/rec/k1.mp3\"},"
				+ "{\"kid\":\"k2\",\"title\":\"\\u665a\\u5b89\",\"uid\":\"bob\",\"media\":\"/rec/k2.mp3\"}]}");
		server = new SongServerStandIn(catalogue, 80).start();
		// Two 8-byte files in AudioRecorder under external storage are what the phone's list
		// shows, by file name.
		File recorder = new File(Environment.getExternalStorageDirectory(), "AudioRecorder");
		recorder.mkdirs();
		Files.write(new File(recorder, "first.amr").toPath(), new byte[8]);
		Files.write(new File(recorder, "second.amr").toPath(), new byte[8]);

		final MainActivity main = KaraokeStartTest.start();
		// The right title button is waited for until it is visible, and only then clicked.
		waitFor("the recordings button", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.otherId).getVisibility() == View.VISIBLE;
			}
		});
		main.findViewById(R.id.otherId).performClick();
		assertEquals(new HashSet<String>(Arrays.asList("Morning|ann", "\u665a\u5b89|bob")),
				rows(SongRecordActivity.class, 2));

		ListView list = (ListView) current().findViewById(R.id.listView_record);
		// The server's order is not assumed: k2's row is found by its MUSICID.
		int k2 = "k2".equals(((MusicList) list.getAdapter().getItem(0))
				.getMUSICID()) ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(k2, null, list), k2, k2);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 of the recording's dialog looks up the play URL, which the app logs under tag "6"
		// as the server's host and port joined to k2's media path.
		shadowOf(menu).clickOnItem(0);
		assertEquals("http://127.0.0.1:80/rec/k2.mp3", ShadowLog.getLogsForTag("6").get(0).msg);

		current().findViewById(R.id.myrecord).performClick();
		// Phone recordings show the file name and an empty artist.
		assertEquals(new HashSet<String>(Arrays.asList("first.amr|", "second.amr|")),
				rows(MyRecordActivity.class, 2));
		// The other button returns to the server's two recordings.
		current().findViewById(R.id.netrecord).performClick();
		rows(SongRecordActivity.class, 2);
	}
}
