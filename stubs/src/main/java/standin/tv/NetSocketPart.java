package standin.tv;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * TV stand-in part (plain stand-in): the TV end of the phone's own-protocol link, TCP
 * 127.0.0.1:2425 (the karaoke app's link is the same on 6845, {@link KaraokePart}). Both ways carry Java-serialized Strings, a six-digit command code followed by
 * the payload. The client-type query 159 is answered with 159 and the TV's client type; every
 * message received is kept in {@link #received} ("000149" + "24"), and {@link #send} pushes a
 * message to every open link. Every other message also goes to {@link #handler} (the player).
 */
public class NetSocketPart implements TvStandIn.Part {
    public static final int PORT = 2425;
    public static final int CLIENT_TYPE = 159;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Takes each message but the client-type query: its code and payload. */
    volatile BiConsumer<Integer, String> handler;
    private final String clientType;
    private final int port;
    private final List<ObjectOutputStream> links = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;
    private Thread thread;

    public NetSocketPart(String clientType) {
        this(PORT, clientType);
    }

    public NetSocketPart(int port, String clientType) {
        this.port = port;
        this.clientType = clientType;
    }

    @Override
    public void start() throws IOException {
        server = TvStandIn.listen(port);
        thread = TvStandIn.accept(server, "tv-netsocket", this::serve);
    }

    private void serve(Socket s) throws IOException, ClassNotFoundException {
        sockets.add(s);
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        links.add(out);
        try {
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            while (true) {
                String msg = (String) in.readObject();
                received.add(msg);
                if (msg.startsWith(String.format("%06d", CLIENT_TYPE))) {
                    write(out, CLIENT_TYPE, clientType);
                } else if (handler != null && msg.length() >= 6) {
                    handler.accept(Integer.parseInt(msg.substring(0, 6)), msg.substring(6));
                }
            }
        } finally {
            links.remove(out);
        }
    }

    private static void write(ObjectOutputStream out, int code, String payload) throws IOException {
        synchronized (out) {
            out.writeObject(String.format("%06d", code) + payload);
            out.flush();
        }
    }

    /** Sends one message to every open link. */
    public void send(int code, String payload) {
        synchronized (links) {
            for (ObjectOutputStream out : links) {
                try {
                    write(out, code, payload);
                } catch (IOException e) {
                    // that link is gone
                }
            }
        }
    }

    @Override
    public void stop() {
        TvStandIn.close(server);
        synchronized (sockets) {
            for (Socket s : sockets) {
                TvStandIn.close(s);
            }
            sockets.clear();
        }
        TvStandIn.join(thread);
    }
}
