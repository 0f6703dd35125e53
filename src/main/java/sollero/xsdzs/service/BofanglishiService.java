/*
 * Parses a voice-list JSON response into VoiceModel objects, taking at most totalpage × pagecount
 * elements from msgdata.data. Unlike the other parsers it never checks "msg", so a response
 * without msgdata throws instead of returning an empty list. Constructor arguments with no JSON
 * source are filled with empty strings and zeros.
 */
package sollero.xsdzs.service;

import sollero.xsdzs.model.VoiceModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放历史
 * 
 * 
 */
public class BofanglishiService {
	/**
	 * The limit is the product of the two ints, e.g. totalpage 2 and pagecount 10 read at most 20
	 * items. A product of zero or less, including an overflowed product, yields an empty list.
	 */
	public static List<VoiceModel> getJSONlist(String json, int totalpage, int pagecount) throws Exception {
		JSONObject jsonobj = new JSONObject(json);

		
		List<VoiceModel> zhuanjiliebiaoList = new ArrayList<VoiceModel>();

		// 获取当前json字符串的数组对象
		JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
		// 判断数组长度
		for (int i = 0; i < totalpage*pagecount; i++) {
			// Stops when the data array is shorter than the limit, e.g. with 7 elements and a
			// limit of 20 the loop ends at i = 7.
			if (i > array.length() - 1)
				break;

			// 获得json数组中的某个json对象
			JSONObject specobj = array.getJSONObject(i);
			// 获取json对象中的字段 id
			int sp_id = specobj.getInt("id");
			// 获取json对象中的字段 special_id
			int sp_special_id = specobj.getInt("special_id");
			// 获取json对象中的字段 title
			String sp_title = specobj.getString("title");
			// 获取json对象中的字段 file_path
			String sp_file_path = specobj.getString("file_path");
			// 获取json对象中的字段 file_ext
			String sp_file_ext = specobj.getString("file_ext");
			// 获取json对象中的字段 file_size
			int sp_file_size = specobj.getInt("file_size");
			// 获取json对象中的字段 down_num
			int sp_down_num = specobj.getInt("down_num");
			// 获取json对象中的字段 point
			int sp_point = specobj.getInt("point");
			// 获取json对象中的字段 play_num
			int sp_play_num = specobj.getInt("play_num");
			// 获取json对象中的字段 img_url
			String sp_img_url = specobj.getString("img_url");
			// 获取json对象中的字段 intro
			String sp_intro = specobj.getString("intro");
			// 获取json对象中的字段 description
			String sp_description = specobj.getString("description");
			

			// 为实体用json对象中的字段进行赋值
			zhuanjiliebiaoList.add(new VoiceModel(sp_id,sp_special_id,sp_title,sp_file_path,sp_file_ext,sp_file_size,sp_down_num,
					sp_point,sp_play_num,sp_img_url,sp_intro,"", 0, 0,0,sp_description,"","",""));
		}
		// Empty when data is an empty array; every element read must contain all twelve keys or
		// the whole call throws.
		return zhuanjiliebiaoList;
	
	}
}
