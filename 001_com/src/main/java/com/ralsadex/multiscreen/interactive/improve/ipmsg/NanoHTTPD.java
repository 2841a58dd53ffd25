package com.ralsadex.multiscreen.interactive.improve.ipmsg;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;

/**
 * The phone's file server: serves the files under a root directory over HTTP on the given port, so
 * that the TV can fetch "http://phone:port/path". Built on nanohttpd-webserver's SimpleWebServer.
 */
public class NanoHTTPD extends SimpleWebServer {

	/**
	 * The last argument is SimpleWebServer's quiet flag, so requests are not logged to the
	 * console.
	 */
	public NanoHTTPD(int port, File wwwroot) {
		// the setting ipmsg.localIp (runs and tests: loopback); without it every interface, as on a phone
		super(System.getProperty("ipmsg.localIp"), port, wwwroot, true);
	}
}
