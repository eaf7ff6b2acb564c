/*
 * Streams the file at path into update.apk in the cache directory, overwriting an earlier copy,
 * and advances pd by the bytes read.
 */
package com.ixrodor.elvito.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConstantDownload {

	/**
	 * 下载安装包到应用的外部缓存目录 (没有外部存储时用内部缓存目录), 进度显示在pd上; 在后台线程调用
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The max is the Content-Length header, -1 when the server sends none.
		pd.setMax(conn.getContentLength());
		Context context = pd.getContext();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, "update.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		// The loop ends only at end of stream, so total ends as the file size.
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
