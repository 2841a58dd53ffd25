package standin.tv;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.std.av.renderer.MediaRenderer;

/**
 * TV stand-in part (a plain stand-in): the TV as a DLNA MediaRenderer:1 on loopback. Its search
 * responses end with "MYNAME: NAME" (the core adds it). Play fetches the URI it was given; once
 * all bytes are in it is PLAYING, for playMillis, then STOPPED ({@link Playback}); each change
 * goes out as a LastChange event. It answers SetAVTransportURI, Play, Stop, Pause, Seek,
 * GetTransportInfo, GetPositionInfo, GetCurrentTransportActions, GetVolume and SetVolume. Starting
 * it binds CyberLink (for the whole process) to loopback.
 */
public class DlnaRenderer extends Playback implements TvStandIn.Part, ActionListener {
	public static final String NAME = "TV StandIn";
	public static final int HTTP_PORT = 4004;

	private final MediaRenderer device = new MediaRenderer();
	private String status = "OK";

	public DlnaRenderer() {
		device.setFriendlyName(NAME);
		device.setHTTPPort(HTTP_PORT);
		device.setActionListener(this);
	}

	public void start() {
		HostInterface.setInterface("127.0.0.1");
		device.start();
	}

	public void stop() {
		drop();
		device.stop();
	}

	void failed() {
		status = "ERROR_OCCURRED";
	}

	void changed(String newState) {
		device.getService("urn:schemas-upnp-org:service:AVTransport:1").getStateVariable("LastChange").setValue(
				"<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
						+ newState + "\"/></InstanceID></Event>");
	}

	public synchronized boolean actionControlReceived(Action action) {
		String name = action.getName();
		if ("SetAVTransportURI".equals(name)) {
			uri = action.getArgumentValue("CurrentURI");
			status = "OK";
			stopPlaying();
		} else if ("Play".equals(name)) {
			play();
		} else if ("Stop".equals(name)) {
			stopPlaying();
		} else if ("Pause".equals(name)) {
			pause();
		} else if ("Seek".equals(name)) {
			// Seek ignores the Unit argument and always reads Target as a time such as 0:01:30,
			// whereas AVTransport also allows other units such as TRACK_NR.
			position = parseTime(action.getArgumentValue("Target"));
		} else if ("GetTransportInfo".equals(name)) {
			action.setArgumentValue("CurrentTransportState", state);
			action.setArgumentValue("CurrentTransportStatus", status);
			action.setArgumentValue("CurrentSpeed", "1");
		} else if ("GetPositionInfo".equals(name)) {
			action.setArgumentValue("Track", 1);
			action.setArgumentValue("TrackDuration", formatTime(playMillis));
			action.setArgumentValue("TrackURI", uri);
			action.setArgumentValue("RelTime", formatTime(position));
			action.setArgumentValue("AbsTime", formatTime(position));
		} else if ("GetCurrentTransportActions".equals(name)) {
			action.setArgumentValue("Actions", "Play,Stop,Pause,Seek");
		} else if ("GetVolume".equals(name)) {
			action.setArgumentValue("CurrentVolume", volume);
		} else if ("SetVolume".equals(name)) {
			volume = action.getArgumentIntegerValue("DesiredVolume");
		} else {
			return false;
		}
		return true;
	}

	private static String formatTime(long millis) {
		long s = millis / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static long parseTime(String time) {
		long millis = 0;
		for (String part : time.split(":"))
			millis = millis * 60 + (long) (Double.parseDouble(part) * 1000);
		return millis;
	}
}
