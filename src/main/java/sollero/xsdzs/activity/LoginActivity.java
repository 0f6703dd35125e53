/*
 * Lets a user sign in with a name and password, and opens the password-reset flow after SMS
 * verification. A tap on login validates the fields, then login posts a JSON request. When the
 * reply has msg equal to 1, the token, user id, nickname, avatar and share values are copied into
 * MainTabActivity's static fields, the application object and the userInfo preferences before the
 * main tabs open. Any other reply shows the server's msgbox text, and a network failure shows a
 * generic toast.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.gui.RegisterPage;

import com.loopj.android.http.JsonHttpResponseHandler;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.utils.AsyncHttpUtil;
import sollero.xsdzs.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * 用户名和密码edit
	 */
	private EditText LogNameText, LogNamePass;
	
	/**
	 * 登录&返回键
	 */
	private ImageButton login, changback_yanzheng;
	
	private TextView tv_RePassword;

	String jsonString;
	
	private SharedPreferences sp;
	
	private String username,userpass,passMd5;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The private userInfo preferences file holds the session values written after a
		// successful login, so they outlast the process.
		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		initpage();
	}

	/**
	 * 初始化页面
	 */
	@SuppressLint("WorldReadableFiles")
	public void initpage() {
		LogNameText = (EditText) findViewById(R.id.yong);
		LogNamePass = (EditText) findViewById(R.id.mima);
		login = (ImageButton) findViewById(R.id.login);
		changback_yanzheng = (ImageButton) findViewById(R.id.changback_yanzheng);
		tv_RePassword=(TextView) findViewById(R.id.tv_RePassword);
		tv_RePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RegisterPage runs the SMS verification screen; its callback receives a map with
				// country and phone, which are forwarded in a Bundle to RePasswordActivity.
				RegisterPage registerPage=new RegisterPage();
				registerPage.setRegisterCallback(new EventHandler() {
					@Override
					public void afterEvent(int event, int result, Object data) {
						// -1 表示验证完成
						if(result==-1){
							HashMap<String,Object> phoneMap=(HashMap<String, Object>) data;
							String country=(String) phoneMap.get("country");
							String phone=(String) phoneMap.get("phone");
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putString("country", country);
							bundle.putString("phone", phone);
							intent.putExtras(bundle);
							intent.setClass(LoginActivity.this, RePasswordActivity.class);
							startActivity(intent);
						}
					}
				});
				registerPage.show(LoginActivity.this);
			}
		});
			
		changback_yanzheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = LogNameText.getText().toString();
				userpass = LogNamePass.getText().toString();
				passMd5=Utils.getMD5Str(userpass);
				// Checks run in order: empty name, empty password, then length. For example, name
				// "a" with password "12345" (5 characters) gets the six-character toast and no
				// request is sent. The length is measured on the typed text, not on the hash.
				if (!"".equals(username)) {
					if (!"".equals(userpass)) {
						if (userpass.length() >= 6) {
							login();
						} else {
							Toast.makeText(getApplicationContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void login() {
		// The dialog opened here is closed in both onSuccess and onFailure.
		startProgressDialog(getResources().getString(R.string.loading_text));
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "user_login");
			jsonObject.put("username", username);
			// Only the value returned by Utils.getMD5Str is sent, never the typed password.
			jsonObject.put("password", passMd5);
			// The body is encoded as UTF-8 so names outside ASCII survive, and the content type
			// passed to post is application/json.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			AsyncHttpUtil.post(this, "http://www.app-service.example/tools/ms.ashx",stringEntity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						// A missing msg or msgbox key throws JSONException, which the inner catch
						// absorbs, so the dialog is still closed below but no toast appears.
						int msg = jsonObject.getInt("msg");
						String msgBox = jsonObject.getString("msgbox");
						if (msg == 1) {
							// The same token is stored as the static cookie, as the application's
							// cookie and as its user token, so screens reading any of these see
							// the new session.
							MainTabActivity.cookie = jsonObject.getString("usertoken");
							MainTabActivity.userId = jsonObject.getString("userid");
							SolleRoApplication app = (SolleRoApplication) getApplication();
							app.setCookie(jsonObject.getString("usertoken"));
							app.setUserToken(jsonObject.getString("usertoken"));
							app.setUserId(jsonObject.getInt("userid"));
							app.setUserName(jsonObject.getString("nick_name"));
							app.setAvater(jsonObject.getString("avatar"));
							app.setShare(jsonObject.getString("share"));
							
							SharedPreferences.Editor editor=sp.edit();
							editor.putString("nick_name", jsonObject.getString("nick_name"));
							editor.putString("userid", jsonObject.getString("userid"));
							editor.putString("share", jsonObject.getString("share"));
							editor.putString("avatar", jsonObject.getString("avatar"));
							editor.putString("usertoken", jsonObject.getString("usertoken"));
							editor.putString("share", jsonObject.getString("share"));
							editor.commit();
							
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,MainTabActivity.class);
							// CLEAR_TOP reuses an existing MainTabActivity in the back stack and
							// removes the activities above it; finish then removes the login
							// screen itself.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), msgBox,Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(jsonObject);
					stopProgressDialog();
				}

				@Override
				public void onFailure(Throwable error) {
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
