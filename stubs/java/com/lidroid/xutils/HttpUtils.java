/*
 * Working replacement for xUtils 2's HttpUtils (not served by any registry here): only the send
 * call the app makes, over HttpURLConnection.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * Runs the request on a worker thread; the callback runs on the main thread.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// This stub returns nothing to cancel the request with, unlike xUtils 2, whose send
		// returns an HttpHandler, and it calls only onSuccess or onFailure, never onStart or
		// onLoading.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("HttpUtils") {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method.name());
			if (params != null && method == HttpRequest.HttpMethod.POST) {
				byte[] form = params.toFormString().getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form);
				out.close();
			}
			int code = connection.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + connection.getResponseMessage());
			}
			return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
