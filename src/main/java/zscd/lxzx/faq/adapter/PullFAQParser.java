package zscd.lxzx.faq.adapter;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import zscd.lxzx.faq.activity.FAQParser;
import zscd.lxzx.faq.model.FAQ;

/**
 * 
 * 解析xml文件
 * 
 * 
 */
public class PullFAQParser implements FAQParser {

	/**
	 * Each faq element becomes one entry, added when its closing tag is read; id, question and
	 * answer are read from child elements.
	 */
	@Override
	public List<FAQ> parse(InputStream is) throws Exception {
		List<FAQ> faqs = null;
		FAQ faq = null;
		// 创建pull解析器对象
		XmlPullParser parser = Xml.newPullParser();
		// 初始化解析
		parser.setInput(is, "UTF-8");
		// 获取事件类型
		int eventType = parser.getEventType();
		// 如果事件的类型是不是文档结束
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT: // 开始文档
				// The list is created at START_DOCUMENT, so input with no faq elements gives an
				// empty list, not null.
				faqs = new ArrayList<FAQ>();
				break;
			case XmlPullParser.START_TAG: // 开始节点
				// 获取开始节点的名称
				if (parser.getName().equals("faq")) {
					faq = new FAQ();
				} else if (parser.getName().equals("id")) {
					// Moves to the text event right after the tag and reads it there. The id,
					// question and answer tags must sit inside a faq, because faq is only set
					// when a faq opens. A non-numeric id throws NumberFormatException out of
					// parse.
					eventType = parser.next();
					faq.setId(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("question")) {
					eventType = parser.next();
					faq.setQuestion(parser.getText());
				} else if (parser.getName().equals("answer")) {
					eventType = parser.next();
					faq.setAnswer(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG: // 结束节点
				if (parser.getName().equals("faq")) {
					faqs.add(faq);
					faq = null;
				}
				break;
			default:
				break;
			}
			// 获得下一个事件类型
			eventType = parser.next();
		}
		return faqs;
	}

	@Override
	public String serialize(List<FAQ> faqs) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		// Writes a faqs root with one faq element per entry.
		serializer.startTag("", "faqs");
		for (FAQ faq : faqs) {
			serializer.startTag("", "faq");
			serializer.startTag("", "id");
			serializer.text(faq.getId() + "");
			serializer.endTag("", "id");

			serializer.startTag("", "question");
			serializer.text(faq.getQuestion());
			serializer.endTag("", "question");

			serializer.startTag("", "answer");
			serializer.text(faq.getAnswer() + "");
			serializer.endTag("", "answer");

			serializer.endTag("", "faq");
		}
		serializer.endTag("", "faqs");
		serializer.endDocument();
		return writer.toString();
	}

}
