package com.ralsadex.multiscreen.controlledserver;

import com.ralsadex.multiscreen.util.Constant.TREVENTACTION;
import com.ralsadex.multiscreen.util.Constant.TRKEYCODE;

/**
 * What the controlled (TV) side does with each action that a controller sends over the
 * connection; {@link RemoteControlledServer} calls it once per action it parses.
 */
public interface RemoteControlledListener {
	void onKeyAction(TREVENTACTION eventAction, TRKEYCODE keyCode);

	void onTouchAction(TREVENTACTION eventAction, int x, int y);

	void onTextInputAction(String text);

	void onApplicationRequest(String applicationName, String extra, boolean flag);

	void onSendBinaryData(byte[] data, String fileName, String extra);

	/**
	 * Per-action callbacks name the action type they carry; this one instead reports that the
	 * controller's connection has ended.
	 */
	void onSendCommand(String commandName, String commandValue, String extra);

	void onControllerDisconnected();
}
