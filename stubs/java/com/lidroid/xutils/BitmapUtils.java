/*
 * Working replacement for xUtils 2's BitmapUtils: downloads and decodes an image off the main
 * thread and hands it to the callback on the main thread. Loaded bitmaps are kept in memory, so a
 * list that shows the same URL again gets it at once.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * The cache counts entries, not bytes, since Android's LruCache sizes each entry as one unless
	 * sizeOf is overridden, so it holds at most 32 bitmaps of any size; this stub also keeps no
	 * disk cache, unlike xUtils 2, which can keep one.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);

	private int readTimeout = 15000;
	private int connectTimeout = 15000;

	public BitmapUtils(Context context) {
	}

	public void configDefaultReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void configDefaultConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void display(final ImageView container, final String url, final BitmapLoadCallBack<ImageView> callBack) {
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			callBack.onLoadCompleted(container, url, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		callBack.onPreLoad(container, url, config);
		if (config.getLoadingDrawable() != null) {
			container.setImageDrawable(config.getLoadingDrawable());
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("BitmapUtils") {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							memoryCache.put(url, bitmap);
							callBack.onLoadCompleted(container, url, bitmap, config, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, url, null);
						}
					}
				});
			}
		}.start();
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (connection.getResponseCode() >= 300) {
				return null;
			}
			byte[] data = HttpUtils.readAll(connection.getInputStream());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
