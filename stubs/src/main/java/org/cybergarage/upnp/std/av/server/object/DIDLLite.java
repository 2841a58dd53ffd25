package org.cybergarage.upnp.std.av.server.object;

import org.cybergarage.xml.Node;

/** Replacement for CyberLink's std.av: a DIDL-Lite document of content nodes. */
public class DIDLLite {
	private final Node root = new Node("DIDL-Lite");

	public DIDLLite() {
		root.setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
		root.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
		root.setAttribute("xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
	}

	public void setContentNode(ContentNode node) {
		root.removeAllNodes();
		addContentNode(node);
	}

	public void addContentNode(ContentNode node) {
		root.addNode(node);
	}

	public String toString() {
		return root.toString();
	}
}
