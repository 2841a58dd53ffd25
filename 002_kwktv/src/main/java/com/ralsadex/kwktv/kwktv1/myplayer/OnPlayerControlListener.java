/*
 * Callback contract a player control uses to report play/pause, seek, wheel and info requests.
 */
package com.ralsadex.kwktv.kwktv1.myplayer;

public interface OnPlayerControlListener {

	public void onPlayPause();

	public void onSeek(int tt);

	public void onSeekTo(long t);

	public long onWheelStart();

	public void onShowInfo(String in);
}
