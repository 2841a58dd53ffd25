package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

/**
 * Replacement for CyberLink's std.av (served by no registry; built on the served upnp-stack core):
 * a control point that browses media servers and drives renderers' AVTransport.
 */
public class MediaController extends ControlPoint {
	/** The root container of the server, with its children; null when it can't be browsed. */
	public ContainerNode browse(Device dev) {
		return browse(dev, "0");
	}

	/** The container with the ID, with its children; null when it can't be browsed. */
	public ContainerNode browse(Device dev, String objectID) {
		Action action = dev == null ? null : dev.getAction("Browse");
		if (action == null)
			return null;
		action.setArgumentValue("ObjectID", objectID);
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", 0);
		action.setArgumentValue("RequestedCount", 0);
		action.setArgumentValue("SortCriteria", "");
		if (!action.postControlAction())
			return null;
		Node didl;
		try {
			didl = UPnP.getXMLParser().parse(action.getArgumentValue("Result"));
		} catch (ParserException e) {
			return null;
		}
		ContainerNode container = new ContainerNode();
		container.setID(objectID);
		for (int i = 0; i < didl.getNNodes(); i++) {
			Node node = didl.getNode(i);
			ContentNode content = node.isName("container") ? new ContainerNode()
					: (node.isName("item") ? new ItemNode() : null);
			if (content != null) {
				content.set(node);
				container.addContentNode(content);
			}
		}
		return container;
	}

	public boolean setAVTransportURI(Device dev, ItemNode item) {
		Action action = dev == null ? null : dev.getAction("SetAVTransportURI");
		if (action == null)
			return false;
		DIDLLite didl = new DIDLLite();
		didl.setContentNode(item);
		action.setArgumentValue("InstanceID", "0");
		action.setArgumentValue("CurrentURI", item.getNodeValue("res"));
		action.setArgumentValue("CurrentURIMetaData", didl.toString());
		return action.postControlAction();
	}

	public boolean play(Device dev) {
		Action action = dev == null ? null : dev.getAction("Play");
		if (action == null)
			return false;
		action.setArgumentValue("InstanceID", "0");
		action.setArgumentValue("Speed", "1");
		return action.postControlAction();
	}

	public boolean stop(Device dev) {
		Action action = dev == null ? null : dev.getAction("Stop");
		if (action == null)
			return false;
		action.setArgumentValue("InstanceID", "0");
		return action.postControlAction();
	}

	public void removeDevice(String udn) {
		super.removeDevice(udn);
	}

	public void clearDeviceList() {
		DeviceList devices = getDeviceList();
		for (int i = 0; i < devices.size(); i++)
			removeDevice(devices.getDevice(i));
	}
}
