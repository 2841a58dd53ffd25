package org.cybergarage.upnp.std.av.renderer;

import org.cybergarage.upnp.Service;

/**
 * Replacement for CyberLink's std.av (served by no registry): the renderer's AVTransport service,
 * holding the transport info of the URI last set; its state variables report that URI.
 */
public class AVTransport {
	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

	private final Service service;
	private AVTransportInfo currentInfo = new AVTransportInfo();

	AVTransport(Service service) {
		this.service = service;
	}

	public AVTransportInfo getCurrentAvTransInfo() {
		return currentInfo;
	}

	public void setCurrentAvTransInfo(AVTransportInfo info) {
		currentInfo = info;
		service.getStateVariable("AVTransportURI").setValue(info.getURI());
		service.getStateVariable("AVTransportURIMetaData").setValue(info.getURIMetaData());
	}
}
