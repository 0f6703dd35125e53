/*
 * Plays a video URL into a SurfaceView and keeps a SeekBar and a percentage field in step with
 * playback. The MediaPlayer is created when the surface is first created and kept when the surface
 * is recreated. playUrl resets it and prepares asynchronously, onPrepared starts playback and a
 * 500 ms progress loop, and stop cancels the loop and releases the player, so the next surface
 * creation builds a new one.
 */
package sollero.xsdzs.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * 视频播放器：在SurfaceView上播放，SeekBar跟随进度。
 * mediaPlayer 在 surface 创建后才生成，之前为 null。
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

	public MediaPlayer mediaPlayer;
	/** 已播放的百分比 */
	public int pos;
	private SurfaceHolder surfaceHolder;
	private SeekBar skbProgress;
	private Handler handler = new Handler();

	// 每500毫秒刷新一次进度
	private Runnable updateProgress = new Runnable() {
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Both products are computed as long so that large millisecond positions
					// cannot overflow int. For example, position 30000 of duration 120000 gives
					// pos 25 and, with a bar maximum of 1000, progress 250.
					pos = (int) (position * 100L / duration);
					skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
				}
			}
			// Reposts itself even while paused, so the loop runs until stop removes it.
			handler.postDelayed(this, 500);
		}
	};

	@SuppressWarnings("deprecation")
	public Player(SurfaceView surfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void playUrl(String videoUrl) {
		try {
			// Requires surfaceCreated to have run first. Any exception here is only logged, and
			// the player is left without a source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepareAsync(); // 准备好后在onPrepared中开始播放
		} catch (Exception e) {
			Log.i("sollero", "play failed: " + videoUrl);
			e.printStackTrace();
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surface 重建时（回到本页）沿用原来的播放器
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceHolder);
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// Removing before posting keeps a single progress loop when several URLs are prepared in
		// turn.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}
}
