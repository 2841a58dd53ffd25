package tcl.smart.share.browse;

/**
 * The three tabs of BrowseActivity, in tab order.
 */
public enum TabId {
	/**
	 * Keep the constants in tab order.
	 */
	PICTURE, MUSIC, VIDEO
}
