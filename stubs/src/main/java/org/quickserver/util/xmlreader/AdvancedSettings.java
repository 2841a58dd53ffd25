package org.quickserver.util.xmlreader;

/**
 * Replacement for QuickServer's advanced settings (QuickServer is served by no registry): the
 * charset that turns a client's bytes into strings and back.
 */
public class AdvancedSettings {
	private String charset = "ISO-8859-1";

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
}
