/*
 * Shows one news article. The Intent supplies its title, time, id and type, and
 * loadContentAsyncTask fetches the HTML body, first from the local article store by id and
 * otherwise through HTMLTools, storing what it fetched. onPostExecute creates a DownLoadUtils and
 * renders the HTML through imageGetter. The getter decodes images cached under path by the hash of
 * their source, or starts a download; each finished download re-renders the HTML so the image is
 * then found. contentNews, contentBitmap and downLoadUtils are shared by the task, its listeners
 * and the satellite menu, whose items like, share or comment on the article through a social
 * service keyed by the article id.
 */
package zscd.lxzx.news.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.LIKESTATUS;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

import zscd.lxzx.R;
import zscd.lxzx.news.data.Data;
import zscd.lxzx.news.util.ArtcileService;
import zscd.lxzx.news.util.Article;
import zscd.lxzx.news.util.DownLoadUtils;
import zscd.lxzx.news.util.HTMLTools;
import zscd.lxzx.utils.MyApp;

public class ContentActivity extends Activity {
	private TextView content;
	/**
	 * The first image decoded for the article, attached to shares and comments; it stays null
	 * until one is decoded.
	 */
	private Bitmap contentBitmap;
	/**
	 * The article HTML set by the task; it is null until the task finishes.
	 */
	private String contentNews;
	private TextView contentTime;
	private TextView contentTitle;
	/**
	 * A new instance is created per render in onPostExecute, and stopTask clears it; the download
	 * listener compares its manager against this field.
	 */
	private DownLoadUtils downLoadUtils;
	private String idValue;
	private UMSocialService mController;
	private ProgressDialog mypDialog;
	private int screenHeight;
	/**
	 * Twice this width is the decode limit for cached images.
	 */
	private int screenWidth;
	loadContentAsyncTask task;
	private String text;
	private String timeValue;
	private TextView titleBar;
	private String titleValue;

	/**
	 * Selects the image source prefix and which HTMLTools fetch is used; it defaults to
	 * Data.type0.
	 */
	private int type;
	/**
	 * The cache directory; imageGetter builds file names from the same literal.
	 */
	private final String path = "/mnt/sdcard/zscdNews/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscontent_main);
		// The screen size read here sets revitionImageSize's limit.
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setTitle("请稍等");
		mypDialog.setMessage("正在加载内容...");
		mypDialog.setIndeterminate(false);
		initialView();
		titleBar = ((TextView) findViewById(R.id.title_bar));
		contentTitle = ((TextView) findViewById(R.id.content_title));
		contentTime = ((TextView) findViewById(R.id.content_time));
		content = ((TextView) findViewById(R.id.content));
		content.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Missing extras leave these strings null, and type falls back to Data.type0.
		Intent intent = getIntent();
		text = intent.getStringExtra("titleBar");
		titleValue = intent.getStringExtra("title");
		timeValue = intent.getStringExtra("time");
		idValue = intent.getStringExtra("id");
		type = intent.getIntExtra("type", Data.type0);
		// The task starts last because it reads idValue, titleValue and timeValue and fills the
		// views found above.
		startTask();
	}

	private void initialView() {
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.satelliteMenu);
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		// These numbers are the ids the listener switches on: 3 likes, 2 shares and 1 opens
		// comments.
		items.add(new SatelliteMenuItem(3, R.drawable.ic_ilike));
		items.add(new SatelliteMenuItem(2, R.drawable.ic_ishare));
		items.add(new SatelliteMenuItem(1, R.drawable.ic_pinlun));
		menu.addItems(items);

		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			@Override
			public void eventOccured(int id) {
				switch (id) {
				case 3:
					// The service is keyed by the article id, so likes attach to this article.
					UMSocialService controller = UMServiceFactory
							.getUMSocialService(idValue,RequestType.SOCIAL);
					controller.likeChange(ContentActivity.this,
							new SocializeListeners.SocializeClientListener() {

								@Override
								public void onStart() {
									Log.d("ordinal", "start");

								}

								@Override
								public void onComplete(int eCode,
										SocializeEntity entity) {
									// Only a non-null entity is reported, as a toast showing its
									// like count.
									if (entity != null) {
										LIKESTATUS status = entity
												.getLikeStatus();
										Log.d("ordinal", String.valueOf(status.ordinal()));
										Toast.makeText(
												ContentActivity.this,
												"有" + entity.getLikeCount()
														+ "人喜欢这篇新闻",
												Toast.LENGTH_SHORT).show();
									}

								}
							});
					break;
				case 2:
					mController = UMServiceFactory.getUMSocialService(
							idValue, RequestType.SOCIAL);
					// Email and SMS are removed from the share targets.
					mController.getConfig().removePlatform(
							SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
					// Before the task finishes, contentNews is null and the empty string is
					// parsed, so the shared text is just the title, "---" and "...".
					String plcontent = Jsoup.parse(contentNews == null ? "" : contentNews).body()
							.text();
					// The body text is cut to 100 characters: a 40-character body stays whole, a
					// 250-character body becomes its first 100, and then "..." is appended.
					mController.setShareContent(titleValue
							+ "---"
							+ plcontent.substring(
									0,
									plcontent.length() < 100 ? plcontent
											.length() : 100) + "...");

					// An image is attached only once imageGetter has decoded one.
					if (contentBitmap != null) {
						mController.setShareImage(new UMImage(
								getApplicationContext(), contentBitmap));
					}

					mController.openShare(ContentActivity.this, false);
					break;
				case 1:
					mController = UMServiceFactory.getUMSocialService(
							idValue, RequestType.SOCIAL);
					String zfcontent = Jsoup.parse(contentNews == null ? "" : contentNews).body()
							.text();
					mController.setShareContent(titleValue
							+ "---"
							+ zfcontent.substring(
									0,
									zfcontent.length() < 100 ? zfcontent
											.length() : 100) + "...");

					if (contentBitmap != null) {
						mController.setShareImage(new UMImage(
								getApplicationContext(), contentBitmap));
					}
					// This uses the same text and image as a share but opens the comment screen
					// instead.
					mController.openComment(ContentActivity.this, true);
					break;
				}

			}

		});

	}

	public void stopTask() {
		// Clearing the field first makes downloads still in flight fail the manager check in
		// onDownloadComplete, so they don't re-render.
		downLoadUtils = null;
		if (task != null) {
			// Only a running task is cancelled and dropped; a finished one stays referenced until
			// it is replaced.
			if (task.getStatus() == AsyncTask.Status.RUNNING) {

				task.cancel(true);
				task = null;
			}
		}
	}

	public void startTask() {
		task = new loadContentAsyncTask();
		task.execute();
	}

	public void MybackBtn(View v) {
		finish();
	}

	public void MyRefreshBtn(View v) {
		// The new task reads the store first, so a refresh shows stored content unless
		// onPostExecute removed it after a failure.
		stopTask();
		startTask();
		Log.e("RefreshBtn", "RefreshBtn：我被按了");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stopping the task and downloads before the views are cleared keeps late download
		// completions from rendering.
		stopTask();
		content = null;
		LinearLayout l = (LinearLayout) findViewById(R.id.contentLayout);
		l.removeAllViews();
		System.gc();
		super.onDestroy();
	}

	class loadContentAsyncTask extends AsyncTask<String, Integer, String> {

		final Html.ImageGetter imageGetter = new Html.ImageGetter() {
			// This is fetched when the task is constructed; its width and height scale image
			// bounds.
			MyApp app = (MyApp) getApplicationContext();

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				String src;
				// Type0 sources are relative and get a fixed site root prefixed; other types are
				// used as given.
				if (type == Data.type0) {
					src = "http://www.school.example" + source;
				} else {
					src = source;
				}

				// The cache name is the source's hashCode, so each source string maps to one file;
				// the hash may be negative, as in -12345.
				String fileString = "/mnt/sdcard/zscdNews/"
						+ String.valueOf(source.hashCode());
				Log.i("DEBUG", fileString + "");
				Log.i("DEBUG", source + "");
				File file = new File(fileString);
				if (file.exists()) {
					Log.i("DEBUG", fileString + "  eixts");

					try {
						// Decoding is capped at twice the screen width to limit memory.
						drawable = revitionImageSize(fileString,
								2 * screenWidth);
					} catch (IOException e) {
						Log.d("ccsunew", "加载图片内存溢出");
						e.printStackTrace();
					}
					// A file that couldn't be decoded is deleted and downloaded again, so a
					// corrupt file isn't kept.
					if (drawable == null) {
						Log.d("news", "创建本地图片失败" + fileString);
						File f = new File(fileString);
						f.delete();
						downLoadUtils.download(src,
								"/mnt/sdcard/zscdNews/"
										+ String.valueOf(source.hashCode()));

					} else {
						int h = drawable.getIntrinsicHeight();
						int w = drawable.getIntrinsicWidth();
						int width = app.width;
						int height = app.height;
						// Bounds scale the intrinsic size by app.width/MyApp.WIDTH and
						// app.height/MyApp.HEIGHT, multiplying before dividing; for example, w 300
						// with 720 and 480 gives 450.
						drawable.setBounds(0, 0, width * w / MyApp.WIDTH,
								height * h / MyApp.HEIGHT);
						// The first decoded image becomes the share image, and later ones don't
						// replace it.
						if (contentBitmap == null) {
							contentBitmap = ((BitmapDrawable) drawable)
									.getBitmap();
						}
					}

				} else {
					// With no cached file yet, the download starts and null is returned;
					// onDownloadComplete renders again so a later call finds the file.
					downLoadUtils.download(src, "/mnt/sdcard/zscdNews/"
							+ String.valueOf(source.hashCode()));
				}

				return drawable;
			}
		};
		DownLoadUtils.OnDownloadListener onDownloadListener = new DownLoadUtils.OnDownloadListener() {
			@Override
			public void onDownloadError(DownLoadUtils manager, Exception e,
					String path) {
				Toast.makeText(getApplicationContext(), "获取内容失败，请刷新后重试！",
						Toast.LENGTH_LONG).show();
				// The file at path is deleted so a later render downloads it again instead of
				// decoding a partial file.
				File file = new File(path);
				file.delete();
			}

			@Override
			public void onDownloadUpdate(DownLoadUtils manager, int percent) {
				Log.i("DEBUG", percent + "");
			}

			@Override
			public void onDownloadComplete(DownLoadUtils manager,
					Object content) {
				Log.i("DEBUG", content.toString());
				// A download of a dropped downloader (the article was closed) is not drawn.
				if (manager != downLoadUtils) return;
				// Re-rendering calls imageGetter for every image again, and it now finds the new
				// file.
				ContentActivity.this.content.setText(Html.fromHtml(contentNews,
						imageGetter, null));
			}

			@Override
			public void onDownloadConnect(DownLoadUtils manager) {
				Log.i("DEBUG", "Start"
						+ "  //////");
			}
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The spinner is shown before the background work and cancelled in onPostExecute.
			mypDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// A task cancelled before it runs returns null without touching the store.
			if (isCancelled()) {
				return null;
			} else {
				// Stored content takes priority; the network is used only when the store has no
				// article for this id.
				if (tryToLoadFromDataBase()) {

				} else {
					if (type == Data.type0) {
						// Type0 and other types use different HTMLTools fetches; either result is
						// stored under the article id.
						contentNews = HTMLTools
								.getNewsContentHtml(idValue);
						Article a = new Article(1, idValue, titleValue,
								timeValue, contentNews);
						ArtcileService.getInstance(ContentActivity.this)
								.insert(a);
					} else {
						contentNews = HTMLTools
								.getNewsContent1Html(idValue);
						Article a = new Article(1, idValue, titleValue,
								timeValue, contentNews);
						ArtcileService.getInstance(ContentActivity.this)
								.insert(a);
					}

				}
				return contentNews;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			mypDialog.cancel();
			// A null body shows an error and removes the stored record for this id, so a refresh
			// fetches again.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "获取内容失败，请刷新后重试！",
						Toast.LENGTH_LONG).show();
				ArtcileService.getInstance(ContentActivity.this)
						.deleteByUrl(idValue);
			} else {
				File file = new File(path);
				// The cache directory must exist before downloads write into it.
				file.mkdirs();
				// A fresh downloader is set up before fromHtml because imageGetter calls it for
				// uncached images during rendering.
				downLoadUtils = new DownLoadUtils();
				downLoadUtils.setOnDownloadListener(onDownloadListener);
				content.setText(Html.fromHtml(contentNews, imageGetter, null));
				titleBar.setText(text);
				contentTitle.setText(titleValue);
				contentTime.setText(timeValue);
			}
			super.onPostExecute(result);

		}

		/**
		 * Reads the whole file into memory and decodes it at full size, with no sampling.
		 */
		public Drawable getUrlBitmap(String uri) throws IOException {
			FileInputStream fs = new FileInputStream(uri);
			byte[] bt = getBytes(fs);
			Bitmap bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			return new BitmapDrawable(bm);
		}

		private byte[] getBytes(InputStream is) throws IOException {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] b = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = is.read(b, 0, 1024)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}
			return baos.toByteArray();
		}

		private Drawable revitionImageSize(String path, int size)
				throws IOException {
			FileInputStream temp = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(temp, null, options);
			temp.close();

			int i = 0;
			// Finds the smallest i for which both sides shifted right by i fit within size; for
			// example, 3000x2000 with size 960 is still too wide at 1500 but fits at 750x500, so i
			// is 2 and inSampleSize is 4.
			while (true) {
				if ((options.outWidth >> i <= size)
						&& (options.outHeight >> i <= size)) {
					break;
				}
				i += 1;
			}
			FileInputStream temp1 = new FileInputStream(path);
			options.inSampleSize = (int) Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			Bitmap bitmap1 = null;
			// An out-of-memory error is caught and yields null, which the getter treats like a bad
			// file.
			try {
				bitmap1 = BitmapFactory.decodeStream(temp1, null, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			temp1.close();
			return bitmap1 == null ? null : new BitmapDrawable(bitmap1);
		}

		/**
		 * Fills contentNews from the store and reports whether an article for this id existed.
		 */
		private boolean tryToLoadFromDataBase() {
			Article article = ArtcileService.getInstance(ContentActivity.this)
					.getArticleByUrl(idValue);
			if (article == null) {
				return false;
			} else {
				contentNews = article.getContent();
				return true;
			}
		}

	}
}
