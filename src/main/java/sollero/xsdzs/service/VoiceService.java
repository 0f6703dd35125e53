/*
 * Turns a JSON response string into a list of VoiceModel objects. Both methods read the integer
 * "msg" status. Only when it is 1 do they walk the "data" array inside "msgdata", copying sixteen
 * fields per entry into a new VoiceModel. Any other status yields an empty list.
 */
package sollero.xsdzs.service;

import sollero.xsdzs.model.VoiceModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceService {
	/**
	 * 解析语音列表，最多取 totalpage * pagecount 条
	 * @param json
	 * @param totalpage
	 * @param pagecount
	 * @return
	 * @throws Exception
	 */
	public static List<VoiceModel> getJSONlist(String json,int totalpage, int pagecount)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		JSONObject obj = jsonobj.optJSONObject("msgdata");
		List<VoiceModel> VoiceList = new ArrayList<VoiceModel>();

		// getInt throws if "msg" is absent or not numeric, so a malformed response surfaces as an
		// exception to the caller rather than as an empty list.
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {

			JSONArray array = obj.getJSONArray("data");
			// Stops at whichever is smaller, the cap totalpage * pagecount or the array size. For
			// example, 2 pages of 10 with 25 entries keeps the first 20, and with 8 entries keeps
			// all 8. A zero or negative product returns an empty list.
			for (int i = 0; i < totalpage * pagecount && i <= array.length() - 1; i++) {
				JSONObject specobj = array.getJSONObject(i);
				int sp_id = specobj.getInt("id");
				int sp_special_id=specobj.getInt("special_id");
				String sp_title=specobj.getString("title");
				String sp_file_path=specobj.getString("file_path");
				String sp_file_ext=specobj.getString("file_ext");
				int sp_file_size=specobj.getInt("file_size");
				int sp_down_num=specobj.getInt("down_num");
				int sp_point=specobj.getInt("point");
				int sp_play_num=specobj.getInt("play_num");
				String sp_intro=specobj.getString("intro");
				String remarks=specobj.getString("remarks");
				String sp_img_url=specobj.getString("img_url");
				String sp_description=specobj.getString("description");
				String sp_special_title=specobj.getString("special_title");
				String sp_user_name=specobj.getString("user_name");
				String sp_user_avatar=specobj.getString("user_avatar");

				// Arguments follow the VoiceModel constructor order rather than read order:
				// img_url goes before intro, and three zero ints sit between remarks and
				// description.
				VoiceList.add(new VoiceModel(sp_id, sp_special_id, sp_title, sp_file_path, sp_file_ext, sp_file_size, sp_down_num, sp_point, sp_play_num, sp_img_url, sp_intro, remarks, 0, 0, 0, sp_description, sp_special_title, sp_user_name, sp_user_avatar));
			}

			return VoiceList;
		} else {
			return VoiceList;
		}

	}
	/**
	 * Same parsing as getJSONlist, but returns every entry with no cap.
	 */
	public static List<VoiceModel> getVoiceList(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<VoiceModel> VoiceList = new ArrayList<VoiceModel>();

		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			//获取语音
			JSONObject obj = jsonobj.getJSONObject("msgdata");
			JSONArray array = obj.getJSONArray("data");
			// The second condition holds whenever the first does, so every entry of the array is
			// kept.
			for (int i = 0; i <array.length()&& i <= array.length() - 1; i++) {
				JSONObject specobj = array.getJSONObject(i);
				int sp_id = specobj.getInt("id");
				int sp_special_id=specobj.getInt("special_id");
				String sp_title=specobj.getString("title");
				String sp_file_path=specobj.getString("file_path");
				String sp_file_ext=specobj.getString("file_ext");
				int sp_file_size=specobj.getInt("file_size");
				int sp_down_num=specobj.getInt("down_num");
				int sp_point=specobj.getInt("point");
				int sp_play_num=specobj.getInt("play_num");
				String sp_intro=specobj.getString("intro");
				String remarks=specobj.getString("remarks");
				String sp_img_url=specobj.getString("img_url");
				String sp_description=specobj.getString("description");
				String sp_special_title=specobj.getString("special_title");
				String sp_user_name=specobj.getString("user_name");
				String sp_user_avatar=specobj.getString("user_avatar");

				VoiceList.add(new VoiceModel(sp_id, sp_special_id, sp_title, sp_file_path, sp_file_ext, sp_file_size, sp_down_num, sp_point, sp_play_num, sp_img_url, sp_intro, remarks, 0, 0, 0, sp_description, sp_special_title, sp_user_name, sp_user_avatar));
			}

			return VoiceList;
		} else {
			return VoiceList;
		}

	}
}
