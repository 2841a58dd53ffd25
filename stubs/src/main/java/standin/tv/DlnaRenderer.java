package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.std.av.renderer.MediaRenderer;

/**
 * TV stand-in part (a plain stand-in): the TV as a DLNA MediaRenderer:1 on loopback. Its search
 * responses end with "MYNAME: NAME" (the core adds it). Play fetches the URI it was given; once
 * all bytes are in it is PLAYING, for playMillis, then STOPPED; each change goes out as a
 * LastChange event. It answers SetAVTransportURI, Play, Stop, Pause, Seek, GetTransportInfo,
 * GetPositionInfo, GetCurrentTransportActions, GetVolume and SetVolume. Starting it binds CyberLink
 * (for the whole process) to loopback.
 */
public class DlnaRenderer implements TvStandIn.Part, ActionListener {
	public static final String NAME = "TV StandIn";
	public static final int HTTP_PORT = 4004;

	/** How long a fetched medium plays. */
	public volatile long playMillis = 2000;

	private final MediaRenderer device = new MediaRenderer();
	private String uri = "";
	private String state = "NO_MEDIA_PRESENT";
	private String status = "OK";
	private long position = 0;
	private int generation = 0;
	private int volume = 20;
	private byte[] fetched = null;

	public DlnaRenderer() {
		device.setFriendlyName(NAME);
		device.setHTTPPort(HTTP_PORT);
		device.setActionListener(this);
	}

	/** The bytes of the medium last played, or null. */
	public synchronized byte[] getFetched() {
		return fetched;
	}

	public void start() {
		HostInterface.setInterface("127.0.0.1");
		device.start();
	}

	public void stop() {
		synchronized (this) {
			generation++;
			notifyAll();
		}
		device.stop();
	}

	private void setState(String newState) {
		state = newState;
		device.getService("urn:schemas-upnp-org:service:AVTransport:1").getStateVariable("LastChange").setValue(
				"<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
						+ newState + "\"/></InstanceID></Event>");
	}

	public synchronized boolean actionControlReceived(Action action) {
		String name = action.getName();
		if ("SetAVTransportURI".equals(name)) {
			generation++;
			uri = action.getArgumentValue("CurrentURI");
			status = "OK";
			setState("STOPPED");
		} else if ("Play".equals(name)) {
			if ("PAUSED_PLAYBACK".equals(state)) {
				setState("PLAYING");
			} else if (!"PLAYING".equals(state) && !"TRANSITIONING".equals(state)) {
				final int playing = ++generation;
				final String media = uri;
				position = 0;
				setState("TRANSITIONING");
				new Thread(new Runnable() {
					public void run() {
						play(playing, media);
					}
				}, "TvStandIn-DLNA-play").start();
			}
		} else if ("Stop".equals(name)) {
			generation++;
			position = 0;
			setState("STOPPED");
			notifyAll();
		} else if ("Pause".equals(name)) {
			if ("PLAYING".equals(state))
				setState("PAUSED_PLAYBACK");
		} else if ("Seek".equals(name)) {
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

	private void play(int playing, String media) {
		byte[] data = null;
		try (InputStream in = new URL(media).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			data = out.toByteArray();
		} catch (Exception e) {
			System.out.println("TvStandIn DLNA: can't fetch " + media + ": " + e);
		}
		synchronized (this) {
			if (playing != generation)
				return;
			if (data == null) {
				status = "ERROR_OCCURRED";
				setState("STOPPED");
				return;
			}
			fetched = data;
			setState("PLAYING");
			long last = System.currentTimeMillis();
			while (playing == generation && position < playMillis) {
				try {
					wait(50);
				} catch (InterruptedException e) {
					return;
				}
				long now = System.currentTimeMillis();
				if ("PLAYING".equals(state))
					position += now - last;
				last = now;
			}
			if (playing == generation)
				setState("STOPPED");
		}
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
