/*
 * Exercises the profile editor for a single signed-in account. open() builds the screen without
 * extras and waits for the read-only mobile field to fill, which signals that the user's record
 * has loaded. The tests save edits and reopen the screen to see them kept, check that an empty
 * nickname is refused, and run both a save and a load while the server is down, expecting an error
 * toast with the dialog closed.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** Editing the profile, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsereditActivityTest {
	@Before
	public void signIn() throws Exception {
		TestSupport.start();
		// The sign-in must come after start() so it can reach the server. The editor then loads
		// this account's fields.
		TestSupport.signIn("13800000002", "123456");
	}

	/** Opens the screen as the account screen does (no extras) and waits for the user's fields. */
	private static UsereditActivity open() {
		UsereditActivity edit = Robolectric.buildActivity(UsereditActivity.class).setup().get();
		// Until the record arrives every field is empty, so any earlier read would compare blanks.
		TestSupport.waitFor(() -> field(edit, R.id.tv_ui_mobile).length() > 0);
		return edit;
	}

	private static String field(UsereditActivity edit, int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsTheUsersFieldsAndSavesChanges() {
		UsereditActivity edit = open();
		assertEquals("夜语电台", field(edit, R.id.et_ui_nickname));
		assertEquals("上海", field(edit, R.id.et_ui_address));
		assertEquals("user2@voiceapp.example", field(edit, R.id.et_ui_email));
		assertEquals("13800000002", field(edit, R.id.tv_ui_mobile));

		((TextView) edit.findViewById(R.id.et_ui_nickname)).setText("深夜电台");
		((TextView) edit.findViewById(R.id.et_ui_address)).setText("南京");
		edit.findViewById(R.id.btn_submit).performClick();
		// The screen finishing is the sign that the save went through.
		TestSupport.waitFor(edit::isFinishing);

		// A new instance loads from the server again, so these values prove the edit was stored.
		UsereditActivity again = open();
		assertEquals("深夜电台", field(again, R.id.et_ui_nickname));
		assertEquals("南京", field(again, R.id.et_ui_address));
	}

	@Test
	public void anEmptyNicknameIsRefused() {
		UsereditActivity edit = open();
		((TextView) edit.findViewById(R.id.et_ui_nickname)).setText("");
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the editor open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aDownServerClosesTheDialogAndSaysSo() {
		UsereditActivity edit = open();
		TestSupport.serverDown(() -> {
			edit.findViewById(R.id.btn_submit).performClick();
			SignInTest.waitForToast("保存失败");
			// The latest dialog is the one shown during the save. It must already be closed by the
			// time the failure toast appears.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// A second editor, built while the server is still down, shows how a failed load is
			// handled.
			Robolectric.buildActivity(UsereditActivity.class).setup();
			SignInTest.waitForToast("获取数据失败");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
