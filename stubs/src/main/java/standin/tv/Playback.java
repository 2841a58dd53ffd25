package standin.tv;

import java.io.InputStream;
import java.net.URL;

/**
 * TV stand-in (a plain stand-in): the TV's player, under its DLNA and own-protocol parts. Playing
 * fetches the URI it was given; once all bytes are in it is PLAYING for playMillis (pause stops
 * its clock, seek moves it), then STOPPED. Each change of state goes to {@link #changed}.
 */
public abstract class Playback {
	/** How long a fetched medium plays. */
	public volatile long playMillis = 2000;

	String uri = "";
	String state = "NO_MEDIA_PRESENT";
	long position = 0;
	int volume = 20;
	private int generation = 0;
	private byte[] fetched = null;

	/** The bytes of the medium last played, or null. */
	public synchronized byte[] getFetched() {
		return fetched;
	}

	public synchronized String getState() {
		return state;
	}

	public synchronized int getVolume() {
		return volume;
	}

	/** Tells the phone of the new state (the lock is held). */
	abstract void changed(String newState);

	/** The medium could not be fetched (the lock is held); STOPPED follows. */
	void failed() {
	}

	void setState(String newState) {
		state = newState;
		changed(newState);
	}

	/** Resumes a paused medium, else starts the one at uri unless it is playing already. */
	synchronized void play() {
		if ("PAUSED_PLAYBACK".equals(state)) {
			setState("PLAYING");
		} else if (!"PLAYING".equals(state) && !"TRANSITIONING".equals(state)) {
			begin();
		}
	}

	/** Drops what plays and starts the medium at uri. */
	synchronized void begin() {
		final int playing = ++generation;
		final String media = uri;
		position = 0;
		setState("TRANSITIONING");
		new Thread(new Runnable() {
			public void run() {
				play(playing, media);
			}
		}, "TvStandIn-play").start();
	}

	synchronized void pause() {
		if ("PLAYING".equals(state))
			setState("PAUSED_PLAYBACK");
	}

	synchronized void stopPlaying() {
		generation++;
		position = 0;
		setState("STOPPED");
		notifyAll();
	}

	/** Ends a medium that plays, for good (the part stops). */
	synchronized void drop() {
		generation++;
		notifyAll();
	}

	private void play(int playing, String media) {
		byte[] data = null;
		try (InputStream in = new URL(media).openStream()) {
			data = in.readAllBytes();
		} catch (Exception e) {
			System.out.println("TvStandIn: can't fetch " + media + ": " + e);
		}
		synchronized (this) {
			if (playing != generation)
				return;
			if (data == null) {
				failed();
				setState("STOPPED");
				return;
			}
			fetched = data;
			setState("PLAYING");
			long last = System.currentTimeMillis();
			while (playing == generation && position < playMillis) {
				try {
					wait(50);
				} catch (InterruptedException e) {
					return;
				}
				long now = System.currentTimeMillis();
				if ("PLAYING".equals(state))
					position += now - last;
				last = now;
			}
			if (playing == generation)
				setState("STOPPED");
		}
	}
}
