/*
 * Feeds a list view with news rows built from maps keyed "title", "time" and "imageUrl". Each
 * position is inflated once and kept in viewMap, so later calls reuse it in place of convertView.
 * Every call, whether the row is new or cached, queues that row's image with the DownloadManager,
 * with a default drawable as placeholder.
 */
package zscd.lxzx.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zscd.lxzx.R;
import zscd.lxzx.news.manager.DownloadManager;

public class NewsAdapter extends BaseAdapter {

	public Context context;

	private List<Map<String, String>> data;

	private DownloadManager downloadImageManager;

	/**
	 * Set from position at the start of each getView call and used for every data lookup in that
	 * call.
	 */
	private int index;

	private String url;
	private String ImageUrl;
	ViewHolder hodler = null;

	/**
	 * Keyed by list position and never cleared, so it keeps one view for each position ever shown.
	 * Title and time are set only when a row is first built.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public NewsAdapter(Context context,
					   List<Map<String, String>> data,
					   DownloadManager downloadManager)
	{
		this.context = context;
		this.data = data;
		downloadImageManager = downloadManager;
	}

	@Override
	public int getCount() {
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

		// Replaced by the row's tag when the position is already cached.
		hodler = new ViewHolder();

		View itemView;

		// Reuse is by position, not through convertView. A cached row keeps its old text even if
		// data at that position has changed.
		if (viewMap.containsKey(position)) {
			itemView = viewMap.get(position);
			hodler = (ViewHolder) itemView.getTag();
		} else {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.list_items_news, null);
			hodler.titleView = (TextView) itemView.findViewById(R.id.title);
			hodler.timeView = (TextView) itemView.findViewById(R.id.time);
			hodler.imageView = (ImageView) itemView.findViewById(R.id.title_img);
			// 设置标题
			hodler.titleView.setText(data.get(index).get("title"));
			// 设置时间
			hodler.timeView.setText(data.get(index).get("time"));
			// The tag lets the cached branch recover the holder, whose imageView the download
			// request below needs.
			itemView.setTag(hodler);
			viewMap.put(index, itemView);
		}
		// 下载图片
		downloadImageManager.add(data.get(index).get("imageUrl"),hodler.imageView,R.drawable.news_default);
		return itemView;
	}

	class ViewHolder {
		TextView titleView, timeView;
		ImageView imageView;
	}
}
