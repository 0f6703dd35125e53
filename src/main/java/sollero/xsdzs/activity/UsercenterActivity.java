/*
 * Builds the user center screen: it shows the user name and a rounded avatar held by the
 * application object, and each tappable view opens another screen. The top-left button opens
 * settings rather than going back. The back key is intercepted and asks for confirmation;
 * confirming stops the Music service and finishes the activity.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import sollero.xsdzs.SolleRoApplication;
import sollero.xsdzs.R;
import sollero.xsdzs.utils.Music;

public class UsercenterActivity extends BaseActivity {
	private SolleRoApplication app;
	private RelativeLayout  gerendingyue,bofanghistory;
	private ImageButton sousuoback1;
	private TextView usernametxt;
	private ImageView touxiangimg;
	
	public static SharedPreferences sp;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener = new BaseActivity.AnimateFirstDisplayListener();
	public DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		initPage();
	
	}
	/**
	 * Binds the views, loads the avatar and wires the click listeners; it is called once from
	 * onCreate after setContentView, so the ids resolve.
	 */
	@SuppressLint("WorldReadableFiles")
	public void initPage(){
		gerendingyue = (RelativeLayout)findViewById(R.id.gerendingyue);
		bofanghistory = (RelativeLayout)findViewById(R.id.gerendingdan);
		sousuoback1 = (ImageButton)findViewById(R.id.sousuoback1);
		usernametxt = (TextView) findViewById(R.id.usernametxt);
		touxiangimg = (ImageView)findViewById(R.id.touxiangimg);
	
		app = (SolleRoApplication) getApplication();
		
		// The loader is initialised here, before displayImage below uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The same ima_touxiang drawable stands in while loading, for an empty URI and on failure;
		// the bitmap is cached in memory and on disc and drawn with corners rounded by 20.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ima_touxiang)
	.showImageForEmptyUri(R.drawable.ima_touxiang)
	.showImageOnFail(R.drawable.ima_touxiang).cacheInMemory()
	.cacheOnDisc().displayer(new RoundedBitmapDisplayer(20))
	.build();
	imageLoader.displayImage(app.getAvater(),touxiangimg, options);
		
		sousuoback1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {	
				
				// Opens ShezhiActivity on top of this screen; this button does not finish this
				// activity.
				Intent intent=new Intent();
				intent.setClass(UsercenterActivity.this, ShezhiActivity.class);
				startActivity(intent);
			}
		});
		
		String DHUserName = app.getUserName();
		usernametxt.setText(DHUserName);
		
		usernametxt.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(UsercenterActivity.this, UsereditActivity.class);
				startActivity(intent);				
				
			}
		});
		
	    // Opens SpecialDingYueActivity, the paged grid of specials requested with this user's id.
	    gerendingyue.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {	
				
							
				Intent intent=new Intent();
				intent.setClass(UsercenterActivity.this, SpecialDingYueActivity.class);
				startActivity(intent);				
				
			}
		});
	    
	    // bofanghistory is bound to the gerendingdan view id and opens HistoryActivity.
	    bofanghistory.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {								
				Intent intent=new Intent();
				intent.setClass(UsercenterActivity.this, HistoryActivity.class);
				startActivity(intent);				
				
			}
		});
	}
	
    /**
     * Back asks before closing and is consumed here, so only the dialog's confirm finishes the
     * screen; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode != KeyEvent.KEYCODE_BACK) {
        	return super.onKeyDown(keyCode, event);
        }
        Dialog alertDialog = new AlertDialog.Builder(this).   
        	setTitle("真的要退出吗?").   
        	setMessage("敢不敢再玩一会？").   
        	setIcon(R.drawable.ic_launcher).   
        	setPositiveButton("确定", new DialogInterface.OnClickListener() {   

        		public void onClick(DialogInterface dialog, int which) {   
        			// Stops the service first, then finishes; the dialog closes on its own when
        			// either button is pressed.
        			stopService(new Intent(UsercenterActivity.this,Music.class));
        			finish();
        		}   
        	}).   
        	setNegativeButton("取消",   
        			new DialogInterface.OnClickListener() {   
        		// Cancel does nothing beyond the automatic dismiss, so the screen stays open.
        		public void onClick(DialogInterface dialog, int which) {   
        		}   
        	}).   
        	create(); 
        alertDialog.show();
        return true;  
    }
}
