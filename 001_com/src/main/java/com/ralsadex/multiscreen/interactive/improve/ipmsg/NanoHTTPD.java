package com.ralsadex.multiscreen.interactive.improve.ipmsg;

import android.os.Environment;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;

/**
 * The phone's file server: serves files over HTTP on the given port, so that the TV can fetch
 * "http://phone:port/path", the path taken from the root directory. Only the files of the shared
 * storage (Environment's external storage directory) go out; any other path is forbidden. Built on
 * nanohttpd-webserver's SimpleWebServer.
 */
public class NanoHTTPD extends SimpleWebServer {

	private final String shared = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public NanoHTTPD(int port, File wwwroot) {
		// the setting ipmsg.localIp (runs and tests: loopback); without it every interface, as on a phone
		super(System.getProperty("ipmsg.localIp"), port, wwwroot, true);
	}

	@Override
	public Response serve(IHTTPSession session) {
		if (!session.getUri().startsWith(shared)) {
			return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN");
		}
		return super.serve(session);
	}
}
