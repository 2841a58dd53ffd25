package org.cybergarage.upnp.std.av.renderer;

import org.cybergarage.upnp.Service;

/**
 * Replacement for CyberLink's std.av (served by no registry): the renderer's AVTransport service;
 * the transport info set last is what its state variables report.
 */
public class AVTransport {
	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

	private final Service service;

	AVTransport(Service service) {
		this.service = service;
	}

	public void setCurrentAvTransInfo(AVTransportInfo info) {
		service.getStateVariable("AVTransportURI").setValue(info.getURI());
		service.getStateVariable("AVTransportURIMetaData").setValue(info.getURIMetaData());
	}
}
