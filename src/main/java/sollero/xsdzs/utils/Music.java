/*
 * Background audio playback driven by static state in BofangActivity. On start it attaches a seek
 * listener to the shared SeekBar. If no player exists yet, it prepares the URL at PlayPosition in
 * bofangfile and starts it when ready. Because the player is a static field, a second start while
 * one exists keeps the current track. A 500 ms loop copies the position onto the bar, and
 * onDestroy stops the loop and releases the player.
 */
package sollero.xsdzs.utils;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.SeekBar;

import sollero.xsdzs.activity.BofangActivity;

/**
 * 音乐播放Service：播放 BofangActivity.bofangfile 中 PlayPosition 指向的音频，
 * 并让 BofangActivity.musicProgress 跟随播放进度。停止Service即停止并释放播放器。
 */
public class Music extends Service {

	public static MediaPlayer mp;
	private Handler handler = new Handler();

	// 每500毫秒刷新一次进度条：最大值为时长，进度为当前位置
	private Runnable updateProgress = new Runnable() {
		public void run() {
			SeekBar bar = BofangActivity.musicProgress;
			if (mp != null && bar != null && mp.isPlaying()) {
				// The bar works in milliseconds, so a dragged progress value goes straight to
				// seekTo. For example, dragging to 60000 on a 180000 bar jumps one minute in.
				bar.setMax(mp.getDuration());
				bar.setProgress(mp.getCurrentPosition());
			}
			handler.postDelayed(this, 500);
		}
	};

	// 拖动进度条时跳到对应位置
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && mp != null) {
				mp.seekTo(progress);
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (BofangActivity.musicProgress != null) {
			BofangActivity.musicProgress.setOnSeekBarChangeListener(seekListener);
		}
		// 已在播放（再次打开同一条目）时保持原样
		if (mp != null) {
			return;
		}
		// Assumes bofangfile is filled and PlayPosition is a valid index before the service
		// starts.
		String url = BofangActivity.bofangfile.get(BofangActivity.PlayPosition);
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				player.start();
				handler.post(updateProgress);
			}
		});
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			Log.i("sollero", "play failed: " + url);
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(updateProgress);
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
