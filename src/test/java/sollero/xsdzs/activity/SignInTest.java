/*
 * Exercises the account screens from FirstOauthActivity onward. Each test builds that first
 * screen, clicks through it, and follows the intent chain with started() and open() into
 * LoginActivity, RegisterActivity, RePasswordActivity or ChangePasswordActivity. Register, forgot
 * password and change password each raise an AlertDialog that takes the phone number; confirmPhone
 * fills it in. Results are read from toasts, from SolleRoApplication's user id and name, from
 * MainTabActivity's static userId and cookie, and from the "userInfo" shared preferences. The
 * static helpers are also used by the other tests in this package.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sollero.xsdzs.R;
import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.TestSupport;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/** Sign in, register, forgot and change password, sign out, through the SMS stand-in's dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private SolleRoApplication app;

	@Before
	public void setUp() {
		TestSupport.start();
		// The cast holds because the running application is the app's own SolleRoApplication.
		app = (SolleRoApplication) RuntimeEnvironment.getApplication();
	}

	/** The screen started last, checked to be the given one. */
	static Intent started(Class<?> type) {
		// Every recorded start is drained and the last kept, so screens started earlier in the
		// test are skipped.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), later;
		while ((later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			next = later;
		}
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Builds the screen started last, with the intent it was started with. */
	static <T extends Activity> T open(Class<T> type) {
		// started() consumes the recorded intents, so opening the same screen twice needs it to be
		// started twice.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Types the phone number into the SMS stand-in's dialog and presses OK. */
	static void confirmPhone(String phone) {
		// The dialog's custom view must be the EditText itself, or the cast below fails.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(phone);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the OK click queued, which is when the next screen gets started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitForToast(String text) {
		// Only the latest toast counts, so an earlier toast with different text keeps the wait
		// going.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private LoginActivity openLogin() {
		// The login screen is reached through dengluBt on a fresh FirstOauthActivity, and open()
		// requires that LoginActivity was started.
		Robolectric.buildActivity(FirstOauthActivity.class).setup().get().findViewById(R.id.dengluBt).performClick();
		return open(LoginActivity.class);
	}

	private LoginActivity login(String name, String password) {
		LoginActivity login = openLogin();
		type(login, R.id.yong, name);
		type(login, R.id.mima, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	private void loginSucceeds(String name, String password) {
		LoginActivity login = login(name, password);
		TestSupport.waitFor(login::isFinishing);
		// FLAG_ACTIVITY_CLEAR_TOP on the return to the tabs drops any screens stacked above
		// MainTabActivity.
		assertTrue((started(MainTabActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void rightPasswordSignsInAndReturnsToTheTabs() {
		loginSucceeds("13800000001", "123456");
		assertEquals(1, app.getUserId());
		// Sign-in also fills MainTabActivity's static userId and cookie; the cookie here is the
		// token the server sent.
		assertEquals("1", MainTabActivity.userId);
		assertEquals("token-1", MainTabActivity.cookie);
		assertEquals("晨光主播", app.getUserName());
		assertEquals("晨光主播", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("nick_name", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		login("13800000001", "654321");
		waitForToast("用户名或密码错误");
		// A failed login leaves the application's user id at 0.
		assertEquals(0, app.getUserId());
	}

	@Test
	public void aChineseNameSignsIn() {
		// The phone dialog takes the name, so the account's login name is non-ASCII and the login
		// below must carry it intact.
		RegisterActivity reg = register("张三");
		type(reg, R.id.et_nickname, "张三");
		type(reg, R.id.et_password, "abcdef");
		reg.findViewById(R.id.btn_submit).performClick();
		waitForToast("注册成功");
		loginSucceeds("张三", "abcdef");
	}

	@Test
	public void aDownServerClosesTheDialogAndSaysSo() throws Exception {
		TestSupport.signIn("13800000003", "123456");
		// Both screens are built and filled while the server is up, so only their submits run
		// while it is down.
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
				new Intent().putExtra("phone", "13800000003")).setup().get();
		type(change, R.id.et_password, "abc123");
		type(change, R.id.et_repassword, "abc123");
		LoginActivity login = openLogin();
		type(login, R.id.yong, "13800000001");
		type(login, R.id.mima, "123456");
		TestSupport.serverDown(() -> {
			login.findViewById(R.id.login).performClick();
			waitForToast("登录失败");
			// Each screen's dialog must be dismissed after the failure, not left showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			change.findViewById(R.id.btn_submit).performClick();
			waitForToast("修改密码失败");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void postRequestSendsItsParameters() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("action", "user_login");
		form.put("username", "13800000001");
		// The form carries the MD5 string of the password, not the password itself.
		form.put("password", Utils.getMD5Str("123456"));
		assertEquals("token-1", new JSONObject(HttpUtil.postRequest("http://www.app-service.example/tools/ms.ashx", form)).getString("usertoken"));
		// a reply other than 200 gives null and leaves the shared client free for the next request
		assertNull(HttpUtil.postRequest(HttpUtil.BaseUrl + "/upload/none", form));
		assertNull(HttpUtil.getRequest(HttpUtil.BaseUrl + "/upload/none"));
		// Two failed requests in a row must not stop this later GET from returning a parsable
		// reply.
		assertEquals(1, new JSONObject(HttpUtil.getRequest(HttpUtil.BaseUrl_pindao)).getInt("msg"));
	}

	@Test
	public void emptyNameEmptyOrShortPasswordToast() {
		login("", "123456");
		// These checks run before any request, so each toast can be read at once: the name first,
		// then the empty password, then its length (5 characters is one short of 6).
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "12345");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
	}

	private RegisterActivity register(String phone) {
		Robolectric.buildActivity(FirstOauthActivity.class).setup().get().findViewById(R.id.zhuceBt).performClick();
		confirmPhone(phone);
		return open(RegisterActivity.class);
	}

	@Test
	public void registeredUserCanSignIn() {
		RegisterActivity reg = register("13900000009");
		// The phone dialog hands RegisterActivity the country code "86" and the number, and the
		// number prefills et_mobile_num.
		assertEquals("86", reg.getIntent().getStringExtra("country"));
		assertEquals("13900000009", ((EditText) reg.findViewById(R.id.et_mobile_num)).getText().toString());
		type(reg, R.id.et_nickname, "新听众");
		type(reg, R.id.et_password, "abcdef");
		reg.findViewById(R.id.btn_submit).performClick();
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		loginSucceeds("13900000009", "abcdef");
		assertEquals("新听众", app.getUserName());
	}

	@Test
	public void registerRefusesAnExistingPhoneAndEmptyFields() {
		RegisterActivity reg = register("13800000001");
		reg.findViewById(R.id.btn_submit).performClick();
		// Fields are checked in order, password before nickname; the phone comes from the dialog,
		// so it is never empty here.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_password, "abcdef");
		reg.findViewById(R.id.btn_submit).performClick();
		assertEquals("呢称不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_nickname, "重名");
		reg.findViewById(R.id.btn_submit).performClick();
		// Only once every field is filled does the request go out, and the already registered
		// 13800000001 is refused.
		waitForToast("该手机号已经存在！如忘记密码请找回！");
	}

	@Test
	public void forgottenPasswordIsResetAndSignsIn() {
		openLogin().findViewById(R.id.tv_RePassword).performClick();
		confirmPhone("13800000002");
		RePasswordActivity re = open(RePasswordActivity.class);
		type(re, R.id.et_password, "654321");
		type(re, R.id.et_repassword, "654322");
		re.findViewById(R.id.btn_submit).performClick();
		// Mismatched entries are refused before any request is made.
		assertEquals("两次输入密码不一致，请重新输入亲", ShadowToast.getTextOfLatestToast());
		type(re, R.id.et_repassword, "654321");
		re.findViewById(R.id.btn_submit).performClick();
		waitForToast("密码修改成功，请重新登陆");
		loginSucceeds("13800000002", "654321");
	}

	@Test
	public void settingsChangeThePassword() throws Exception {
		TestSupport.signIn("13800000003", "123456");
		ShezhiActivity settings = Robolectric.buildActivity(ShezhiActivity.class).setup().get();
		settings.findViewById(R.id.xiugai).performClick();
		confirmPhone("13800000003");
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		type(change, R.id.et_password, "abc123");
		type(change, R.id.et_repassword, "abc123");
		change.findViewById(R.id.btn_submit).performClick();
		// Success shows only as the screen finishing; logging in with the new password is what
		// proves it.
		TestSupport.waitFor(change::isFinishing);
		loginSucceeds("13800000003", "abc123");
	}

	@Test
	public void accountTabLinksOpenTheirScreens() throws Exception {
		TestSupport.signIn("13800000001", "123456");
		MainTabActivity main = TestSupport.openMain();
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		UsercenterActivity account = (UsercenterActivity) main.getCurrentActivity();
		int[] links = { R.id.sousuoback1, R.id.usernametxt, R.id.gerendingyue, R.id.gerendingdan };
		Class<?>[] screens = { ShezhiActivity.class, UsereditActivity.class, SpecialDingYueActivity.class, HistoryActivity.class };
		for (int i = 0; i < links.length; i++) {
			// Each link must start the screen at the same index; started() drains and checks after
			// every click.
			account.findViewById(links[i]).performClick();
			started(screens[i]);
		}
	}

	@Test
	public void signOutMakesTheTabsAskForSignInAgain() {
		loginSucceeds("13800000004", "123456");
		MainTabActivity main = TestSupport.openMain();
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		// On the account tab, sousuoback1 opens the settings screen, as in the test above.
		main.getCurrentActivity().findViewById(R.id.sousuoback1).performClick();
		ShezhiActivity settings = open(ShezhiActivity.class);
		settings.findViewById(R.id.tuichu).performClick();
		assertTrue(settings.isFinishing());
		assertTrue((started(MainTabActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Sign-out clears everything sign-in filled: the application's id back to 0, the static
		// userId to an empty string rather than null, and the whole "userInfo" file.
		assertEquals(0, app.getUserId());
		assertEquals("", MainTabActivity.userId);
		assertTrue(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		((RadioButton) main.findViewById(R.id.radio_button0)).setChecked(true);
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		// Going home first makes the downloads check a real change of tab; while signed out, both
		// it and the account tab start FirstOauthActivity again.
		started(FirstOauthActivity.class);
		((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
		started(FirstOauthActivity.class);
	}
}
