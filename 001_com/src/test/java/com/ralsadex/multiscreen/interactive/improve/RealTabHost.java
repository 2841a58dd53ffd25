package com.ralsadex.multiscreen.interactive.improve;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabActivity, TabHost and its TabSpec as Android runs them (tab views in the TabWidget, each tab's
 * screen started in the activity group): Robolectric's own shadows keep the tabs in a list instead.
 */
public class RealTabHost {
	/**
	 * With no methods of its own, this shadow lets TabHost run its own tab code instead of
	 * Robolectric's tab list.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	/** No SDK sandbox here: the group's screens start as plain activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false here makes every intent from the activity group start as a plain
			// activity.
			return false;
		}
	}
}
