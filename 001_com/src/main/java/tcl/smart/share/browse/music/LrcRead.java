package tcl.smart.share.browse.music;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a .lrc lyric file (UTF-8) into its lines, each with its start time in milliseconds,
 * sorted by time. A line may carry several time tags ("[00:12.30][01:40.00]text"); tags that are
 * not times ("[ti:...]") and lines without a time are skipped.
 */
public class LrcRead {
	/**
	 * Minutes, seconds and an optional fraction after '.' or ':'; "[ti:...]" does not match.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();

	public void Read(String file) throws FileNotFoundException, IOException {
		// A new list on each call, so reading a second file does not append to the first.
		LyricList = new ArrayList<LyricContent>();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				Matcher m = TIME.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				// Only tags chained from the start of the line count; a tag later in the text
				// stays part of the lyric.
				while (m.find() && m.start() == end) {
					// Pads or cuts the fraction to milliseconds: ".3" and ".30" give 300, ".305"
					// gives 305. So "[01:02.30]" is 62 * 1000 + 300 = 62300.
					String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
					times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000
							+ Integer.parseInt(frac));
					end = m.end();
				}
				// Each time tag gives its own entry with the same text. A line without tags adds
				// nothing.
				for (int time : times) {
					LyricContent lc = new LyricContent();
					lc.setLyricTime(time);
					lc.setLyric(line.substring(end).trim());
					LyricList.add(lc);
				}
			}
		} finally {
			br.close();
		}
		// The sort is stable, so lines with equal times keep their file order.
		Collections.sort(LyricList, new Comparator<LyricContent>() {
			public int compare(LyricContent a, LyricContent b) {
				return a.getLyricTime() - b.getLyricTime();
			}
		});
	}

	public List<LyricContent> GetLyricContent() {
		return LyricList;
	}
}
