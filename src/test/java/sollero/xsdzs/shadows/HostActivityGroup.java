package sollero.xsdzs.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The host's part: lets the real ActivityGroup run under Robolectric, as on a device. */
@Implements(ActivityGroup.class)
public class HostActivityGroup extends ShadowActivity {
}
