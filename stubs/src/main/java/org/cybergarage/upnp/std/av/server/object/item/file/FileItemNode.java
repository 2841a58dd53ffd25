package org.cybergarage.upnp.std.av.server.object.item.file;

import java.io.File;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

/** Replacement for CyberLink's std.av: an item for a local file, served by the media server. */
public class FileItemNode extends ItemNode {
	private File file;
	private String mimeType;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
