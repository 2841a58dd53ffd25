package standin.tv;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The TV stand-in's voice sink (part of a plain stand-in): takes in the microphone PCM that the
 * voice assistant streams, on TCP 4332 (DLNA TVs) and 4333 (own-protocol TVs), on loopback, and
 * counts the bytes that each port got.
 */
public class VoicePart implements TvStandIn.Part {
	public static final int DLNA_PORT = 4332;
	public static final int OWN_PORT = 4333;

	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private long dlnaBytes, ownBytes;

	public void start() throws IOException {
		for (int port : new int[] { DLNA_PORT, OWN_PORT }) {
			ServerSocket ss = TvStandIn.listen(port);
			servers.add(ss);
			TvStandIn.accept(ss, "tv-voice-" + port, s -> read(s, port));
		}
	}

	public void stop() {
		for (ServerSocket ss : servers) {
			TvStandIn.close(ss);
		}
		servers.clear();
	}

	/** The bytes that the given port has taken in so far. */
	public synchronized long received(int port) {
		return port == DLNA_PORT ? dlnaBytes : ownBytes;
	}

	/** Waits up to timeoutMs for the port to have taken in at least min bytes; returns the count. */
	public synchronized long awaitBytes(int port, long min, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		long left;
		while (received(port) < min && (left = end - System.currentTimeMillis()) > 0) {
			wait(left);
		}
		return received(port);
	}

	private void read(Socket s, int port) throws IOException {
		InputStream in = s.getInputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			add(port, n);
		}
	}

	private synchronized void add(int port, int n) {
		if (port == DLNA_PORT) {
			dlnaBytes += n;
		} else {
			ownBytes += n;
		}
		notifyAll();
	}
}
