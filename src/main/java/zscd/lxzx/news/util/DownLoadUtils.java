/*
 * Downloads one url to a file path on a new thread for each download() call. The data is streamed
 * into a temp file in the target directory, which is renamed to path only on success. Listener
 * callbacks are posted to the main looper: connect, then one update per chunk, then either
 * complete or error. post() drops a callback when no listener is set at the moment it is posted.
 */
package zscd.lxzx.news.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件到指定路径，进度与结果在主线程通知 OnDownloadListener。
 * 先写临时文件，完成后改名，读图时不会读到下了一半的文件。
 */
public class DownLoadUtils {

	public interface OnDownloadListener {
		void onDownloadConnect(DownLoadUtils manager);

		/** percent：已下载的百分比（不知道长度时为已下载字节数） */
		void onDownloadUpdate(DownLoadUtils manager, int percent);

		/** content：下载完成的文件路径 */
		void onDownloadComplete(DownLoadUtils manager, Object content);

		void onDownloadError(DownLoadUtils manager, Exception e, String path);
	}

	private OnDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	public void download(final String url, final String path) {
		new Thread() {
			public void run() {
				File file = new File(path);
				File temp = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// A non-200 response jumps to the catch block before the connect callback, so
					// the listener only sees an error.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP "
								+ conn.getResponseCode() + " " + url);
					}
					post(new Runnable() {
						public void run() {
							listener.onDownloadConnect(DownLoadUtils.this);
						}
					});
					// Is -1 when the server sends no length, in which case progress is reported as
					// a raw byte count.
					int length = conn.getContentLength();
					// The temp file sits in the same directory as the target so the final renameTo
					// stays within that directory; File.createTempFile throws
					// IllegalArgumentException if the prefix, here the file name, is shorter than
					// 3 characters, and that ends in onDownloadError.
					temp = File.createTempFile(file.getName(), ".tmp",
							file.getParentFile());
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					byte[] buf = new byte[4096];
					int len;
					int read = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						read += len;
						// Example: with length 200000 and 50000 bytes read, progress is 50000 *
						// 100 / 200000 = 25.
						final int progress = length > 0 ? read * 100 / length : read;
						// One runnable is posted per 4096-byte read, so updates may queue up on
						// the main thread.
						post(new Runnable() {
							public void run() {
								listener.onDownloadUpdate(DownLoadUtils.this,
										progress);
							}
						});
					}
					out.close();
					in.close();
					conn.disconnect();
					// If the rename fails, the exception path deletes the temp file, and the file
					// at path is left as it was.
					if (!temp.renameTo(file)) {
						throw new java.io.IOException("rename " + temp + " to " + path);
					}
					post(new Runnable() {
						public void run() {
							listener.onDownloadComplete(DownLoadUtils.this, path);
						}
					});
				} catch (final Exception e) {
					// temp is still null if the failure happened before the temp file was created,
					// so there is nothing to delete.
					if (temp != null) {
						temp.delete();
					}
					post(new Runnable() {
						public void run() {
							listener.onDownloadError(DownLoadUtils.this, e, path);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * The runnable reads listener again when it runs on the main thread, after this non-null
	 * check.
	 */
	private void post(Runnable r) {
		if (listener != null) {
			handler.post(r);
		}
	}
}
