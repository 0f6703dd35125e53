/*
 * A Robolectric shadow for SdkSandboxActivityAuthority, a class outside the public SDK, hence
 * isInAndroidSdk = false. Its isSdkSandboxActivityIntent answers false for every context and
 * intent.
 */
package sollero.xsdzs.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: no activity here is an SDK sandbox activity, as on a device. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class HostSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
