/*
 * Sets a new password for the phone number handed over by the previous screen. initPage fills in
 * the number from the intent extras and locks the field. The submit button checks that both
 * password fields are non-empty and equal, then runs runnable_post on a new thread. That thread
 * posts through PostRePassowrdData, stores the reply in jsonZhuce, sets reqNum to 1 and messages
 * handler, which reads msg with getJSONZhuce on the main thread and either finishes or shows a
 * toast.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import sollero.xsdzs.R;
import sollero.xsdzs.http.HttpUtil;
import sollero.xsdzs.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RePasswordActivity extends Activity {

	private ImageButton changback_yanzheng;
	private String jsonZhuce;
	private String phone, password, passwordMd5, country, repassword;
	private EditText et_mobile_num, et_password, et_repassword;
	private Button btn_submit;
	private String suc;
	/**
	 * The worker sets this to 1 after each post and the handler resets it to 0 after each message,
	 * so a reply is acted on once per post.
	 */
	private int reqNum = 0;
	String jsonString_yanzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repassword);
		initPage();
	}

	@SuppressLint("HandlerLeak")
	public void initPage() {
		changback_yanzheng = (ImageButton) this
				.findViewById(R.id.changback_yanzheng);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
		et_mobile_num = (EditText) this.findViewById(R.id.et_mobile_num);
		et_password = (EditText) this.findViewById(R.id.et_password);
		et_repassword = (EditText) this.findViewById(R.id.et_repassword);
		/******************** 获取参数 *************************/
		Intent intent = this.getIntent();
		// getExtras() must be non-null here, so the launching intent has to carry the phone and
		// country extras.
		phone = intent.getExtras().getString("phone");
		country = intent.getExtras().getString("country");
		et_mobile_num.setText(phone);
		// A null key listener keeps the number from being edited.
		et_mobile_num.setKeyListener(null);
		/******************** 获取参数 *************************/

		changback_yanzheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RePasswordActivity.this.finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = et_password.getText().toString();
				repassword = et_repassword.getText().toString();
				// PostRePassowrdData sends the result of Utils.getMD5Str, not the typed text.
				passwordMd5 = Utils.getMD5Str(password);
				if (!"".equals(password)) {
					if (password.equals(repassword)) {
						new Thread(runnable_post).start();
					} else {
						Toast.makeText(RePasswordActivity.this.getApplicationContext(), "两次输入密码不一致，请重新输入亲",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RePasswordActivity.this.getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -->android的消息队列信息
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "->" + val);
			if (jsonZhuce != null && reqNum == 1) {
				try {
					suc = getJSONZhuce(jsonZhuce);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// optString turns a numeric msg into text, so a reply of {"msg":1} yields "1"
				// here; a missing msg yields an empty string and falls into the last branch.
				if ("1".equals(suc)) {
					Toast.makeText(RePasswordActivity.this.getApplicationContext(), "密码修改成功，请重新登陆",
							Toast.LENGTH_SHORT).show();
					RePasswordActivity.this.finish();
				} else if ("0".equals(suc)) {
					Toast.makeText(RePasswordActivity.this.getApplicationContext(), "该手机号不存在",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RePasswordActivity.this.getApplicationContext(), "找回密码失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
			reqNum = 0;
		}
	};

	Runnable runnable_post = new Runnable() {
		@Override
		public void run() {
			try {
				jsonZhuce = PostRePassowrdData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reqNum = 1;
			// 需要数据传递，用下面方法；
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	// 重新设置密码
	public String PostRePassowrdData() throws JSONException {
		/** 把参数组成json传过去 **/
		JSONObject param = new JSONObject();
		// The click handler starts this thread only for a non-empty password, so on that path the
		// fields are always filled.
		if (!"".equals(password)) {
			param.put("action", "user_repassword");
			param.put("mobile", phone);
			param.put("password", passwordMd5);
			param.put("code", "000000");
		}
		return HttpUtil.JsonPost("http://www.audio-site.example/tools/ms.ashx", param);
	}

	// 解析json
	public static String getJSONZhuce(String jsonString) throws Exception {
		String success = null;
		if (jsonString != null) {
			JSONObject jsonObject = new JSONObject(jsonString);
			success = jsonObject.optString("msg");
		}
		return success;
	}

	/**
	 * Accepts 11-digit numbers that start with 13, 15 or 18, then one more digit, then eight
	 * digits. For example, 13812345678 matches, while 15412345678 fails because 4 is excluded
	 * after 15.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,2-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
