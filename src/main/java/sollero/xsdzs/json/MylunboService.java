/*
 * Turns a banner-list JSON response into MyLunbo objects. When the top-level "msg" is 1, every
 * element of msgdata.data is read and thirteen fields are copied by exact key; any other msg gives
 * an empty list. A missing key or a non-numeric value in any element throws JSONException, so one
 * bad element fails the whole call.
 */
package sollero.xsdzs.json;

import sollero.xsdzs.model.MyLunbo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MylunboService {
	public static List<MyLunbo> getJSONlist(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		
		List<MyLunbo> Mylunbos = new ArrayList<MyLunbo>();
		//实例化一个时候判断是否有数据
		int msg = jsonobj.getInt("msg");
		//判断返回值
		if (msg == 1) {
			JSONObject msgData = jsonobj.getJSONObject("msgdata");
			JSONArray array = msgData.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				if (i > array.length() - 1)
					break;

				JSONObject obj = array.getJSONObject(i);
				int id = obj.getInt("id");
				int Aid = obj.getInt("Aid");
				String Title = obj.getString("Title");
				String StartTime = obj.getString("StartTime");
				String EndTime = obj.getString("EndTime");
				String AdUrl = obj.getString("AdUrl");
				String LinkUrl = obj.getString("LinkUrl");
				String AdRemark = obj.getString("AdRemark");
				int  SortId=obj.getInt("SortId");
				int  IsLock=obj.getInt("IsLock");
				String AddTime=obj.getString("AddTime");
				int AdType=obj.getInt("AdType");
				int special_id=obj.getInt("special_id");
				// Arguments must follow the constructor's parameter order. Several neighbours
				// share a type, so a swap would compile silently.
				Mylunbos.add(new MyLunbo(id,Aid,Title,StartTime,EndTime, AdUrl, LinkUrl, AdRemark, SortId,IsLock,AddTime,AdType, special_id));
			}

			return Mylunbos;//轮播
		} else {
			// A response with msg 0 yields an empty list, never null.
			return Mylunbos; 
		}
	}
}
