package standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * TV stand-in part (plain stand-in): the TV's karaoke player on TCP 127.0.0.1:6845, the TV end of
 * the karaoke app's socket.NetSocket, on a {@link NetSocketPart} link (Java-serialized Strings, a
 * six-digit code and its payload; it keeps every message received). The TV plays the first song of
 * its play list (a JSON array of {url, name, album, artist, listid, path, ...}): 012354 gives a new
 * list and starts its first song, 012351 updates the list (the first song plays on if it is the
 * same). Every half second it reports the position (012302, ms) and the length (012327,
 * {@link #songMillis}); at the end it plays the next song. Requests: volumes (012329, 012338, 012340
 * answered 012305, 012341, 012342; 012303, 012337, 012339 set them), record state (012358 answered
 * 012357 0/1; 012310/012311 start/stop recording), list count and list (012347 answered 012348,
 * 012349 answered 012350), recordings (012355 answered 012356, 012353 answered 012352 with
 * {@link #recordings}), pause 012320 (told as 012301), resume 012321 (012328), next 012314 (the
 * first song leaves, told as 012306), seek 012316 (ms), audio track 012322 and 012332 (answered
 * 012333), alive 012330 (answered 012330), complete 012343 (the list empties).
 */
public class KaraokePart implements TvStandIn.Part {
	public static final int PORT = 6845;
	public final NetSocketPart link = new NetSocketPart(PORT, "");
	/** How long each song plays. */
	public volatile long songMillis = 180000;
	/** The TV's recordings, a JSON array of {name, url, album, artist, listid, path}. */
	public volatile String recordings = "[]";
	private JsonArray list = new JsonArray();
	private boolean paused;
	private long position;
	private int volume = 30, micVolume = 30, accomVolume = 30, track;
	private boolean recording;
	private Thread ticker;

	/** The play list as the TV holds it now. */
	public synchronized JsonArray getList() {
		return list.deepCopy();
	}

	/** Gives the TV a play list of its own, as if ordered from elsewhere. */
	public synchronized void setList(JsonArray songs) {
		list = songs.deepCopy();
		position = 0;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized int getVolume() {
		return volume;
	}

	@Override
	public void start() throws IOException {
		link.handler = this::command;
		link.start();
		ticker = new Thread(this::tick, "tv-karaoke-clock");
		ticker.setDaemon(true);
		ticker.start();
	}

	private synchronized void command(int code, String payload) {
		switch (code) {
		case 12329: send(12305, volume); break;
		case 12338: send(12341, micVolume); break;
		case 12340: send(12342, accomVolume); break;
		case 12303: volume = Integer.parseInt(payload); send(12305, volume); break;
		case 12337: micVolume = Integer.parseInt(payload); break;
		case 12339: accomVolume = Integer.parseInt(payload); break;
		case 12358: send(12357, recording ? 1 : 0); break;
		case 12310:
		case 12311: recording = code == 12310; send(12357, recording ? 1 : 0); break;
		case 12347: send(12348, list.size()); break;
		case 12349: send(12350, list); break;
		case 12355: send(12356, JsonParser.parseString(recordings).getAsJsonArray().size()); break;
		case 12353: send(12352, recordings); break;
		case 12354:
		case 12351:
			JsonArray songs = JsonParser.parseString(payload).getAsJsonArray();
			boolean same = code == 12351 && list.size() > 0 && songs.size() > 0 && url(list).equals(url(songs));
			list = songs;
			if (!same) {
				begin();
			}
			break;
		case 12320: paused = true; send(12301, ""); break;
		case 12321: paused = false; send(12328, ""); break;
		case 12314: next(); break;
		case 12316: position = Long.parseLong(payload); break;
		case 12322: track = 1 - track; send(12333, track); break;
		case 12332: send(12333, track); break;
		case 12330: send(12330, ""); break;
		case 12343: list = new JsonArray(); break;
		}
	}

	private static String url(JsonArray songs) {
		return songs.get(0).getAsJsonObject().get("url").getAsString();
	}

	/** Starts the first song of the list. */
	private void begin() {
		position = 0;
		paused = false;
		if (list.size() > 0) {
			send(12327, songMillis);
			send(12334, 1);
		}
	}

	/** The first song leaves the list; the phone sends what is left. */
	private void next() {
		if (list.size() > 0) {
			list.remove(0);
			send(12306, "");
			begin();
		}
	}

	private void tick() {
		long last = System.currentTimeMillis();
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			synchronized (this) {
				if (list.size() > 0) {
					if (!paused) {
						position = Math.min(songMillis, position + now - last);
					}
					send(12302, position);
					send(12327, songMillis);
					if (position >= songMillis) {
						next();
					}
				}
			}
			last = now;
		}
	}

	private void send(int code, Object payload) {
		link.send(code, String.valueOf(payload));
	}

	@Override
	public void stop() {
		link.handler = null;
		link.stop();
		if (ticker != null) {
			ticker.interrupt();
		}
		TvStandIn.join(ticker);
	}
}
