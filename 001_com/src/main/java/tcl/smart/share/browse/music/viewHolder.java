package tcl.smart.share.browse.music;

import android.widget.ImageButton;

/**
 * The player's control buttons, looked up anew by musicplayer.findView() after each setContentView.
 */
public class viewHolder {
	/**
	 * Static, so one set is shared by every player and holds the last views looked up.
	 */
	static ImageButton start;
	static ImageButton next;
	static ImageButton last;
	static ImageButton vio;
	static ImageButton playtype;
	static ImageButton playlist;
	static ImageButton tv;
}
