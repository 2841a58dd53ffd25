package standin.tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TV stand-in part (plain stand-in): the TV's karaoke player on TCP 127.0.0.1:6845, the TV end of
 * the karaoke app's socket.NetSocket. Both ways carry Java-serialized Strings, a six-digit code and
 * its payload. The TV plays the first song of its play list (a JSON array of {url, name, album,
 * artist, listid, path, ...}): 012354 gives a new list and starts its first song, 012351 updates the
 * list (the first song plays on if it is the same). Every half second it reports the position
 * (012302, ms) and the length (012327, {@link #songMillis}); at the end it plays the next song.
 * Requests: volumes (012329, 012338, 012340 answered 012305, 012341, 012342; 012303, 012337, 012339
 * set them), record state (012358 answered 012357 0/1; 012310/012311 start/stop recording), list
 * count and list (012347 answered 012348, 012349 answered 012350), recordings (012355 answered
 * 012356, 012353 answered 012352 with {@link #recordings}), pause 012320 (told as 012301), resume
 * 012321 (012328), next 012314 (the first song leaves, told as 012306), seek 012316 (ms), audio
 * track 012322 and 012332 (answered 012333), alive 012330 (answered 012330). Every message received
 * is kept in {@link #received}.
 */
public class KaraokePart implements TvStandIn.Part {
	public static final int PORT = 6845;
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	/** How long each song plays. */
	public volatile long songMillis = 180000;
	/** The TV's recordings, a JSON array of {name, url, album, artist, listid, path}. */
	public volatile String recordings = "[]";
	private JsonArray list = new JsonArray();
	private boolean paused;
	private long position;
	private int volume = 30, micVolume = 30, accomVolume = 30, track;
	private boolean recording;
	private final List<ObjectOutputStream> links = Collections.synchronizedList(new ArrayList<>());
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
	private ServerSocket server;
	private Thread thread, ticker;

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

	public synchronized long getPosition() {
		return position;
	}

	public synchronized int getVolume() {
		return volume;
	}

	@Override
	public void start() throws IOException {
		server = TvStandIn.listen(PORT);
		final ServerSocket ss = server;
		thread = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					sockets.add(s);
					Thread r = new Thread(() -> serve(s), "tv-karaoke-link");
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "tv-karaoke");
		thread.start();
		ticker = new Thread(this::tick, "tv-karaoke-clock");
		ticker.setDaemon(true);
		ticker.start();
	}

	private void serve(Socket s) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			links.add(out);
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true) {
				String msg = (String) in.readObject();
				received.add(msg);
				if (msg.length() >= 6) {
					command(msg.substring(0, 6), msg.substring(6));
				}
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			// the phone closed the link
		} finally {
			links.remove(out);
			TvStandIn.close(s);
		}
	}

	private synchronized void command(String code, String payload) {
		switch (code) {
		case "012329": send("012305", volume); break;
		case "012338": send("012341", micVolume); break;
		case "012340": send("012342", accomVolume); break;
		case "012303": volume = Integer.parseInt(payload); send("012305", volume); break;
		case "012337": micVolume = Integer.parseInt(payload); break;
		case "012339": accomVolume = Integer.parseInt(payload); break;
		case "012358": send("012357", recording ? 1 : 0); break;
		case "012310":
		case "012311": recording = code.equals("012310"); send("012357", recording ? 1 : 0); break;
		case "012347": send("012348", list.size()); break;
		case "012349": send("012350", list); break;
		case "012355": send("012356", JsonParser.parseString(recordings).getAsJsonArray().size()); break;
		case "012353": send("012352", recordings); break;
		case "012354":
		case "012351":
			JsonArray songs = JsonParser.parseString(payload).getAsJsonArray();
			boolean same = list.size() > 0 && songs.size() > 0 && code.equals("012351")
					&& url(list).equals(url(songs));
			list = songs;
			if (!same) {
				begin();
			}
			break;
		case "012320": paused = true; send("012301", ""); break;
		case "012321": paused = false; send("012328", ""); break;
		case "012314": next(); break;
		case "012316": position = Long.parseLong(payload); break;
		case "012322": track = 1 - track; send("012333", track); break;
		case "012332": send("012333", track); break;
		case "012330": send("012330", ""); break;
		case "012343": list = new JsonArray(); break;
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
			send("012327", songMillis);
			send("012334", 1);
		}
	}

	/** The first song leaves the list; the phone sends what is left. */
	private void next() {
		if (list.size() > 0) {
			list.remove(0);
			send("012306", "");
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
					send("012302", position);
					send("012327", songMillis);
					if (position >= songMillis) {
						next();
					}
				}
			}
			last = now;
		}
	}

	/** Sends one message to every open link. */
	private void send(String code, Object payload) {
		synchronized (links) {
			for (ObjectOutputStream out : links) {
				try {
					out.writeObject(code + payload);
					out.flush();
				} catch (IOException e) {
					// that link is gone
				}
			}
		}
	}

	@Override
	public void stop() {
		TvStandIn.close(server);
		if (ticker != null) {
			ticker.interrupt();
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				TvStandIn.close(s);
			}
			sockets.clear();
		}
		TvStandIn.join(thread);
		TvStandIn.join(ticker);
	}
}
