package org.quickserver.net.server;

/**
 * Replacement for QuickServer's data mode (QuickServer is served by no registry): how a client's
 * data is framed. STRING is line by line; BYTE is whatever bytes arrive, handed on as one string.
 */
public final class DataMode {
	public static final DataMode STRING = new DataMode("String");
	public static final DataMode BYTE = new DataMode("Byte");

	private final String name;

	private DataMode(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
