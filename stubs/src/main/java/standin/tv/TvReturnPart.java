package standin.tv;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The TV's picture sent back to the phone (part of the TV stand-in), TCP 8553: the client sends
 * "DPHD" and its type, the TV answers its connect state (accepted), then on each "LJKS" request the
 * length and the URL of its picture stream, and echoes each keep-alive "BCXT". Replies are
 * little-endian ints. The picture stream itself is a live HTTP stream on loopback (an ephemeral
 * port) that sends filler bytes until the stand-in stops.
 */
public class TvReturnPart implements TvStandIn.Part {
    public static final int PORT = 8553;
    private static final int DPHD = 0x44504844;
    private static final int LJKS = 0x4C4A4B53;
    private static final int BCXT = 0x42435854;
    private static final int RECG = 0x47434A4C;

    private ServerSocket server;
    private HttpServer stream;
    private volatile boolean running;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

    /** The URL of the picture stream that the TV hands out. */
    public String streamUrl() {
        return "http://127.0.0.1:" + stream.getAddress().getPort() + "/tvreturn.ts";
    }

    @Override
    public void start() throws IOException {
        running = true;
        stream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stream.createContext("/tvreturn.ts", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] packet = new byte[188 * 8];
                while (running) {
                    out.write(packet);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // the player went away
            }
        });
        stream.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tvreturn stream");
            t.setDaemon(true);
            return t;
        }));
        stream.start();
        server = TvStandIn.listen(PORT);
        TvStandIn.accept(server, "tvreturn 8553", this::serve);
    }

    private void serve(Socket s) throws IOException, InterruptedException {
        clients.add(s);
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            if (in.readInt() != DPHD) {
                return;
            }
            in.readInt(); // client type
            out.write(le(RECG));
            while (running) {
                int request = in.readInt();
                if (request == LJKS) {
                    byte[] url = streamUrl().getBytes(StandardCharsets.US_ASCII);
                    out.write(le(url.length));
                    out.flush();
                    // the client reads the length and the URL in two reads
                    Thread.sleep(200);
                    out.write(url);
                } else if (request == BCXT) {
                    out.write(le(BCXT));
                } else {
                    return;
                }
                out.flush();
            }
        } finally {
            clients.remove(s);
        }
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    @Override
    public void stop() {
        running = false;
        TvStandIn.close(server);
        synchronized (clients) {
            for (Socket c : clients) {
                TvStandIn.close(c);
            }
        }
        if (stream != null) {
            stream.stop(0);
        }
    }
}
