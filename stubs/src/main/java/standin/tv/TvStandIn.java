package standin.tv;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TV (a device; a plain stand-in, not a rebuild of one): one program that answers,
 * on loopback, each protocol that the apps speak to a TV. Tests start it in-process; run it by hand
 * as the README shows. Each protocol is a {@link Part} of its own, held in a field below.
 */
public class TvStandIn {
    /** One protocol that the TV answers. */
    public interface Part {
        void start() throws IOException;

        void stop();
    }

    private final List<Part> parts = new ArrayList<>();

    private <T extends Part> T add(T part) {
        parts.add(part);
        return part;
    }

    public final DlnaRenderer dlnaRenderer = add(new DlnaRenderer());
    public final OwnDiscoveryPart ownDiscovery = add(new OwnDiscoveryPart("StandIn-TV-Room"));
    public final NetSocketPart netSocket = add(new NetSocketPart("MS801"));
    public final PlayerPart player = add(new PlayerPart(netSocket));
    public final KaraokeVersionPart karaokeVersion = add(new KaraokeVersionPart("Version 2"));
    public final KaraokePart karaoke = add(new KaraokePart());
    public final VoicePart voicePart = add(new VoicePart());
    public final TouchPart touchPart = add(new TouchPart(9088));
    public final SensorPart sensorPart = add(new SensorPart(9078));
    public final MicPart micPart = add(new MicPart(9098));
    public final TvReturnPart tvReturnPart = add(new TvReturnPart());

    public TvStandIn start() throws IOException {
        for (Part part : parts) {
            part.start();
        }
        return this;
    }

    public void stop() {
        for (Part part : parts) {
            part.stop();
        }
    }

    /** A server socket on 127.0.0.1:port, free to bind again right after a stop. */
    static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return server;
    }

    /** One client's session on a part's port; the socket is closed after it. */
    interface Session {
        void serve(Socket client) throws Exception;
    }

    /** Accepts on a daemon thread until the server closes; each client is served on a daemon thread of its own. */
    static Thread accept(ServerSocket server, String name, Session session) {
        return daemon(name, () -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(name, () -> {
                        try (Socket s = client) {
                            session.serve(s);
                        } catch (Exception e) {
                            // the client went away, or the part stopped
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** Waits (1 s at most) for a part's thread to end, so that its port is free again. */
    static void join(Thread thread) {
        try {
            if (thread != null) {
                thread.join(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        new TvStandIn().start();
        // the parts serve on daemon threads: keep serving until the run is stopped
        Thread.currentThread().join();
    }
}
