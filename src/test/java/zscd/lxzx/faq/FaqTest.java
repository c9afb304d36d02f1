/*
 * Tests the FAQ feature in two ways. One test opens the FAQ screen from the main grid's tile at
 * index 6, reads the bundled FAQ.xml asset with a regular expression to get the expected questions
 * and answers, and checks that the expandable list numbers each question and opens a tapped one to
 * show its answer. The other test feeds small hand-written XML documents to PullFAQParser through
 * the parse helper. The row helper reads the text1 label of a visible row.
 */
package zscd.lxzx.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.faq.adapter.PullFAQParser;
import zscd.lxzx.faq.model.FAQ;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaqTest {

	@Test
	public void faqListsTheQuestionsAndShowsATappedOnesAnswer() throws Exception {
		GridView grid = (GridView) AppRun.launch(null).findViewById(R.id.GridView);
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		Activity faq = AppRun.next();
		String xml = new String(faq.getAssets().open("FAQ.xml").readAllBytes(), StandardCharsets.UTF_8);
		List<String> questions = new ArrayList<String>(), answers = new ArrayList<String>();
		// Each pair must be a question followed directly, after whitespace only, by its answer.
		// The groups are reluctant, so a match stops at the first closing tag, and without DOTALL
		// no match can span a line break.
		Matcher m = Pattern.compile("<question>(.*?)</question>\\s*<answer>(.*?)</answer>").matcher(xml);
		while (m.find()) {
			questions.add(m.group(1));
			answers.add(m.group(2));
		}
		// Row 1 is tapped below, so at least two questions must have been found.
		assertTrue(questions.size() > 1);
		ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.expandableListView);
		assertEquals(questions.size(), list.getCount());
		for (int i = 0; i < questions.size(); i++) {
			// Numbering starts at 1, so row 0 shows "1. " followed by the first question.
			assertEquals((i + 1) + ". " + questions.get(i), row(list, i));
		}
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Expanding group 1 inserts one child row, so the count grows by exactly one. Waiting
		// until no layout is pending makes getChildAt return the new rows.
		AppRun.waitFor(() -> list.getCount() == questions.size() + 1 && !list.isLayoutRequested());
		assertEquals("2. " + questions.get(1), row(list, 1));
		// The answer sits directly under its question at position 2, which pushes the third
		// question down to position 3.
		assertEquals(answers.get(1), row(list, 2));
		assertEquals("3. " + questions.get(2), row(list, 3));
		AppRun.screenshot(faq, "faq");
	}

	@Test
	public void parserReadsEachFaqsIdQuestionAndAnswer() throws Exception {
		// The second entry has its answer before its question and no whitespace between tags, so
		// the parser must not depend on tag order. The first entry checks that &amp; is decoded.
		List<FAQ> faqs = parse("<faqs>\n\t<faq>\n\t\t<id>3</id>\n\t\t<question>课表 &amp; 静音？</question>\n"
				+ "\t\t<answer>先下载课表。</answer>\n\t</faq>\n"
				+ "\t<faq><id>12</id><answer>见“查成绩”。</answer><question>成绩呢？</question></faq>\n</faqs>");
		assertEquals(2, faqs.size());
		assertEquals(3, faqs.get(0).getId());
		assertEquals("课表 & 静音？", faqs.get(0).getQuestion());
		assertEquals("先下载课表。", faqs.get(0).getAnswer());
		assertEquals(12, faqs.get(1).getId());
		assertEquals("成绩呢？", faqs.get(1).getQuestion());
		assertEquals("见“查成绩”。", faqs.get(1).getAnswer());
		assertEquals(0, parse("<faqs/>").size());
	}

	private static List<FAQ> parse(String xml) throws Exception {
		// The declaration names UTF-8, matching how the bytes are encoded on the next line.
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
		return new PullFAQParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The text of the row shown at that place of the list. */
	private static String row(ExpandableListView list, int position) {
		// getChildAt counts the child views the list has laid out, which match list positions only
		// while the first row is on screen.
		return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
	}
}
