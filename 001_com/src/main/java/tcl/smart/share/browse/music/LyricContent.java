/*
 * Holds one lyric line's text together with an integer time value.
 */
package tcl.smart.share.browse.music;

public class LyricContent {

	public String getLyric() {
		return Lyric;
	}
	public void setLyric(String lyric) {
		Lyric = lyric;
	}
	public int getLyricTime() {
		return LyricTime;
	}
	public void setLyricTime(int lyricTime) {
		LyricTime = lyricTime;
	}
	private String Lyric;
	private int LyricTime;
	
}
