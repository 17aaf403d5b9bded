/*
 * Downloads one article image to a local file on a background thread and reports the outcome to a
 * listener on the UI thread. doInBackground picks the URL and path, streams the response body into
 * the file, and records the result in a success flag. onPostExecute reads that flag to call
 * success or fail, since the Integer result is null on every path.
 */
package com.welmelio.read.qukan.util;

import android.os.AsyncTask;

import com.welmelio.read.qukan.bean.Article;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载异步任务
 * 
 * @ClassName DownloadAsyncTask
 */
public class DownloadAsyncTask extends AsyncTask<Article, Integer, Integer> {
	/**
	 * The only channel between the worker and the UI step: set in doInBackground, read in
	 * onPostExecute.
	 */
	private boolean mIsSuccess;
	private OnDowloadListener mOnDowloadListener;

	@Override
	protected Integer doInBackground(Article... params) {
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			String url;
			String path;
			// Only the first Article is used; a null or empty content URL falls back to the
			// thumbnail URL and path pair.
			if (params[0].getContentThum() == null || params[0].getContentThum().equals("")) {
				url = params[0].getThumb();
				path = params[0].getThumPath();
			} else {
				url = params[0].getContentThum();
				path = params[0].getContentPath();
			}
			URL obj = new URL(url);
			conn = (HttpURLConnection) obj.openConnection();
			// Any status other than 200 ends the task as failed, and no file is created.
			if (conn.getResponseCode() != 200) {
				mIsSuccess = false;
				return null;
			}
			InputStream is = conn.getInputStream();
			File file = new File(path);
			fos = new FileOutputStream(file);
			// The body is copied in chunks of up to 10 KB, so any file size uses the same memory.
			byte[] buf = new byte[10 * 1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			mIsSuccess = true;
		} catch (MalformedURLException e) {
			mIsSuccess = false;
		} catch (IOException e) {
			mIsSuccess = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closes the response stream and lets the connection go on every outcome.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// With no listener set, the outcome is silently dropped.
		if (mOnDowloadListener != null) {
			if (mIsSuccess) {
				mOnDowloadListener.success();
			} else {
				mOnDowloadListener.fail();
			}
		}
	}

	public void setOnDowloadListener(OnDowloadListener l) {
		mOnDowloadListener = l;
	}

	/**
	 * 下载监听器
	 * 
	 * @ClassName OnDowloadListener
	 */
	public interface OnDowloadListener {
		void success();

		void fail();
	}
}
