/*
 * Posts the user's comment on a voice item and closes the screen once the server confirms it.
 * onCreate reads the item id from the launching intent. The submit button starts a worker thread
 * that builds and posts the JSON request through GetHttpData, stores the reply in jsonString, then
 * messages handler. The handler runs on the main thread, where getData turns the reply's msg field
 * into msgStr and the screen either closes or shows a toast. jsonString and msgStr are shared
 * between the worker thread and the handler.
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

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.http.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PinglunhuifuActivity extends Activity {

	private ImageButton sousuoback1;
	private SolleRoApplication app;
	private EditText content;
	private Button tijiaoBt;
	int special_id = 0;
	String jsonString;
	int msgStr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglunhuifu);
		Bundle bundle = this.getIntent().getExtras();
		app = (SolleRoApplication) getApplication();
		// A user id of 0 opens FirstOauthActivity, but this activity is not finished, so the setup
		// below still runs and the screen stays underneath.
		if (app.getUserId() == 0) {
			Intent intent = new Intent();
			intent.setClass(PinglunhuifuActivity.this, FirstOauthActivity.class);
			startActivity(intent);
		}
		// 接收所有数据
		if (bundle != null) {
			// 获取到上一个activity传来的值
			special_id = bundle.getInt("special_id");
		}
		initPage();
	}

	public void initPage() {
		sousuoback1 = (ImageButton) this.findViewById(R.id.sousuoback1);
		content = (EditText) this.findViewById(R.id.content);
		tijiaoBt = (Button) this.findViewById(R.id.tijiaoBt);
		sousuoback1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PinglunhuifuActivity.this.finish();
			}
		});

		tijiaoBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only exactly empty text is refused; content made only of spaces is still sent.
				if (content.getText().toString().equals("")) {
					Toast.makeText(PinglunhuifuActivity.this.getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnable).start();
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
			Log.i("mylog", "-->" + val);

			// jsonString stays null when the post threw before any reply arrived, because the
			// worker sends its message either way.
			if (jsonString != null) {
				getData(jsonString);
				// Only msg equal to 1 closes the screen; 0, which optInt also returns for a
				// missing msg, shows the failure toast.
				if(msgStr == 1){
					PinglunhuifuActivity.this.finish();
				}else{
					Toast.makeText(PinglunhuifuActivity.this.getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PinglunhuifuActivity.this.getApplicationContext(), "无法获取数据", Toast.LENGTH_SHORT).show();
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Any exception here is only printed, including parseInt failing on a non-numeric
				// MainTabActivity.userId, and the message below is still sent.
				jsonString = GetHttpData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 需要数据传递，用下面方法；
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	// 连接网络，获取字符串
	public String GetHttpData() throws JSONException {
		int user_id = Integer.parseInt(MainTabActivity.userId);
		JSONObject param = new JSONObject();
		param.put("action", "add_voices_comment");
		param.put("voice_id", special_id);
		param.put("user_id", user_id);
		param.put("usertoken", MainTabActivity.cookie);
		param.put("comment", content.getText().toString());
		return HttpUtil.JsonPost("http://www.audio-site.example/tools/ms.ashx", param);
	}

	// 通过JSON解析，拿出我们想要的数据，先做判断，再拿出来；
	public void getData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			msgStr = jsonObject.optInt("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
