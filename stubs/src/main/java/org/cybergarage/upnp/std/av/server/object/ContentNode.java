package org.cybergarage.upnp.std.av.server.object;

import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;

/**
 * Replacement for CyberLink's std.av (served by no registry; built on the served upnp-stack core):
 * one object of a content directory, a DIDL-Lite element whose XML children are its properties
 * (dc:title, upnp:class, res, ...). A container's child objects are held apart, see ContainerNode.
 */
public class ContentNode extends Node {
	public static final String ID = "id";
	public static final String PARENT_ID = "parentID";

	public ContentNode(String name) {
		super(name);
		setAttribute("restricted", "1");
	}

	public String getID() {
		return getAttributeValue(ID);
	}

	public void setID(String id) {
		setAttribute(ID, id);
	}

	public void setParentID(String id) {
		setAttribute(PARENT_ID, id);
	}

	public Node getProperty(String name) {
		return getNode(name);
	}

	public void setProperty(String name, String value) {
		setNode(name, value);
	}

	public boolean isItemNode() {
		return false;
	}

	public boolean isContainerNode() {
		return false;
	}

	/** Makes this node a copy of the given one: name, value, attributes and child elements. */
	public void set(Node node) {
		copy(node, this);
	}

	private static Node copy(Node from, Node to) {
		to.setName(from.getName());
		to.setValue(from.getValue());
		while (to.getNAttributes() > 0)
			to.removeAttribute(to.getAttribute(0));
		for (int i = 0; i < from.getNAttributes(); i++) {
			Attribute attr = from.getAttribute(i);
			to.setAttribute(attr.getName(), attr.getValue());
		}
		to.removeAllNodes();
		for (int i = 0; i < from.getNNodes(); i++)
			to.addNode(copy(from.getNode(i), new Node()));
		return to;
	}
}
