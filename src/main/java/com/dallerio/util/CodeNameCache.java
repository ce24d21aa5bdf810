/*
 * Caches item codes by item name, fetching missing ones from the dict.do queryCity service in the
 * background and handing each result to the registered LoadComplete callbacks. getItemCode answers
 * from the map when it can; otherwise it starts a query and returns an empty string at once, so
 * callers needing the code must wait for a callback or ask again. Every code found, cached or
 * fresh, is also written to the static cityId of InJavascript412 or InJavascript420, chosen by API
 * level.
 */
package com.dallerio.util;

import android.os.Build;

import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.basic.js.InJavascript412;
import com.dallerio.basic.js.InJavascript420;
import com.dallerio.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**获取地区编码
 * 
 *
 *
 */
public class CodeNameCache {

	private Map<String,String> mapNameCode = new HashMap<String,String>();
	
	private static CodeNameCache instance;
	
	private List<LoadComplete> callBacks;
	
	private String currentItemCode;
	
	/**
	 * Creates the shared instance on first use; clearMapNameCache drops it, so the next call
	 * builds a new, empty one.
	 */
	public static CodeNameCache getInstance(){
		if( instance == null ){
			instance = new CodeNameCache();
		}
		return instance;
	}
	public interface LoadComplete{
		public void loadComplete(String itemNme,String itemCode);
	}
	public void addLoadCompleteCallBack( LoadComplete callBack ){
		if( callBacks == null ){
 
			callBacks = new ArrayList<LoadComplete>();
			
		}
		callBacks.add(callBack);
	}
	
	public void removeLoadCompleteCallBack( LoadComplete callBack ){
		if( callBacks != null && callBacks.contains(callBack) ){
			callBacks.remove(callBack);
		}
	}
	
	public String getItemCode(String itemName){
		// 若mapNameCode为null
		if (mapNameCode == null) {
			return null;
		}
		// Each call for an uncached name starts its own request, so asking twice before the reply
		// arrives sends two queries.
		if (!mapNameCode.containsKey(itemName)) {
			// 加载地区编码
			queryItemCodeByItemName(itemName);
			return "";
		} else {
			

			// The API level against 16 (4.1.2): up to API 16 gives r <= 0, which uses
			// InJavascript412; API 17 and later give r > 0, which uses InJavascript420.
			int r = Build.VERSION.SDK_INT - Build.VERSION_CODES.JELLY_BEAN;

			if (r <= 0) {
				InJavascript412.cityId = mapNameCode.get(itemName);
			} else if (r > 0) {
				InJavascript420.cityId = mapNameCode.get(itemName);
			}
			return mapNameCode.get(itemName);
		}
		
	}
	
	private void queryItemCodeByItemName(final String itemName){
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("verbId", "queryCity");
		param.put("address", itemName);
		param.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/dict.do";
		HttpGetDataTask task = new HttpGetDataTask(httpUrl, param) {
			
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				// A reply is used only when its flag is not "1" and its data list is non-empty.
				// The first entry's itemCode is then cached, passed to every callback and set as
				// cityId, in that order.
				ReJson rejson = JsonUtils.fromJson(result, ReJson.class);

				if (rejson != null) {
					if (!rejson.getFlag().equals("1")) {
						List<Map<String, Object>> maplist = (List<Map<String, Object>>) rejson.getData();
						if (maplist != null && maplist.size() > 0) {
							Map<String, Object> map = maplist.get(0);
							setItemCode(itemName, (String) map.get("itemCode"));
							if (callBacks != null) {
								for (LoadComplete callBack : callBacks) {
									callBack.loadComplete(itemName, (String) map.get("itemCode"));
								}
							}
							
							
							int r = Build.VERSION.SDK_INT - Build.VERSION_CODES.JELLY_BEAN;

							if (r <= 0) {
								InJavascript412.cityId = (String) map.get("itemCode");
							} else if (r > 0) {
								InJavascript420.cityId = (String) map.get("itemCode");
							}
						}
					}
				}
			}
		};

		task.execute();
	}
	
	/**
	 * Keeps the first code stored for a name; later calls for the same name are ignored.
	 */
	public void setItemCode(String itemName,String itemCode){
		if( mapNameCode != null ){
			if( !mapNameCode.containsKey( itemName ) ){
				mapNameCode.put(itemName, itemCode);
			}			
		}
	}
	
	public void clearMapNameCache(){
		if(mapNameCode != null)
		mapNameCode.clear();
		if(instance != null){
			instance = null;
		}
	}
}
