package tcl.smart.share.browse;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's photos, videos and songs from the MediaStore and groups each kind by folder.
 * A folder is the files' parent directory: its path keys the list of its files in scan order,
 * and the ...Stringlist fields hold the folder paths in the order they were first met. Lyric
 * files (.lrc) are collected from the MediaStore's file table, path to folder.
 */
public class Load_Media {
	public List<String> imageStringlist = new ArrayList<String>();
	public List<String> videoStringlist = new ArrayList<String>();
	public List<String> audioStringlist = new ArrayList<String>();
	private Map<String, List<Image_Class>> imagelist = new HashMap<String, List<Image_Class>>();
	private Map<String, List<Video_Class>> videolist = new HashMap<String, List<Video_Class>>();
	private Map<String, List<Audio_Class>> audiolist = new HashMap<String, List<Audio_Class>>();
	private Map<String, String> lrclist = new HashMap<String, String>();

	public Load_Media(Context context) {
		ContentResolver cr = context.getContentResolver();
		// Sorted by path, so the files of one folder come in a row and folders are met in path
		// order.
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATA);
		// A null cursor leaves this kind's lists empty instead of failing.
		while (c != null && c.moveToNext()) {
			Image_Class ic = new Image_Class(c.getString(0));
			// the picture itself is its thumbnail: BrowseActivity decodes it scaled down
			ic.thumbnails = ic.path;
			add(imageStringlist, imagelist, ic);
		}
		close(c);

		// Thumbnail paths by video id; a video with no row here keeps a null thumbnail.
		Map<Long, String> thumbs = new HashMap<Long, String>();
		c = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA }, null, null, null);
		while (c != null && c.moveToNext()) {
			// When a video has several thumbnail rows, the last one read wins.
			thumbs.put(c.getLong(0), c.getString(1));
		}
		close(c);
		c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media.DATA);
		while (c != null && c.moveToNext()) {
			Video_Class vc = new Video_Class(c.getString(1));
			vc.thumbnails = thumbs.get(c.getLong(0));
			add(videoStringlist, videolist, vc);
		}
		close(c);

		c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA },
				null, null, MediaStore.Audio.Media.DATA);
		while (c != null && c.moveToNext()) {
			add(audioStringlist, audiolist, new Audio_Class(c.getString(0)));
		}
		close(c);

		// SQLite's LIKE ignores ASCII case, so ".LRC" files match too.
		c = cr.query(MediaStore.Files.getContentUri("external"), new String[] { MediaStore.Files.FileColumns.DATA },
				MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[] { "%.lrc" }, null);
		while (c != null && c.moveToNext()) {
			Media_Class lrc = new Media_Class(c.getString(0));
			// Keyed by path, so each lyric file appears once.
			lrclist.put(lrc.path, lrc.folder);
		}
		close(c);
	}

	private static <T extends Media_Class> void add(List<String> folders, Map<String, List<T>> map, T item) {
		// The first item of a folder creates its list and appends the folder to the order list, so
		// each folder is listed once.
		List<T> list = map.get(item.folder);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(item.folder, list);
			folders.add(item.folder);
		}
		list.add(item);
	}

	private static void close(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	public Map<String, List<Image_Class>> getImagelist() {
		return imagelist;
	}

	public Map<String, List<Video_Class>> getVideolist() {
		return videolist;
	}

	public Map<String, List<Audio_Class>> getAudiolist() {
		return audiolist;
	}

	/** Lyric file path to its folder, as GetmusicList takes it. */
	public Map<String, String> getLrclist() {
		return lrclist;
	}

	/** A file: its path, its name (the last part of the path) and its folder. */
	public static class Media_Class {
		String path, name, folder, parent_name;

		Media_Class(String path) {
			this.path = path;
			// "/sdcard/DCIM/a.jpg" gives name "a.jpg", folder "/sdcard/DCIM" and parent_name
			// "DCIM". A file at the root, or a path with no slash, gets folder "/" and an empty
			// parent_name.
			int slash = path.lastIndexOf('/');
			name = path.substring(slash + 1);
			folder = slash > 0 ? path.substring(0, slash) : "/";
			parent_name = folder.substring(folder.lastIndexOf('/') + 1);
		}

		public String getPath() {
			return path;
		}

		public String getName() {
			return name;
		}

		/** The folder's own name, as the folder grid shows it. */
		public String getParent_name() {
			return parent_name;
		}
	}

	public static class Image_Class extends Media_Class {
		String thumbnails;

		Image_Class(String path) {
			super(path);
		}

		public String getThumbnails() {
			return thumbnails;
		}
	}

	/**
	 * Extends Image_Class for its thumbnails field, which Load_Media fills from the video
	 * thumbnail table.
	 */
	public static class Video_Class extends Image_Class {
		Video_Class(String path) {
			super(path);
		}
	}

	public static class Audio_Class extends Media_Class {
		Audio_Class(String path) {
			super(path);
		}
	}
}
