package com.ralsadex.multiscreen.devicemanager;

import org.cybergarage.upnp.Device;

/**
 * A wrapper of one UPnP device of this phone (media server, media renderer, remote-controlled
 * server) that hands out the device it runs.
 */
public interface DeviceMannagerInterface {
	/**
	 * The cybergarage Device object that this wrapper publishes on the network.
	 */
	public Device getDevice();
}
