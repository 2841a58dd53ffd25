package org.quickserver.util.xmlreader;

/**
 * Replacement for QuickServer's basic server configuration (QuickServer is served by no registry),
 * holding only its advanced settings.
 */
public class BasicServerConfig {
	private final AdvancedSettings advancedSettings = new AdvancedSettings();

	public AdvancedSettings getAdvancedSettings() {
		return advancedSettings;
	}
}
