/*
 * Settings page. The change-password button reuses the SMS verification flow with the password
 * page as its target. Logout clears the login state held in the application object, in
 * MainTabActivity's static fields and in the "userInfo" preferences, then returns to the main tab
 * page.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import sollero.xsdzs.R;
import sollero.xsdzs.SolleRoApplication;

/**
 * 设置：修改密码、退出登录
 */
public class ShezhiActivity extends Activity {

	private View xiugai, tuichu;
	private SolleRoApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shezhi);
		app = (SolleRoApplication) getApplication();
		initPage();
	}

	public void initPage() {
		xiugai = findViewById(R.id.xiugai);
		tuichu = findViewById(R.id.tuichu);

		// 修改密码：先验证手机号
		xiugai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirstOauthActivity.verifyPhoneThenOpen(ShezhiActivity.this, ChangePasswordActivity.class);
			}
		});

		// 退出登录：清除登录时保存的用户信息
		tuichu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.setUserId(0);
				app.setUserToken(null);
				app.setCookie(null);
				app.setUserName(null);
				app.setAvater(null);
				app.setShare(null);
				MainTabActivity.userId = "";
				MainTabActivity.cookie = "";

				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				// commit writes synchronously, so the stored login is gone before the main page
				// starts.
				sp.edit().clear().commit();

				Intent intent = new Intent();
				intent.setClass(ShezhiActivity.this, MainTabActivity.class);
				// With CLEAR_TOP, if a main page already exists in the task, the activities above
				// it are finished. finish closes this page in either case.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
