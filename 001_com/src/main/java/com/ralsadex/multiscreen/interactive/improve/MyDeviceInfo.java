package com.ralsadex.multiscreen.interactive.improve;

/**
 * One TV that MainService has found: its name, IP and UPnP UDN (null for the own protocol), and
 * its type, 0 for the own protocol and 1 for DLNA.
 */
public class MyDeviceInfo {
	private String name;
	private String ip;
	private String uuid;
	/**
	 * Any int is stored as given; only 0 and 1 carry a meaning, so readers must handle other
	 * values themselves.
	 */
	private int deviceType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
