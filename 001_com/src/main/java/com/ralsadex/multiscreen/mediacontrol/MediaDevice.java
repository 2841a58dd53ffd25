package com.ralsadex.multiscreen.mediacontrol;

import java.util.ArrayList;

/**
 * One UPnP device seen by the control point: its friendly name, device type, UDN and the IP it
 * answered from, with its embedded devices and the device it is embedded in.
 */
public class MediaDevice {
	private String name;
	private String type;
	private String udn;
	private String ip;
	/**
	 * Null until setChildList is called; nothing here makes an empty list.
	 */
	private ArrayList<MediaDevice> childList;
	/**
	 * Stays null unless setFather is called, as for a device embedded in no other.
	 */
	private MediaDevice father;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUdn() {
		return udn;
	}

	public void setUdn(String udn) {
		this.udn = udn;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public ArrayList<MediaDevice> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<MediaDevice> childList) {
		this.childList = childList;
	}

	public void setFather(MediaDevice father) {
		this.father = father;
	}
}
