package org.cybergarage.upnp.std.av.server.object.format;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for CyberLink's std.av: the format plug-in that describes a file: its name is the
 * title, its MIME type comes from its extension, and audio, video and images get their upnp class.
 */
public class DefaultFormat {
	private static final Map<String, String> EXTRA_TYPES = new HashMap<String, String>();
	static {
		String[] types = { "avi", "video/x-msvideo", "3gp", "video/3gpp", "mkv", "video/x-matroska", "wmv",
				"video/x-ms-wmv", "flv", "video/x-flv", "ts", "video/mp2t", "wma", "audio/x-ms-wma" };
		for (int i = 0; i < types.length; i += 2)
			EXTRA_TYPES.put(types[i], types[i + 1]);
	}

	public String getTitle(File file) {
		return file.getName();
	}

	public String getMimeType(File file) {
		String name = file.getName();
		String type = EXTRA_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		if (type == null)
			type = URLConnection.guessContentTypeFromName(name);
		return type == null ? "application/octet-stream" : type;
	}

	public String getUPnPClass(File file) {
		String type = getMimeType(file);
		if (type.startsWith("audio/"))
			return "object.item.audioItem.musicTrack";
		if (type.startsWith("video/"))
			return "object.item.videoItem.movie";
		if (type.startsWith("image/"))
			return "object.item.imageItem.photo";
		return "object.item";
	}
}
