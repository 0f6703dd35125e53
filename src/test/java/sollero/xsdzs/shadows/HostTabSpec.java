package sollero.xsdzs.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's part: lets the real TabHost.TabSpec run under Robolectric, as on a device. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
