/*
 * Builds MD5 request signatures and turns JSON response strings into entity objects for weather,
 * message details, warning categories and house types. getMd5Sign adds a version parameter, sorts
 * the list by name, joins the values and the secret key, and hashes the result through getMD5Str.
 * It can also write the sorted parameters as a query string. Null input gives null, or "" for
 * hashing. When JSON fails to parse, the weather parser returns null, while the other parsers keep
 * whatever they filled before the failure.
 */
package com.quarirex.networkmanager;

import android.text.TextUtils;

import com.quarirex.fmm.entity.HouseTypeBean;
import com.quarirex.fmm.entity.MsgInfoDetail;
import com.quarirex.fmm.entity.WearnSetsInfo;
import com.quarirex.fmm.entity.WeatherBean;
import com.phone.datacenter.aidl.HttpParam;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultParser {

	/**
	 * 对字符串取md5, 用于app签名
	 * 
	 * @param text
	 * @return
	 */
	public static String getSign(String text) {
		// Returns all 32 lowercase hex characters of the MD5 of text, or "" when text is null.
		return getMD5Str(text, 0, 32);
	}

	/**
	 * 加上签名版本后按字段名排序，然后把参数值相加后拼上SECRET KEY，取md5（小写）
	 * 
	 * @param params
	 *            参数列表
	 * @return
	 */
	public static String getMd5Sign(List<HttpParam> params,String SECRET_KEY) {
		// Passing null skips building the query string, but the caller's list still gets the "v"
		// entry added.
		return getMd5Sign(params, SECRET_KEY,null);
	}

	/**
	 * 加上签名版本后按字段名排序，然后把参数值相加后拼上SECRET KEY，取md5（小写）
	 * 
	 * @param params
	 *            参数列表
	 * @param SECRET_KEY
	 * @param outParams
	 *            除签名外的所有参数列表<br>
	 *            如果此参数不为null，则把签名外所有参数拼装成的http参数串"a=b&c=d&..."追加到其中
	 * @return
	 */
	public static String getMd5Sign(List<HttpParam> params ,String SECRET_KEY, StringBuilder outParams){
		
		// 加上签名版本
		params.add(new HttpParam("v", "100"));
		/**
		 * 排序
		 */
		Collections.sort(params, new Comparator<HttpParam>() {
			// Names are compared case-sensitively with String.compareTo, and Collections.sort is
			// stable, so entries with the same name keep their order. Because "v"=100 is added to
			// the caller's list first, calling this twice on one list adds it twice.
			public int compare(HttpParam lhs, HttpParam rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		/**
		 * 拼接字符串
		 */
		int s = params.size();  
		StringBuilder signStr = new StringBuilder();  
		// 拼接待加密的字符串  
		for (int i = 0; i < s; i++) {  
			HttpParam param = params.get(i);  
			// Only values go into the signed string, never names. For example, a=1 and c=3 sort
			// with v=100 to a, c, v, giving "13100" followed by the key.
			signStr.append(param.getValue());  
			
			if(outParams != null){
				// The "&" goes only between entries, so the example above writes "a=1&c=3&v=100".
				// Nothing separates this from any text already in the builder.
				if(i>0){
					outParams.append("&");
				}
				outParams.append(param.getName()).append("=").append(param.getValue());
				
			}
		}
		
		/**
		 * 加上签名密钥
		 */
		signStr.append(SECRET_KEY);

		// The output is lowercase because Integer.toHexString emits lowercase digits.
		return getMD5Str(signStr.toString(),0,32);
	}
	
	/**
	 * 计算字符串的md5，并返回十六进制串中从start到end的部分
	 *
	 * @param text
	 * @param start
	 * @param end
	 * @return the hex substring, or "" if text is null
	 */
	public static String getMD5Str(String text,int start,int end) {
		MessageDigest messageDigest = null;

		if(text!=null){
			try {
				// If the platform has no MD5, the whole process exits instead of returning.
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(text.getBytes("UTF-8"));
				
			} catch (NoSuchAlgorithmException e) {
				System.out.println("NoSuchAlgorithmException caught!");
				System.exit(-1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				// Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a"
				// and 16 bytes always give 32 characters.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			// start and end index into the 32-character hex string, and an end above 32 throws
			// StringIndexOutOfBoundsException.
			return  md5StrBuff.substring(start, end);
		}else{
			return "";
		}

	}
	
	/**
	 * Expects a JSON array whose first element holds cityName, forecastDate, currTemp and a
	 * "content" array with one object per day.
	 */
	public static WeatherBean paserWeatherBean(String result) {
		WeatherBean weatherBean = null;
		// Both null and "" return null.
		if (TextUtils.isEmpty(result)) {
			return weatherBean;
		}
		try {
			JSONArray ja = new JSONArray(result);
			if (ja != null && ja.length() > 0) {
				// Only the first array element is read, and any others are ignored.
				JSONObject jo = new JSONObject(ja.getString(0));
				weatherBean = new WeatherBean();
				weatherBean.cityName = jo.optString("cityName");
				weatherBean.forecastDate = jo.optString("forecastDate");
				weatherBean.currTemp = jo.optString("currTemp");
				// A missing "content" key throws, which the catch turns into a null result.
				// Missing string fields elsewhere become "" through optString.
				ja = new JSONArray(jo.getString("content"));
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						jo = ja.getJSONObject(i);
						WeatherBean.WeatherDeatil weatherDeatil = new WeatherBean.WeatherDeatil();
						weatherDeatil.clean = jo.optString("clean");
						weatherDeatil.cleanCarTips = jo
								.optString("cleanCarTips");
						weatherDeatil.dayOfWeek = jo.optString("dayOfWeek");
						weatherDeatil.future = jo.optString("future");
						weatherDeatil.high = jo.optString("high");
						weatherDeatil.icon = jo.optString("icon");
						weatherDeatil.low = jo.optString("low");
						weatherDeatil.weather = jo.optString("weather");
						weatherBean.weatherDataList.add(weatherDeatil);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure discards the partly filled bean, so callers get either a full result or
			// null.
			weatherBean = null;
		}

		return weatherBean;
	}

	/**
	 * Fills the caller's object in place. Keys c, t, lat, lng, address and time are required, so a
	 * missing key stops the assignments, leaving earlier fields set and later ones untouched. "id"
	 * is optional.
	 */
	public static void paserMsgInfoDetail(MsgInfoDetail obj, String strData) {
		
		try {
			JSONObject msgObj = new JSONObject(strData);
			obj.msgContent = msgObj.getString("c");
			obj.msgType = msgObj.getString("t");
			obj.lat = msgObj.getString("lat");
			obj.lng = msgObj.getString("lng");
			obj.address = msgObj.getString("address");
			obj.time = msgObj.getString("time");
			obj.serviceId=msgObj.optString("id");
			// Records when the message was parsed on this device, not a time taken from the
			// message.
			obj.locaTimeMillis=System.currentTimeMillis();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 解析报警类型分类信息
	 * @param strData
	 * @return
	 */
	public static WearnSetsInfo paserWearningCategory(String strData) {
		if(strData != null){
			WearnSetsInfo obj = new WearnSetsInfo();
			try {
				JSONObject rootObj = new JSONObject(strData);
				// retCode and message are required. The data list is read only when retCode is 0.
				obj.retCode = rootObj.getInt("retCode");
				obj.message = rootObj.getString("message");
				if(obj.retCode == 0){
					JSONArray dataObj = rootObj.getJSONArray("data");
					if(dataObj != null && !"".equals(dataObj)){
						// Each item needs typeId, name, description and categoryName. A bad item
						// ends the loop, and the items added before it are kept.
						for(int i=0; i<dataObj.length(); i++){
							WearnSetsInfo.ItemInfo item = new WearnSetsInfo.ItemInfo();
							JSONObject itemObj = dataObj.getJSONObject(i);
							item.typeId = itemObj.getLong("typeId");
							item.typeName = itemObj.getString("name");
							item.typeDesc = itemObj.getString("description");
							item.categoryName = itemObj.getString("categoryName");
							obj.data.add(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The object is returned even after a JSON error, so the caller must check retCode and
			// data itself.
			return obj;
		}else{
			return null;
		}
	}


	/**
	 * 戶型分析解析数据
	 * @param strData 服务返回的数据
	 * @return
	 */
	public static List<HouseTypeBean> parseHoseType(String strData){
		if(strData != null){
			List<HouseTypeBean> houseTypeBeans=new ArrayList<HouseTypeBean>();
			try {
				JSONArray jsonArray = new JSONArray(strData);
				for (int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HouseTypeBean houseTypeBean = new HouseTypeBean();
					changeJsontoObj(jsonObject,houseTypeBean);
					houseTypeBeans.add(houseTypeBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// After a parse error, the list holds the beans added before the failing element.
			return houseTypeBeans;
		}else{
			return null;
		}
	}

	private static void changeJsontoObj(JSONObject jsonObject,HouseTypeBean houseTypeBean){
	}

}
