/*
 * Plays one media file, passed as file_path in the launching intent, on a SurfaceView in
 * landscape, with a play/pause button and a seek bar. Player is created last in onCreate. Its
 * mediaPlayer may not exist yet, so mediaPlayerHandler polls every second and starts playback once
 * it does. isPause is shared by the button, onPause, onStart and the handlers. While the activity
 * is resumed, nextPlayerHandler ticks every second and calls NextPlayVide when playback has
 * stopped without a pause and player.pos is above 90.
 */
package sollero.xsdzs.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import sollero.xsdzs.R;
import sollero.xsdzs.utils.Music;

public class VideoBofangActivity  extends Activity{
    
    private SurfaceView surfaceView;
    private ImageButton btnPause;
    private SeekBar skbProgress;
    private Player player;
    /**
     * Starts true, so the first button press calls play. PlayVide and onStart clear it.
     */
    private boolean isPause = true;
    /**
     * Static, so the value outlives the activity. A launch with no extras reuses the path from the
     * previous launch.
     */
    public static String file_path = null;

    @Override
	protected void onStart() {
		// 回到本页时接着播放，不从头开始
		if (player.mediaPlayer == null) {
			// On first start the mediaPlayer does not exist yet, so polling begins. On a later
			// return the existing player resumes instead of reloading.
			mediaPlayerHandler.sendEmptyMessageDelayed(1, 1000);
		} else {
			player.play();
			isPause = false;
		}
		super.onStart();
	}
    @Override
	protected void onDestroy() {
		// Pending polls are dropped before stop, so no queued message can call PlayVide
		// afterwards.
		mediaPlayerHandler.removeMessages(1);
		player.stop();
		super.onDestroy();
	}
    
    @Override
	protected void onPause() {
		if(!isPause){
			player.pause();
			isPause =true;
		}
		// The tick re-posts itself, so it must be removed here; onResume starts it again, which
		// keeps the check running only while the activity is visible.
		nextPlayerHandler.removeMessages(1);
		super.onPause();
	}
    
	@Override
	protected void onResume() {
		nextPlayerHandler.sendEmptyMessage(1);
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
	    setContentView(R.layout.videomain);
	    
	    Bundle bundle=getIntent().getExtras();
		if (null != bundle) {
			file_path = bundle.getString("file_path");
		}
	    
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	    surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
	    btnPause = (ImageButton) this.findViewById(R.id.btnPause);
	    btnPause.setOnClickListener(new ClickEvent());
	    skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
	    skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent()); 
	    // Stops the Music service so its audio does not play under the video.
	    stopService(new Intent(VideoBofangActivity.this, Music.class));
	    // onStart reads player.mediaPlayer, and onCreate always runs before it, so player is set
	    // by then.
	    this.player = new Player(surfaceView, skbProgress);    
	}
	
   /**
    * 播放视频
    */
	public void PlayVide() {
		// Cleared before the path check, so isPause reads false even when only the toast is shown.
		isPause = false;
		if(null != file_path)
			player.playUrl(file_path);
		else
			Toast.makeText(getApplicationContext(), "无法获取播放地址", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 下一个
	 */
	  public void NextPlayVide() {
		  
	  }
	  /**
	   * 上一个
	   */
	  public void PrePlayVide() {  
	  }
    
    class ClickEvent implements View.OnClickListener{
		        public void onClick(View v) {
		            if (v == btnPause) {               
		                if(isPause){                  
		                    player.play();
		                    btnPause.setBackgroundResource(R.drawable.ima_bofang);                
		                    isPause = false;
		                }else {                   
		                    player.pause();
		                    btnPause.setBackgroundResource(R.drawable.bf_bofang);                         
		                    isPause = true;
		                }             
		            }       
		        }  
		    }    
		    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{
		        int progress;
		        public void onProgressChanged(SeekBar seekBar, int progress,
		                boolean fromUser) {            
		            // Maps bar units to media time. For example, progress 50 on a bar max of 100
		            // with a duration of 200000 gives 50*200000/100 = 100000. fromUser is not
		            // checked, so programmatic changes also update this value.
		            this.progress = progress * player.mediaPlayer.getDuration()
		                    / seekBar.getMax();
		            
		        }
		        public void onStartTrackingTouch(SeekBar seekBar) {         
		        }
		        public void onStopTrackingTouch(SeekBar seekBar) {            
		            // The seek happens only when the thumb is released, using the last value
		            // computed above.
		            player.mediaPlayer.seekTo(progress);         
		        }   
		    }   
		    
		    // 等待播放器就绪后开始播放
		    @SuppressLint("HandlerLeak")  
		    private Handler mediaPlayerHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Once mediaPlayer exists, playback starts and any queued poll is dropped;
					// otherwise the check is re-posted after one second.
					if (player.mediaPlayer != null) {
						PlayVide();
						mediaPlayerHandler.removeMessages(1);
					} else {
						mediaPlayerHandler.sendEmptyMessageDelayed(1, 1000);
					}
					super.handleMessage(msg);
				}
			};
			@SuppressLint("HandlerLeak")  
			private Handler nextPlayerHandler = new Handler() {
			    @Override  
			    public void handleMessage(Message msg) {
				    if(null != player.mediaPlayer 
				    		&& !player.mediaPlayer.isPlaying() 
				    		&& !isPause
				    		&& player.pos > 90){
				    	NextPlayVide();
				    }
					// Always re-posts, so the check repeats each second until onPause removes
					// message 1.
					nextPlayerHandler.sendEmptyMessageDelayed(1, 1000);
					super.handleMessage(msg);
					}  
			    }; 
			    
}
