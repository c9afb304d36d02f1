/*
 * Stand-in news sites: the school's news sites (news/data/Data.java), their article images and
 * the weibo widget, the part of the stand-in server that the main server (StandInServer) hands
 * every request to whose Host is neither the config server nor the backend. Own code, written
 * from what the app's HTMLTools reads; it answers from its data file news.json in the data
 * folder (system property standin.data, default stubs/data).
 *
 * Pages (UTF-8 HTML, GET only):
 * - the main site (kind "main", 长大要闻): the list at its "list" address, rows li.news-item with
 *   img.news-pic (absolute address), a.news-title (link to the article) and span.news-time; the
 *   article at its "article" address ({id} filled in), body in div.article-content, pictures
 *   with site-relative addresses that the app fetches from www.school.example.
 * - department sites (kind "dept"): the list, rows tr.list-row with td.list-title a (link ending
 *   infid=<id>) and td.list-time; the article, body in div#zw-content, pictures relative to the
 *   department's own host.
 * - the weibo widget service.weibo.com/widget/widget_blog.php?uid=...: rows li.wb-post with
 *   img.wb-head, span.wb-name, div.wb-text (text and pictures) and a.wb-time linking to the post
 *   at m.weibo.cn/<uid>/<mid>, which is served too.
 * - pictures: solid-colour PNGs drawn on request at the addresses the pages give
 *   (<imageBase><id>_<n>.png; on service.weibo.com /widget/pic/<mid>_<n>.png and
 *   /widget/head/<uid>.png).
 * Anything else is answered 404.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The news sites part of the stand-in server (see the comment at the top). */
public class NewsSites {

	/** news.json */
	static class NewsData {
		List<Site> sites;
		List<Weibo> weibo;
	}

	static class Site {
		String kind; // "main" or "dept"
		String name;
		String list; // list page address
		String article; // article address, {id} stands for the article's id
		String imageBase; // picture folder, absolute or relative to the article
		List<Article> articles;
	}

	static class Article {
		String id;
		String title;
		String time;
		List<String> body; // paragraphs
		List<String> images; // colours RRGGBB, one picture each
	}

	static class Weibo {
		String uid;
		String name;
		String head; // head image colour
		List<Post> posts;
	}

	static class Post {
		String mid;
		String time;
		String text;
		List<String> images;
	}

	private static final String WEIBO_HOST = "service.weibo.com";
	private static final String WEIBO_MOBILE = "m.weibo.cn";

	private static NewsData data;
	/** picture address (http://host/path) -> [colour, width, height] */
	private static Map<String, String[]> pictures;

	private static synchronized void load() throws IOException {
		if (data != null) {
			return;
		}
		String dir = System.getProperty("standin.data", "stubs/data");
		try (Reader in = Files.newBufferedReader(Paths.get(dir, "news.json"),
				StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, NewsData.class);
		}
		pictures = new HashMap<String, String[]>();
		for (Site site : data.sites) {
			for (Article a : site.articles) {
				for (int i = 0; i < a.images.size(); i++) {
					pictures.put(pictureUrl(site, a, i), new String[] { a.images.get(i), "320", "200" });
				}
			}
		}
		for (Weibo w : data.weibo) {
			pictures.put(headUrl(w), new String[] { w.head, "64", "64" });
			for (Post p : w.posts) {
				for (int i = 0; i < p.images.size(); i++) {
					pictures.put(postPictureUrl(p, i), new String[] { p.images.get(i), "120", "80" });
				}
			}
		}
	}

	public static void handle(HttpExchange exchange) throws IOException {
		try {
			load();
			if (!"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			host = host.replaceFirst(":\\d+$", "").toLowerCase();
			URI uri = exchange.getRequestURI();
			String address = "http://" + host + uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			String pathAddress = "http://" + host + uri.getRawPath();

			String[] picture = pictures.get(pathAddress);
			if (picture != null) {
				send(exchange, 200, "image/png", png(picture[0],
						Integer.parseInt(picture[1]), Integer.parseInt(picture[2])));
				return;
			}
			String page = null;
			if (host.equals(WEIBO_HOST) && uri.getRawPath().equals("/widget/widget_blog.php")) {
				page = widgetPage(query(uri.getRawQuery()).get("uid"));
			} else if (host.equals(WEIBO_MOBILE)) {
				page = postPage(uri.getRawPath());
			} else {
				page = sitePage(address);
			}
			if (page == null) {
				send(exchange, 404, "text/html; charset=utf-8",
						"<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	/** The list or article page at this address, or null. */
	private static String sitePage(String address) {
		for (Site site : data.sites) {
			if (site.list.equals(address)) {
				return "main".equals(site.kind) ? mainList(site) : deptList(site);
			}
			int at = site.article.indexOf("{id}");
			String prefix = site.article.substring(0, at);
			String suffix = site.article.substring(at + "{id}".length());
			if (address.startsWith(prefix) && address.endsWith(suffix)
					&& address.length() > prefix.length() + suffix.length()) {
				String id = address.substring(prefix.length(), address.length() - suffix.length());
				for (Article a : site.articles) {
					if (a.id.equals(id)) {
						return "main".equals(site.kind) ? mainArticle(site, a) : deptArticle(site, a);
					}
				}
			}
		}
		return null;
	}

	private static String mainList(Site site) {
		StringBuilder sb = head(site.name);
		sb.append("<h2 class=\"column-title\">").append(esc(site.name)).append("</h2>\n");
		sb.append("<ul class=\"news-list\">\n");
		for (Article a : site.articles) {
			sb.append("<li class=\"news-item\">");
			if (!a.images.isEmpty()) {
				sb.append("<img class=\"news-pic\" src=\"").append(esc(pictureUrl(site, a, 0))).append("\" alt=\"\">");
			}
			sb.append("<a class=\"news-title\" href=\"").append(esc(path(articleUrl(site, a))))
					.append("\">").append(esc(a.title)).append("</a>");
			sb.append("<span class=\"news-time\">").append(esc(a.time)).append("</span></li>\n");
		}
		sb.append("</ul>\n");
		return foot(sb);
	}

	private static String deptList(Site site) {
		StringBuilder sb = head(site.name);
		sb.append("<table class=\"list\">\n");
		for (Article a : site.articles) {
			sb.append("<tr class=\"list-row\"><td class=\"list-title\"><a href=\"")
					.append(esc(path(articleUrl(site, a)))).append("\">").append(esc(a.title))
					.append("</a></td><td class=\"list-time\">").append(esc(a.time)).append("</td></tr>\n");
		}
		sb.append("</table>\n");
		return foot(sb);
	}

	private static String mainArticle(Site site, Article a) {
		StringBuilder sb = head(a.title);
		sb.append("<div class=\"article\"><h1 class=\"article-title\">").append(esc(a.title)).append("</h1>\n");
		sb.append("<div class=\"article-info\">发布时间：<span class=\"article-time\">").append(esc(a.time))
				.append("</span></div>\n");
		sb.append("<div class=\"article-content\">").append(body(site, a)).append("</div></div>\n");
		return foot(sb);
	}

	private static String deptArticle(Site site, Article a) {
		StringBuilder sb = head(a.title);
		sb.append("<div class=\"zw\"><div class=\"zw-title\">").append(esc(a.title)).append("</div>\n");
		sb.append("<div class=\"zw-time\">").append(esc(a.time)).append("</div>\n");
		sb.append("<div class=\"zw-content\" id=\"zw-content\">").append(body(site, a)).append("</div></div>\n");
		return foot(sb);
	}

	/** The first paragraph, the pictures (site-relative addresses), then the other paragraphs. */
	private static String body(Site site, Article a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.body.size(); i++) {
			sb.append("<p>").append(esc(a.body.get(i))).append("</p>");
			if (i == 0) {
				for (int k = 0; k < a.images.size(); k++) {
					sb.append("<p><img src=\"").append(esc(path(pictureUrl(site, a, k)))).append("\"></p>");
				}
			}
		}
		return sb.toString();
	}

	private static String widgetPage(String uid) {
		Weibo w = weibo(uid);
		if (w == null) {
			return null;
		}
		StringBuilder sb = head(w.name + "的微博");
		sb.append("<ul class=\"wb-list\">\n");
		for (Post p : w.posts) {
			sb.append("<li class=\"wb-post\"><img class=\"wb-head\" src=\"").append(esc(headUrl(w)))
					.append("\" alt=\"\"><span class=\"wb-name\">").append(esc(w.name)).append("</span>");
			sb.append("<div class=\"wb-text\">").append(esc(p.text));
			for (int i = 0; i < p.images.size(); i++) {
				sb.append("<br><img src=\"").append(esc(postPictureUrl(p, i))).append("\">");
			}
			sb.append("</div><a class=\"wb-time\" href=\"http://").append(WEIBO_MOBILE).append('/')
					.append(esc(w.uid)).append('/').append(esc(p.mid)).append("\">").append(esc(p.time))
					.append("</a></li>\n");
		}
		sb.append("</ul>\n");
		return foot(sb);
	}

	/** m.weibo.cn/<uid>/<mid>: one post. */
	private static String postPage(String path) {
		String[] parts = path.split("/");
		if (parts.length != 3) {
			return null;
		}
		Weibo w = weibo(parts[1]);
		if (w == null) {
			return null;
		}
		for (Post p : w.posts) {
			if (p.mid.equals(parts[2])) {
				StringBuilder sb = head(w.name);
				sb.append("<div class=\"wb-post\"><img class=\"wb-head\" src=\"").append(esc(headUrl(w)))
						.append("\" alt=\"\"> <b>").append(esc(w.name)).append("</b> <span>").append(esc(p.time))
						.append("</span><p>").append(esc(p.text)).append("</p>");
				for (int i = 0; i < p.images.size(); i++) {
					sb.append("<p><img src=\"").append(esc(postPictureUrl(p, i))).append("\"></p>");
				}
				sb.append("</div>\n");
				return foot(sb);
			}
		}
		return null;
	}

	private static Weibo weibo(String uid) {
		for (Weibo w : data.weibo) {
			if (w.uid.equals(uid)) {
				return w;
			}
		}
		return null;
	}

	private static String articleUrl(Site site, Article a) {
		return site.article.replace("{id}", a.id);
	}

	private static String pictureUrl(Site site, Article a, int i) {
		return URI.create(articleUrl(site, a)).resolve(site.imageBase + a.id + "_" + i + ".png").toString();
	}

	private static String headUrl(Weibo w) {
		return "http://" + WEIBO_HOST + "/widget/head/" + w.uid + ".png";
	}

	private static String postPictureUrl(Post p, int i) {
		return "http://" + WEIBO_HOST + "/widget/pic/" + p.mid + "_" + i + ".png";
	}

	/** The path and query of an absolute address. */
	private static String path(String url) {
		URI u = URI.create(url);
		return u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static StringBuilder head(String title) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title></head><body>\n");
		return sb;
	}

	private static String foot(StringBuilder sb) {
		return sb.append("</body></html>\n").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] png(String colour, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(colour, 16)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
