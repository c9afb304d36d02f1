/*
 * Converts between an XML input stream and a list of FAQ entries, in both directions.
 */
package zscd.lxzx.faq.activity;

import java.io.InputStream;
import java.util.List;

import zscd.lxzx.faq.model.FAQ;

/**
 * 
 * faq解析接口
 * 
 * 
 */
public interface FAQParser {
	List<FAQ> parse(InputStream is) throws Exception;
	String serialize(List<FAQ> faqs) throws Exception;
}
