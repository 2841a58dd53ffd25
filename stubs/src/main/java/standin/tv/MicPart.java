package standin.tv;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Part of the TV stand-in (a plain stand-in): the TV's end of the phone-as-microphone control link
 * on TCP 9098. Lines are "key:value" pairs split by ";". The phone reports "header:mic_info" (its
 * format and status) and "header:rtsp_server_info" (the addr of its audio stream); each report goes
 * to {@link #reports} as a map. When the phone reports its mic usable the part sends
 * "header:mic_cmd;cmd:open_mic;"; {@link #closeMic()} sends "close_mic". A "^" heartbeat is
 * answered with "^".
 */
public class MicPart extends LinePart {
	public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();

	public MicPart(int port) {
		super(port);
	}

	@Override
	protected void line(String line, PrintWriter out) {
		if (line.equals("^")) {
			out.println("^");
			return;
		}
		Map<String, String> report = new LinkedHashMap<>();
		for (String pair : line.split(";")) {
			String[] kv = pair.split(":", 2);
			if (kv.length == 2) {
				report.put(kv[0], kv[1]);
			}
		}
		reports.add(report);
		if ("mic_info".equals(report.get("header")) && "usable".equals(report.get("status"))) {
			openMic();
		}
	}

	public void openMic() {
		sendAll("header:mic_cmd;cmd:open_mic;");
	}

	public void closeMic() {
		sendAll("header:mic_cmd;cmd:close_mic;");
	}
}
