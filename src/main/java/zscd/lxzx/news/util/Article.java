/*
 * Holds one saved article row with id, url, title, time and content; the constructor sets every
 * field, no setters exist, and id has no getter.
 */
package zscd.lxzx.news.util;

/**
 * 保存的文章：url 为文章地址，content 为正文 HTML
 */
public class Article {
	private int id;
	private String url;
	private String title;
	private String time;
	private String content;

	public Article(int id, String url, String title, String time,
			String content) {
		this.id = id;
		this.url = url;
		this.title = title;
		this.time = time;
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
