package org.cybergarage.upnp.std.av.renderer;

/** Replacement for CyberLink's std.av (served by no registry): one AVTransport instance's URI and metadata. */
public class AVTransportInfo {
	private String uri = "";
	private String uriMetaData = "";

	/** Only one instance is served: the ID is not kept. */
	public void setInstanceID(int instanceID) {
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
