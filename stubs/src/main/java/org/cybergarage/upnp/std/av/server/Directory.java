package org.cybergarage.upnp.std.av.server;

import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;

/**
 * Replacement for CyberLink's std.av (served by no registry): a container at the top of the
 * content directory whose children come from somewhere else and are read again on update().
 */
public abstract class Directory extends ContainerNode {
	private ContentDirectory contentDir;

	public Directory(String name) {
		setProperty("dc:title", name);
	}

	public String getFriendlyName() {
		return getNodeValue("dc:title");
	}

	public ContentDirectory getContentDirectory() {
		return contentDir;
	}

	void setContentDirectory(ContentDirectory contentDir) {
		this.contentDir = contentDir;
	}

	public abstract void update();
}
