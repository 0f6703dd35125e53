/*
 * Hosts the app's main screens as tabs inside a TabActivity and drives them from a RadioGroup
 * instead of the tab widget. onCreate registers five tabs by tag and selects iHome.
 * onCheckedChanged maps four radio buttons to tags. The last two buttons first check for a
 * non-zero user id on the application and send the user to FirstOauthActivity otherwise. Static
 * fields hold the login cookie and user id that LoginActivity writes, plus flags other screens can
 * read.
 */
package sollero.xsdzs.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;

public class MainTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE = "message";
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	/**
	 * Static so that other activities can switch tabs or change button states without a reference
	 * to this instance.
	 */
	public static TabHost tabhost;
	public static RadioButton menu_release_homes, menu_my_release,
			menu_rented_manage,menu_deposit,menu_account;
	private RadioGroup mainTab;
	private Intent iHome, iNews, iInfo, iMore,iGeren;
	/**
	 * Written by LoginActivity on a successful login; empty until then.
	 */
	public static String cookie = "";
	public static String userId = "";
	public static int count = 0;
	public static int isbind = 0;
	public static String user = "";
	public static String pass = "";
	public static boolean isForeground = false;

	private SolleRoApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		app = (SolleRoApplication) getApplication();
		// 用tab切换
		menu_release_homes = (RadioButton) findViewById(R.id.radio_button0);
		menu_my_release = (RadioButton) findViewById(R.id.radio_button1);
		menu_rented_manage = (RadioButton) findViewById(R.id.radio_button2);
		menu_deposit = (RadioButton) findViewById(R.id.radio_button3);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		tabhost = getTabHost();
		iHome = new Intent(this, HomeActivity.class);
		iNews = new Intent(this, MyfabuActivity.class);
		iInfo = new Intent(this, DownloadActivity.class);
		iMore = new Intent(this, UsercenterActivity.class);
		// iMore and iGeren both launch UsercenterActivity, and no radio button selects the iGeren
		// tab.
		iGeren = new Intent(this, UsercenterActivity.class);
		
		tabhost.addTab(tabhost.newTabSpec("iHome")
				.setIndicator(getResources().getString(R.string.release_homes),getResources().getDrawable(R.drawable.icon_1_n))
				.setContent(iHome));
		tabhost.addTab(tabhost.newTabSpec("iNews")
				.setIndicator(getResources().getString(R.string.my_release),getResources().getDrawable(R.drawable.icon_2_n))
				.setContent(iNews));
		tabhost.addTab(tabhost.newTabSpec("iInfo")
				.setIndicator(getResources().getString(R.string.rented_manage),getResources().getDrawable(R.drawable.icon_3_n))
				.setContent(iInfo));
		tabhost.addTab(tabhost.newTabSpec("iMore")
				.setIndicator(getResources().getString(R.string.account),getResources().getDrawable(R.drawable.icon_5_n))
				.setContent(iMore));
		tabhost.addTab(tabhost.newTabSpec("iGeren")
				.setIndicator(getResources().getString(R.string.account),getResources().getDrawable(R.drawable.icon_5_n))
				.setContent(iGeren));
		// The tab and the radio selection are set together so they start in agreement;
		// onCheckedChanged keeps them in step afterwards.
		tabhost.setCurrentTabByTag("iHome");
		menu_release_homes.setChecked(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 上方区域的触摸事件交给当前标签页的Activity处理
		if (event.getY() < 600) {
			// The selected tab's activity handles touches with y below 600 and its result is
			// returned; other touches go to this activity.
			Activity localActivity = getCurrentActivity();
			return localActivity.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			Log.i("TAG", "@@@@@@@@@@@@@@@@@@@@@@@" + checkedId);
			tabhost.setCurrentTabByTag("iHome");
			break;
		case R.id.radio_button1:
			tabhost.setCurrentTabByTag("iNews");
			break;
		case R.id.radio_button2:
			// A user id of 0 is treated as not logged in.
			if (app.getUserId() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, FirstOauthActivity.class);
				startActivity(intent);
				// 未登录：选中项回到当前标签，登录后再点此项才会切换
				group.check(group.getChildAt(tabhost.getCurrentTab()).getId());
			} else {
				tabhost.setCurrentTabByTag("iInfo");
			}
			break;
		case R.id.radio_button3:
			if (app.getUserId() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, FirstOauthActivity.class);
				startActivity(intent);
				// This relies on the radio children being in the same order as the tabs: with
				// iNews showing (tab 1), child 1 is radio_button1, so checking it re-enters this
				// method and re-selects iNews.
				group.check(group.getChildAt(tabhost.getCurrentTab()).getId());
			} else {
				tabhost.setCurrentTabByTag("iMore");
			}
			break;
		default:
			break;
		}

	}
}
