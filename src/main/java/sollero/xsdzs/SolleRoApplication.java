/*
 * Holds the signed-in user's session fields and a map of voice models for as long as the app
 * process lives, since Android keeps one Application object per process. Other code reads and
 * writes them only through the plain getters and setters. fileMap exists only after onCreate has
 * run, and userId is reset to 0 there.
 */
package sollero.xsdzs;

import android.app.Application;

import sollero.xsdzs.model.VoiceModel;

import java.util.HashMap;
import java.util.Map;

public class SolleRoApplication extends Application {

	private int userId;
	private String usertoken;
	private String cookie;
	private String avater;
	private String username;
	private String email;
	private String address;
	private String share;
	/**
	 * Keyed by string; onCreate creates it empty, and setFileMap swaps the whole map rather than
	 * merging into it.
	 */
	private Map<String,VoiceModel> fileMap;
	
	
	
	public Map<String, VoiceModel> getFileMap() {
		return fileMap;
	}
	public void setFileMap(Map<String, VoiceModel> map) {
		this.fileMap = map;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int _userId) {
		userId = _userId;
	}
	public String getUserToken() {
		return usertoken;
	}
	public void setUserToken(String _usertoken) {
		this. usertoken = _usertoken;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String _cookie) {
		this.cookie = _cookie;
	}
	public String getAvater() {
		return avater;
	}
	public void setAvater(String _avater) {
		this.avater = _avater;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String _username) {
		this.username = _username;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String _address) {
		this.address= _address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String _email) {
		this.email = _email;
	}
	public String getShare() {
		return share;
	}
	public void setShare(String _share) {
		this.share = _share;
	}
	
	@Override
	public void onCreate() {
		// Set before the framework's onCreate; the String fields keep their Java default of null
		// until a setter fills them.
		this.userId = 0;
		super.onCreate();
		fileMap = new HashMap<String,VoiceModel>();
	}
}
