package tcl.smart.share.remotecontrol;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;

import com.ralsadex.multiscreen.interactive.improve.R;
import com.ralsadex.multiscreen.somatosensorycontrol.activity.SomatosensoryControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The remote's third tab hosts the air mouse on a TV whose client type is MS801. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Group.class })
public class Ms801RemoteTest {
	private final ConnectedTv tv = new ConnectedTv();

	@After
	public void tearDown() {
		tv.stop();
	}

	@Test
	public void theMouseTabHostsTheAirMouse() throws Exception {
		tv.connect("MS801");
		TCL_RC_MainActivity rc = Robolectric.buildActivity(TCL_RC_MainActivity.class, tv.tap(1)).setup().get();
		((TabHost) rc.findViewById(R.id.TabHost01)).setCurrentTab(2);
		assertEquals(SomatosensoryControlActivity.class.getName(), RealTabHost.Group.hosted.getComponent().getClassName());
	}
}
