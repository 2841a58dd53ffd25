package tcl.smart.share.browse;

import android.app.Activity;
import android.content.Context;

/**
 * The share screen that the senders use for the "..._share" types: its context for dialogs, and
 * the activity that the control screens finish when a shared item ends.
 */
public class shareActivity {
	/**
	 * Static, so both stay null until something assigns them.
	 */
	public static Context sharecontext = null;
	public static Activity share = null;
}
