package standin.tv;

import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Part of the TV stand-in (a plain stand-in): the air mouse's sensor channel on TCP 9078. The phone
 * sends lines of "&"-ended records with "@"-ended fields: "4@x@y@z@sensor type@accuracy@time@" for a
 * reading, "1@" and 13 sensor types for the phone's sensor list. Each reading goes to {@link
 * #readings} as "type:x,y,z". The phone counts the TV's lines as a heartbeat and gives up after 15 s
 * without one, so the part sends "^" every half second.
 */
public class SensorPart extends LinePart {
	public final BlockingQueue<String> readings = new LinkedBlockingQueue<>();
	private volatile boolean beating;

	public SensorPart(int port) {
		super(port);
	}

	@Override
	public void start() throws java.io.IOException {
		super.start();
		beating = true;
		TvStandIn.daemon("tv-sensor", () -> {
			while (beating) {
				sendAll("^");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
	}

	@Override
	public void stop() {
		beating = false;
		super.stop();
	}

	@Override
	protected void line(String line, PrintWriter out) {
		for (String record : line.split("&")) {
			String[] f = record.split("@");
			if (f.length >= 7 && f[0].equals("4")) {
				readings.add(f[4] + ":" + f[1] + "," + f[2] + "," + f[3]);
			}
		}
	}
}
