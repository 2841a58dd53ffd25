package standin.tv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * TV stand-in part (plain stand-in): answers the phone's own LAN discovery on UDP 127.0.0.1:2425.
 * An entry packet "version:packetNo:user:host:1:extra" is answered, to the address and port it came
 * from, with an answer-entry packet "1:packetNo:tv:tv:3:NAME".
 */
public class OwnDiscoveryPart implements TvStandIn.Part {
    public static final int PORT = 2425;
    private final String name;
    private DatagramSocket socket;
    private Thread thread;

    public OwnDiscoveryPart(String name) {
        this.name = name;
    }

    @Override
    public void start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        final DatagramSocket s = socket;
        thread = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split(":", 6);
                    if (f.length == 6 && (Integer.parseInt(f[4]) & 0xff) == 1) {
                        byte[] answer = ("1:" + f[1] + ":tv:tv:3:" + name).getBytes(StandardCharsets.UTF_8);
                        s.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    }
                } catch (IOException | RuntimeException e) {
                    // closed, or not a discovery packet
                }
            }
        }, "tv-discovery");
        thread.start();
    }

    @Override
    public void stop() {
        if (socket != null) {
            socket.close();
        }
        TvStandIn.join(thread);
    }
}
