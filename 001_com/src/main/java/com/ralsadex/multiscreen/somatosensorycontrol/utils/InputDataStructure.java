/*
 * Turns four integer input-event fields into one string by joining their decimal forms with no
 * separator, in the order type, event type, code, value. Each helper also stores its piece in a
 * field. For example, packageDataStructure(1, 2, 30, 4) returns "12304".
 */
package com.ralsadex.multiscreen.somatosensorycontrol.utils;

public class InputDataStructure {
	private String type = null;
	private String event_type = null;
	private String event_code = null;
	private String event_value = null;
	private String dataStructureString = null;

	public String packageDataStructure(int _type, int _event_type,
			int _event_code, int _event_value) {
		dataStructureString = setType(_type) + setEventType(_event_type)
				+ setEventCode(_event_code) + setEventValue(_event_value);
		return dataStructureString;
	}

	private String setEventCode(int _event_code) {
		event_code = Integer.toString(_event_code);
		return event_code;
	}

	private String setEventType(int _event_type) {
		event_type = Integer.toString(_event_type);
		return event_type;
	}

	private String setEventValue(int _event_value) {
		event_value = Integer.toString(_event_value);
		return event_value;
	}

	private String setType(int _type) {
		type = Integer.toString(_type);
		return type;

	}

}
