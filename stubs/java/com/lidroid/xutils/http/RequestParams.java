/*
 * Working replacement for xUtils 2's RequestParams: the body parameters of a form POST.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		// A repeated name replaces its earlier value here, whereas xUtils keeps every pair it is
		// given.
		bodyParams.put(name, value);
	}

	public String toFormString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
			sb.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
