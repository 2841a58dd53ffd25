package org.cybergarage.upnp.std.av.server.object.container;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

/**
 * Replacement for CyberLink's std.av: a DIDL-Lite container. Its child objects are kept in a list
 * of their own, so that the container's XML holds only its properties, as a Browse answer wants.
 */
public class ContainerNode extends ContentNode {
	public static final String UPNP_CLASS = "object.container";

	private final List<ContentNode> contents = new ArrayList<ContentNode>();

	public ContainerNode() {
		super("container");
		setProperty("upnp:class", UPNP_CLASS);
	}

	public boolean isContainerNode() {
		return true;
	}

	public int getNContentNodes() {
		return contents.size();
	}

	public int getChildCount() {
		return contents.size();
	}

	public ContentNode getContentNode(int n) {
		return contents.get(n);
	}

	public void addContentNode(ContentNode node) {
		node.setParentID(getID());
		contents.add(node);
		setAttribute("childCount", contents.size());
	}

	public boolean removeContentNode(ContentNode node) {
		boolean removed = contents.remove(node);
		setAttribute("childCount", contents.size());
		return removed;
	}

	public void removeAllContentNodes() {
		contents.clear();
		setAttribute("childCount", 0);
	}

	/** This node or the first one below it with the ID, or null. */
	public ContentNode findContentNodeByID(String id) {
		if (id == null)
			return null;
		if (id.equals(getID()))
			return this;
		for (ContentNode node : contents) {
			ContentNode found = node instanceof ContainerNode ? ((ContainerNode) node).findContentNodeByID(id)
					: (id.equals(node.getID()) ? node : null);
			if (found != null)
				return found;
		}
		return null;
	}
}
