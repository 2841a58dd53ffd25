package com.ralsadex.multiscreen.tvreturn;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the VLC player (a plain stand-in, not VLC: it decodes nothing). readMedia reads
 * the stream at the location on a thread of its own and posts the player events through
 * {@link EventManager}: playing once data comes, end reached when the stream ends, an error when
 * it can't be opened; pause and play post paused and playing.
 */
public class LibVLC {
    private static LibVLC sInstance;

    private volatile String mLocation;
    private volatile boolean mPlaying;
    private long mStartedAt;
    private long mTime;

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    /** Hardware decoding has no meaning for the stand-in. */
    public static void useIOMX(Context context) {
    }

    public synchronized void readMedia(final String location) {
        mLocation = location;
        mTime = 0;
        Thread reader = new Thread("LibVLC stand-in") {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try (InputStream in = new URL(location).openStream()) {
                    boolean first = true;
                    while (in.read(buf) != -1 && location.equals(mLocation)) {
                        if (first) {
                            first = false;
                            play();
                        }
                    }
                    if (location.equals(mLocation)) {
                        setPlaying(false);
                        EventManager.getIntance().callback(EventManager.MediaPlayerEndReached);
                    }
                } catch (IOException e) {
                    setPlaying(false);
                    EventManager.getIntance().callback(EventManager.MediaPlayerEncounteredError);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void play() {
        if (mLocation != null && !mPlaying) {
            setPlaying(true);
            EventManager.getIntance().callback(EventManager.MediaPlayerPlaying);
        }
    }

    public synchronized void pause() {
        if (mPlaying) {
            setPlaying(false);
            EventManager.getIntance().callback(EventManager.MediaPlayerPaused);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Play time in ms: the time played so far, counted while playing. */
    public synchronized long getTime() {
        return mPlaying ? mTime + System.currentTimeMillis() - mStartedAt : mTime;
    }

    public synchronized void setTime(long time) {
        mTime = time;
        mStartedAt = System.currentTimeMillis();
    }

    /** The stand-in draws nothing on the surface. */
    public void attachSurface(Surface surface, Object player, int width, int height) {
    }

    public void detachSurface() {
    }

    private synchronized void setPlaying(boolean playing) {
        if (playing && !mPlaying) {
            mStartedAt = System.currentTimeMillis();
        } else if (!playing && mPlaying) {
            mTime += System.currentTimeMillis() - mStartedAt;
        }
        mPlaying = playing;
    }
}
