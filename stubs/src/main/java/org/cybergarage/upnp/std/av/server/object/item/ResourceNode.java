package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

/** Replacement for CyberLink's std.av: a resource element of an item ("res" unless set otherwise). */
public class ResourceNode extends ContentNode {
	public ResourceNode() {
		super("res");
		removeAttribute("restricted");
	}
}
