/*
 * Builds request URLs for one server endpoint and sends GET, form POST and JSON POST requests.
 * Each sender returns the response body as a string only when the status is exactly 200, and null
 * otherwise. getRequest and postRequest share the static httpClient, so each must release its
 * connection before the next call can reuse it. They do this by reading the entity or aborting the
 * request. JsonPost creates and shuts down its own client on every call. getRequest and
 * postRequest let exceptions propagate, while JsonPost catches them and returns null.
 */
package sollero.xsdzs.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	 // 基础URL路径
	 public static final String BaseUrl="http://www.voiceapp.example";
	 
	 /**
	  * Every action URL below is built from this endpoint. Constants ending in "=" are prefixes
	  * that need a value appended, e.g. BaseUrl_bofang + 42 ends in "special_id=42".
	  */
	 public static final String BaseUrl_oauth=BaseUrl+"/tools/ms.ashx";
	 //验证码URL接口
	 public static final  String BaseUrl_yanzheng=BaseUrl_oauth+"?action=get_code&mobile=";
	 //动态URL接口
	 public static final  String BaseUrl_dongtai=BaseUrl_oauth+"?action=get_adbanner_list&aid=2";
	//轮播URL接口
		 public static final  String BaseUrl_lunbo=BaseUrl_oauth+"?action=get_adbanner_list&aid=1";
	 //频道URL接口
		 public static final  String BaseUrl_pindao=BaseUrl_oauth+"?action=get_channel_list";
	 //专辑URL接口
		 public static final  String BaseUrl_zhuanji=BaseUrl_oauth+"?action=get_specials_list&category_id=0&get_count=100&start_id=0&channel_id=";
	 //搜索URL接口
		 public static final  String BaseUrl_sousuo=BaseUrl_oauth+"?action=get_specials_list&category_id=0&channel_id=0&get_count=20&start_id=0&user_id=&vip_id=0&keywords=";
	 //订阅URL接口
		 public static final  String BaseUrl_dingyue=BaseUrl_oauth+"?action=get_specials_list&category_id=0&channel_id=0&get_count=10&start_id=0&user_id=";
	 //播主URL接口
		 public static final  String BaseUrl_bozhuzhuanji=BaseUrl_oauth+"?action=get_specials_list&get_count=10&start_id=0&vip_id=";
	 //播放URL接口
		 public static final  String BaseUrl_bofang=BaseUrl_oauth+"?action=get_special_voices_list&get_count=10&start_id=0&special_id=";
		 //播放信息URL接口
		 public static final  String BaseUrl_bofangxinxi=BaseUrl_oauth+"?action=get_specials_details&special_id=";
	 //播放次数URL接口
		 public static final  String BaseUrl_bofangnum=BaseUrl_oauth+"?action=add_voices_play&voice_id=";
	 //专辑列表接口
		 public static final  String BaseUrl_zhuanjiliebiao=BaseUrl_oauth+"?action=get_specials_list&get_count=10&start_id=0&channel_id=";
	 //专辑详情接口
		 public static final  String BaseUrl_zhuanjixq=BaseUrl_oauth+"?action=get_specials_details&special_id=";
		//专辑列表-分类接口
		 public static final  String BaseUrl_leibie=BaseUrl_oauth+"?action=get_category_list&parent_id=0&channel_id=";
		
		//最新动态
		 public static final  String BaseUrl_zuixindongtai=BaseUrl_oauth+"?action=get_news_list&get_count=20&start_id=0";
		 
		//最新上传
		 public static final  String BaseUrl_zuixinshangchuan=BaseUrl_oauth+"?action=get_voice_list&get_count=50&start_id=0&get_type=0";
		//爱听动态
		 public static final  String BaseUrl_aiting=BaseUrl_oauth+"?action=get_voice_list&get_count=50&start_id=0&get_type=1";
		//排行榜
		 public static final  String BaseUrl_renqi=BaseUrl_oauth+"?action=get_vip_list&get_count=10&start_id=0";
		 
		//赞
		 public static final  String BaseUrl_dianzan=BaseUrl_oauth+"?action=set_voices_dig&user_id=2&voice_id=";
		//评论列表
		 public static final  String BaseUrl_pingluntab=BaseUrl_oauth+"?action=get_voices_comment_list&get_count=20&start_id=0&voice_id=";
		 
		//收藏接口
		 public static final  String BaseUrl_shoucang=BaseUrl_oauth+"?action=set_specials_favorite&special_id=";

	/**
	 * Public, static and not final, so it is shared by every caller of getRequest and postRequest
	 * and can be replaced from outside.
	 */
	public static  HttpClient httpClient=new DefaultHttpClient();	  
	   //根据传入的URL发送一个get请求   不需要传入参数
	   public static String getRequest(String url) throws Exception
	   {
		   // Stays null for any status other than 200, so callers must check for null before
		   // parsing.
		   String result=null; 
		   //创建get对象
		   HttpGet httpget= new HttpGet(url);
		 //执行get请求
		   HttpResponse httpresponse=httpClient.execute(httpget);
		   // Only an exact 200 counts as success; a 204 or a redirect status still yields null.
		   if(httpresponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)//200
		   {
			   
			   // EntityUtils uses the charset from the response Content-Type and falls back to
			   // ISO-8859-1 when none is given.
			   result=EntityUtils.toString(httpresponse.getEntity());  
			   httpget.abort();//已读取响应，中止请求
		   }
		   else
		   {
			   httpget.abort();//未读取的响应也要中止，共用的连接才能给下一个请求
		   }
		   return result;
	   }
	   
	   
	   //根据传入的URL发送一个post请求
	   public static String postRequest(String url,Map<String,String> rawParams) throws Exception
	   {
		   // 1.创建一个HttpPost对象
		   HttpPost httppost=new HttpPost(url);
		   // 2.判断rawParams  填值 ---- post请求 肯定存在数据
		   List<NameValuePair>params= new ArrayList<NameValuePair>();//key  value 结构体,map 也是结构体
		   // Map keys cannot repeat, so each field is sent once, in the map's own iteration order;
		   // a null map throws NullPointerException here.
		   for(String key:rawParams.keySet())
		   {
			   //封装请求的数据
			   params.add(new  BasicNameValuePair(key, rawParams.get(key)));
		   }
		   // Form-encodes the pairs as UTF-8, e.g. {"q":"a b"} becomes the body q=a+b.
		   httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		   //3.执行请求
		   HttpResponse httpResponse=httpClient.execute(httppost);
		   String result=null;
		   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)//200
		   {
			   // Reading the whole entity consumes the response, so unlike getRequest there is no
			   // abort on the success path.
			   result=EntityUtils.toString(httpResponse.getEntity());
		   }
		   else
		   {
			   httppost.abort();//中止未读取的响应，释放共用的连接
		   }
		   return result;
	   }
	   
	   //http通过json方式发送post请求
	   public static String JsonPost(String url, JSONObject json) {
		   //1.初始化请求
		   HttpPost request = new HttpPost(url);
		   // Remains null when json is null, when the status is not 200, or when any step throws.
		   String retSrc = null;
		   if(json!=null)//只有有json数据时才发送
		   {
		   try {
				   //2.设置请求的json数据
				   StringEntity entity=new StringEntity(json.toString(),"UTF-16");
				   request.setEntity(entity);  
			    //3.执行请求获取返回值
			   DefaultHttpClient client=new DefaultHttpClient();
			   // Uses a private client per call, so this request never contends with the shared
			   // httpClient's connection.
			   HttpResponse httpResponse=client.execute(request);  
		  
			   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)//200
			   {
				   retSrc = EntityUtils.toString(httpResponse.getEntity());
				   // Logs the full response body at info level.
				   Log.i("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%5", retSrc);
			   }
			   // Reached only when execute returned normally; it closes this call's private
			   // client.
			   client.getConnectionManager().shutdown();
			   } catch (Exception e) {
				// Any failure, whether encoding, network or reading the body, is only printed, and
				// the method then returns null.
				e.printStackTrace();
			}
		   }
		   
		   //4.获取返回值并return
		   return retSrc;
	   }
}
