package standin.tv;

import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Part of the TV stand-in (a plain stand-in): the air mouse's touch channel on TCP 9088. The phone
 * sends lines of "$"-ended input records, or "^" as a heartbeat; each line is answered with a line.
 * A record is type, event type, code and value written as decimals one after another: keys (type
 * 0), clicks (type 1, event 1) and finger press/lift (type 3, event 2) end in a one-digit value, the
 * other records (moves, coordinates, screen size) have a one-digit code. Each decoded record goes to
 * {@link #inputs} as "type:event:code:value".
 */
public class TouchPart extends LinePart {
	public final BlockingQueue<String> inputs = new LinkedBlockingQueue<>();

	public TouchPart(int port) {
		super(port);
	}

	@Override
	protected void line(String line, PrintWriter out) {
		for (String record : line.split("\\$")) {
			if (record.length() > 2 && !record.equals("^")) {
				inputs.add(decode(record));
			}
		}
		out.println(line);
	}

	static String decode(String record) {
		char type = record.charAt(0);
		char event = record.charAt(1);
		String rest = record.substring(2);
		boolean press = type == '0' || (type == '1' && event == '1') || (type == '3' && event == '2');
		int split = press ? rest.length() - 1 : 1;
		return type + ":" + event + ":" + rest.substring(0, split) + ":" + rest.substring(split);
	}
}
