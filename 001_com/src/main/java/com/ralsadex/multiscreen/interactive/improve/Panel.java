package com.ralsadex.multiscreen.interactive.improve;

import android.view.View;

/**
 * The connect panel's open and close callbacks, which main keeps to know whether the panel is open.
 */
public class Panel {
	/**
	 * Both callbacks get the panel view whose state changed.
	 */
	public interface PanelClosedEvent {
		void onPanelClosed(View panel);
	}

	public interface PanelOpenedEvent {
		void onPanelOpened(View panel);
	}
}
