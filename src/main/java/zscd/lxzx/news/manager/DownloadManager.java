/*
 * Loads list images into ImageViews. add() shows a cached bitmap or a default resource, then
 * queues a download on a fixed thread pool that is created on first use. Each task waits on lock
 * while paused, fetches over HTTP and posts the result through handler; the posted step caches the
 * bitmap and sets it only if that view still maps to the same url. views remembers the latest url
 * per ImageView, so a reused row never gets an image it no longer wants. destory() stops the pool
 * and clears both maps, and the next add() starts a new pool.
 */
package zscd.lxzx.news.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片下载：先显示默认图片，下载完成后通过 handler 换成下载的图片。
 * threads 个线程同时下载；pause() 后未开始的下载等到 resume()；
 * destory() 取消所有下载并清空缓存，之后 add() 会重新开始。
 */
public class DownloadManager {
	private Context context;
	private Handler handler;
	private int threads;
	private ExecutorService executor;
	private boolean paused = false;
	private final Object lock = new Object();
	/** 已下载的图片 */
	private Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	/** 每个 ImageView 最后要显示的地址 */
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

	public DownloadManager(Context context, Handler handler, int threads) {
		this.context = context;
		this.handler = handler;
		this.threads = threads;
	}

	public void add(final String url, final ImageView imageView, int defaultRes) {
		// Recorded first, so any older task still running for this view sees a url mismatch when
		// it finishes.
		views.put(imageView, url);
		// The garbage collector may clear a soft reference, so a cleared ref.get() is treated as a
		// cache miss.
		SoftReference<Bitmap> ref = url == null ? null : cache.get(url);
		if (ref != null && ref.get() != null) {
			imageView.setImageBitmap(ref.get());
			return;
		}
		imageView.setImageResource(defaultRes);
		if (url == null) {
			return;
		}
		// Created on first use, and created again after destory() set it to null.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threads);
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					synchronized (lock) {
						// The loop re-checks paused after each wake-up, and resume() wakes every
						// waiting task with notifyAll.
						while (paused) {
							lock.wait();
						}
					}
					final Bitmap bitmap = load(url);
					if (bitmap == null) {
						return;
					}
					// Both the cache write and the view update run in the posted runnable, on the
					// handler's thread.
					handler.post(new Runnable() {
						public void run() {
							cache.put(url, new SoftReference<Bitmap>(bitmap));
							// Example: a view asks for A and then for B, and A finishes last; A is
							// cached, but views.get gives B, so A is not shown.
							if (url.equals(views.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (InterruptedException e) {
					// destory() 取消了下载
				}
			}
		});
	}

	/**
	 * Any failure, including the 10 s connect or read timeouts, returns null, and the caller's
	 * task then ends without posting.
	 */
	private Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public void pause() {
		synchronized (lock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	public void destory() {
		if (executor != null) {
			// Queued tasks are discarded and running ones are interrupted; nulling the field makes
			// the next add() build a fresh pool.
			executor.shutdownNow();
			executor = null;
		}
		cache.clear();
		views.clear();
	}
}
