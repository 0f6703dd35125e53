/*
 * Lets the user set a new password for a phone number passed in through the intent extras.
 * initPage shows that number in a read-only field. On submit it checks that the password is
 * non-empty and matches the repeat, then hashes it with Utils.getMD5Str. ChanagePwd posts a JSON
 * request with the user id and token from the application object. A progress dialog is shown for
 * the request and is cleared in both the success and failure callbacks; on "msg" 1 the activity
 * closes, otherwise the server's "msgbox" text is shown.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.utils.AsyncHttpUtil;
import sollero.xsdzs.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    private ImageButton changback_yanzheng;
    private Button btn_submit;
    private EditText et_mobile_num, et_password, et_repassword;
    private SolleRoApplication app;
    /**
     * These are filled in initPage and in the submit handler; only passwordMd5 is sent, never the
     * typed password.
     */
    private String phone, country, password, repassword, passwordMd5;
    String jsonString_yanzheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        this.app = (SolleRoApplication) this.getApplication();
        this.initPage();
    }

    @SuppressLint("HandlerLeak")
    public void initPage() {
        this.changback_yanzheng = (ImageButton) this
                .findViewById(R.id.changback_yanzheng);
        this.btn_submit = (Button) this.findViewById(R.id.btn_submit);
        this.et_mobile_num = (EditText) this.findViewById(R.id.et_mobile_num);
        this.et_password = (EditText) this.findViewById(R.id.et_password);
        this.et_repassword = (EditText) this.findViewById(R.id.et_repassword);

        Intent intent = this.getIntent();
        // The intent must carry extras; otherwise getExtras returns null and this line throws.
        phone = intent.getExtras().getString("phone");
        country = intent.getExtras().getString("country");
        et_mobile_num.setText(phone);
        // A null key listener blocks typing while still showing the number.
        et_mobile_num.setKeyListener(null);

        changback_yanzheng.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int UserId = app.getUserId();
                String UserToken = app.getUserToken();
                password = et_password.getText().toString();
                repassword = et_repassword.getText().toString();
                // The hash is computed before validation, but it is sent only when both checks
                // below pass.
                passwordMd5 = Utils.getMD5Str(password);

                // The empty check comes first, so an empty password with an empty repeat shows the
                // empty-password toast and not the mismatch one.
                if (!"".equals(password)) {
                    if (password.equals(repassword)) {
                        ChanagePwd(UserId, UserToken, passwordMd5, phone);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "两次输入密码不一致，请重新输入亲", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "密码不能为空",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Accepts exactly 11 digits starting with 13x, 15x with x other than 4, or 18x with x being 0
     * or 2–9; for example "13812345678" matches and "15412345678" does not.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,2-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void ChanagePwd(int userid, String usertoken, String passMd5,
                            String mobile) {
        // Started before the request; both onSuccess and onFailure stop it.
        startProgressDialog("正在加载中...");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "user_repassword");
            jsonObject.put("userid", userid);
            jsonObject.put("usertoken", usertoken);
            jsonObject.put("password", passMd5);
            jsonObject.put("code", "000000");
            jsonObject.put("mobile", mobile);
            // The JSON text is encoded as UTF-16 for the body, and the content type is passed
            // separately to the post call.
            StringEntity stringEntity = new StringEntity(
                    jsonObject.toString(), "UTF-16");
            AsyncHttpUtil.post(this, "http://www.radio.example/tools/ms.ashx", stringEntity,
                    "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                int msg = jsonObject.getInt("msg");
                                String msgBox = jsonObject.getString("msgbox");
                                // msg 1 means the change succeeded and the screen closes; any
                                // other value shows the server's msgbox text.
                                if (msg == 1) {
                                    ChangePasswordActivity.this.finish();

                                } else {
                                    Toast.makeText(getApplicationContext(), msgBox,
                                            Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getApplicationContext(), "修改密码失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
