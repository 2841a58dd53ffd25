package org.cybergarage.upnp.std.av.server;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.DeviceDescription;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;

/**
 * Replacement for CyberLink's std.av (served by no registry; built on the served upnp-stack core):
 * a MediaServer:1 device with a ContentDirectory service; the shared files are served over HTTP.
 */
public class MediaServer extends Device {
	public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
	public static final int DEFAULT_HTTP_PORT = 38520;

	private final ContentDirectory contentDir = new ContentDirectory(this);
	private boolean running = false;

	public MediaServer() {
		DeviceDescription.load(this, DEVICE_TYPE, "Media Server", ContentDirectory.SPEC);
		setHTTPPort(DEFAULT_HTTP_PORT);
		getService(ContentDirectory.SERVICE_TYPE).setActionListener(contentDir);
	}

	public ContentDirectory getContentDirectory() {
		return contentDir;
	}

	/**
	 * Each call replaces the one format in use, unlike CyberLink's addPlugIn, which adds the
	 * format to a list.
	 */
	public void addPlugIn(DefaultFormat format) {
		contentDir.setFormat(format);
	}

	public void addContentDirectory(Directory dir) {
		contentDir.addDirectory(dir);
	}

	public void removeContentDirectory(String name) {
		contentDir.removeDirectory(name);
	}

	public int getNContentDirectories() {
		return contentDir.getDirectories().size();
	}

	public Directory getContentDirectory(int n) {
		return contentDir.getDirectories().get(n);
	}

	/** Tells subscribers that the content changed. */
	public void update() {
		contentDir.updateSystemUpdateID();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean start() {
		running = super.start();
		return running;
	}

	public boolean stop() {
		running = false;
		return super.stop();
	}

	public void httpRequestRecieved(HTTPRequest req) {
		if (req.getURI().startsWith(ContentDirectory.CONTENT_EXPORT_URI))
			contentDir.contentExportRequestRecieved(req);
		else
			super.httpRequestRecieved(req);
	}
}
