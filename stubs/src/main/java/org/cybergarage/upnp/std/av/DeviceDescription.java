package org.cybergarage.upnp.std.av;

import java.util.HashSet;
import java.util.Set;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.xml.Node;

/**
 * Part of the replacement for CyberLink's std.av (served by no registry): loads a root device's
 * description and its services' SCPDs into a core {@link Device}, built from short specs.
 * A service spec is its name (as in urn:schemas-upnp-org:service:NAME:1) and then lines:
 * an action "Name in,in>out,out", where an argument is "Arg=RelatedStateVariable", or just "Arg"
 * when the variable is A_ARG_TYPE_Arg or Arg; a state variable "$Name:type", "$!Name:type" when
 * it is evented, with "=a|b" for its allowed values.
 */
public class DeviceDescription {
	public static void load(Device dev, String deviceType, String friendlyName, String[]... services) {
		Node root = new Node("root");
		root.setAttribute("xmlns", "urn:schemas-upnp-org:device-1-0");
		root.addNode(specVersion());
		Node device = new Node("device");
		root.addNode(device);
		device.setNode("deviceType", deviceType);
		device.setNode("friendlyName", friendlyName);
		device.setNode("manufacturer", "CyberGarage");
		device.setNode("modelName", friendlyName);
		device.setNode("UDN", "uuid:" + UPnP.createUUID());
		Node serviceList = new Node("serviceList");
		device.addNode(serviceList);
		for (String[] spec : services) {
			Node service = new Node("service");
			service.setNode("serviceType", "urn:schemas-upnp-org:service:" + spec[0] + ":1");
			service.setNode("serviceId", "urn:upnp-org:serviceId:" + spec[0]);
			service.setNode("SCPDURL", "/" + spec[0] + "/scpd.xml");
			service.setNode("controlURL", "/" + spec[0] + "/control");
			service.setNode("eventSubURL", "/" + spec[0] + "/event");
			serviceList.addNode(service);
		}
		try {
			dev.loadDescription(root.toString());
			for (String[] spec : services)
				dev.getService("urn:schemas-upnp-org:service:" + spec[0] + ":1").loadSCPD(scpd(spec));
		} catch (InvalidDescriptionException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Node specVersion() {
		Node version = new Node("specVersion");
		version.setNode("major", "1");
		version.setNode("minor", "0");
		return version;
	}

	private static String scpd(String[] spec) {
		Node scpd = new Node("scpd");
		scpd.setAttribute("xmlns", "urn:schemas-upnp-org:service-1-0");
		scpd.addNode(specVersion());
		Node actions = new Node("actionList");
		Node table = new Node("serviceStateTable");
		scpd.addNode(actions);
		scpd.addNode(table);
		Set<String> vars = new HashSet<String>();
		for (int i = 1; i < spec.length; i++) {
			if (!spec[i].startsWith("$"))
				continue;
			String[] v = spec[i].substring(1).split("[:=]");
			boolean evented = v[0].startsWith("!");
			Node var = new Node("stateVariable");
			var.setAttribute("sendEvents", evented ? "yes" : "no");
			var.setNode("name", evented ? v[0].substring(1) : v[0]);
			var.setNode("dataType", v[1]);
			if (v.length > 2) {
				Node allowed = new Node("allowedValueList");
				for (String value : v[2].split("\\|")) {
					Node allowedValue = new Node("allowedValue");
					allowedValue.setValue(value);
					allowed.addNode(allowedValue);
				}
				var.addNode(allowed);
			}
			vars.add(var.getNodeValue("name"));
			table.addNode(var);
		}
		for (int i = 1; i < spec.length; i++) {
			if (spec[i].startsWith("$"))
				continue;
			String[] a = spec[i].split(" ", 2);
			Node action = new Node("action");
			action.setNode("name", a[0]);
			Node args = new Node("argumentList");
			action.addNode(args);
			String[] dirs = (a.length > 1 ? a[1] : "").split(">", -1);
			for (int d = 0; d < dirs.length; d++) {
				for (String arg : dirs[d].split(",")) {
					if (arg.isEmpty())
						continue;
					String[] nv = arg.split("=");
					String related = nv.length > 1 ? nv[1] : (vars.contains("A_ARG_TYPE_" + nv[0]) ? "A_ARG_TYPE_" + nv[0] : nv[0]);
					Node argument = new Node("argument");
					argument.setNode("name", nv[0]);
					argument.setNode("direction", d == 0 ? "in" : "out");
					argument.setNode("relatedStateVariable", related);
					args.addNode(argument);
				}
			}
			actions.addNode(action);
		}
		return scpd.toString();
	}
}
