/*
 * Holds shared string keys and integer codes. Command and status codes both reuse 0, 1 and 2, so a
 * value only has meaning within its own group.
 */
package sollero.xsdzs.service;

public class IntentParam {
	public static final String TO_SERVICE = "toService";
	public static final String TO_ACTIVITY = "toActivity";
	
	
	/**
	 * 播放 暂停 停止
	 */
	public static final int CMD_PLAY = 0;
	public static final int CMD_PAUSE = 1;
	public static final int CMD_STOP = 2;
	
	
	/**
	 * 播放状态
	 */
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_STOPPED = 2;
	
	
}
