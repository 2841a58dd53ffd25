package org.cybergarage.upnp.std.av.server.directory.file;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.std.av.server.ContentDirectory;
import org.cybergarage.upnp.std.av.server.Directory;
import org.cybergarage.upnp.std.av.server.object.item.file.FileItemNode;

/**
 * Replacement for CyberLink's std.av (served by no registry): a shared folder; one item a file
 * in it, in name order. An update keeps the items (and IDs) of the files still there.
 */
public class FileDirectory extends Directory {
	private final String path;

	public FileDirectory(String name, String path) {
		super(name);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void update() {
		ContentDirectory contentDir = getContentDirectory();
		if (contentDir == null)
			return;
		Map<File, FileItemNode> known = new HashMap<File, FileItemNode>();
		for (int i = 0; i < getNContentNodes(); i++) {
			FileItemNode item = (FileItemNode) getContentNode(i);
			known.put(item.getFile(), item);
		}
		File[] files = new File(path).listFiles();
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		removeAllContentNodes();
		for (File file : files) {
			if (!file.isFile())
				continue;
			FileItemNode item = known.get(file);
			addContentNode(item != null ? item : contentDir.createFileItem(file));
		}
	}
}
