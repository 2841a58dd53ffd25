package tcl.smart.share.remotecontrol;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow only keeps the tab specs: no indicator reaches the TabWidget and
 * no content is shown. This one and {@link Spec} shadow nothing, so the framework's TabHost runs as
 * on a device. Robolectric can't launch an activity inside an ActivityGroup, so {@link Group} notes
 * the intent of a tab that hosts one and gives the tab an empty activity's window.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Group {
		public static Intent hosted;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			hosted = intent;
			return Robolectric.buildActivity(Activity.class).setup().get().getWindow();
		}
	}
}
