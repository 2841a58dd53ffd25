/*
 * Callbacks a player control raises to its owner for seeking, play/pause, wheel start and info
 * text.
 */
package com.ralsadex.kwktv.myplayer;

public interface OnPlayerControlListener {
    public void onSeek(int progress);
    public void onSeekTo(long time);
    public void onPlayPause();
    public long onWheelStart();
    public void onShowInfo(String info);
}
