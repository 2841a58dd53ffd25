package com.ralsadex.multiscreen.interactive.improve.ipmsg;

/**
 * A TV that answered the own LAN discovery: the name it gave and the IP it answered from.
 */
public class Device {
	private String userName;
	private String ip;

	/**
	 * userName is the name field of the TV's answer, or its user field when that was empty.
	 */
	public Device(String userName, String ip) {
		this.userName = userName;
		this.ip = ip;
	}

	public String getUserName() {
		return userName;
	}

	public String getIp() {
		return ip;
	}
}
