package com.ralsadex.multiscreen.tvreturn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Stand-in for the VLC player's event manager (a plain stand-in, not VLC): hands each player event
 * to the registered handlers as a message whose data holds the event code under "event".
 */
public class EventManager {
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;

    private static EventManager sInstance;
    private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

    public static synchronized EventManager getIntance() {
        if (sInstance == null) {
            sInstance = new EventManager();
        }
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /** Posts one event to every handler. */
    public synchronized void callback(int event) {
        for (Handler handler : mHandlers) {
            Bundle b = new Bundle();
            b.putInt("event", event);
            Message msg = handler.obtainMessage();
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
