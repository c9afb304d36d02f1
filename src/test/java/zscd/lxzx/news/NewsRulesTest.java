/*
 * Checks the rules under the news screens: HTMLTools parsing of list, article and weibo pages
 * served by StandInServer, the mapping from the department spinner's entries to the Data fields,
 * and ArtcileService's saved articles. Every HTMLTools method tested here returns null, not an
 * empty result, for an address the server does not serve or a page without the expected content.
 */
package zscd.lxzx.news;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import zscd.lxzx.news.activity.NewsActivity;
import zscd.lxzx.news.data.Data;
import zscd.lxzx.news.spinner.DepartmentSpinner;
import zscd.lxzx.news.util.*;

/** The rules the news jobs rest on: page parsing, the department spinner, the saved articles. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {
	/**
	 * An address the server does not answer, used to test the null returns.
	 */
	static final String GONE = "http://www.ccsu.cn/structure/none";

	@Test
	public void listPagesOrNull() {
		StandInServer.startIfNotRunning();
		List<Map<String, String>> main = HTMLTools.getImageList(Data.url0);
		// Four rows; the fourth has no picture, so its imageUrl is null.
		assertEquals(4, main.size());
		assertEquals(Map.of("title", "学校召开新学期工作部署会议", "time", "2013-09-02", "id",
				"http://www.ccsu.cn/info/cdyw/1001.htm", "imageUrl",
				"http://www.school.example/images/cdyw/1001_0.png"), main.get(0));
		assertNull(main.get(3).get("imageUrl"));
		// Both list parsers give a row the same id, the article's address.
		assertEquals(HTMLTools.getNewsList(Data.url0).get(0).get("id"), main.get(0).get("id"));
		// department rows: the id after infid=, the picture the first of the article's body
		List<Map<String, String>> dept = HTMLTools.getDeptImageList(Data.url1, Data.article1);
		assertEquals("101", dept.get(0).get("id"));
		assertEquals("http://tmgc.ccsu.cn/uploads/101_0.png", dept.get(0).get("imageUrl"));
		assertNull(dept.get(2).get("imageUrl"));
		assertEquals("土木工程系举办毕业生就业双选会", HTMLTools.getDeptList(Data.url1).get(2).get("title"));
		assertNull(HTMLTools.getNewsList(GONE));
		assertNull(HTMLTools.getImageList(GONE));
		assertNull(HTMLTools.getDeptList(GONE));
		assertNull(HTMLTools.getDeptImageList(GONE, Data.article1));
	}

	@Test
	public void articleBodiesOrNull() {
		StandInServer.startIfNotRunning();
		String main = HTMLTools.getNewsContentHtml("http://www.ccsu.cn/info/cdyw/1001.htm");
		assertTrue(main, main.startsWith("<p>9月2日上午") && main.contains("<img src=\"/images/cdyw/1001_1.png\">"));
		String dept = HTMLTools.getNewsContent1Html(Data.article1 + "101");
		assertTrue(dept, dept.contains("<img src=\"http://tmgc.ccsu.cn/uploads/101_0.png\">"));
		assertNull(HTMLTools.getNewsContentHtml(GONE));
		assertNull(HTMLTools.getNewsContent1Html(GONE));
		// a page without the body
		assertNull(HTMLTools.getNewsContentHtml(Data.url0));
		assertNull(HTMLTools.getNewsContent1Html(Data.url1));
	}

	@Test
	public void weiboPostsKeptUntilSetDateOrNull() {
		StandInServer.startIfNotRunning();
		String widget = "http://service.weibo.com/widget/widget_blog.php?uid=1000000001";
		// the fields are shown by the weibo job test; here what a load keeps
		assertEquals(4, HTMLTools.getWeiboList(widget, "").size());
		assertEquals(8, HTMLTools.getWeiboList(widget, "").size());
		// setDate clears the kept list, so the next load starts again at 4.
		HTMLTools.setDate();
		assertNull(HTMLTools.getData());
		assertEquals(4, HTMLTools.getWeiboList(widget, "").size());
		// An unknown uid gives null and leaves the kept list empty.
		assertNull(HTMLTools.getWeiboList(widget.replace("1000000001", "1"), ""));
		assertNull(HTMLTools.getData());
	}

	@Test
	public void spinnerEntryNIsDataNAndRefreshesOnAChange() throws Exception {
		final int[] refreshed = new int[1];
		// Overrides Refresh to count calls instead of loading from the network.
		NewsActivity news = new NewsActivity() {
			public void Refresh() {
				refreshed[0]++;
			}
		};
		news.init();
		DepartmentSpinner spinner = new DepartmentSpinner(RuntimeEnvironment.getApplication(), null);
		spinner.setList(news.list);
		spinner.setActivity(news);
		// i from 1 to 15 gives n = 1 to 14 and then 0, so each of the 15 selections changes the
		// entry and refreshes once.
		for (int i = 1; i <= 15; i++) {
			int n = i % 15;
			spinner.getOnItemSelectedListener().onItemSelected(spinner, null, n, n);
			assertEquals(news.list.get(n), spinner.getText());
			// Only entry 0 is of type0, and entry n reads the Data fields urlN and articleN, found
			// here by reflection.
			assertEquals(n == 0 ? Data.type0 : Data.type1, spinner.getType());
			assertEquals(Data.class.getField("url" + n).get(null), spinner.getUrl());
			assertEquals(Data.class.getField("article" + n).get(null), spinner.getArticle());
		}
		assertEquals(15, refreshed[0]);
		// Choosing the entry that is already selected does not refresh.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
		assertEquals(15, refreshed[0]);
	}

	@Test
	public void savedArticlesByAddress() {
		ArtcileService saved = ArtcileService.getInstance(RuntimeEnvironment.getApplication());
		// The second row has no content; deleting it by address leaves the first row.
		saved.insert(new Article(1, "a", "标题", "2013-09-02", "<p>正文</p>"));
		saved.insert(new Article(1, "b", "b", "b", null));
		Article a = saved.getArticleByUrl("a");
		assertEquals(List.of("标题", "2013-09-02", "<p>正文</p>"), List.of(a.getTitle(), a.getTime(), a.getContent()));
		saved.deleteByUrl("b");
		assertNull(saved.getArticleByUrl("b"));
		assertEquals("a", saved.getArticleByUrl("a").getUrl());
	}
}
