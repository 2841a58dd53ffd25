package standin.tv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the TV stand-in (a plain stand-in): a protocol of text lines on one TCP port on loopback.
 * Each phone that connects gets a thread of its own; {@link #line} handles each line it sends.
 */
abstract class LinePart implements TvStandIn.Part {
	private final int port;
	private ServerSocket server;
	/** The writers of the phones connected now. */
	protected final List<PrintWriter> phones = new CopyOnWriteArrayList<>();

	LinePart(int port) {
		this.port = port;
	}

	/** Handles one line from a phone; out answers that phone. */
	protected abstract void line(String line, PrintWriter out);

	@Override
	public void start() throws IOException {
		server = TvStandIn.listen(port);
		TvStandIn.accept(server, "tv-stand-in", this::serve);
	}

	private void serve(Socket s) throws IOException {
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		phones.add(out);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			for (String line; (line = in.readLine()) != null;) {
				line(line, out);
			}
		} finally {
			phones.remove(out);
		}
	}

	/** Sends a line to every phone connected now. */
	protected void sendAll(String line) {
		for (PrintWriter out : phones) {
			out.println(line);
		}
	}

	@Override
	public void stop() {
		TvStandIn.close(server);
		for (PrintWriter out : phones) {
			out.close();
		}
	}
}
