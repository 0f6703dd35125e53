// Stand-in for the SMS verification (sign-in) service's page: a plain dialog that asks for the
// phone number and reports it as confirmed.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import cn.smssdk.EventHandler;

import java.util.HashMap;

public class RegisterPage {

	/** The event reported when the phone number has been checked. */
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	/** Result of a finished check. */
	private static final int RESULT_COMPLETE = -1;

	private EventHandler callback;

	public void setRegisterCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final EditText phoneEdit = new EditText(context);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setHint("手机号");
		new AlertDialog.Builder(context)
				.setTitle("手机号验证")
				.setView(phoneEdit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("phone", phoneEdit.getText().toString().trim());
						data.put("country", "86");
						if (callback != null) {
							// Reports the number as confirmed with no SMS code sent or checked,
							// and always with country 86; the service's own page verifies a code
							// first.
							callback.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
