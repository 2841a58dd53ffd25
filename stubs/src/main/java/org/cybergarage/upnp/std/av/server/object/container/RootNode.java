package org.cybergarage.upnp.std.av.server.object.container;

/** Replacement for CyberLink's std.av: the root container, object "0" of a content directory. */
public class RootNode extends ContainerNode {
	public RootNode() {
		setID("0");
		setParentID("-1");
		setProperty("dc:title", "root");
	}
}
