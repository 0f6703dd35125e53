package sollero.xsdzs.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The host's part: lets the real TabHost run under Robolectric, as on a device. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
