// Part of the stand-in launcher (the host that runs the app in Robolectric). Robolectric's own shadows of
// TabActivity, ActivityGroup, TabHost and its TabSpec keep tabs as fakes that never start their activities;
// these empty shadows take their place (robolectric.properties names them), so the framework's real tab code
// runs and the tab shell hosts its screens as on a phone.
package launcher;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public final class RealTabs {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
