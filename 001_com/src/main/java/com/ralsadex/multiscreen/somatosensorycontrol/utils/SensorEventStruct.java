package com.ralsadex.multiscreen.somatosensorycontrol.utils;

public class SensorEventStruct {
	private String temString = null;

	public String dataToString(float _value0, float _value1, float _value2,
			int _handle, int _accuracy, long _timestamp) {
		temString = intToString(4) + charToString('@')
				+ floatToString(_value0) + charToString('@')
				+ floatToString(_value1) + charToString('@')
				+ floatToString(_value2) + charToString('@')
				+ intToString(_handle) + charToString('@')
				+ intToString(_accuracy) + charToString('@')
				+ longToString(_timestamp) + charToString('@')
				+ charToString('&');
		return temString;
	}

	private String floatToString(float _value0) {
		temString = Float.toString(_value0);
		return temString;
	}

	private String intToString(int _handle) {
		temString = Integer.toString(_handle);
		return temString;
	}

	private String longToString(long _timestamp) {
		temString = Long.toString(_timestamp);
		return temString;
	}

	private String charToString(char symbol) {
		temString = Character.toString(symbol);
		return temString;
	}
}
