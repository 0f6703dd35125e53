/*
 * Entry page for a user who is not logged in. One button opens the login page; the other runs SMS
 * phone verification and, once it succeeds, opens registration with the verified phone and
 * country. The verification helper is static and package-visible so other pages can reuse it with
 * a different target page.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

import sollero.xsdzs.R;

import java.util.HashMap;

/**
 * 未登录时的入口：登录或注册
 */
public class FirstOauthActivity extends Activity {

	private View dengluBt, zhuceBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth);
		initPage();
	}

	public void initPage() {
		dengluBt = findViewById(R.id.dengluBt);
		zhuceBt = findViewById(R.id.zhuceBt);

		// 登录
		dengluBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FirstOauthActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		// 注册：先验证手机号
		zhuceBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPhoneThenOpen(FirstOauthActivity.this, RegisterActivity.class);
			}
		});
	}

	/**
	 * 短信验证手机号，通过后带着 phone 和 country 打开下一页（与 LoginActivity 找回密码相同）
	 */
	static void verifyPhoneThenOpen(final Activity from, final Class<?> next) {
		// A new RegisterPage is built on every call. The callback starts the target page only on a
		// successful result, so a cancelled or failed verification opens nothing.
		RegisterPage registerPage = new RegisterPage();
		registerPage.setRegisterCallback(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// -1 表示验证完成
				if (result == -1) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
					String country = (String) phoneMap.get("country");
					String phone = (String) phoneMap.get("phone");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("country", country);
					bundle.putString("phone", phone);
					intent.putExtras(bundle);
					intent.setClass(from, next);
					from.startActivity(intent);
				}
			}
		});
		registerPage.show(from);
	}
}
