package sollero.xsdzs.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The host's part: lets the real TabActivity run under Robolectric, as on a device. */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivity {
}
