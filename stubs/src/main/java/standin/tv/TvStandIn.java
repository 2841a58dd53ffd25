package standin.tv;

import java.io.IOException;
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

    public static void main(String[] args) throws IOException {
        new TvStandIn().start();
    }
}
