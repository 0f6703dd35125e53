/*
 * Loads the signed-in user's profile from the server into editable fields and posts the edited
 * values back. On creation the views are bound and the current profile is requested right away.
 * Both requests are JSON bodies that carry an action name plus the user id and token from the
 * application object, and both are sent asynchronously through AsyncHttpUtil. A progress dialog is
 * shown before each request and dismissed in both the success and failure callbacks. A reply whose
 * msg is 1 counts as success; any other value shows the server's msgbox text.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.utils.AsyncHttpUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UsereditActivity extends BaseActivity {
	private EditText et_nickname;
	private EditText et_address;
	private EditText et_email;
	private TextView tv_mobile;
	private Button btn_submit;
	private ImageButton ibtnBack;
	/**
	 * Cast from getApplication in onCreate; it supplies the user id and token for every request.
	 */
	private SolleRoApplication app;
	String jsonString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		app = (SolleRoApplication) getApplication();
		// Must run after app is assigned, because it calls get_userinfo, which reads the id and
		// token from app.
		initpage();
	}

	@SuppressLint("WorldReadableFiles")
	public void initpage() {
		// 昵称
		et_nickname = (EditText) findViewById(R.id.et_ui_nickname);
		// 居住地
		et_address = (EditText) findViewById(R.id.et_ui_address);
		// 电子邮箱
		et_email = (EditText) findViewById(R.id.et_ui_email);
		// 手机
		tv_mobile = (TextView) findViewById(R.id.tv_ui_mobile);
		// 提交
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// 返回图标
		ibtnBack = (ImageButton) findViewById(R.id.changback_yanzheng);

		// The fetch starts before the listeners are bound. Its callback calls setText when the
		// reply arrives, so anything typed before then is replaced.
		get_userinfo();
		// 绑定返回按钮
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = et_nickname.getText().toString();
				String address = et_address.getText().toString();
				String email = et_email.getText().toString();
				// Mobile is read from a TextView rather than an EditText, so it is sent back as it
				// was loaded.
				String mobile = tv_mobile.getText().toString();
				// Only the nickname is checked, and it is not trimmed, so a nickname of spaces
				// passes. An empty address or email is sent as an empty string.
				if ("".equals(nickname)) {
					Toast.makeText(getApplicationContext(), "昵称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					update_userinfo(nickname, address, email, mobile);
				}
			}
		});
	}

	private void update_userinfo(String nickname, String address, String email,
			String mobile) {
		startProgressDialog("正在加载中...");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "edit_user_info");
			jsonObject.put("userid", app.getUserId());
			jsonObject.put("usertoken", app.getUserToken());
			jsonObject.put("nick_name", nickname);
			jsonObject.put("address", address);
			jsonObject.put("mobile", mobile);
			jsonObject.put("email", email);
			// The JSON text is encoded as UTF-16 bytes, the same encoding get_userinfo uses.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"UTF-16");
			AsyncHttpUtil.post(this,
					"http://app-server.example/tools/ms.ashx", stringEntity,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								// If msg or msgbox is missing, getInt or getString throws; the
								// catch only logs it, and the dialog is still stopped below.
								int msg = jsonObject.getInt("msg");
								String msgBox = jsonObject.getString("msgbox");
								if(msg == 1){
									// On success the screen closes without a message.
									finish();
								}else{
									Toast.makeText(getApplicationContext(), msgBox , Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(jsonObject);
							// Placed after the try so the dialog is dismissed even when the reply
							// lacks the expected keys.
							stopProgressDialog();
						}

						@Override
						public void onFailure(Throwable error) {
							stopProgressDialog();
							Toast.makeText(getApplicationContext(), "保存失败" , Toast.LENGTH_SHORT).show();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the current user's profile and copies nick_name, address, email and mobile from the
	 * reply's msgdata object into the fields.
	 */
	private void get_userinfo() {
		startProgressDialog("正在加载中...");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("action", "get_user_info");
			jsonObject.put("userid", app.getUserId());
			jsonObject.put("usertoken", app.getUserToken());
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"UTF-16");
			AsyncHttpUtil.post(this,
					"http://app-server.example/tools/ms.ashx", stringEntity,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int msg = jsonObject.getInt("msg");
								String msgBox = jsonObject.getString("msgbox");
								// msgdata is read before msg is checked. A reply without msgdata
								// jumps to the catch, so no fields are filled and msgbox is not
								// shown, even when msg is not 1.
								JSONObject jsonUserInfo = jsonObject.getJSONObject("msgdata");
								if(msg == 1){
									et_nickname.setText(jsonUserInfo.getString("nick_name"));
									et_address.setText(jsonUserInfo.getString("address"));
									et_email.setText(jsonUserInfo.getString("email"));
									tv_mobile.setText(jsonUserInfo.getString("mobile"));
								}else{
									Toast.makeText(getApplicationContext(), msgBox , Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "获取数据失败" , Toast.LENGTH_SHORT).show();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
