/*
 * Reads a login response, stores its userid in MainTabActivity's static userId as a side effect,
 * and returns the usertoken.
 */
package sollero.xsdzs.service;

import sollero.xsdzs.activity.MainTabActivity;

import org.json.JSONObject;

public class XinglangService {

	//用户登陆：返回 usertoken，并保存 userid
	public static String getJSONusertoken(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		String cookie = jsonobj.optString("usertoken");
		MainTabActivity.userId = jsonobj.optString("userid");


		return cookie;


	}
}
