/*
 * Wraps one UPnP AV media server from the cybergarage library and exposes it as a lazily created
 * singleton. The first getInstance call configures the device with a random UUID-based UDN and
 * creates a default container under the root object "0". That container's ID later serves as the
 * parent when addFileContents gets none. Local folders are shared by registering FileDirectory
 * objects on the server, and each registration or removal is followed by update, which acts only
 * while the server is running. start and stop are synchronized; the other methods are not.
 */
package com.ralsadex.multiscreen.mediaserver;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.ContentDirectory;
import org.cybergarage.upnp.std.av.server.Directory;
import org.cybergarage.upnp.std.av.server.directory.file.FileDirectory;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.cybergarage.upnp.std.av.server.object.item.file.FileItemNode;

public class MediaServer implements DeviceMannagerInterface {
	private static final String TAG = "MediaServer ===";
	private static final String DEFAULT_SHARE_NAME = "DefaultShare";//默认父节点的名称
	private static final String DEFAULT_SERVER_NAME = "Tcl Media Server";
	/**
	 * Static and created when the class loads, so every method works on this one server object
	 * regardless of which instance calls it.
	 */
	private static org.cybergarage.upnp.std.av.server.MediaServer mUpnpMediaServer = new org.cybergarage.upnp.std.av.server.MediaServer();
	private static MediaServer mMediaServer = null;
	/**
	 * Assigned once in getInstance right after construction; addFileContents substitutes it for a
	 * null parent ID.
	 */
	private static String mDefaultShareID; //默认父节点的ID
	
	/**
	 * The constructor is private, so this is the only place the default container is created and
	 * its ID recorded.
	 */
	public static MediaServer getInstance() {
		if (mMediaServer == null) {
			mMediaServer = new MediaServer();
			mDefaultShareID=mMediaServer.addDirectoryContent("0", DEFAULT_SHARE_NAME);
		}
		return mMediaServer;
	}
	/**
	 * Returns a random UUID in its standard hyphenated text form, without the uuid: prefix that a
	 * UPnP UDN carries.
	 */
	private String createUDN(){
		UUID uuid=UUID.randomUUID();
		if(uuid!=null)return uuid.toString();
		else return null;
	}
	private MediaServer() {

		mUpnpMediaServer.setFriendlyName(DEFAULT_SERVER_NAME);
		String udn=createUDN();
		if(udn!=null){
			mUpnpMediaServer.setUDN(udn);
			// Reads the UDN back and prefixes it when needed, so a bare UUID string is stored as
			// "uuid:" followed by that string.
			String currentUdn=mUpnpMediaServer.getUDN();
			if(currentUdn!=null && !currentUdn.startsWith("uuid:"))
				mUpnpMediaServer.setUDN("uuid:"+udn);
		}
		mUpnpMediaServer.addPlugIn(new DefaultFormat());
		mUpnpMediaServer.setLeaseTime(60);

		
		mUpnpMediaServer.setWirelessMode(true);
	}

	/**
	 * Only a null name is refused, returning false and leaving the current name in place; any
	 * other string, including an empty one, is applied and true is returned.
	 */
	public boolean setServerName(String name) {
		boolean flag = false;
		if (!isFriendlyNameValid(name)) {
			return flag;
		}

		mUpnpMediaServer.setFriendlyName(name);
		flag = true;
		return flag;
	}
	/**
	 * Stores the value as an "equipmentID" child element of the device description node;
	 * getEquipmentID reads the same element back.
	 */
	public void setEquipmentID(String equipmentID){
		mUpnpMediaServer.getDeviceNode().setNode("equipmentID", equipmentID);
	}
	public String getEquipmentID(){
		return mUpnpMediaServer.getDeviceNode().getNodeValue("equipmentID");
	}
	/*
	 * 创建一个新节点，在ContentDirectory父节点下 第一个参数为父节点ID，第二个为新节点的名称 如果参数有误，则返回NULL
	 * 成功则返回新节点的ID
	 */
	public String addDirectoryContent(String parentID, String name) {
		String nodeID = null;
		ContentDirectory contentDir = mUpnpMediaServer.getContentDirectory();
		if (contentDir != null && parentID != null && name != null) {
			nodeID = contentDir.createContainer(parentID, name);
		}

		return nodeID;

	}

	/*
	 * 类似于addDirectoryContent 创建一个新节点，在ContentDirectory父节点下
	 * 第一个参数为父节点ID，第二个为新节点的名称 如果参数有误，则返回NULL
	 */
	public String addFileContent(String parentID, String name) {
		String url = null;
		ContentDirectory contentDir = mUpnpMediaServer.getContentDirectory();
		if (contentDir != null && parentID != null && name != null) {
			url = contentDir.createItem(parentID, name);
		}
		return url;
	}

	/**
	 * Creates one file item per path under parentID and skips paths for which createFileItem
	 * returns null. Returns null rather than an empty list when files is null, when there is no
	 * content directory, or when no item was created. For example, two paths that both fail give
	 * null, while one success gives a one-element list.
	 */
	public ArrayList<MediaServerItem> addFileContents(String parentID, ArrayList<String> files) {
		ArrayList<MediaServerItem> itemlist = null;
		ContentDirectory contentDir = mUpnpMediaServer.getContentDirectory();
		if (contentDir != null && files != null) {
			ArrayList<MediaServerItem> strList = new ArrayList<MediaServerItem>();

			if (parentID == null) {
				parentID = mDefaultShareID;
			}
			for (int i = 0; i < files.size(); i++) {

				FileItemNode item = contentDir.createFileItem(parentID, files.get(i));

				if (item != null) {
					MediaServerItem smItem = new MediaServerItem();
					smItem.setId(item.getID());
					smItem.setItemNode(item);

					String name = item.getName();
					smItem.setName(name);
					smItem.setServerUDN(getUdn());
					smItem.setType(MediaServerItem.FILE_TYPE.FILE);
					strList.add(smItem);
				}
			}
			if (strList.size() > 0) {
				itemlist = strList;
			}

		}
		return itemlist;
	}

	/**
	 * Shares a folder under its last path segment and returns the new directory's ID. Returns null
	 * if the server is stopped, if the path is not an existing directory, or if it is already
	 * shared. It runs the same checks as addPathToRoot and differs only in its return value.
	 */
	public String addDirPath(String path) {
		String id = null;
		if (mUpnpMediaServer.isRunning() && isPathValid(path) && !isSharedPath(path)) {
			String name = new File(path).getName();

			FileDirectory fileDir = new FileDirectory(name,
					path);

			mUpnpMediaServer.addContentDirectory(fileDir);
			update();
			id = fileDir.getID();
			return id;
		}

		return id;
	};
	
	/**
	 * Shares a folder as addDirPath does, then maps each item child's dc:title to its object ID.
	 * Container children are skipped, and a later item with the same title replaces the earlier
	 * entry. The refusal cases give null; a folder with no items gives an empty map.
	 */
	public HashMap<String, String> addFilePath(String path) {
		HashMap<String, String> urlIDList = null;
		if (mUpnpMediaServer.isRunning() && isPathValid(path) && !isSharedPath(path)) {
			String name = new File(path).getName();

			FileDirectory fileDir = new FileDirectory(name,
					path);

			mUpnpMediaServer.addContentDirectory(fileDir);
			int counts = fileDir.getChildCount();
			urlIDList = new HashMap<String, String>();
			for (int i = 0; i < fileDir.getChildCount(); i++) {
				ContentNode node = fileDir.getContentNode(i);
				if (node != null) {
					if (node.isItemNode()) {
						String url=fileDir.getContentNode(i).getProperty("dc:title").getValue();
						String value = fileDir.getContentNode(i).getID();
						if (value != null && url != null) {
							urlIDList.put( url, value);
						}

					}
				}
			}

			update();
		}

		return urlIDList;
	}

	/**
	 * A directory path is shared and listed whole. A file path shares its parent folder and
	 * narrows the list to the one item whose name equals the file name. Returns null for a null
	 * path, a path that does not exist, a file that finds no match, or a path that is neither file
	 * nor directory.
	 */
	public ArrayList<MediaServerItem> getLocalItemList(String path) {
		ArrayList<MediaServerItem> itemrList = null;
		if (null == path) {
			System.out.println(TAG + "getLocalItemList() === input arg == null");
			return itemrList;
		}

		File file = new File(path);
		if (!file.exists()) {
			System.out.println(TAG + "getLocalItemList() === input arg path is not exist");
			return itemrList;
		}

		if (file.isDirectory()) {
			// Drops the existing share of this exact path first, because getItemListFromDir
			// registers the folder again without checking whether it is already shared.
			if (isSharedPath(path)) {
				removePathFromRoot(path);
			}
			itemrList = getItemListFromDir(path);
		} else if (file.isFile()) {
			if (isSharedPath(file.getParent())) {
				removePathFromRoot(file.getParent());
			}
			itemrList = getItemListFromDir(file.getParent());
			for (int i = 0; i < itemrList.size(); i++) {
				MediaServerItem item = itemrList.get(i);
				if (item != null) {
					String name = item.getName();
					// Matching is an exact string comparison with the bare file name, so for
					// /sdcard/a/b.mp3 only an item named "b.mp3" is returned.
					if (name != null && name.equals(file.getName())) {
						itemrList.clear();
						itemrList.add(item);
						return itemrList;
					}
				}
			}
			// 目录中没有该文件
			itemrList = null;

		} else {
			itemrList = null;
		}
		return itemrList;
	}

	/**
	 * Registers the folder as a FileDirectory named by its full path, skipping the running and
	 * already-shared checks the public share methods make. It then builds one entry for each item
	 * child that has both an ID and a dc:title. For an ItemNode, each of its child XML nodes is
	 * copied into a new ResourceNode and added back as a resource before the node is attached to
	 * the entry. It always returns a list, which may be empty.
	 */
	private ArrayList<MediaServerItem> getItemListFromDir(String path) {
		ArrayList<MediaServerItem> itemList = new ArrayList<MediaServerItem>();
		FileDirectory fileDir = new FileDirectory(
				path, path);
		mUpnpMediaServer.addContentDirectory(fileDir);
		for (int i = 0; i < fileDir.getChildCount(); i++) {
			ContentNode node = fileDir.getContentNode(i);
			if (node != null) {
				if (node.isItemNode()) {
					String title=fileDir.getContentNode(i).getProperty("dc:title").getValue();
					String id = fileDir.getContentNode(i).getID();

					if (id != null && title != null) {
						MediaServerItem item = new MediaServerItem(getUdn(), id, title, MediaServerItem.FILE_TYPE.FILE);
						
						if(node instanceof ItemNode){
							int resourceCounts = node.getNNodes();
							for(int j=0;j<resourceCounts;j++){
								ResourceNode rn=new ResourceNode();
								rn.set(node.getNode(j));
								((ItemNode)node).addResourceNode(rn);
							}
						}
						item.setItemNode((ItemNode)node);
						itemList.add(item);
					}
				}
			}
		}
		this.update();
		return itemList;
	}


	/**
	 * Returns true only after a folder has been registered. It returns false while the server is
	 * stopped, for a missing or non-directory path, and for a path that is already shared.
	 */
	public boolean addPathToRoot(String path) {
		boolean flag = false;
		if (!mUpnpMediaServer.isRunning() || !isPathValid(path) || isSharedPath(path)) {
			return flag;
		}
		String name = new File(path).getName();
		FileDirectory fileDir = new FileDirectory(name,
				path);

		mUpnpMediaServer.addContentDirectory(fileDir);
		update();
		flag = true;
		return flag;
	}
	/**
	 * The path string is passed straight through as the directory identifier, and the result is
	 * true whatever that call does.
	 */
	public boolean removePathFromRoot(String path){
		mUpnpMediaServer.removeContentDirectory(path);
		update();
		return true;
	}
	/**
	 * Only FileDirectory entries contribute their paths, and other directory types are skipped.
	 * The result is an empty list, not null, when nothing is shared.
	 */
	public List<String> getRootPathList() {
		List<String> pathList = new ArrayList<String>();
		for (int i = 0; i < mUpnpMediaServer.getNContentDirectories(); i++) {
			Directory dir = mUpnpMediaServer.getContentDirectory(i);
			if (dir instanceof FileDirectory) {
				pathList.add(((FileDirectory) dir).getPath());
			}
		}
		return pathList;
	}

	/**
	 * Acts on the object tree of the content directory rather than on the registered FileDirectory
	 * list, and does not call update.
	 */
	public void removeAllContent() {
		ContentDirectory contentDir = mUpnpMediaServer.getContentDirectory();
		if (contentDir != null) {
			contentDir.deleteAllObject();
		}
	}

	public void removeContent(String objectID) {		
		ContentDirectory contentDir = mUpnpMediaServer.getContentDirectory();
		if (contentDir != null&&objectID!=null) {			
			contentDir.deleteObject(objectID);			
		}
	}

	public boolean isRunning(){
		return mUpnpMediaServer.isRunning();
	}
	/**
	 * 
	 * @return return true is start mediaserver ,else is false
	 */
	public synchronized boolean start() {
		boolean flag = false;
		if (isRunning()) {
			return flag;
		}
		if (mUpnpMediaServer.start()) {
			flag = true;
		}
		return flag;
	}

	public synchronized boolean stop() {
		boolean flag = false;
		// When the server is not running this returns false without calling stop.
		if (isRunning()) {
			flag = mUpnpMediaServer.stop();
		}
		return flag;
	}


	private boolean isFriendlyNameValid(String name) {
		if (name == null) {
			return false;
		}
		return true;
	}

	private boolean isPathValid(String path) {
		boolean flag = false;
		if (path != null) {
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				flag = true;
			}

		}
		return flag;
	}

	/**
	 * Requires an exact string match, so "/sdcard/a" and "/sdcard/a/" count as different paths. A
	 * path that is not an existing directory is never reported as shared.
	 */
	private boolean isSharedPath(String path) {
		boolean flag = false;
		List<String> pathList = getRootPathList();
		if (isPathValid(path) && pathList != null) {
			for (int i = 0; i < pathList.size(); i++) {
				String str = pathList.get(i);
				if (str != null && str.equals(path)) {
					flag = true;
					break;
				}
			}

		}
		return flag;
	}

	/**
	 * Refreshes the server and then every registered FileDirectory. While the server is stopped it
	 * does nothing, so content registered before start is not refreshed by the call that added it.
	 */
	private void update() {
		Directory dir;
		if (mUpnpMediaServer.isRunning()) {
			mUpnpMediaServer.update();
			for (int i = 0; i < mUpnpMediaServer.getNContentDirectories(); i++) {
				dir = mUpnpMediaServer.getContentDirectory(i);
				if (dir instanceof FileDirectory) {
					((FileDirectory) dir).update();
				}
			}
		}

	}

	@Override
	public Device getDevice() {
		return mUpnpMediaServer;
	}

	/**
	 * Includes the uuid: prefix that the constructor adds when needed.
	 */
	public String getUdn() {
		return mUpnpMediaServer.getUDN();
	}
}
