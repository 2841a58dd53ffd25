/*
 * Builds the list of song entries for one folder by matching file paths against the device's
 * external audio media store. Each path-map entry whose value equals the folder path is looked up
 * by its data column in a single cursor. A hit takes the display name, duration and artist from
 * the store, and a miss gets an entry made from the file name alone. Matching lyric files from the
 * second map are attached by name. The constructor does all the work, and getseriallist wraps the
 * result for passing between screens.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetmusicList {

	/**
	 * Maps a file path to its folder; only entries whose folder equals folderpath are listed.
	 */
	private Map<String, String> list;
	/**
	 * Lyric file paths are the keys; only the keys are read.
	 */
	private Map<String, String> Lrclist;
	private Context con;
	private List<milist> milist = new ArrayList<milist>();
	private String folderpath;

	public GetmusicList(Context c, Map<String, String> list,
			Map<String, String> Lrclist, String folderpath) {
		con = c;
		this.list = list;
		this.Lrclist = Lrclist;
		this.folderpath = folderpath;
		milist.clear();

		changeMapToList();
	}

	private void changeMapToList() {
		if (list.isEmpty() == false) {
			Iterator<Map.Entry<String, String>> ito = list.entrySet().iterator();
			int i = 0;
			// One query over all external audio rows is reused for every path; columns are read by
			// index in this projection order, so 1 is duration, 2 artist, 4 display name and 5
			// data path.
			Cursor c = con.getContentResolver().query(
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.AudioColumns.TITLE,
							MediaStore.Audio.AudioColumns.DURATION,
							MediaStore.Audio.AudioColumns.ARTIST,
							MediaStore.Audio.AudioColumns._ID,
							MediaStore.Audio.AudioColumns.DISPLAY_NAME,
							MediaStore.Audio.AudioColumns.DATA },
					null,
					null,
					null);
			while (ito.hasNext()) {
				// The counter rises for every map entry, including those in other folders, so
				// numbers need not be consecutive within one folder.
				i++;
				Map.Entry<String, String> mapentry = ito
						.next();
				String key = mapentry.getKey().toString();
				if (key != null) {

				} else {
					System.out.println("key is empty");
					continue;
				}
				String value = mapentry.getValue().toString();
				if (value.equals(folderpath)) {
					// The cursor is rewound and scanned in full for each path; a path found in
					// several rows yields one entry per row.
					c.moveToFirst();
					boolean temp3 = false;
					for (int l = 0; l < c.getCount(); l++) {
						if (key.equals(c.getString(5))) {
							temp3 = true;
							milist mi = new milist();
							mi.setMusicpath(key);
							String fname = c.getString(4);
							// The name is cut at the last dot and the type taken after it. So
							// "a.b.mp3" gives name "a.b" and type "mp3", and a name with no dot
							// throws.
							mi.setMusicname(fname.substring(0, fname
									.lastIndexOf(".")));
							mi.setMusictype(fname.substring(fname
									.lastIndexOf(".") + 1));
							mi.setNumber(i);
							mi.setMusictime(ShowTime(c.getInt(1)));
							mi.setSonger(c.getString(2));

							if (Lrclist.isEmpty() == false) {
								// The lyric name is the display name with its extension replaced
								// by .lrc; a key matches if its part after the last slash, or the
								// whole key when no slash lies past index 0, equals it, and no
								// match leaves an empty string.
								String lrcname = fname
										.substring(0, fname.lastIndexOf("."))
										+ ".lrc";
								String lrckey1 = "";
								Iterator<Map.Entry<String, String>> lrcito = Lrclist
										.entrySet().iterator();
								while (lrcito.hasNext()) {

									Map.Entry<String, String> lrcmapentry = lrcito
											.next();
									String lrckey = lrcmapentry.getKey()
											.toString();
									if (lrckey != null) {
										if (lrckey.lastIndexOf("/") > 0) {
											String lrcname1 = lrckey
													.substring(lrckey
															.lastIndexOf("/") + 1);
											if (lrcname.equals(lrcname1)) { // 匹配到了歌词
												lrckey1 = lrckey;
												break;
											} else
												continue;
										} else if (lrcname.equals(lrckey)) {
											lrckey1 = lrckey;
											break;
										} else
											continue;
									} else {
										System.out.println("key is empty");
										continue;
									}
								}
								mi.setMusiclrc(lrckey1);
							}
							milist.add(mi);
						}
						c.moveToNext();
					}
					// Files absent from the media store still appear, with an empty singer, time
					// 00:00, and name and type taken from the path.
					if(temp3==false){
						milist mi = new milist();
						mi.setMusicpath(key);
						String fname = key.substring(key.lastIndexOf("/")+1);
						mi.setSonger("");
						mi.setMusicname(fname.substring(0, fname
								.lastIndexOf(".")));
						mi.setMusictime(ShowTime(0));

						mi.setMusictype(fname.substring(fname.lastIndexOf(".")+1));
						milist.add(mi);
					}
				}
			}
			c.close();

		} else {
			System.out.println("data is empty!");
		}
	}

	private String getFileName(String filePath, String path) {
		return filePath.substring(path.length() + 1);
	}

	public Serialmilist getseriallist() {
		return new Serialmilist(milist);
	}

	/**
	 * Converts milliseconds to mm:ss with minutes wrapping at 60 and hours not shown, so 3725000
	 * gives 02:05.
	 */
	public String ShowTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
}
