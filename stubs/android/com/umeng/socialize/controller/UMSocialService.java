// Stand-in for the sharing SDK's service: shares the text set before through Android's own
// share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

public class UMSocialService {

	private String shareContent;

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		// The forceLogin argument is ignored here, and the system chooser opens; the SDK's
		// openShare shows its own share panel instead.
		activity.startActivity(Intent.createChooser(send, null));
	}
}
