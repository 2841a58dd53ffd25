package org.quickserver.net.server;

/**
 * Replacement for QuickServer's data type (QuickServer is served by no registry): the direction a
 * data mode applies to.
 */
public final class DataType {
	public static final DataType IN = new DataType("IN");
	public static final DataType OUT = new DataType("OUT");

	private final String name;

	private DataType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
