package org.cybergarage.upnp.std.av.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.container.RootNode;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.file.FileItemNode;

/**
 * Replacement for CyberLink's std.av (served by no registry; built on the served upnp-stack core):
 * the media server's content tree under the root "0", its Browse action (a container's direct
 * children, all at once, answered in DIDL-Lite) and the HTTP export of the shared files at
 * /ExportContent?id=ID.
 */
public class ContentDirectory implements ActionListener {
	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public static final String CONTENT_EXPORT_URI = "/ExportContent";
	static final String[] SPEC = { "ContentDirectory",
			"Browse ObjectID,BrowseFlag,Filter,StartingIndex=A_ARG_TYPE_Index,RequestedCount=A_ARG_TYPE_Count,SortCriteria"
					+ ">Result,NumberReturned=A_ARG_TYPE_Count,TotalMatches=A_ARG_TYPE_Count,UpdateID",
			"$A_ARG_TYPE_ObjectID:string", "$A_ARG_TYPE_Result:string",
			"$A_ARG_TYPE_BrowseFlag:string=BrowseMetadata|BrowseDirectChildren", "$A_ARG_TYPE_Filter:string",
			"$A_ARG_TYPE_SortCriteria:string", "$A_ARG_TYPE_Index:ui4", "$A_ARG_TYPE_Count:ui4",
			"$A_ARG_TYPE_UpdateID:ui4", "$!SystemUpdateID:ui4" };

	private final MediaServer server;
	private final RootNode root = new RootNode();
	private final List<Directory> directories = new ArrayList<Directory>();
	private DefaultFormat format = new DefaultFormat();
	private int lastID = 0;
	private int systemUpdateID = 0;

	ContentDirectory(MediaServer server) {
		this.server = server;
	}

	void setFormat(DefaultFormat format) {
		this.format = format;
	}

	private synchronized String newID() {
		return Integer.toString(++lastID);
	}

	public String getContentExportURL(String id) {
		return HostInterface.getHostURL(HostInterface.getHostAddress(0), server.getHTTPPort(),
				CONTENT_EXPORT_URI + "?id=" + id);
	}

	private ContainerNode findContainer(String id) {
		ContentNode node = root.findContentNodeByID(id);
		return node instanceof ContainerNode ? (ContainerNode) node : null;
	}

	/** A new container under the parent; its ID, or null when the parent is no container. */
	public String createContainer(String parentID, String name) {
		ContainerNode parent = findContainer(parentID);
		if (parent == null)
			return null;
		ContainerNode container = new ContainerNode();
		container.setID(newID());
		container.setProperty("dc:title", name);
		parent.addContentNode(container);
		return container.getID();
	}

	/** A new item with no resource under the parent; its ID, or null when the parent is no container. */
	public String createItem(String parentID, String name) {
		ContainerNode parent = findContainer(parentID);
		if (parent == null)
			return null;
		ItemNode item = new ItemNode();
		item.setID(newID());
		item.setTitle(name);
		item.setUPnPClass("object.item");
		parent.addContentNode(item);
		return item.getID();
	}

	/** A new item for the file under the parent, or null when there is no such file or container. */
	public FileItemNode createFileItem(String parentID, String path) {
		ContainerNode parent = findContainer(parentID);
		File file = new File(path);
		if (parent == null || !file.isFile())
			return null;
		FileItemNode item = createFileItem(file);
		parent.addContentNode(item);
		return item;
	}

	public FileItemNode createFileItem(File file) {
		FileItemNode item = new FileItemNode();
		item.setID(newID());
		item.setFile(file);
		item.setMimeType(format.getMimeType(file));
		item.setTitle(format.getTitle(file));
		item.setUPnPClass(format.getUPnPClass(file));
		item.setResource(getContentExportURL(item.getID()), "http-get:*:" + item.getMimeType() + ":*");
		return item;
	}

	public synchronized void deleteAllObject() {
		root.removeAllContentNodes();
		directories.clear();
	}

	public synchronized void deleteObject(String id) {
		ContentNode node = root.findContentNodeByID(id);
		if (node == null || node == root)
			return;
		findContainer(node.getAttributeValue(ContentNode.PARENT_ID)).removeContentNode(node);
		directories.remove(node);
	}

	synchronized void addDirectory(Directory dir) {
		dir.setID(newID());
		dir.setContentDirectory(this);
		root.addContentNode(dir);
		directories.add(dir);
		dir.update();
	}

	synchronized void removeDirectory(String name) {
		for (Directory dir : new ArrayList<Directory>(directories)) {
			if (dir.getFriendlyName().equals(name)) {
				directories.remove(dir);
				root.removeContentNode(dir);
			}
		}
	}

	synchronized List<Directory> getDirectories() {
		return new ArrayList<Directory>(directories);
	}

	void updateSystemUpdateID() {
		server.getService(SERVICE_TYPE).getStateVariable("SystemUpdateID").setValue(++systemUpdateID);
	}

	public synchronized boolean actionControlReceived(Action action) {
		// Only Browse is answered, and its BrowseFlag, Filter, StartingIndex, RequestedCount and
		// SortCriteria are never read, so each call gets all the direct children of the container;
		// the ContentDirectory of CyberLink's std.av also answers a BrowseMetadata request, with
		// the object's own metadata alone.
		if (!"Browse".equals(action.getName()))
			return false;
		// the one caller (MediaController.browse) asks for all the direct children of a container
		ContainerNode container = findContainer(action.getArgumentValue("ObjectID"));
		if (container == null) {
			action.setStatus(701, "No such object");
			return false;
		}
		DIDLLite didl = new DIDLLite();
		int total = container.getNContentNodes();
		for (int i = 0; i < total; i++)
			didl.addContentNode(container.getContentNode(i));
		action.setArgumentValue("Result", didl.toString());
		action.setArgumentValue("NumberReturned", total);
		action.setArgumentValue("TotalMatches", total);
		action.setArgumentValue("UpdateID", systemUpdateID);
		return true;
	}

	void contentExportRequestRecieved(HTTPRequest req) {
		ContentNode node;
		synchronized (this) {
			node = root.findContentNodeByID(req.getParameterValue("id"));
		}
		File file = node instanceof FileItemNode ? ((FileItemNode) node).getFile() : null;
		if (file == null || !file.isFile()) {
			req.returnResponse(HTTPStatus.NOT_FOUND);
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			HTTPResponse res = new HTTPResponse();
			res.setStatusCode(HTTPStatus.OK);
			res.setContentType(((FileItemNode) node).getMimeType());
			res.setContentLength(file.length());
			res.setContentInputStream(in);
			req.post(res);
		} catch (IOException e) {
			req.returnResponse(HTTPStatus.INTERNAL_SERVER_ERROR);
		}
	}
}
