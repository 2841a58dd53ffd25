package org.cybergarage.upnp.std.av.renderer;

/** Replacement for CyberLink's std.av (served by no registry): one AVTransport instance's URI and metadata. */
public class AVTransportInfo {
	private int instanceID = 0;
	private String uri = "";
	private String uriMetaData = "";

	public void setInstanceID(int instanceID) {
		this.instanceID = instanceID;
	}

	public String getURI() {
		return uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}

	public String getURIMetaData() {
		return uriMetaData;
	}

	public void setURIMetaData(String uriMetaData) {
		this.uriMetaData = uriMetaData;
	}
}
