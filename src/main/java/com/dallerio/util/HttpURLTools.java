/*
 * Sends a form POST through the Apache HttpClient bundled with Android and returns the raw
 * response.
 */
package com.dallerio.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class HttpURLTools {

	/**
	 * Posts the parameters as a UTF-8 form and returns the response; the caller reads its entity.
	 */
	public static HttpResponse sendHttpPost(String url, Map<String, String> params) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map sends an empty form body.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// Keys and values are percent-encoded as UTF-8, e.g. name=a b is sent as name=a+b.
		httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

		// A new client is made for every call, so no connections or cookies carry over between
		// requests.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// The connect timeout is 15 s and the socket read timeout is 20 s, as in the upload threads.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		// Connection failures and timeouts throw IOException, but HTTP error statuses come back as
		// normal responses, so the caller has to check the status line.
		return httpclient.execute(httpPost);
	}
}
