/*
 * Serializable record for one playlist entry: NetSocket.changetoinfo fills it from a MusicList
 * item, and SendPlayList turns each field into a JSON key.
 */
package com.ralsadex.kwktv.kwktv1.socket;

import java.io.Serializable;

public class Info implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String name;
    /**
     * Defaults to false. changetoinfo sets it only for the entry at the current playlist index.
     */
    private boolean playing = false;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public void setUrl(String u) {
        url = u;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
