package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.xml.Node;

/** Replacement for CyberLink's std.av: a DIDL-Lite item; its resource is the child node "res". */
public class ItemNode extends ContentNode {
	public ItemNode() {
		super("item");
	}

	public boolean isItemNode() {
		return true;
	}

	public String getTitle() {
		return getNodeValue("dc:title");
	}

	public void setTitle(String title) {
		setProperty("dc:title", title);
	}

	public void setUPnPClass(String upnpClass) {
		setProperty("upnp:class", upnpClass);
	}

	public void setResource(String url, String protocolInfo) {
		Node res = getNode("res");
		if (res == null) {
			res = new Node("res");
			addNode(res);
		}
		res.setValue(url);
		res.setAttribute("protocolInfo", protocolInfo);
	}

	public void addResourceNode(ResourceNode res) {
		addNode(res);
	}
}
