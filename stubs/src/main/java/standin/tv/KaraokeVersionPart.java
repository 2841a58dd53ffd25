package standin.tv;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * TV stand-in part (plain stand-in): tells the TV's karaoke version on TCP 127.0.0.1:6844. Each
 * connection gets the version as plain text, then is closed.
 */
public class KaraokeVersionPart implements TvStandIn.Part {
    public static final int PORT = 6844;
    private final String version;
    private ServerSocket server;
    private Thread thread;

    public KaraokeVersionPart(String version) {
        this.version = version;
    }

    @Override
    public void start() throws IOException {
        server = TvStandIn.listen(PORT);
        thread = TvStandIn.accept(server, "tv-karaoke-version",
                s -> s.getOutputStream().write(version.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public void stop() {
        TvStandIn.close(server);
        TvStandIn.join(thread);
    }
}
