/*
 * Base class for background requests. doInBackground sends postParams to url through
 * HttpURLTools.sendHttpPost and returns the response body as a string, which AsyncTask passes to
 * the subclass's onPostExecute. isRefresh decides how the CacheDataUtils cache, keyed by url
 * followed by the user id, is used: 0 skips the cache, 1 reuses a stored non-empty body or else
 * fetches and stores, and 2 discards the stored body, then fetches and stores. Subclasses must
 * supply onPreExecute and onPostExecute.
 */
package com.dallerio.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class HttpGetDataTask extends AsyncTask<Void, Void, String> {

	private String url;
	private Map<String, String> postParams;
	/**
	 * Left at 0 by the two-argument constructor. Any value other than 0, 1 or 2 makes
	 * doInBackground return an empty string without sending a request.
	 */
	private int isRefresh = 0;
	private String userId = "";

	public HttpGetDataTask(String url, Map<String, String> postParams) {
		this.url = url;
		this.postParams = postParams;
	}
	
	public HttpGetDataTask(String url, Map<String, String> postParams,int isRefresh,String userId){
		this.url = url;
		this.postParams = postParams;
		this.isRefresh = isRefresh;
		this.userId = userId;
	}

	@Override
	protected String doInBackground(Void... params) {
		String jsonStr = "";
		CacheDataUtils cacheUtils = CacheDataUtils.getInstance();
		Map<String, String> cacheMap = cacheUtils.getCacheMap();
		// The user id is set before any key is read back through getUserId. A key is url plus that
		// id; for example, a url ending in /dict.do and user 42 give .../dict.do42.
		cacheUtils.setUserId(userId);
		try {  
			HttpResponse httpResponse;
			HttpEntity entity;
			if (isRefresh == 0) {
				httpResponse = HttpURLTools.sendHttpPost(url, postParams);
				entity = httpResponse.getEntity();
				if (entity != null) {
					jsonStr = EntityUtils.toString(entity);
				}
			} else if (isRefresh == 1) {
				if (userId == cacheUtils.getUserId()) {
					if (cacheMap.containsKey(url + cacheUtils.getUserId())) {
						// An empty cached body counts as missing and is fetched again.
						if (cacheMap.get(url + cacheUtils.getUserId()).equals("")) {
							httpResponse = HttpURLTools.sendHttpPost(url,
									postParams);
							entity = httpResponse.getEntity();
							if (entity != null) {
								jsonStr = EntityUtils.toString(entity);
							}
							cacheUtils.setCacheMap(url + cacheUtils.getUserId(), jsonStr);
						} else {
							jsonStr = cacheMap.get(url + cacheUtils.getUserId());
						}
					} else {
						httpResponse = HttpURLTools.sendHttpPost(url,
								postParams);
						entity = httpResponse.getEntity();
						if (entity != null) {
							jsonStr = EntityUtils.toString(entity);
						}
						cacheUtils
								.setCacheMap(url + cacheUtils.getUserId(), jsonStr);
					}
				} else {
					httpResponse = HttpURLTools.sendHttpPost(url, postParams);
					entity = httpResponse.getEntity();
					if (entity != null) {
						jsonStr = EntityUtils.toString(entity);
					}
					cacheUtils.setCacheMap(url + cacheUtils.getUserId(), jsonStr);
				}
			} else if (isRefresh == 2) {
				if (cacheMap.containsKey(url + cacheUtils.getUserId())) {
					cacheMap.remove(url + cacheUtils.getUserId());
				}
				httpResponse = HttpURLTools.sendHttpPost(url, postParams);
				entity = httpResponse.getEntity();
				if (entity != null) {
					jsonStr = EntityUtils.toString(entity);
				}
				cacheUtils.setCacheMap(url + cacheUtils.getUserId(), jsonStr);
			}
			return jsonStr;
		} catch (ParseException e) {    
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected abstract void onPostExecute(String result);

	@Override
	protected abstract void onPreExecute();
}
