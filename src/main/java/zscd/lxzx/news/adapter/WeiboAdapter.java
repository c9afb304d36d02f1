/*
 * Feeds a list view with post rows from maps keyed "headText", "contentDate", "contentHtml" and
 * "headImageUrl". Each row is built once and kept in viewMap, and its post HTML is parsed with
 * imageGetter. imageGetter loads inline images from files under path named by the hash of the
 * image source, and starts a DownLoadUtils download when a file is missing or cannot be decoded.
 * When a download completes, the listener parses the HTML of every cached row again so the new
 * files show. Head images go through the shared DownloadManager on every getView call.
 */
package zscd.lxzx.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zscd.lxzx.R;
import zscd.lxzx.news.manager.DownloadManager;
import zscd.lxzx.news.util.DownLoadUtils;

public class WeiboAdapter extends BaseAdapter {

	public Context context;

	private List<Map<String, Object>> data;

	private DownloadManager downloadImageManager;

	private int index;
	/**
	 * Size of data taken once in the constructor. getView folds positions at or past it back into
	 * range.
	 */
	private int maxCount=0;
	ViewHolder hodler = null;

	private final String path = "/mnt/sdcard/zscdWeibo/";

	private Spanned contentSpanned ;

	/**
	 * Replaced with a new instance on each setData call; imageGetter and the listener use
	 * whichever instance was set last.
	 */
	private DownLoadUtils downLoadUtils ;

	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public WeiboAdapter(Context context,
						List<Map<String, Object>> data,
						DownloadManager downloadManager)
	{
		this.context = context;
		this.data = data;
		downloadImageManager = downloadManager;
		maxCount = getCount();
	}

	@Override
	public int getCount(){
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		index = position;
		// Example: with maxCount 10, position 23 reads data index 3.
		if(position>=maxCount){
			index=position%maxCount;
		}

		View itemView;

		if (viewMap.containsKey(position)) {
			itemView = viewMap.get(position);
			hodler = (ViewHolder) itemView.getTag();
		} else {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.stu_list_items, null);

			hodler = new ViewHolder();
			hodler.head_image = (ImageView) itemView
					.findViewById(R.id.head_image);
			hodler.userName = (TextView) itemView.findViewById(R.id.nicheng);
			hodler.Date = (TextView) itemView.findViewById(R.id.date);

			hodler.Content = (TextView) itemView.findViewById(R.id.content);

			hodler.head_image.setBackgroundResource(R.drawable.head);
			hodler.userName.setText((String) data.get(index)
					.get("headText"));
			hodler.Date.setText((String)data.get(index)
					.get("contentDate"));
			// setData reads the hodler and index fields, so it must run after both are set for
			// this row.
			setData();
			itemView.setTag(hodler);
			viewMap.put(index, itemView);
		}

		// 下载图片
		downloadImageManager.add(
				(String) data.get(index).get("headImageUrl"),
				hodler.head_image, R.drawable.head);
		return itemView;
	}

	/**
	 * Html.fromHtml calls imageGetter synchronously for each image tag, so any downloads for
	 * missing images start during this call. The directory is created first so downloads have a
	 * place to write.
	 */
	private void setData(){
		File destDir = new File(path);
		destDir.mkdirs();
		downLoadUtils=new DownLoadUtils();
		downLoadUtils.setOnDownloadListener(onDownloadListener);
		contentSpanned = Html.fromHtml((String) data.get(index)
				.get("contentHtml"), imageGetter, null);
		hodler.Content.setText(contentSpanned);
	}

	// 优先读取本地缓存的图片，不存在或损坏时重新下载
	final Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			Drawable drawable = null;
			// The file name is the decimal String.valueOf of hashCode, so it can be negative: a
			// hash of -42 gives path + "-42".
			String fileString = path+String.valueOf(source.hashCode());
			Log.i("DEBUG", fileString + "");
			Log.i("DEBUG", source + "");
			if(new File(fileString).exists())
			{
				Log.i("DEBUG", fileString +"  eixts");
				try
				{
					drawable = getUrlBitmap(fileString);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// Null means the file could not be read or decoded. It is deleted and downloaded
				// again, and null is returned, so no image shows until the completion callback
				// parses the HTML again.
				if(drawable==null){
					Log.d("news", "创建本地图片失败"+fileString);
					File f = new File(fileString);
					f.delete();
					downLoadUtils.download(source, path+String.valueOf(source.hashCode()));
				}else{
					int h = drawable.getIntrinsicHeight();
					int w = drawable.getIntrinsicWidth();
					// Draws at twice the intrinsic size: a 100x60 image gets bounds 0,0,200,120.
					drawable.setBounds(0, 0, w*2, h*2);
				}

			}else{
				Log.i("DEBUG", fileString +" Do not eixts");
				// Returns null for now. The image appears once onDownloadComplete parses the rows
				// again and this branch finds the file.
				downLoadUtils.download(source, path+String.valueOf(source.hashCode()));
			}
			return drawable;
		}
	};

	DownLoadUtils.OnDownloadListener onDownloadListener = new DownLoadUtils.OnDownloadListener()
	{

		@Override
		public void onDownloadUpdate(DownLoadUtils manager, int percent){
			Log.i("DEBUG", "" + percent + "");
		}

		@Override
		public void onDownloadError(DownLoadUtils manager, Exception e,
									String path)
		{
			Toast.makeText(context,
					"获取内容失败，请刷新后重试！", Toast.LENGTH_LONG)
					.show();
			// Removes the partly written file so the next parse downloads it again instead of
			// decoding a broken file.
			File f = new File(path);
			f.delete();
		}

		@Override
		public void onDownloadConnect(DownLoadUtils manager)
		{
			Log.i("DEBUG", "Start" + " " + " //////");
		}

		@Override
		public void onDownloadComplete(DownLoadUtils manager, Object reslut)
		{
			Log.i("DEBUG", reslut.toString());
			// Parses the HTML of every built row again so imageGetter now finds the cached files.
			for (Map.Entry<Integer, View> row : viewMap.entrySet()) {
				((ViewHolder) row.getValue().getTag()).Content.setText(Html.fromHtml((String) data
						.get(row.getKey()).get("contentHtml"), imageGetter, null));
			}
		}
	};

	/**
	 * Reads the whole file through getBytes and decodes it. Returns null when BitmapFactory cannot
	 * decode the bytes, which imageGetter treats as a damaged file.
	 */
	public Drawable getUrlBitmap(String uri) throws IOException
	{
		FileInputStream fs = new FileInputStream(uri);
		byte[] bt = getBytes(fs);
		Bitmap bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		BitmapDrawable bd = bm == null ? null : new BitmapDrawable(bm);
		fs.close();
		return bd;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. The caller closes the stream.
	 */
	public byte[] getBytes(InputStream is) throws IOException
	{
		int len;
		int size = 1024;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf, 0, size)) != -1)
			bos.write(buf, 0, len);
		buf = bos.toByteArray();
		return buf;
	}

	/**
	 * Stored as the row view's tag, so the completion listener can reach Content for every cached
	 * row.
	 */
	class ViewHolder {
		TextView userName ;
		TextView Date ;
		TextView Content ;
		ImageView head_image ;

	}
}
