/*
 * Fetches pages with jsoup using a 10 s timeout and turns them into lists of HashMap rows or HTML
 * strings. getNewsList() and getImageList() parse li.news-item lists through readNewsItem().
 * getDeptList() and getDeptImageList() parse table rows through readDeptRow(), and the latter also
 * fetches each article page to find its first image. The content methods return the inner HTML of
 * the article container. getWeiboList() appends to the static data list across calls; setDate()
 * resets it and getData() reads it. Network failures are logged and returned as null instead of
 * being thrown.
 */
package zscd.lxzx.news.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 读取新闻网站与微博页面（jsoup）。
 * 长大要闻列表：li.news-item 内 a.news-title（链接即文章地址）、span.news-time、img.news-pic；
 * 文章正文在 div.article-content，图片地址为站内相对路径。
 * 院系列表：tr.list-row 内 td.list-title a（链接带 infid=文章号）、td.list-time；
 * 院系文章正文在 div#zw-content。
 * 微博挂件：li.wb-post 内 img.wb-head、span.wb-name、div.wb-text、a.wb-time（链接末段为微博号）。
 * 所有列表行都是 HashMap。
 */
public class HTMLTools {

	private static final int TIMEOUT = 10000;

	/** 上次读取的微博，setDate() 清空 */
	private static List<Map<String, Object>> data;

	/**
	 * 判断是否连接网络
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo() gives null when no network is active, which reads as not
		// connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private static Document getDocument(String url) throws IOException {
		return Jsoup.connect(url).timeout(TIMEOUT).get();
	}

	/**
	 * 长大要闻列表：title、time、id（文章地址）
	 */
	public static List<Map<String, String>> getNewsList(String url) {
		// null means the fetch failed, while an empty list means the page had no li.news-item.
		try {
			Document doc = getDocument(url);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Element item : doc.select("li.news-item")) {
				list.add(readNewsItem(item));
			}
			return list;
		} catch (IOException e) {
			Log.d("HTMLTools", "getNewsList " + url + " " + e);
			return null;
		}
	}

	/**
	 * 长大要闻列表，带标题图片 imageUrl
	 */
	public static List<Map<String, String>> getImageList(String url) {
		try {
			Document doc = getDocument(url);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Element item : doc.select("li.news-item")) {
				Map<String, String> map = readNewsItem(item);
				Element img = item.select("img.news-pic").first();
				// imageUrl is null when an item has no img.news-pic.
				map.put("imageUrl", img == null ? null : img.absUrl("src"));
				list.add(map);
			}
			return list;
		} catch (IOException e) {
			Log.d("HTMLTools", "getImageList " + url + " " + e);
			return null;
		}
	}

	private static Map<String, String> readNewsItem(Element item) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Each item is expected to contain a.news-title; when it does not, first() returns null
		// and the NullPointerException is not caught by the IOException handler.
		Element a = item.select("a.news-title").first();
		map.put("title", a.text());
		map.put("time", item.select("span.news-time").text());
		// absUrl resolves the link against the page's address, so id can be fetched directly.
		map.put("id", a.absUrl("href"));
		return map;
	}

	/**
	 * 院系新闻列表：title、time、id（infid）
	 */
	public static List<Map<String, String>> getDeptList(String url) {
		try {
			Document doc = getDocument(url);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Element row : doc.select("tr.list-row")) {
				list.add(readDeptRow(row));
			}
			return list;
		} catch (IOException e) {
			Log.d("HTMLTools", "getDeptList " + url + " " + e);
			return null;
		}
	}

	/**
	 * 院系新闻列表，列表页没有图片，imageUrl 取每篇文章（article + id）正文的第一张图片
	 */
	public static List<Map<String, String>> getDeptImageList(String url,
			String article) {
		try {
			Document doc = getDocument(url);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Element row : doc.select("tr.list-row")) {
				Map<String, String> map = readDeptRow(row);
				String imageUrl = null;
				try {
					// Makes one extra request per row, so N rows cost N + 1 fetches; a failed or
					// image-less article only leaves that row's imageUrl null.
					Element img = getDocument(article + map.get("id")).select(
							"#zw-content img").first();
					if (img != null) {
						imageUrl = img.absUrl("src");
					}
				} catch (IOException e) {
					Log.d("HTMLTools", "getDeptImageList " + map.get("id") + " " + e);
				}
				map.put("imageUrl", imageUrl);
				list.add(map);
			}
			return list;
		} catch (IOException e) {
			Log.d("HTMLTools", "getDeptImageList " + url + " " + e);
			return null;
		}
	}

	private static Map<String, String> readDeptRow(Element row) {
		HashMap<String, String> map = new HashMap<String, String>();
		Element a = row.select("td.list-title a").first();
		String href = a.attr("href");
		map.put("title", a.text());
		map.put("time", row.select("td.list-time").text());
		// Keeps everything after "infid=", so "show.asp?infid=1234" gives "1234"; with no "infid="
		// present, indexOf returns -1 and the substring starts at index 5, so "list.asp" gives
		// "asp".
		map.put("id", href.substring(href.indexOf("infid=") + "infid=".length()));
		return map;
	}

	/**
	 * 长大要闻正文 HTML，图片地址保持站内相对路径
	 */
	public static String getNewsContentHtml(String url) {
		try {
			Element content = getDocument(url).select("div.article-content")
					.first();
			// Returns null when the page has no div.article-content.
			return content == null ? null : content.html();
		} catch (IOException e) {
			Log.d("HTMLTools", "getNewsContentHtml " + url + " " + e);
			return null;
		}
	}

	/**
	 * 院系文章正文 HTML，图片地址换成完整地址
	 */
	public static String getNewsContent1Html(String url) {
		try {
			Element content = getDocument(url).select("#zw-content").first();
			if (content == null) {
				return null;
			}
			for (Element img : content.select("img")) {
				// Rewrites every image src to an absolute address, so the HTML still shows its
				// images when loaded outside the original page.
				img.attr("src", img.absUrl("src"));
			}
			return content.html();
		} catch (IOException e) {
			Log.d("HTMLTools", "getNewsContent1Html " + url + " " + e);
			return null;
		}
	}

	/**
	 * 读取微博挂件页，结果追加到 data（getData() 取出），失败时 data 为 null。
	 * webHtml 为 webAddress 加微博号。
	 */
	public static List<Map<String, Object>> getWeiboList(String widgetUrl,
			String webAddress) {
		try {
			Document doc = getDocument(widgetUrl);
			// data is only created when null, so a second call without setDate() appends the new
			// posts after the old ones.
			if (data == null) {
				data = new ArrayList<Map<String, Object>>();
			}
			for (Element post : doc.select("li.wb-post")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				Element text = post.select("div.wb-text").first();
				for (Element img : text.select("img")) {
					img.attr("src", img.absUrl("src"));
				}
				Element time = post.select("a.wb-time").first();
				String href = time.attr("href");
				map.put("headText", post.select("span.wb-name").text());
				map.put("contentDate", time.text());
				map.put("contentHtml", text.html());
				map.put("headImageUrl", post.select("img.wb-head").first()
						.absUrl("src"));
				map.put("webHtml",
						webAddress + href.substring(href.lastIndexOf('/') + 1));
				data.add(map);
			}
		} catch (IOException e) {
			Log.d("HTMLTools", "getWeiboList " + widgetUrl + " " + e);
			// A failure throws away everything collected so far, including earlier calls' posts,
			// and null is returned.
			data = null;
		}
		return data;
	}

	public static List<Map<String, Object>> getData() {
		return data;
	}

	/**
	 * 丢弃上次读取的微博
	 */
	public static void setDate() {
		// Clears the list, so the next getWeiboList() starts from an empty list.
		data = null;
	}
}
