package org.quickserver.net.server;

/**
 * Replacement for QuickServer's data mode (QuickServer is served by no registry): how a client's
 * data is framed. STRING sends each message as a line; BYTE sends the bare bytes, and reads
 * whatever bytes arrive, handed on as one string (the only input mode its callers use).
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
