/*
 * Parses a list response into LuxianxqModel objects from each element's id, channel_id, title,
 * sort_id and img_url, but only when the top-level "msg" is 1. Every other msg value gives an
 * empty list.
 */
package sollero.xsdzs.service;

import sollero.xsdzs.model.LuxianxqModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专辑列表
 * 
 * 
 */
public class LuxianXQService {
	/**
	 * All elements of msgdata.data are read in array order; a missing key or non-numeric id,
	 * channel_id or sort_id throws JSONException for the whole call.
	 */
	public static List<LuxianxqModel> getJSONlist(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		// 1.创建列表
		List<LuxianxqModel> luxianxqList = new ArrayList<LuxianxqModel>();
		// 获取返回值
		int msg = jsonobj.getInt("msg");
		// 判断返回值
		if (msg == 1) {
			// 解析
			JSONObject msgData = jsonobj.getJSONObject("msgdata");
			// 获取当前json字符串的数组对象
			JSONArray array = msgData.getJSONArray("data");
			// 判断数组长度
			for (int i = 0; i < array.length(); i++) {
				if (i > array.length() - 1)
					break;

				// 获得json数组中的某个json对象
				JSONObject obj = array.getJSONObject(i);
				// 获取json对象中的字段 id
				int id = obj.getInt("id");
				// 获取json对象中的字段 channel_id
				int channel_id = obj.getInt("channel_id");
				// 获取json对象中的字段 title
				String name = obj.getString("title");
				// 获取json对象中的字段 sort_id
				int sortId = obj.getInt("sort_id");
				// 获取json对象中的 img_url
				String image = obj.getString("img_url");

				// 为实体用json的字段进行赋值
				luxianxqList.add(new LuxianxqModel(id, channel_id, name, sortId, image));
			}
			return luxianxqList;
		} else {
			// For msg other than 1, msgdata is never touched, and callers still receive a non-null
			// empty list.
			return luxianxqList;
		}
	}
}
