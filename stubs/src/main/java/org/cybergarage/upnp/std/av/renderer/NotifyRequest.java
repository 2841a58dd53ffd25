package org.cybergarage.upnp.std.av.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.xml.Node;

/**
 * Replacement (std.av; served by no registry) for the static members that the renderer calls on
 * std.av's NotifyRequest, which the served core's event NotifyRequest lacks: the AVTransport
 * variables that go into its LastChange event. writeVarList records a variable; notify sends one LastChange event, holding
 * every variable recorded and the current track's duration, track count and metadata, to the
 * service's subscribers; from then on each record also updates that service's LastChange value.
 */
public class NotifyRequest {
	public static String mCurrentTrackDuration = null;
	public static String mCurrentNumberOfTracks = null;
	public static String mCurrentMetaData = null;

	private static final Map<String, String> varList = new LinkedHashMap<String, String>();
	private static Service lastChangeService = null;

	public static synchronized void writeVarList(String name, String value) {
		varList.put(name, value);
		if (lastChangeService != null)
			lastChange(lastChangeService).getStateVariableData().setValue(lastChangeValue());
	}

	public static synchronized void notify(Service service, Map<String, String> vars) {
		varList.putAll(vars);
		lastChangeService = service;
		StateVariable lastChange = lastChange(service);
		lastChange.getStateVariableData().setValue(lastChangeValue());
		service.notify(lastChange);
	}

	private static StateVariable lastChange(Service service) {
		return service.getStateVariable("LastChange");
	}

	private static String lastChangeValue() {
		Node event = new Node("Event");
		event.setAttribute("xmlns", "urn:schemas-upnp-org:metadata-1-0/AVT/");
		Node instance = new Node("InstanceID");
		instance.setAttribute("val", "0");
		event.addNode(instance);
		Map<String, String> vars = new LinkedHashMap<String, String>(varList);
		if (mCurrentTrackDuration != null)
			vars.put("CurrentTrackDuration", mCurrentTrackDuration);
		if (mCurrentNumberOfTracks != null)
			vars.put("NumberOfTracks", mCurrentNumberOfTracks);
		if (mCurrentMetaData != null)
			vars.put("CurrentTrackMetaData", mCurrentMetaData);
		for (Map.Entry<String, String> var : vars.entrySet()) {
			Node node = new Node(var.getKey());
			node.setAttribute("val", var.getValue() == null ? "" : var.getValue());
			instance.addNode(node);
		}
		return event.toString();
	}
}
