/*
 * Parses a news-list JSON response into DongtaiModel objects when the top-level "msg" is 1. It
 * reads at most totalpage × pagecount elements of msgdata.data and copies sixteen fields from each
 * by exact key. Every other msg value gives an empty list.
 */
package sollero.xsdzs.service;

import sollero.xsdzs.model.DongtaiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态
 * 
 * 
 */
public class DongtaiService {
	/**
	 * The two ints only set an upper bound on how many items are read; they do not choose an
	 * offset into the data.
	 */
	public static List<DongtaiModel> getJSONlist(String json, int totalpage, int pagecount) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		// 1.创建动态模块列表
		List<DongtaiModel> dongtaiList = new ArrayList<DongtaiModel>();
		// 获取返回值
		int msg = jsonobj.getInt("msg");
		// 判断返回值
		if (msg == 1) {
			// 解析
			JSONObject msgData = jsonobj.getJSONObject("msgdata");
			JSONArray array = msgData.getJSONArray("data");
			// For totalpage 1 and pagecount 20 at most 20 items are taken; a zero, negative or
			// overflowed product skips the loop entirely.
			for (int i = 0; i < totalpage * pagecount; i++) {
				// Stops early when the array holds fewer elements than the limit, e.g. 5 elements
				// with a limit of 20 gives 5 models.
				if (i > array.length() - 1)
					break;

				// 获得json 数组中的某个json 对象
				JSONObject obj = array.getJSONObject(i);
				// 获取json对象中的字段 id
				int id = obj.getInt("id");
				// 获取json对象中的字段 channel_id
				int channel_id = obj.getInt("channel_id");
				// 获取json对象中的字段 title
				String title = obj.getString("title");
				// 获取json对象中的字段 category_id
				int category_id = obj.getInt("category_id");
				// 获取json对象中的字段 img_url
				String img_url = obj.getString("img_url");
				// 获取json对象中的 is_lock
				int is_lock = obj.getInt("is_lock");
				// 获取json对象中的 user_id
				int user_id = obj.getInt("user_id");
				// 获取json对象中的字段 add_time
				String add_time = obj.getString("add_time");
				// 获取json对象中的 click
				int click = obj.getInt("click");
				// 获取json对象中的 update_time
				String update_time = obj.getString("update_time");
				// 获取json对象中的字段 nick_name
				String nick_name = obj.getString("nick_name");
				// 获取json对象中的 avatar
				String avatar = obj.getString("avatar");
				// 获取json对象中的 is_red
				int is_red = obj.getInt("is_red");
				// 获取json对象中的 content
				String content = obj.getString("content");
				// 获取json对象中的 voice_count
				int voice_count = obj.getInt("voice_count");
				// 获取json对象中的 favorite_count
				int favorite_count = obj.getInt("favorite_count");
				
				// 为实体用 json 对象中的字段进行赋值
				dongtaiList.add(new DongtaiModel(id, channel_id, title, category_id, img_url, is_lock, user_id,
					add_time, click, update_time, nick_name, avatar, is_red, content, voice_count, favorite_count));
			}
			// Any element lacking one of the sixteen keys makes the whole call throw instead of
			// returning earlier items.
			return dongtaiList;
		} else {
			return dongtaiList;
		}
	}
}
